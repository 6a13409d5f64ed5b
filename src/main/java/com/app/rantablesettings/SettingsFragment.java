/*
 * Settings screen that shows five image buttons, reflects a stored anonymous-voting flag as a yes
 * or no image, and either opens other screens or toggles that flag on a tap. The layout is
 * inflated first, and initialise then runs from onActivityCreated, when getView() already returns
 * it. onClick tells the buttons apart by reference. Navigation replaces the mainContainer content
 * and pushes a back stack entry, so onBack can pop back to the earlier screen. The flag lives in
 * the preferences from AppConstants.getPreferences under VOTE_ANONOMOUS.
 */
package com.app.rantablesettings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.rantableapplication.R;
import com.app.rantableapplication.util.AppConstants;

public class SettingsFragment extends Fragment implements View.OnClickListener{

	private ImageView btnContactUs,btnSignin,btnVote,btnTerms,btnClose;
	public static final String VOTE_ANONOMOUS = "voteanonomous";
	public static final int SUCCESS =1;
	public static final int FAILURE =2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		View v=inflater.inflate(R.layout.app_settings_screen, container,false);
		return v;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initialise();

	}

	/**
	 * Binds the views, so it must run after onCreateView has built the view; calling it earlier
	 * would find no view.
	 */
	private void initialise() {
		
		btnClose=(ImageView)getView().findViewById(R.id.btnClose);
		btnSignin=(ImageView)getView().findViewById(R.id.btnSignin);
		btnVote=(ImageView)getView().findViewById(R.id.btnVote_anonomous);
		btnContactUs=(ImageView)getView().findViewById(R.id.btnContactUs);
		btnTerms=(ImageView)getView().findViewById(R.id.btnTerms);
		
		// A missing key reads as false, so a fresh install shows the no image.
		if(AppConstants.getPreferences(getActivity()).getBoolean(VOTE_ANONOMOUS, false)){
			btnVote.setImageResource(R.drawable.yes);
		}
		else{
			btnVote.setImageResource(R.drawable.no);
		}
		btnClose.setOnClickListener(this);
		btnSignin.setOnClickListener(this);
		btnContactUs.setOnClickListener(this);
		btnTerms.setOnClickListener(this);
		btnVote.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// Comparing references works because the listener was set on these exact instances in
		// initialise.
		if(v==btnClose){
			onBack();
		}
		else if(v==btnSignin){
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			Fragment fragment=new SignInOutFragment();
			fragmentTransaction.replace(R.id.mainContainer, fragment, "SignInOutFragment");
			fragmentTransaction.addToBackStack("SignInOutFragment");
			fragmentTransaction.commit();
		}
		else if(v==btnContactUs){
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			Fragment fragment=new ContactusFragment();
			fragmentTransaction.replace(R.id.mainContainer, fragment, "ContactUs");
			fragmentTransaction.addToBackStack("Settings");
			fragmentTransaction.commit();
		}
		else if(v==btnTerms){
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			Fragment fragment=new TermsAndServiceFragment();
			fragmentTransaction.replace(R.id.mainContainer, fragment, "TermsAndServiceFragment");
			fragmentTransaction.addToBackStack("TermsAndServiceFragment");
			fragmentTransaction.commit();
		}
		else if(v==btnVote){
			// The editor is taken before the branch so that the single commit below covers both
			// toggle directions.
			SharedPreferences.Editor editor=AppConstants.getPreferences(getActivity()).edit();
			
			// Turning the flag off needs no check; only turning it on requires a signed-in user.
			if(AppConstants.getPreferences(getActivity()).getBoolean(VOTE_ANONOMOUS, false)){
				btnVote.setImageResource(R.drawable.no);
				editor.putBoolean(VOTE_ANONOMOUS,false);
				
			}
			else{
				// Anonymous voting can only be turned on by a signed-in user
				if(AppConstants.LOGGED_IN_USERID!=null && !AppConstants.LOGGED_IN_USERID.equals("")){
					btnVote.setImageResource(R.drawable.yes);
				editor.putBoolean(VOTE_ANONOMOUS,true);
				}
				else{
					// In this path neither the image nor the flag changes, and the commit below
					// writes nothing new. Tapping OK closes the dialog and opens the sign-in
					// screen.
					AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
					builder.setMessage("You must sign-in with your Ranable account!");
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
							FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
							Fragment fragment=new SignInOutFragment();
							fragmentTransaction.replace(R.id.mainContainer, fragment, "SignInOutFragment");
							fragmentTransaction.addToBackStack("SignInOutFragment");
							fragmentTransaction.commit();
						}
					});
					AlertDialog alert=builder.create();
					alert.show();
				}
			}
			// Runs on every toggle path, including the dialog path, where the editor holds no
			// edits.
			editor.commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Pops a single entry, and only when the back stack holds one; with an empty stack the close
	 * button does nothing.
	 */
	public void onBack() {
		FragmentManager fm=getFragmentManager();
		if( fm.getBackStackEntryCount() > 0){
			fm.popBackStack();
		}
		
	}



}

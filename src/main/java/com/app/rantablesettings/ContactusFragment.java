/*
 * Shows a contact form whose subject and message are both required, then hands them to whichever
 * email app the user picks from a chooser. When the fragment is given arguments it works as a rant
 * report: the subject is prefilled and the rant id and the logged-in user's handle are appended to
 * the message. The close button pops the fragment back stack.
 */
package com.app.rantablesettings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.rantableapplication.R;
import com.app.rantableapplication.util.AppConstants;

public class ContactusFragment extends Fragment implements View.OnClickListener
{
	private ImageView btnClose, btnSendMessage;
	private EditText subject, message;
	/**
	 * Stays empty unless arguments are supplied; initialise fills it from the "rantId" argument,
	 * and onClick appends extra report details only when it is non-empty.
	 */
	String rantID =  "";
	
	public static final int SUCCESS  = 1;
	public static final int FAILURE  = 2;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.contact_us_screen, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initialise();
	}

	/**
	 * Uses getView(), so it must run after onCreateView has inflated the layout; onActivityCreated
	 * guarantees that order.
	 */
	private void initialise()
	{
		btnClose = (ImageView) getView().findViewById(R.id.btnClose);
		btnClose.setOnClickListener(this);

		subject = (EditText) getView().findViewById(R.id.contact_subject);
		subject.setTypeface(AppConstants.getMagraRegularFont(getActivity().getAssets()));
		
		message = (EditText) getView().findViewById(R.id.contact_message);
		message.setTypeface(AppConstants.getMagraRegularFont(getActivity().getAssets()));
		
		btnSendMessage = (ImageView) getView().findViewById(R.id.send_message);
		btnSendMessage.setOnClickListener(this);
		
		// The presence of any arguments bundle is what switches the form into report mode.
		if(getArguments() != null)
		{
			rantID = getArguments().getString("rantId");
			subject.setText("Report rant");
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v == btnClose)
		{
			onBack();
		}
		else if(v == btnSendMessage)
		{
			String sub = subject.getText().toString();
			String msg = message.getText().toString();
			
			// The subject is checked before the message, so only one toast is shown per tap.
			if (sub == null || sub.length() == 0)
				AppConstants.displayToast(getActivity(), "Subject should not be empty");
			else if(msg == null || msg.length() == 0)
				AppConstants.displayToast(getActivity(), "Message should not be empty");
			else
			{
				if(!rantID.equals(""))
				{
					// For example, message "spam" with rant id "42" and handle "bob" becomes
					// "spam", a blank line, "Rant id: 42", then "User handle: bob".
					msg = msg+"\n\n"+"Rant id: "+rantID+"\n"+"User handle: "+AppConstants.LOGGED_IN_USERNAME;
				}
				
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@app.example"});
				intent.putExtra(Intent.EXTRA_SUBJECT, sub);
				intent.putExtra(Intent.EXTRA_TEXT, msg);
				intent.setType("text/plain");
				
				try{
					// startActivity throws when no installed app can handle the intent; catching
					// it shows a toast instead of crashing.
					startActivity(Intent.createChooser(intent, "Send Email"));
				} catch (Exception e) {
					AppConstants.displayToast(getActivity(), "It seems there is no email client on you device");
				}
			}
		}
	}
	
	
	
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	/**
	 * Pops only when the back stack has an entry; otherwise the tap does nothing.
	 */
	public void onBack()
	{		
		FragmentManager fm = getFragmentManager();
		
		if(fm.getBackStackEntryCount() > 0) 
		{
			fm.popBackStack();
		}	
	}
}

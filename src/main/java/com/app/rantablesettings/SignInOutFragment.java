/*
 * Runs the sign-in settings screen for four accounts: Twitter, Facebook, Google Plus and the app's
 * own Rantable account. Each account has an add/remove button and a profile tile. The button's
 * view tag (ADD or REMOVE) mirrors whether the "rantable" SharedPreferences hold an id, username
 * and picture for that account, and "userloggedinvia" names the one active account. Adding an
 * account runs that provider's login; its callback stores the profile, flips the button to REMOVE
 * and calls performClick on the tile. The tile handler signs out the active account through
 * SignoutUser and registers the chosen one with the backend through RegisterUser, whose result
 * marks it active.
 */
package com.app.rantablesettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.rantableapplication.R;
import com.app.rantableapplication.util.AppConstants;
import com.app.rantableapplication.util.ImageLoader;
import com.app.rantableapplication.util.TwitterAPI;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Acts as the click listener for every control and as the Twitter login listener, and implements
 * UpdatePlusClient, whose updateUserInfo and callOnactivity methods are defined near the end of
 * the class.
 */
public class SignInOutFragment extends Fragment implements View.OnClickListener,TwitterAPI.TwitterLoginCompleteListener,UpdatePlusClient{
	//Declaration of elements
	private ImageView btnTwitter;
	/**
	 * The "box" images show stored profile pictures and double as "log in with this account"
	 * buttons; the "right sign" images are check marks showing which account is active.
	 */
	private ImageView twitterImage,facebookImage,twiterRightSign,facebookRightSign;
	private ImageView btnGooglePlus,googlePlusImage,googlePlusRightSign;
	private ImageView btnRantable,rantableImage,rantableRightSign,btnEditRantable;
	/**
	 * Tag values for the four add/remove buttons. onClick and the tile handlers branch on the tag
	 * alone, so it must always agree with what initialise found in preferences or with what a
	 * login callback has just stored.
	 */
	private final String ADD="add";
	private final String REMOVE="remove";
	/**
	 * Passed as the fourth parameter to SignoutUser and handed back unchanged from doInBackground,
	 * so onPostExecute knows which check mark to hide.
	 */
	private final String SIGNOUT_TW="signouttw";
	private final String SIGNOUT_FB="signoutfb";
	private final String SIGNOUT_GP="signoutgp";
	private final String SIGNOUT_RT="signoutrt";
	/**
	 * One dialog shared by the AsyncTasks, which show it in onPreExecute; it is created in
	 * initialise.
	 */
	private ProgressDialog progressDialog=null;
	private ImageView closebutton=null;
	//FaceBook related
	public static final int SUCCESS = 1;
	public static final int FAILURE = 2;
	/**
	 * Facebook SDK lifecycle helper. Every fragment callback forwards to it (onCreate, onResume,
	 * onPause, onSaveInstanceState, onDestroy, onActivityResult) so the SDK can keep the session
	 * in step with the fragment.
	 */
	private UiLifecycleHelper uiHelper;
	ImageView btnFaceBook;
	/**
	 * Permissions requested when postButtonPressed opens a Facebook session.
	 */
	private static final String[] PERMISSION = {"email", "public_profile"};
	/**
	 * Bundle key under which onSaveInstanceState stores pendingAction's name and onCreate reads it
	 * back.
	 */
	private final String PENDING_ACTION_BUNDLE_KEY ="com.facebook.samples.hellofacebook:PendingAction";
	private Boolean mPendingAction;
	/**
	 * Created in onCreate; connected when the user adds Google Plus and disconnected on removal
	 * and in onStop.
	 */
	private GooglePlusLogin plusLogin=null;

	
	//facebook post dialog
	private enum PendingAction {
		/**
		 * Facebook action waiting for an open session; handlePendingAction resets it to NONE, and
		 * each of its cases does nothing.
		 */
		NONE, POST_PHOTO, POST_STATUS_UPDATE
	}
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		View view=inflater.inflate(R.layout.fragment_sign_in_out, container,false);
		return view;
	}
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both helpers are built here rather than in onActivityCreated, because onResume,
		// onSaveInstanceState and onActivityResult call into them.
		plusLogin=new GooglePlusLogin(getActivity());
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState);
		// On re-creation, the name written by onSaveInstanceState is turned back into the enum
		// with valueOf.
		if (savedInstanceState != null) {
			String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
			pendingAction = PendingAction.valueOf(name);
		}
	}
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initialise calls getView(), which exists only after onCreateView has returned, so it
		// runs here rather than in onCreate.
		initialise();
		
		// Check for Google Play services availability
		int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		// When Play services are missing or outdated, an error dialog is shown. The Google Plus
		// button's listener is then removed, so loginWithGooglePlus cannot start. This has to come
		// after initialise, which is where the listener was set.
		if (playServicesStatus != ConnectionResult.SUCCESS) {
			GooglePlayServicesUtil.getErrorDialog(playServicesStatus,getActivity(), 0).show();
			btnGooglePlus.setOnClickListener(null);
		}
	}

	private void initialise() {
		
		// Every method in this class reads and writes this same private preferences file.
		SharedPreferences sp=getActivity().getSharedPreferences("rantable",getActivity().MODE_PRIVATE);
		
		//initialise the utilities
		progressDialog=new ProgressDialog(getActivity());
		
		//start initialising the view elements
		/**
		 * Twitter
		 */
		twitterImage=(ImageView)getView().findViewById(R.id.box_twitter);
		// Tile clicks go to onClick, which logs in with that tile's account if it has been added.
		twitterImage.setOnClickListener(this);
		twiterRightSign=(ImageView)getView().findViewById(R.id.twitter_right_sign);
		
		/**
		 * FaceBook
		 */
		facebookImage=(ImageView)getView().findViewById(R.id.box_facebook);
		facebookImage.setOnClickListener(this);
		facebookRightSign=(ImageView)getView().findViewById(R.id.facebook_right_sign);
		
		/**
		 * Google Plus
		 */
		googlePlusImage=(ImageView)getView().findViewById(R.id.box_goole);
		googlePlusImage.setOnClickListener(this);
		googlePlusRightSign=(ImageView)getView().findViewById(R.id.google_plus_right_sign);
		
		/**
		 * Rantable
		 */
		rantableImage=(ImageView)getView().findViewById(R.id.box_rantable);
		rantableImage.setOnClickListener(this);
		rantableRightSign=(ImageView)getView().findViewById(R.id.rantable_right_sign);
		btnEditRantable=(ImageView)getView().findViewById(R.id.edit_rantable);
		/**************************************End creating view elements**********************************************/
		
		
		
		/***********************************Start creating Buttons********************************************************/
		
		/**
		 * add Rantable 
		 */
		btnRantable=(ImageView)getView().findViewById(R.id.add_remove_rantable);
		
		// An account counts as stored when its id is non-null and non-empty. For example, after a
		// removal, rtuserId is "", so the button gets the ADD tag and the create icon, and no
		// picture is loaded.
		String rtUID=sp.getString("rtuserId", null);
		if(rtUID!=null && !rtUID.equals("")){
			btnRantable.setTag(REMOVE);
			btnRantable.setBackgroundResource(R.drawable.remove_small);
			
			// get profile image
			String profilURL=sp.getString("rtprofilepic","");
			// The cached profile picture URL is drawn into the tile; when no URL was stored, the
			// default "" is passed.
			ImageLoader.getInstance(getActivity()).displayImage(profilURL, rantableImage);
		}else{
			btnRantable.setTag(ADD);
			btnRantable.setBackgroundResource(R.drawable.create_small);
		}
		/*******************************************************************/
		
		/**
		 * add-Remove Twitter
		 */
		btnTwitter=(ImageView)getView().findViewById(R.id.add_remove_twitter);
		// Same rule as for Rantable, except that the social buttons use the full-size
		// add_btn/remove drawables instead of the small create/remove ones.
		String twUID=sp.getString("twuserId", null);
		if(twUID!=null && !twUID.equals("")){
			btnTwitter.setTag(REMOVE);
			btnTwitter.setBackgroundResource(R.drawable.remove);

			// get profile image
			String profilURL=sp.getString("twprofilepic","");
			ImageLoader.getInstance(getActivity()).displayImage(profilURL, twitterImage);
		}else{
			btnTwitter.setTag(ADD);
			btnTwitter.setBackgroundResource(R.drawable.add_btn);
		}
		
		/****************************************************************/
		
		
		/**
		 * add-Remove FaceBook
		 */
		btnFaceBook=(ImageView)getView().findViewById(R.id.add_remove_facebook);
		String fbUID=sp.getString("fbuserId", null);
		if(fbUID!=null && !fbUID.equals("")){
			btnFaceBook.setTag(REMOVE);
			btnFaceBook.setBackgroundResource(R.drawable.remove);
			
			// get profile image
			String profilURL=sp.getString("fbprofilepic","");
			ImageLoader.getInstance(getActivity()).displayImage(profilURL, facebookImage);
		}else{
			btnFaceBook.setTag(ADD);
			btnFaceBook.setBackgroundResource(R.drawable.add_btn);
		}
		/****************************************************************/
		
		/**
		 * add-Remove GooglePlus
		 */
		btnGooglePlus=(ImageView)getView().findViewById(R.id.add_remove_google_plus);
		String gpUID=sp.getString("gpuserId", null);
		if(gpUID!=null && !gpUID.equals("")){
			btnGooglePlus.setTag(REMOVE);
			btnGooglePlus.setBackgroundResource(R.drawable.remove);
			
			// get profile image
			String profilURL=sp.getString("gpprofilepic","");
			ImageLoader.getInstance(getActivity()).displayImage(profilURL, googlePlusImage);
		}else{
			btnGooglePlus.setTag(ADD);
			btnGooglePlus.setBackgroundResource(R.drawable.add_btn);
		}
		/************************************************************/
		//check right sign
		String loggedinVia=sp.getString("userloggedinvia", "");
		if(loggedinVia.equals("loggedinviatwitter")){
			twiterRightSign.setVisibility(View.VISIBLE);
		}
		else if(loggedinVia.equals("loggedinviafacebook")){
			facebookRightSign.setVisibility(View.VISIBLE);
		}
		else if(loggedinVia.equals("loggedinviagoogleplus")){
			googlePlusRightSign.setVisibility(View.VISIBLE);
		}
		else if(loggedinVia.equals("loggedinviarantable")){
			rantableRightSign.setVisibility(View.VISIBLE);
		}
		/**
		 * close button
		 */
		closebutton=(ImageView)getView().findViewById(R.id.signin_out_close_btn);
		closebutton.setOnClickListener(this);
		/***********************************End creating Buttons********************************************************/
		
		//set onclick listner
		btnTwitter.setOnClickListener(this);
		btnFaceBook.setOnClickListener(this);
		btnGooglePlus.setOnClickListener(this);
		btnRantable.setOnClickListener(this);
		btnEditRantable.setOnClickListener(this);
		
		//start Initialising facebook
		facebookLogin();
	}
	/**
	 * click handling method
	 */
	@Override
	public void onClick(View v) {
		// All branches share this one editor, and it is committed once at the end of onClick;
		// branches that only start tasks leave it empty.
		SharedPreferences sp=getActivity().getSharedPreferences("rantable",getActivity().MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		if(v==btnTwitter){
			if(btnTwitter.getTag().toString().equals(ADD)){
				//for twitter login
				TwitterAPI mTwitterAPI = TwitterAPI.getInstance(getActivity(), getActivity());
				// TwitterAPI reports a successful login back through twitterLoginDone.
				mTwitterAPI.login(this);
			}else{
				//remove twitter authentication from local database
				//only when login via twitter and try to remove twitter details
				if(sp.getString("userloggedinvia", "").equals("loggedinviatwitter")){
					SignoutUser signout=new SignoutUser();
					signout.execute(new String[]{sp.getString("twuserId",""),sp.getString("twusername",""),sp.getString("twprofilepic",""),SIGNOUT_TW});
				}
				editor.putString("twuserId","");
				editor.putString("twusername","");
				editor.putString("twprofilepic","");
				// Both calls are made so the tile loses any image, whether it was set as a
				// resource or as a bitmap by the image loader.
				twitterImage.setImageResource(0);
				twitterImage.setImageBitmap(null);
				twiterRightSign.setVisibility(View.GONE);
				btnTwitter.setBackgroundResource(R.drawable.add_btn);
				btnTwitter.setTag(ADD);
			}
		}else if(v==btnFaceBook){
			if(btnFaceBook.getTag().toString().equals(ADD)){
				//for facebook login
				postButtonPressed();
				
			}else{
				//remove facebook authentication from local database		
				//only when login via facebook and try to remove facebook details
				if(sp.getString("userloggedinvia", "").equals("loggedinviafacebook")){
					SignoutUser signout=new SignoutUser();
					signout.execute(new String[]{sp.getString("fbuserId",""),sp.getString("fbusername",""),sp.getString("fbprofilepic",""),SIGNOUT_FB});
				}
				editor.putString("fbuserId","");
				editor.putString("fbusername","");
				editor.putString("fbprofilepic","");
				facebookImage.setImageResource(0);
				facebookImage.setImageBitmap(null);
				facebookRightSign.setVisibility(View.GONE);
				btnFaceBook.setBackgroundResource(R.drawable.add_btn);
				btnFaceBook.setTag(ADD);
			}
		} else if(v==btnGooglePlus){
			if(btnGooglePlus.getTag().toString().equals(ADD)){
				//for googleplus login
				loginWithGooglePlus();
			}else{
				//logout of current session of googleplus
				plusLogin.disconnect();
				//remove Google plus authentication from local database	
				//only when login via google plus and try to remove google plus details
				if(sp.getString("userloggedinvia", "").equals("loggedinviagoogleplus")){
					SignoutUser signout=new SignoutUser();
					signout.execute(new String[]{sp.getString("gpuserId",""),sp.getString("gpusername",""),sp.getString("gpprofilepic",""),SIGNOUT_GP});
				}
				editor.putString("gpuserId","");
				editor.putString("gpusername","");
				editor.putString("gpprofilepic","");
				googlePlusImage.setImageResource(0);
				googlePlusImage.setImageBitmap(null);
				googlePlusRightSign.setVisibility(View.GONE);
				btnGooglePlus.setBackgroundResource(R.drawable.add_btn);
				btnGooglePlus.setTag(ADD);
			}
		}
		else if(v==btnRantable){
			if(btnRantable.getTag().toString().equals(ADD)){
				//for rantable login
				//when try to add new rantable account
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction(); 
				Fragment fragment = new CreateProfileFragment(); //fragment to be replaced
				fragmentTransaction.replace(R.id.mainContainer, fragment,	"CreateProfileFragment");
				fragmentTransaction.addToBackStack("CreateProfileFragment"); //be added to the backstack
				fragmentTransaction.commit();
			}
			else{
				//remove Rantable authentication from local database
				//only when login via rantable and try to remove rantable details
				if(sp.getString("userloggedinvia", "").equals("loggedinviarantable")){
					SignoutUser signout=new SignoutUser();
					signout.execute(new String[]{sp.getString("rtuserId",""),sp.getString("rtusername",""),sp.getString("rtprofilepic",""),SIGNOUT_RT});
				}
				editor.putString("rtuserId","");
				editor.putString("rtusername","");
				editor.putString("rtprofilepic","");
				rantableImage.setImageResource(0);
				rantableImage.setImageBitmap(null);
				rantableRightSign.setVisibility(View.GONE);
				btnRantable.setBackgroundResource(R.drawable.create_small);
				btnRantable.setTag(ADD);
			}
		}
		else if(v==btnEditRantable){
			// Editing is allowed only when a Rantable account exists, that is, when its button is
			// not tagged ADD.
			if(!btnRantable.getTag().toString().equals(ADD)){
				//edit a rantable profile
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				FragmentTransaction fragmentTransaction =fragmentManager.beginTransaction(); 
				Fragment fragment = new EditProfileFragment(); //fragment to be replaced
				fragmentTransaction.replace(R.id.mainContainer, fragment,"EditProfileFragment");
				fragmentTransaction.addToBackStack("EditProfileFragment"); //be added to the backstack
				fragmentTransaction.commit();
			}else{
				//dispaly toast
				AppConstants.displayToast(getActivity(),"First create you account then you can edit");
			}
		}
		else if(v==closebutton){
			// The close button pops the back stack, as onBack does.
			onBack();
		}else if(v==twitterImage){
			//click rantable social media sticker icon
			//login with corresponding social media account.
			//make sure that the corresponding social media account exists in settings before login.
			if(btnTwitter.getTag().toString().equals(REMOVE)){
				if(!sp.getString("userloggedinvia", "").equals("loggedinviatwitter")){
					//first signout of that account from where it already logged in
					//logged in by facebook
					if(sp.getString("userloggedinvia", "").equals("loggedinviafacebook"))
					{
						SignoutUser signout=new SignoutUser();
						signout.execute(new String[]{sp.getString("fbuserId",""),sp.getString("fbusername",""),sp.getString("fbprofilepic",""),SIGNOUT_FB});
					}//logged in by google plus account
					else if(sp.getString("userloggedinvia", "").equals("loggedinviagoogleplus"))
					{
						SignoutUser signout=new SignoutUser();
						signout.execute(new String[]{sp.getString("gpuserId",""),sp.getString("gpusername",""),sp.getString("gpprofilepic",""),SIGNOUT_GP});
					}else if(sp.getString("userloggedinvia", "").equals("loggedinviarantable"))
					{
						SignoutUser signout=new SignoutUser();
						signout.execute(new String[]{sp.getString("rtuserId",""),sp.getString("rtusername",""),sp.getString("rtprofilepic",""),SIGNOUT_RT});
					}
					//now login
					RegisterUser loginTwitter=new RegisterUser();
					// RegisterUser takes username, id, picture and action, in that order, which
					// differs from SignoutUser's id, username, picture and marker.
					loginTwitter.execute(new String[]{sp.getString("twusername",""),sp.getString("twuserId",""),sp.getString("twprofilepic",""),"loggedinviatwitter"});
				}
			}else{
				AppConstants.displayToast(getActivity(), "Before login with twitter you must have to add your twitter account information!");
			}
		}else if(v==facebookImage){
			//click rantable social media sticker icon
			//login with corresponding social media account.
			//make sure that the corresponding social media account exists in settings before login.
			
			if(btnFaceBook.getTag().toString().equals(REMOVE)){
				if(!sp.getString("userloggedinvia", "").equals("loggedinviafacebook")){
					//first signout of that account from where it already logged in
					//logged in by Twitter
					if(sp.getString("userloggedinvia", "").equals("loggedinviatwitter"))
					{
						SignoutUser signout=new SignoutUser();
						signout.execute(new String[]{sp.getString("twuserId",""),sp.getString("twusername",""),sp.getString("twprofilepic",""),SIGNOUT_TW});
					}//logged in by google plus account
					else if(sp.getString("userloggedinvia", "").equals("loggedinviagoogleplus"))
					{
						SignoutUser signout=new SignoutUser();
						signout.execute(new String[]{sp.getString("gpuserId",""),sp.getString("gpusername",""),sp.getString("gpprofilepic",""),SIGNOUT_GP});
					}else if(sp.getString("userloggedinvia", "").equals("loggedinviarantable"))
					{
						SignoutUser signout=new SignoutUser();
						signout.execute(new String[]{sp.getString("rtuserId",""),sp.getString("rtusername",""),sp.getString("rtprofilepic",""),SIGNOUT_RT});
					}
					//now login
					RegisterUser loginFacebook=new RegisterUser();
					loginFacebook.execute(new String[]{sp.getString("fbusername",""),sp.getString("fbuserId",""),sp.getString("fbprofilepic",""),"loggedinviafacebook"});
				}
			}else{
				AppConstants.displayToast(getActivity(), "Before login with facebook you must have to add your facebook account information!");
			}
		}else if(v==googlePlusImage){
			//click rantable social media sticker icon
			//login with corresponding social media account.
			//make sure that the corresponding social media account exists in settings before login.
			if(btnGooglePlus.getTag().toString().equals(REMOVE)){
				if(!sp.getString("userloggedinvia", "").equals("loggedinviagoogleplus")){
					//first signout of that account from where it already logged in
					//logged in by facebook
					if(sp.getString("userloggedinvia", "").equals("loggedinviafacebook"))
					{
						SignoutUser signout=new SignoutUser();
						signout.execute(new String[]{sp.getString("fbuserId",""),sp.getString("fbusername",""),sp.getString("fbprofilepic",""),SIGNOUT_FB});
					}//logged in by Twitter
					else if(sp.getString("userloggedinvia", "").equals("loggedinviatwitter"))
					{
						SignoutUser signout=new SignoutUser();
						signout.execute(new String[]{sp.getString("twuserId",""),sp.getString("twusername",""),sp.getString("twprofilepic",""),SIGNOUT_TW});
					}else if(sp.getString("userloggedinvia", "").equals("loggedinviarantable"))
					{
						SignoutUser signout=new SignoutUser();
						signout.execute(new String[]{sp.getString("rtuserId",""),sp.getString("rtusername",""),sp.getString("rtprofilepic",""),SIGNOUT_RT});
					}
					//now login
					RegisterUser loginGooglePlus=new RegisterUser();
					loginGooglePlus.execute(new String[]{sp.getString("gpusername",""),sp.getString("gpuserId",""),sp.getString("gpprofilepic",""),"loggedinviagoogleplus"});
				}
			}else{
				AppConstants.displayToast(getActivity(), "Before login with google plus you must have to add your google plus account information!");
			}
		}else if(v==rantableImage){
			//click rantable social media sticker icon
			//login with corresponding social media account.
			//make sure that the corresponding social media account exists in settings before login.

			if(btnRantable.getTag().toString().equals(REMOVE)){
				if(!sp.getString("userloggedinvia", "").equals("loggedinviarantable")){
					//first signout of that account from where it already logged in
					//logged in by facebook
					if(sp.getString("userloggedinvia", "").equals("loggedinviafacebook"))
					{
						SignoutUser signout=new SignoutUser();
						signout.execute(new String[]{sp.getString("fbuserId",""),sp.getString("fbusername",""),sp.getString("fbprofilepic",""),SIGNOUT_FB});
					}//logged in by Twitter
					else if(sp.getString("userloggedinvia", "").equals("loggedinviatwitter"))
					{
						SignoutUser signout=new SignoutUser();
						signout.execute(new String[]{sp.getString("twuserId",""),sp.getString("twusername",""),sp.getString("twprofilepic",""),SIGNOUT_TW});
					}else if(sp.getString("userloggedinvia", "").equals("loggedinviagoogleplus"))
					{
						SignoutUser signout=new SignoutUser();
						signout.execute(new String[]{sp.getString("gpuserId",""),sp.getString("gpusername",""),sp.getString("gpprofilepic",""),SIGNOUT_GP});
					}
					//now login
					RegisterUser loginRantable=new RegisterUser();
					loginRantable.execute(new String[]{sp.getString("rtusername",""),sp.getString("rtuserId",""),sp.getString("rtprofilepic",""),"loggedinviarantable"});
				}
			}else{
				AppConstants.displayToast(getActivity(),"Before login with rantable you must have to create your rantable account!");
			}
		}
		//commit all changes
		editor.commit();
		
	}
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
	}
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Keeps the Facebook session helper in step, and reports app activation to the Facebook
		// analytics logger.
		uiHelper.onResume();
		AppEventsLogger.activateApp(getActivity());
	}
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);

		// Saves pendingAction's name so onCreate can restore it after re-creation.
		outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
	}
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		// Releases the Google Plus connection whenever the fragment stops, if it is connected.
		if (plusLogin!=null && plusLogin.isConnected()) {
			plusLogin.disconnect();
		}
	}

	public void onBack()
	{
		FragmentManager fm = getFragmentManager();
		// Pops only when there is an entry; with an empty back stack, the close button does
		// nothing.
		if(fm.getBackStackEntryCount()>0)
			fm.popBackStack();
	}
	/**
	 * AsyncTask to Signout user from Rantable
	 */
	private class SignoutUser extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			// Sign-out does no network work; the marker in params[3] is passed straight to
			// onPostExecute.
			return params[3];
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Clears the app-wide logged-in user. It then hides the check mark for the marker and
			// blanks userloggedinvia; the stored account keys are left as they were. An unknown
			// marker only clears these globals.
			AppConstants.LOGGED_IN_USER_PIC="";
			AppConstants.LOGGED_IN_USERID="";
			AppConstants.LOGGED_IN_USERNAME="";
			// now remove from local database
			SharedPreferences sp=getActivity().getSharedPreferences("rantable",getActivity().MODE_PRIVATE);
			SharedPreferences.Editor editor=sp.edit();
			if(result.equals(SIGNOUT_TW)){
				twiterRightSign.setVisibility(View.GONE);
				editor.putString("userloggedinvia","");
			}
			else if(result.equals(SIGNOUT_FB)){
				facebookRightSign.setVisibility(View.GONE);
				editor.putString("userloggedinvia","");
			}else if(result.equals(SIGNOUT_GP)){
				googlePlusRightSign.setVisibility(View.GONE);
				editor.putString("userloggedinvia","");
			}else if(result.equals(SIGNOUT_RT)){
				rantableRightSign.setVisibility(View.GONE);
				editor.putString("userloggedinvia","");
			}
			editor.commit();
		}		
	}
	/**
	 * AsyncTask to login/create user in rantable
	 */
	private class RegisterUser extends AsyncTask<String, String, String[]>{ 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The shared dialog stays up until onPostExecute dismisses it.
			progressDialog.show();
		}
		@Override
		protected String[] doInBackground(String... params) {
			// "fail" stays as the result if encoding or the request throws; onPostExecute treats
			// it like a null response.
			String responseJson="fail";
			try {
				String url="http://backend.example/user";
				// Handle and image URL are URL-encoded and the id is sent as is, with terms=1. For
				// example, a handle "a b" is sent as "a+b".
				String reqparams="user_id="+params[1]+"&handle="+URLEncoder.encode(params[0], "UTF-8")+"&profile_image_url="+URLEncoder.encode(params[2], "UTF-8")+"&terms=1";
				responseJson=AppConstants.sendRequestViaPost(url, reqparams);
			} catch (Exception e) {
			}
			// The action travels with the response so onPostExecute knows which account to store
			// and mark as active.
			String[] res={responseJson,params[3]};
			return res;
		}
		@Override
		protected void onPostExecute(String[] result1) {
			super.onPostExecute(result1);
			progressDialog.dismiss();
			String result=result1[0];
			String action=result1[1];
			// A missing or failed response shows a generic toast, and nothing is stored.
			if(result==null || result.equals("fail")){
				AppConstants.displayToast(getActivity(), "Some error occurred");
				return;
			}
			try {
				JSONObject resJsonObject=new JSONObject(result);
				// Success is recognised by an "info" key. The profile then comes from the "user"
				// object and replaces the app-wide logged-in values. Without "info", the server's
				// error.message is shown instead.
				if(resJsonObject.has("info")){
					JSONObject userInfo=resJsonObject.getJSONObject("user");
					AppConstants.LOGGED_IN_USER_PIC=userInfo.getString("profile_image_url");
					AppConstants.LOGGED_IN_USERID=userInfo.getString("user_id");
					AppConstants.LOGGED_IN_USERNAME=userInfo.getString("handle");

					// now save to local database
					SharedPreferences sp=getActivity().getSharedPreferences("rantable",getActivity().MODE_PRIVATE);
					SharedPreferences.Editor editor=sp.edit();
					// The server's values overwrite the stored ones for the chosen account, which
					// becomes active and gets its check mark. An unrecognised action still sets
					// the globals but stores nothing.
					if(action.equals("loggedinviatwitter")){
						editor.putString("userloggedinvia","loggedinviatwitter");
						twiterRightSign.setVisibility(View.VISIBLE);
						editor.putString("twprofilepic",userInfo.getString("profile_image_url"));
						editor.putString("twusername",userInfo.getString("handle"));
						editor.putString("twuserId",userInfo.getString("user_id"));
					}
					else if(action.equals("loggedinviafacebook")){
						editor.putString("userloggedinvia","loggedinviafacebook");
						facebookRightSign.setVisibility(View.VISIBLE);
						editor.putString("fbusername",userInfo.getString("handle"));
						editor.putString("fbprofilepic",userInfo.getString("profile_image_url"));
						editor.putString("fbuserId",userInfo.getString("user_id"));
					}else if(action.equals("loggedinviagoogleplus")){
						editor.putString("userloggedinvia","loggedinviagoogleplus");
						googlePlusRightSign.setVisibility(View.VISIBLE);
						editor.putString("gpusername",userInfo.getString("handle"));
						editor.putString("gpprofilepic",userInfo.getString("profile_image_url"));
						editor.putString("gpuserId",userInfo.getString("user_id"));
					}else if(action.equals("loggedinviarantable")){
						editor.putString("userloggedinvia","loggedinviarantable");
						rantableRightSign.setVisibility(View.VISIBLE);
						editor.putString("rtusername",userInfo.getString("handle"));
						editor.putString("rtprofilepic",userInfo.getString("profile_image_url"));
						editor.putString("rtuserId",userInfo.getString("user_id"));
					}
					editor.commit();
				}else{
					AppConstants.displayToast(getActivity(), resJsonObject.getJSONObject("error").getString("message"));
				}
			} catch (Exception e) {
				// Covers malformed JSON or missing fields; the toast is shown only while the
				// fragment is still attached to its activity.
				e.printStackTrace();
				if(isAdded())
					AppConstants.displayToast(getActivity(), "Some error occurred");
			}
		}
		
	}
	/*************************************Start Facebook Implementation******************************************/
	
	private void facebookLogin() {		
	}
	/***********************************End facebook implementation*******************************************************/

	/**
	 * Use for handling Googleplus login
	 */
	private void loginWithGooglePlus() {
		// The fragment is pushed onto AppConstants.mStack and mSignInClicked is set before
		// signInWithGplus runs. onActivityResult and callOnactivity later use mSignInClicked and
		// mIntentInProgress to decide whether to reconnect.
		AppConstants.mStack.push(this);
		//initialize the googleplus login
		plusLogin.connect();
		GooglePlusLogin.mSignInClicked = true;
		plusLogin.signInWithGplus();
	}

	/**
	 * Facebook works on this 
	 */
	// instantiate the new callback ----------------------------------------------------------------------------------------------
	private Session.StatusCallback callback = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Every Facebook session change, whether it arrives through uiHelper or through the
			// open request in postButtonPressed, ends up in onSessionStateChange.
			onSessionStateChange(session, state, exception);
		}
	};

	public void loginComplete() {
		// once user logged in

	}

	@Override
	public void twitterLoginDone(String userName,
			String userID, String profileImage) {
		SharedPreferences sp=getActivity().getSharedPreferences("rantable",getActivity().MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("twprofilepic",profileImage);
		editor.putString("twusername",userName);
		editor.putString("twuserId",userID);
		editor.commit();
		ImageLoader.getInstance(getActivity()).displayImage(profileImage, twitterImage);
		btnTwitter.setBackgroundResource(R.drawable.remove);
		btnTwitter.setTag(REMOVE);
		twitterImage.performClick();
		
	}

	//Implement access to an Active Session --------------------------------------------------------------------------------
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lets the Facebook helper release its session tracking when the fragment is destroyed.
		uiHelper.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Keeps the Facebook helper in step with the fragment's pause.
		uiHelper.onPause();
	}

	//handle the post data  ------------------------------------------------------------------------------------------------------
	private FacebookDialog.Callback dialogCallback=new FacebookDialog.Callback() {
		// Only logs the outcome of Facebook dialogs that come back through
		// uiHelper.onActivityResult.
		@Override
		public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
			Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
		}

		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
			Log.d("HelloFacebook", "Success!");
		}
	};

	/**
	 * handling the googleplus activity result
	 */
	@Override
	public void onActivityResult(int requestCode, int responseCode,Intent data) {
		// RC_SIGN_IN is the Google Plus sign-in result. A result other than OK clears
		// mSignInClicked. mIntentInProgress is always cleared, and the client reconnects unless a
		// connection is already underway. Any other request code is handed to the Facebook helper.
		if (requestCode == GooglePlusLogin.RC_SIGN_IN) {
			if (responseCode != Activity.RESULT_OK) {
				GooglePlusLogin.mSignInClicked = false;
			}

			GooglePlusLogin.mIntentInProgress = false;

			if (!plusLogin.isConnecting()) {
				plusLogin.connect();
			}
		}
		else{
			uiHelper.onActivityResult(requestCode, responseCode, data,dialogCallback);
		}
		super.onActivityResult(requestCode, responseCode, data);
	}

	@Override
	public void updateUserInfo(Person currentPerson) {
		String personPhotoUrl = currentPerson.getImage().getUrl();
		// now save to local
		SharedPreferences sp=getActivity().getSharedPreferences("rantable",getActivity().MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("gpuserId",currentPerson.getId());
		editor.putString("gpusername",currentPerson.getDisplayName());
		editor.putString("gpprofilepic",personPhotoUrl);
		AppConstants.LOGGED_IN_USERNAME=currentPerson.getDisplayName();
		editor.commit();
		ImageLoader.getInstance(getActivity()).displayImage(personPhotoUrl, googlePlusImage);
		btnGooglePlus.setBackgroundResource(R.drawable.remove);
		btnGooglePlus.setTag(REMOVE);
		googlePlusImage.performClick();
	}

	@SuppressWarnings("deprecation")
	public void postButtonPressed() {
		mPendingAction= true;
		// Three cases follow. If no session exists or the session is closed, a new one is opened
		// for publish with this callback and PERMISSION; a session still in CREATED is also
		// replaced and opened. A session that is opening or open is passed straight to
		// onSessionStateChange with its current state.
		Session session = Session.getActiveSession();

		if(session == null || session.getState().isClosed()) {
			new Session.OpenRequest(this);
			session = new Session(getActivity());
			Session.setActiveSession(session);
			session.openForPublish(new Session.OpenRequest(this)
					.setCallback(callback)
					.setPermissions(PERMISSION));
		}
		else if(session.getState().equals(SessionState.CREATED)) {
			session = new Session(getActivity());
			Session.setActiveSession(session);
			session.openForPublish(new Session.OpenRequest(this)
					.setCallback(callback)
					.setPermissions(PERMISSION));
		}
		else {
			onSessionStateChange(session, session.getState(), null);
		}

		// Re-registers whichever session the branches above left in the variable as the active
		// one.
		Session.setActiveSession(session);
	}

	private PendingAction pendingAction = PendingAction.NONE;
	private void onSessionStateChange(Session session, SessionState state,Exception exception) {

		// A cancel or denial shows the alert only while an action is pending. With pendingAction
		// at NONE, such an exception falls through to the state check, which ignores a state that
		// is not open.
		if (pendingAction != PendingAction.NONE &&	(exception instanceof FacebookOperationCanceledException ||	exception instanceof FacebookAuthorizationException)) {
			new AlertDialog.Builder(getActivity()).setTitle("Cancel").setMessage("Permission not Granted").setPositiveButton("Ok", null).show();
			pendingAction = PendingAction.NONE;
		} else if (state != null && state.isOpened()) {
			System.out.println("Hellow how are iojfds");
			// The user lookup is asynchronous. Its callback stores the id, the name and a small
			// picture URL built from the id, then updates the views on the UI thread. A null user,
			// as from a failed request, returns before anything is stored.
			Request.executeMeRequestAsync(session,new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user,	Response response) {
					if(user==null)
						return;
					SharedPreferences sp=getActivity().getSharedPreferences("rantable",getActivity().MODE_PRIVATE);
					SharedPreferences.Editor editor=sp.edit();
					editor.putString("fbuserId",user.getId());
					editor.putString("fbusername",user.getName());
					final String pic="https://graph.facebook.com/"+user.getId()+"/picture?type=small";
					editor.putString("fbprofilepic",pic);
					editor.commit();
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ImageLoader.getInstance(getActivity()).displayImage(pic, facebookImage);
							btnFaceBook.setBackgroundResource(R.drawable.remove);
							btnFaceBook.setTag(REMOVE);
							// As with the other providers, the tile click signs out the active
							// account and registers the Facebook profile with the backend.
							facebookImage.performClick();
						}
					});
				}
			});

			// Runs right after the user lookup has been started, not after it completes.
			handlePendingAction();
		}
	}

	private void handlePendingAction() {
		// Reads and clears pendingAction before the switch, so the action is consumed exactly
		// once.
		PendingAction previouslyPendingAction = pendingAction;
		pendingAction = PendingAction.NONE;

		switch (previouslyPendingAction) {
		case NONE:
			break;
		case POST_STATUS_UPDATE:
			break;
		case POST_PHOTO:
			break;
		}
	}
	/**
	 * This class is Fetuch the user info from google plus 
	 */
	private class FetchUserInfo extends AsyncTask<String, String, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			String accessToken=null;
			String scope = "oauth2:https://www.googleapis.com/auth/plus.login";
			try {
				accessToken = GoogleAuthUtil.getToken(getActivity(),params[0], scope);
				HttpGet httpGet = new HttpGet("https://www.googleapis.com/oauth2/v1/tokeninfo?access_token=" + accessToken);
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(httpGet);
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ){
					String jsonText = EntityUtils.toString(response.getEntity(), "UTF-8");
					JSONObject profileJSONInfo = new JSONObject(jsonText);
					if( profileJSONInfo.has("user_id") ){
						String googlePlusID = profileJSONInfo.getString("user_id");
					}
				}
			} catch (UserRecoverableAuthException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				progressDialog.dismiss();
			} catch (GoogleAuthException e){
				e.printStackTrace();
				progressDialog.dismiss();
			}catch(Exception e){
				e.printStackTrace();
				progressDialog.dismiss();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}
	}

	/**
	 * this function call after disconnecting 
	 */
	@Override
	public void callOnactivity() {
		// Performs the same reset and reconnect as the RC_SIGN_IN path in onActivityResult, but
		// leaves mSignInClicked unchanged.
		GooglePlusLogin.mIntentInProgress = false;
		if (!plusLogin.isConnecting()) {
			plusLogin.connect();
		}
	}
}

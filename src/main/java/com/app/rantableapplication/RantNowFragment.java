/*
 * Lets a logged-in user write a rant with a hashtag, posts it to the rant server in a background
 * task, and then offers to share an image of it on the network the user logged in with. A submit
 * click checks the fields and runs AddRant. Its reply either shows a message and leaves the
 * screen, or renders the share layout into selecteRantsnap and asks whether to share. shareRant
 * picks Twitter, Facebook or Google+ from the stored login method, and mPendingAction ties
 * postButtonPressed to the session callback so the Facebook upload waits for publish permission.
 * onBack pops the back stack to close the screen.
 */
package com.app.rantableapplication;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.rantableapplication.model.RantData;
import com.app.rantableapplication.util.AppConstants;
import com.app.rantableapplication.util.ImageLoader;
import com.app.rantableapplication.util.TwitterAPI;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.google.android.gms.plus.PlusShare;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RantNowFragment extends Fragment implements View.OnClickListener,TwitterAPI.TwitterLoginCompleteListener
{

		
	/**
	 * Facebook permission needed before postImageToFacebook runs; onSessionStateChange requests it
	 * when the open session lacks it.
	 */
	private static final String PERMISSION = "publish_actions";
	private UiLifecycleHelper uiHelper;
	/**
	 * Set by postButtonPressed and cleared when the upload starts or login fails, so a session
	 * change only uploads after a share was asked for. It is boxed, so onActivityCreated must
	 * assign it before onSessionStateChange unboxes it.
	 */
	private Boolean mPendingAction;
	private String login_via;
	private LinearLayout complete_rant_layout;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Empty string when no login was stored; the values compared elsewhere are
		// loggedinviatwitter, loggedinviafacebook and loggedinviagoogleplus.
		login_via= getActivity()
				.getSharedPreferences("rantable",Context.MODE_PRIVATE)
				.getString("userloggedinvia", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		// initUI later finds the widgets through getView(), which only returns this view after
		// this method has returned it.
		View view=inflater.inflate(R.layout.rant_now, container,false);
		
		
		return view;
	}
	
	

	/**
	 * Handles every Facebook session change, reached from the status callback, onResume and
	 * postButtonPressed. An error drops the pending share and the active session. An open session
	 * with publish_actions uploads the snapshot if a share is pending. An open session without it
	 * asks for the permission, and the answer comes back here through the callback.
	 */
	private void onSessionStateChange(Session session, SessionState state,Exception exception)
	{
		if (exception != null) 
		{
			Log.v("Facebook CALLBACK", "Facebook login error " + exception);
			mPendingAction = false;
			Session.setActiveSession(null);
		} 
		else if (state != null && state.isOpened()) 
		{
			if (session.isPermissionGranted(PERMISSION)) 
			{
				if (mPendingAction) 
				{
					// Cleared before posting so a later resume or callback with the same open
					// session does not upload the image a second time.
					mPendingAction = false;
					postImageToFacebook();
				}
			} 
			else
			{
				session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, PERMISSION));
			}
		} 
		else if (state.isClosed()) 
		{

		}

	}
	/**
	 * Uploads selecteRantsnap as a full-quality PNG to the user's photos through the Graph API.
	 * The progress dialog shows while the request runs, and the screen is left when it completes,
	 * whether or not it succeeded.
	 */
	private void postImageToFacebook() {
		
		
		Bundle param = new Bundle();

		Session session = Session.getActiveSession();
		// Rendered from the share layout in AddRant.onPostExecute before the share prompt appears.
		Bitmap bmp = selecteRantsnap;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] byteArray = stream.toByteArray();
		// Strips every '#' so the tag gets exactly one leading '#' in the message, e.g. '#traffic'
		// becomes 'traffic' and then '#traffic'.
		String hasTag = hashTag.getText().toString();
		if (hasTag.contains("#")) {
			hasTag = hasTag.replace("#", "");
		}
		String message="Check out my rant! #"+hasTag+" #rantable @"+AppConstants.LOGGED_IN_USERNAME+" http://social-app.example/";
		param.putByteArray("picture", byteArray);
		
		progressDialog.setMessage("Posting Rant");
		progressDialog.show();
		Request request = new Request(session, "me/photos", param,HttpMethod.POST, new Request.Callback() 
		{
			@Override
			public void onCompleted(Response response) {
				progressDialog.dismiss();
				onBack();
			}
		}, null);
		
		RequestAsyncTask asyncTask = new RequestAsyncTask(request);
		asyncTask.execute();
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Created before initUI and onResume run; it routes this activity's session changes to
		// callback.
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState);

		// Starts false so the first session check in onResume posts nothing.
		mPendingAction = false;

		initUI();
	}

	@Override
	public void onResume() {
		super.onResume();
		Session session = Session.getActiveSession();

		// Re-checks an open or closed session when the screen returns, e.g. after the permission
		// dialog, so a pending share can go ahead.
		if (session != null
				&& (session.isOpened() || session.isClosed()))
		{
			onSessionStateChange(session, session.getState(), null);
		}
		uiHelper.onResume();
	}

	/**
	 * Passes the Facebook SDK's session notifications on to onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback()
	{
		@Override
		public void call(Session session, SessionState state,Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * Marks a share as pending and makes sure a Facebook session is open with publish rights. A
	 * session still in CREATED state, a missing session or a closed one is replaced by a new
	 * session opened for publishing, whose result comes back through callback. Any other live
	 * session is checked right away.
	 */
	public void postButtonPressed() {
		mPendingAction = true;
		Session session = Session.getActiveSession();

		if (session != null && !session.getState().isClosed())  {
			if (session.getState().equals(SessionState.CREATED)) {
				session = new Session(getActivity());
				Session.setActiveSession(session);
				session.openForPublish(new Session.OpenRequest(this).setCallback(callback).
						setPermissions(PERMISSION));
			} else {
				onSessionStateChange(session, session.getState(), null);
			}
		} else {
			Session.OpenRequest openRequest = new Session.OpenRequest(this);
			session = new Session(getActivity());
			Session.setActiveSession(session);
			session.openForPublish(new Session.OpenRequest(this).setCallback(callback).
					setPermissions(PERMISSION));

		}

		Session.setActiveSession(session);
	}

	/**
	 * Shared by AddRant and postImageToFacebook; initUI makes it non-cancellable.
	 */
	private ProgressDialog progressDialog;
	private EditText commentBox = null;
	private EditText hashTag = null;
	private Button submitRant = null;
	private ImageView image = null;
	private ImageView closeButton = null;
	private TextView userName = null;
	/**
	 * Filled with the server's rant id and hashtag after a successful post.
	 */
	private RantData rant = new RantData();
	
	/**
	 * Binds the widgets from the inflated layout, applies the fonts, wires the click listener, and
	 * fills in the user's picture and name from AppConstants. It uses getView(), so it must run
	 * after onCreateView.
	 */
	private void initUI() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Adding...");

		image = (ImageView) getView().findViewById(R.id.imageThumb_user);
		userName = (TextView) getView().findViewById(R.id.text_username);
		userName.setTypeface(AppConstants.getMagraRegularFont(getActivity()
				.getAssets()));
		hashTag = (EditText) getView().findViewById(R.id.text_hastag);
		hashTag.setTypeface(AppConstants.getMagraRegularFont(getActivity()
				.getAssets()));
		commentBox = (EditText) getView().findViewById(R.id.text_user_rant);
		commentBox.setTypeface(AppConstants.getMagraRegularFont(getActivity()
				.getAssets()));
		submitRant = (Button) getView().findViewById(R.id.submit_rant);
		submitRant.setTypeface(AppConstants.getLeagueGothicFont(getActivity()
				.getAssets()));
		closeButton = (ImageView) getView().findViewById(R.id.rant_now_close_btn);

		closeButton.setOnClickListener(this);
		submitRant.setOnClickListener(this);

		ImageLoader.getInstance(getActivity()).displayImage(
				AppConstants.LOGGED_IN_USER_PIC, image,
				R.drawable.placeholder);
		userName.setText("@"+AppConstants.LOGGED_IN_USERNAME);

		
		sharing_bottom_twitter_image=(ImageView)getView().findViewById(R.id.sharing_bottom_twitter_image);
		
		arrow_icon=getView().findViewById(R.id.arrow_icon);
				
		
		// add hash in the hashtags
		hashTag.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// start an empty hashtag field with "#"
				if (hasFocus
						&& ((EditText) v).getText().toString().length() == 0) {
					((EditText) v).setText("#");
					// Puts the cursor after the '#' so typing continues the tag.
					hashTag.setSelection(1);
				}
			}
		});

	}
	
	@Override
	public void onClick(View v) {
		// Compares by identity against the two views registered in initUI.
		if (v == closeButton) {
			onBack();
		} else if (v == submitRant) {
			if (commentBox.hasFocus()) {
				AppConstants.hideSoftInput(commentBox, getActivity());
			}
			if (hashTag.hasFocus()) {
				AppConstants.hideSoftInput(hashTag, getActivity());
			}
			// A length of 1 or less means the field is empty or holds only the '#' added on focus.
			if (hashTag.getText().length() <= 1) {
				AppConstants.displayToast(getActivity(),
						"Please enter hastag");
			} else if (commentBox.getText().length() <= 0) {
				AppConstants.displayToast(getActivity(), "Please enter rant");
			} else if (AppConstants.LOGGED_IN_USERID.length() == 0) {
				AppConstants.displayToast(getActivity(),
						"You need to login first, then you can only add the rant");
			} else {
				// Hashtag first and rant text second; doInBackground reads them as params[0] and
				// params[1].
				new AddRant().execute(hashTag.getText().toString(),
						commentBox.getText().toString());
			}
		}
	}
	
	
	/**
	 * Posts the rant to the server off the main thread, then handles the reply on it and picks the
	 * follow-up dialog.
	 */
	private class AddRant extends AsyncTask<String, String, String> {

		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {

			String url = "http://api-host.example/rant";
			// Each value is URL-encoded so '#', '&' or spaces do not break the form body; e.g.
			// '#my day' is sent as %23my+day.
			String requestParam="user_id="+encodeParam(AppConstants.LOGGED_IN_USERID)+"&hashtag="+encodeParam(params[0])+"&rant="+encodeParam(params[1]);
			String response=AppConstants.sendRequestViaPost(url, requestParam);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// A null result or the literal 'fail' counts as a transport error and shows a toast;
			// anything else must parse as JSON.
			if (result!=null&&!result.equals("fail")){
				try {
					JSONObject resJsonObject=new JSONObject(result);
					AlertDialog.Builder builder =
							new AlertDialog.Builder(getActivity());
					// A server error object shows its message, and OK closes the screen.
					if (resJsonObject.has("error")) {
						builder.setMessage(resJsonObject.getJSONObject("error").getString("message"));
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								onBack();
							}
						});
						builder.create().show();
					}else {
					submitRant.setText("Calm down, you\u2019ve Ranted Now!");
					JSONObject rantObject=resJsonObject.getJSONObject("rant");
					rant.setRantId(rantObject.getString("rant_id"));
					rant.setHashtag(rantObject.getString("hashtag"));
					
					// With anonymous voting on, no share is offered and the server's info message
					// is shown instead.
					boolean isAnonymous=AppConstants.getPreferences(getActivity()).getBoolean("voteanonomous", false);
					if(isAnonymous)
					{
						builder.setMessage(resJsonObject.getJSONObject("info").getString("message"));
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int id) 
							{
								dialog.dismiss();
								onBack();
							}
						});
						builder.create().show();
					}
					else
					{
						try 
						{
							// Inflates the share layout off-screen, copies the name, hashtag, rant
							// and avatar into it, and renders it to a bitmap; every share path
							// posts this image. An exception here is only logged.
							LayoutInflater inflater= getActivity().getLayoutInflater();
							View v= inflater.inflate(R.layout.share_layout, null);

							TextView shareUserName = (TextView) v.findViewById(R.id.share_text_username);
							shareUserName.setText(userName.getText().toString());
							EditText shareHashTag = (EditText) v.findViewById(R.id.share_text_hastag);
							shareHashTag.setText(hashTag.getText().toString());
							TextView shareCommentBox = (TextView) v.findViewById(R.id.share_text_user_rant);
							shareCommentBox.setText(commentBox.getText().toString());
							ImageView img = (ImageView) v.findViewById(R.id.share_imageThumb_user);
							// Requires the avatar to be a BitmapDrawable; any other drawable makes
							// the cast throw, which the catch below logs.
							Bitmap bitmap= ((BitmapDrawable) image.getDrawable()).getBitmap();
							img.setImageBitmap(bitmap);							
							selecteRantsnap = getScreenViewBitmap(v);
							v.destroyDrawingCache();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						// Read again from preferences here; the dialog wording and the Yes action
						// follow the login method.
						String login_via=getActivity().getSharedPreferences("rantable",Context.MODE_PRIVATE).
								getString("userloggedinvia", "");
						
						if (login_via!=null&&!login_via.equals("")) {
							if (login_via.equals("loggedinviatwitter")) {
								
								String msg="Your rant has been posted. Do you want Tweet to your followers?";
								
								builder.setMessage(msg);
								builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										shareRant();
										onBack();
									}
								});
								builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										onBack();
									}
								});
							}else if (login_via.equals("loggedinviafacebook")) {
								 
								String msg="Your rant has been posted. Do you want to Share with your Facebook Friends?";
								builder.setMessage(msg);
								// Facebook's Yes does not leave the screen here;
								// postImageToFacebook calls onBack once its upload completes.
								builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										shareRant();
									}
								});
								builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										onBack();
									}
								});
							}else if (login_via.equals("loggedinviagoogleplus")) {
								
								String msg="Your rant has been posted. Do you want to publish it on Google+?";
								builder.setMessage(msg);
								builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										shareRant();
										onBack();
									}
								});
								builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										onBack();
									}
								});
								
							}else {
								// Any other stored method, such as the app's own account, only
								// shows the server's info message.
								builder.setMessage(resJsonObject.getJSONObject("info").getString("message"));
								builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										onBack();
										
									}
								});

							}
							// Shows the one dialog that the chosen branch filled in; with no
							// stored login method, no dialog appears.
							builder.create().show();
						}
					}
				}
				}catch (JSONException e) {
					// Malformed JSON or a missing key stops the handling with only a log.
					e.printStackTrace();
				}
			}else {
				AppConstants.displayToast(getActivity(), "Some error occurred");
			}
			}

	}

	/**
	 * UTF-8 is a charset every Java platform must support, so the fallback is not reached in
	 * practice.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Closes this screen by popping the back stack when it has entries; any error, such as the
	 * fragment no longer being attached, is swallowed.
	 */
	public void onBack() {
		try {
			FragmentManager fm = getFragmentManager();
			if (fm.getBackStackEntryCount() > 0) {
				fm.popBackStack();
			}

		} catch (Throwable e) {

		}
	}
	/**
	 * Called by TwitterAPI when login finishes; builds the same message format as the other paths
	 * and tweets it with the rendered snapshot.
	 */
	@Override
	public void twitterLoginDone(String userName, String userID,String profileImage) 
	{
		String hasTag = hashTag.getText().toString();
		if (hasTag.contains("#")) 
		{
			hasTag = hasTag.replace("#", "");
		}
		String message="Check out my rant! #"+hasTag+" #rantable @"+AppConstants.LOGGED_IN_USERNAME+" http://social-app.example/";
		
		TwitterAPI.getInstance(getActivity(), getActivity()).postMessageOnTwitter(message, selecteRantsnap);
		 
	}
	
	private ImageView sharing_bottom_twitter_image;
	private View arrow_icon;
	private Bitmap selecteRantsnap;
	   
	/**
	 * Dispatches the share by the stored login method; an empty or unknown value does nothing.
	 */
	public void shareRant()
	{
		
		String login_via=getActivity().getSharedPreferences("rantable",Context.MODE_PRIVATE).getString("userloggedinvia", "");
		if (login_via!=null&&!login_via.equals("")) 
		{
			if (login_via.equals("loggedinviatwitter"))
			{
				TwitterAPI.getInstance(getActivity(), getActivity()).login(this);	
			}
			else if (login_via.equals("loggedinviafacebook")) 
			{
				postButtonPressed();
			}
			else if (login_via.equals("loggedinviagoogleplus"))
			{
				  
				 
				   
				String fullPath = Environment.getExternalStorageDirectory().toString(); 

		   		// The current time in milliseconds names the file, so each share writes under a
		   		// new name.
		   		String fileName =  File.separator + System.currentTimeMillis();

		        File fileTosave_ = new File(fullPath+fileName+".png");
		        if(fileTosave_.exists())
		        {
		        	fileTosave_.delete();
		        }
		        File outFile = new File(fullPath+fileName+".png");
		        
				 try {
			            OutputStream outStream = new FileOutputStream(outFile);
			            try {
			                // Written as a full-quality PNG. The stream is closed even when
			                // writing fails, and any error ends the share with a toast.
			                selecteRantsnap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			                outStream.flush();
			            } finally {
			                outStream.close();
			            }
			        } catch (Exception e) {
			            e.printStackTrace();
			            AppConstants.displayToast(getActivity(), "Some error occurred");
			            return;
			        }
				 
				 
				 String hasTag = hashTag.getText().toString();
					if (hasTag.contains("#")) {
						hasTag = hasTag.replace("#", "");
					}
					String message="Check out my rant! #"+hasTag+" #rantable @"+AppConstants.LOGGED_IN_USERNAME+" http://social-app.example/";
					
					
						PlusShare.Builder share = new PlusShare.Builder(getActivity());
						share.setText(message);
						// Attaches the file URI as the image stream, then starts the Google+ share
						// screen with request code 100.
						share.addStream(Uri.fromFile(outFile));
						share.setType("image/*");
						startActivityForResult(share.getIntent(), 100);
						
			}
			
			 
		}
		
	}

	/**
	 * Asks for confirmation and runs shareRant on Ok; Cancel only closes the dialog.
	 */
	public void showPublishsAlert(String msg) 
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());                           
		alertDialog.setTitle("");
		alertDialog.setMessage(msg);
		alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{                
			public void onClick(DialogInterface dialog, int which)
			{   
				shareRant();
			}
		});                          
		alertDialog.setNegativeButton("Cancel",new DialogInterface.OnClickListener() 
		{              
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		alertDialog.show();
	}
	
	/*
	 *get a image of a view 
	 */
	static public Bitmap loadBitmapFromView(View v)
	{
		   // Lays the view out to its layout-params size and draws it into an ARGB bitmap of its
		   // current size. The view must already have a width and height, since a zero size makes
		   // createBitmap throw.
		   Bitmap b = Bitmap.createBitmap( v.getWidth(),v.getHeight(), Bitmap.Config.ARGB_8888);
		   Canvas c = new Canvas(b);
		   v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
		   v.draw(c);
		   return b;
	}
	/**
	 * Renders a view that was never attached. It is measured with no size limit so it takes its
	 * natural size, laid out at that size, and then its drawing cache is copied.
	 */
	private Bitmap getScreenViewBitmap(View v) {
        v.setDrawingCacheEnabled(true);
 
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                  View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        
        
        v.buildDrawingCache(true);
        Bitmap bitmap;
        try
        {
         // The copy stays valid after the cache is disabled and destroyed; any exception while
         // copying yields null.
         bitmap = Bitmap.createBitmap(v.getDrawingCache());
         v.setDrawingCacheEnabled(false);
        }
        catch(Exception e)
        {
        	bitmap = null;
        }
        return bitmap;
	}
}

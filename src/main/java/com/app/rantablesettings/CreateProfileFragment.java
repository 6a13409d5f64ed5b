/*
 * Registers a new user: the form is styled, the user name is checked remotely when its field loses
 * focus, and an optional profile picture is taken from the camera or gallery. The picture result
 * is decoded into profilePicData and its file path kept in imgPath, and both are read later by
 * CreateProfile. CreateProfile then uploads the picture and posts the form in the background. On
 * success the returned user id, handle and picture URL go into AppConstants and SharedPreferences
 * before the fragment pops itself. If CheckUserName finds the name taken, register is disabled, a
 * cross icon is shown and a dialog offers to open the login screen; editing the name re-enables
 * register.
 */
package com.app.rantablesettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.rantableapplication.R;
import com.app.rantableapplication.util.AppConstants;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateProfileFragment extends Fragment implements View.OnClickListener
{
	private EditText userName = null, emailAddress = null, password = null;
	private ImageView profilePic = null, closebutton = null;
	private Button register = null;
	/**
	 * Request codes that let onActivityResult tell a camera result from a gallery result.
	 */
	private int REQUEST_CAMERA = 101, REQUEST_GALLARY = 102;
	
	/**
	 * Non-null once a picture has been decoded; CreateProfile uploads a picture only in that case,
	 * using imgPath as the source file.
	 */
	private Bitmap profilePicData = null;
	private ProgressDialog progressDialog = null;
	private String imgPath = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.rantable_profile, container, false);				
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Typeface tfLeagueGothic = Typeface.createFromAsset(getActivity().getAssets(), "LeagueGothic.otf");
		Typeface tfMagraRegular = Typeface.createFromAsset(getActivity().getAssets(), "Magra-Regular.ttf");
		
		// Not cancelable, so the user cannot dismiss it while the registration request runs;
		// CreateProfile shows it before the request and dismisses it afterwards.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Please wait...");
		
		TextView textView = (TextView) getView().findViewById(R.id.createprofile_lable);
		textView.setTypeface(tfLeagueGothic);
		
		textView = (TextView) getView().findViewById(R.id.create_profile_secondlevel);
		textView.setTypeface(tfMagraRegular);
		
		textView = (TextView) getView().findViewById(R.id.create_profile_username_label);
		textView.setTypeface(tfLeagueGothic);
		
		userName = (EditText) getView().findViewById(R.id.create_profile_username);
		userName.setTypeface(tfMagraRegular);
		
		textView = (TextView) getView().findViewById(R.id.create_profile_email_label);
		textView.setTypeface(tfLeagueGothic);
		
		emailAddress = (EditText) getView().findViewById(R.id.create_profile_email);
		emailAddress.setTypeface(tfMagraRegular);
		
		// Check whether the user name is taken once the field loses focus
		userName.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if (!hasFocus)
				{
					// The green check is set whenever focus leaves the field, even when it is
					// empty; a CheckUserName result saying the name is taken later replaces it
					// with a cross.
					userName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_green, 0);
	                if(!userName.getText().toString().equals(""))
	                {
	                	// The name is passed as a parameter, but doInBackground reads the field
	                	// text again itself.
	                	new CheckUserName().execute(userName.getText().toString());
	                }
	               }				
			}
		});
		
		
		textView = (TextView) getView().findViewById(R.id.create_profile_password_label);
		textView.setTypeface(tfLeagueGothic);
		
		password = (EditText) getView().findViewById(R.id.create_profile_password);
		password.setTypeface(tfMagraRegular);
		
		textView = (TextView) getView().findViewById(R.id.create_profile_pic_label);
		textView.setTypeface(tfLeagueGothic);
		
		register = (Button) getView().findViewById(R.id.create_profile_register_button);
		register.setTypeface(tfLeagueGothic);
		
		profilePic = (ImageView) getView().findViewById(R.id.create_profile_image);
		profilePic.setOnClickListener(this);
		
		closebutton = (ImageView) getView().findViewById(R.id.btnClose);
		closebutton.setOnClickListener(this);
		
		register.setOnClickListener(this);
		
		
		// Any edit to the name makes register clickable again, undoing the disable applied when
		// CheckUserName reported the name as taken.
		userName.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				register.setClickable(true);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		
	}
	
	@Override
	public void onClick(View v)
	{
		if (v == closebutton)
		{
			onBack();
		}
		else if(v == profilePic)
		{
			selectImage();
		}
		else if(v == register)
		{
			// Hides the keyboard for whichever field has focus, so validation toasts are not
			// hidden behind it.
			if(userName.hasFocus())
				AppConstants.hideSoftInput(userName, getActivity());
			if(emailAddress.hasFocus())
				AppConstants.hideSoftInput(emailAddress, getActivity());
			if(password.hasFocus())
				AppConstants.hideSoftInput(password, getActivity());
			
			if(validateData())
			{
				// The empty argument is never read; the request is built from the fields and the
				// picture state.
				new CreateProfile().execute("");
			}
		}
		
	}
		
	public void onBack()
	{		
		FragmentManager fm = getFragmentManager();
		
		if(fm.getBackStackEntryCount() > 0) 
		{
			fm.popBackStack();
		}
		
    	
	}
	
	/**
	 * Checks run in order and only the first failing one shows a toast. For example, a blank name
	 * and a blank email show only the name message. Returns true only when every check passes.
	 */
	private boolean validateData()
	{
		boolean isValid = false;
		if(userName.getText().toString().length() == 0)
			AppConstants.displayToast(getActivity(), "User name cann't be blank");
		else if(emailAddress.getText().toString().length() == 0)
			AppConstants.displayToast(getActivity(), "Email address cann't be blank");
		else if(!AppConstants.isValidEmail(emailAddress.getText().toString()))
			AppConstants.displayToast(getActivity(), "Please enter valid email address");
		else if(password.getText().toString().length() == 0)
			AppConstants.displayToast(getActivity(), "Password cann't be blank");
		else
			isValid = true;
		
		return isValid;
	}
	
	private void selectImage()
	{
		// The click handler matches these exact labels, so changing a label here means changing it
		// in onClick too.
		final CharSequence[] items = {"Camera", "Choose from gallary", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Pick photo from");
        builder.setItems(items, new DialogInterface.OnClickListener()
		{
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                if (items[item].equals("Camera"))
                {
                	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                	// The camera is told to write the full image to a fixed file on external
                	// storage, and onActivityResult reads back that same file.
                	intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "rantable.jpeg")));
                	startActivityForResult(intent, REQUEST_CAMERA);
                }
                else if (items[item].equals("Choose from gallary"))
                {
                	Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					startActivityForResult(Intent.createChooser(intent, "Select File"), REQUEST_GALLARY);
                }
                else if (items[item].equals("Cancel"))
                {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
	}
	
	 @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data)
	 {
	        super.onActivityResult(requestCode, resultCode, data);

	        // Cancelled or failed results skip everything, so any previously chosen picture is
	        // kept.
	        if (resultCode == Activity.RESULT_OK)
	        {
	            if (requestCode == REQUEST_CAMERA)
	            {
	                File f = new File(Environment.getExternalStorageDirectory(), "rantable.jpeg");
	                // imgPath changes only when the file exists; otherwise the earlier value is
	                // passed to scaleImage.
	                if (f.exists())
	                {
	                    imgPath = f.getAbsolutePath();
	                }
	                try
	                {
	                	Uri selectedImageUri = Uri.fromFile(f);
	                	// scaleImage returns image bytes, which are decoded into the bitmap that
	                	// is shown and later uploaded.
	                	byte[] bit = ImageProcessing.scaleImage(getActivity(), selectedImageUri, imgPath);
	                	profilePicData = BitmapFactory.decodeByteArray(bit, 0, bit.length);
	                                        
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }

	            } 
	            else if (requestCode == REQUEST_GALLARY)
	            {
	                Uri selectedImageUri = data.getData();
	                try
	                {
	                	// The gallery URI is turned into a file path by getPath; only IOException
	                	// is caught on this branch.
	                	byte[] bit = ImageProcessing.scaleImage(getActivity(), selectedImageUri, getPath(selectedImageUri, getActivity()));
	                	profilePicData = BitmapFactory.decodeByteArray(bit, 0, bit.length);
		        	
	                } catch(IOException ioe) {
	                	ioe.printStackTrace();
	                }
	                // imgPath is set even when decoding failed, and it is null when the URI has no
	                // data column.
	                imgPath = getPath(selectedImageUri, getActivity());
	            }
	            
	            if(profilePicData != null)
	            {
	            	profilePic.setImageBitmap(profilePicData);
	            }
	        }
	 }
	 
	 /**
	  * Looks up the file path stored in the media DATA column for the URI. Returns null when there
	  * is no cursor, the column is absent or the cursor has no rows.
	  */
	 private String getPath(Uri uri, Activity activity)
		{
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
			if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0)
				return null;
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			return cursor.moveToFirst() ? cursor.getString(column_index) : null;
		}
	 
	 /**
	  * Called when CheckUserName reports the name as taken. "Yes" swaps the main container to
	  * LoginViaRantable with the typed name under "user_name", and adds that to the back stack so
	  * Back returns here.
	  */
	 public void showSettingsAlert()
	    {
	    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

	    	// Setting Dialog Title
	    	alertDialog.setTitle("Login");

	    	// Setting Dialog Message
	    	alertDialog.setMessage("User name already exist. Do you want to login?");
	    	// On pressing Yes button
	    	alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
	    	{
	    		public void onClick(DialogInterface dialog,int which) 
	    		{
	    			LoginViaRantable frag = new LoginViaRantable();
	        		Bundle bundle = new Bundle();
	        		bundle.putString("user_name", userName.getText().toString());
	        		frag.setArguments(bundle);
	        		                  	
	            	FragmentManager fragmentManager = getFragmentManager();
	    			FragmentTransaction ft = fragmentManager.beginTransaction();
	    			ft.replace(R.id.mainContainer, frag, "LoginViaRantable");
	    			ft.addToBackStack("LoginViaRantable");
	    			ft.commit();
	    			
	    			dialog.cancel();
	    		}
	    	});
	    	// on pressing cancel button
	    	alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
	    	{
	    		public void onClick(DialogInterface dialog, int which) 
	    		{
	    			dialog.cancel();
	    		}
	    	});

	    	// Showing Alert Message
	    	alertDialog.show();
	    }
	 
	 /**
	  * Runs the registration request off the UI thread. The result is null whenever any step
	  * throws, and onPostExecute then shows a generic error.
	  */
	 private class CreateProfile extends AsyncTask<String, String, JSONObject>
	 {
		 @Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog.show();
		}
		@Override
		protected JSONObject doInBackground(String... urls)
		{
			JSONObject resposeJsonObj = null;
			
			try
			{
				String url = "https://api.example/index-new.php?_url=userRegisterWebsite";
				// Form-encoded body; each value is URL-encoded as UTF-8, so a name like "a b" is
				// sent as "a+b".
				String requestParam = "user_id="+URLEncoder.encode(userName.getText().toString(), "UTF-8")+"&email_id="+URLEncoder.encode(emailAddress.getText().toString(), "UTF-8")+"&user_pass="+URLEncoder.encode(password.getText().toString(), "UTF-8");
				String response = "";
				
				if(profilePicData != null)
				{
					File image1 = new File(imgPath);
		        	// The current time in milliseconds is prepended to the file name, so choosing
		        	// rantable.jpeg twice gives two different upload names.
		        	String fName = String.valueOf(System.currentTimeMillis())+""+image1.getName();
		        	// Uploads the local file under the generated name; the returned name becomes
		        	// the profile_pic parameter.
		        	String fileName = AppConstants.uploadOnAmazon(fName, imgPath);
		        	fileName = fileName.replace(" ", "%20");
		        	requestParam += "&profile_pic="+URLEncoder.encode(fileName, "UTF-8");
		        	
		        	response = AppConstants.sendRequestViaPost(url, requestParam);
				}
				else
				{
					response = AppConstants.sendRequestViaPost(url, requestParam);
				}
			    // A response that is not valid JSON throws here and leaves the result null.
			    resposeJsonObj = new JSONObject(response);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return resposeJsonObj;
		}
		 @Override
		protected void onPostExecute(JSONObject result)
		{
			super.onPostExecute(result);
			progressDialog.dismiss();
			// Three outcomes: a null result shows a generic toast, an "info" object means either
			// already registered or success, and anything else shows the message from "error".
			if(result != null)
			{
				if(result.has("info"))
				  {
					   try 
					   {
						JSONObject infoObj = result.getJSONObject("info");
						// A substring match, so any message containing this phrase counts as a
						// duplicate registration.
						if(infoObj.getString("message").contains("User already registered"))
						{
							   AppConstants.displayToast(getActivity(), "User already registered");
						}
						else
						{
							JSONObject userObj = result.getJSONObject("user");
							// The static fields let other screens see the logged-in user right
							// away, and the SharedPreferences copy below keeps the login across
							// app restarts.
							AppConstants.LOGGED_IN_USERID = userObj.getString("user_id");
							AppConstants.LOGGED_IN_USERNAME = userObj.getString("handle");
							AppConstants.LOGGED_IN_USER_PIC = userObj.getString("profile_image_url");
							
							SharedPreferences sp = getActivity().getSharedPreferences("rantable", Context.MODE_PRIVATE);
		        			SharedPreferences.Editor editor = sp.edit();
	            
		        			editor.putString("rtuserId", userObj.getString("user_id"));
				    		editor.putString("rtusername", userObj.getString("handle"));
				    		editor.putString("rtprofilepic", userObj.getString("profile_image_url"));
				    		editor.putString("rtemail", emailAddress.getText().toString());
				    		editor.putString("userloggedinvia", "loggedinviarantable");
				    		// commit writes synchronously, so the values are stored before the
				    		// fragment is popped.
				    		editor.commit();
				    		
						   AppConstants.displayToast(getActivity(), "Your profile created.");
						   onBack();
						}
					   } 
					   catch (JSONException e) 
					   {
						e.printStackTrace();
					   }
				  }
				  else
				  {
					  try 
					  {
						JSONObject errObj = result.getJSONObject("error");
						AppConstants.displayToast(getActivity(), errObj.getString("message"));
					  } 
					  catch (JSONException e)
					  {
						e.printStackTrace();
					  }
				  }
			}
			else
			{
				AppConstants.displayToast(getActivity(), "Some error occurred");
			}
		}
		 
	 }
	 
	 /**
	  * Checks name availability with an authenticated GET. The result is JSON only on HTTP 200
	  * with a parseable body; any exception leaves it null, and onPostExecute then does nothing.
	  */
	 private class CheckUserName extends AsyncTask<String, String, JSONObject>
	 {

			@Override
			protected JSONObject doInBackground(String... params)
			{
				JSONObject resposeJsonObj = null;

				try
				{
					String url = "http://api.example/index-new.php?_url=checkUserID&user_id="+URLEncoder.encode(userName.getText().toString(), "UTF-8");
					String basicAuthCredentials = String.format("%s:%s", "YOUR_AUTH_USER", "YOUR_AUTH_PASSWORD");
					// The header value is "Basic " followed by AppConstants.encodeString applied
					// to the "user:password" string.
					basicAuthCredentials = String.format("Basic %s", AppConstants.encodeString(basicAuthCredentials));
					HttpGet httpGet = new HttpGet(url);
					httpGet.addHeader("Authorization", basicAuthCredentials);

					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse response = httpClient.execute(httpGet);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					{
						String responseJson = EntityUtils.toString(response.getEntity(), "UTF-8");
						resposeJsonObj = new JSONObject(responseJson);
					}
					httpClient.getConnectionManager().shutdown();
				} catch (Exception e)
				{
				}
				return resposeJsonObj;
			}

			@Override
			protected void onPostExecute(JSONObject result)
			{
				super.onPostExecute(result);
				
				if(result != null)
				  {
					if(result.has("info"))
					  {
						   try 
						   {
							JSONObject infoObj = result.getJSONObject("info");
							// Exact, case-insensitive comparison; any other message leaves the
							// green check in place and register enabled.
							if(infoObj.getString("message").equalsIgnoreCase("User Id not available"))
							{
								showSettingsAlert();
								// Stays unclickable until the name text changes and the text
								// watcher re-enables it.
								register.setClickable(false);
								userName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross, 0);
							}

						   } 
						   catch (JSONException e) 
						   {
							
							e.printStackTrace();
						   }
					  }
				  }

			}

		}
}

/*
 * Lets a signed-in user change the email address and profile picture kept under the "rantable"
 * SharedPreferences keys, and ask for a new password by email. onActivityCreated reads the stored
 * user id, name, picture URL and email, fills the form and sends all clicks to onClick, which
 * opens the image picker, starts the EditProfile task or starts the SendPassword task. A picked
 * image comes back through onActivityResult, which sets imgPath and profilePicData, and
 * EditProfile uploads the file at imgPath only when profilePicData is non-null. Both tasks share
 * one ProgressDialog, and a successful edit rewrites the stored profile and pops the back stack.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.rantableapplication.R;
import com.app.rantableapplication.util.AppConstants;
import com.app.rantableapplication.util.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileFragment extends Fragment implements View.OnClickListener{
	public static final int SUCCESS = 1;
	public static final int FAILURE = 2;
	private ImageView btnClose,profileImg;
	private Button update;
	private EditText email;
	private TextView sendMe;	
	public ProgressDialog progressDialog;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * a camera capture from a gallery pick.
	 */
	private int REQUEST_CAMERA = 101,REQUEST_GALLARY = 102;
	/**
	 * Stays null until a pick is decoded, and its being non-null is the only thing that makes
	 * EditProfile upload the file at imgPath.
	 */
	private Bitmap profilePicData = null;
	/**
	 * Filled from SharedPreferences in initialise, with "" for any missing key; userId goes into
	 * the edit URL and userName into the password request.
	 */
	private String userId = "",profileIcUrl = "",userName = "",userEmail = "";
	/**
	 * Absolute path of the chosen image, set in onActivityResult and read by EditProfile for the
	 * upload.
	 */
	public String imgPath = "";
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_your_profile, container, false);
        return view;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initialise();
		
	}

	/**
	 * Needs getView() to be non-null, which holds here because it runs from onActivityCreated
	 * after onCreateView has inflated the layout.
	 */
	private void initialise() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("Please wait...");
		progressDialog.setCancelable(false)	;
		
		// EditProfile.onPostExecute writes this same file and these same keys, so the form shows
		// what the last successful update or login stored.
		SharedPreferences sp = getActivity().getSharedPreferences("rantable", Context.MODE_PRIVATE);
		userId = sp.getString("rtuserId", "");
		userName = sp.getString("rtusername", "");
		profileIcUrl = sp.getString("rtprofilepic", "");
		userEmail = sp.getString("rtemail", "");
		
		btnClose = (ImageView)getView().findViewById(R.id.btnedit_close);
		btnClose.setOnClickListener(this);
		
		((TextView)getView().findViewById(R.id.editprofile_lable)).setTypeface(AppConstants.getLeagueGothicFont(getActivity().getAssets()));
		((TextView)getView().findViewById(R.id.editprofile_secondlabel)).setTypeface(AppConstants.getMagraRegularFont(getActivity().getAssets()));
		((TextView)getView().findViewById(R.id.edit_profile_email_label)).setTypeface(AppConstants.getLeagueGothicFont(getActivity().getAssets()));
		email = (EditText)getView().findViewById(R.id.edit_profile_email);
		email.setTypeface(AppConstants.getMagraRegularFont(getActivity().getAssets()));
		email.setText(userEmail);
		((TextView)getView().findViewById(R.id.editprofile_forgott_label)).setTypeface(AppConstants.getLeagueGothicFont(getActivity().getAssets()));
		((TextView)getView().findViewById(R.id.edit_profile_pwd_send_wrng)).setTypeface(AppConstants.getMagraRegularFont(getActivity().getAssets()));
		sendMe = (TextView)getView().findViewById(R.id.send_me_new_pwd);
		sendMe.setTypeface(AppConstants.getLeagueGothicFont(getActivity().getAssets()));
		((TextView)getView().findViewById(R.id.edit_profile_pic_label)).setTypeface(AppConstants.getLeagueGothicFont(getActivity().getAssets()));
		update = (Button)getView().findViewById(R.id.edit_profile_update_button);
		update.setTypeface(AppConstants.getLeagueGothicFont(getActivity().getAssets()));
		profileImg = (ImageView)getView().findViewById(R.id.edit_profile_image);
		// Shows the stored picture URL; onActivityResult later replaces it with the locally picked
		// bitmap.
		ImageLoader.getInstance(getActivity()).displayImage(profileIcUrl, profileImg);
		profileImg.setOnClickListener(this);
		update.setOnClickListener(this);
		sendMe.setOnClickListener(this);

	}

	/**
	 * Views are compared by identity with the fields set in initialise, so clicks from any other
	 * view do nothing.
	 */
	@Override
	public void onClick(View v) {
		if(v == btnClose){
			onBack();
		}else if(v == profileImg){
			selectImage();
		}else if(v == update){
			if(email.hasFocus()) AppConstants.hideSoftInput(email, getActivity());
			// Only an email that passes validateData starts the update; on failure validateData
			// has already shown its toast.
			if(validateData()){
				new EditProfile().execute("");
			}
		}else if(v == sendMe){
			if(email.hasFocus()) AppConstants.hideSoftInput(email, getActivity());
			// No validateData check here, so the password request is sent even when the email
			// field is blank.
			new SendPassword().execute("");
		}
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
	}
	
	/**
	 * Pops only when the back stack has entries; with an empty stack nothing happens and the
	 * fragment stays on screen.
	 */
	public void onBack(){
		FragmentManager fm = getFragmentManager();
    	if(fm.getBackStackEntryCount() > 0){
    		fm.popBackStack();
    	}
	}
	/**
	 * Returns true only for a non-empty email that AppConstants.isValidEmail accepts, and each
	 * failure shows its own toast.
	 */
	private boolean validateData(){
		boolean state = false;
		if(email.getText().toString().length() == 0){
			AppConstants.displayToast(getActivity(), "Email address cann't be blank");
		}else if(!AppConstants.isValidEmail(email.getText().toString())){
			AppConstants.displayToast(getActivity(), "Please enter valid email address");
		}else{
			state = true;
		}
		
		return state;
	}
	
	/**
	 * Posts the email, and a picture name when one was picked, to the userEditProfile endpoint for
	 * userId, showing the shared dialog until the reply is handled.
	 */
	private class EditProfile extends AsyncTask<String,String,JSONObject>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			// Any failure in encoding, upload, the request or JSON parsing is caught and leaves
			// this null, which onPostExecute reports as "Some error occurred".
			JSONObject resposeJsonObj = null;
			try{
				String url = "https://app-backend.example/index-new.php?_url=userEditProfile&id="+userId;
				String requestParam = "&email_id="+URLEncoder.encode(email.getText().toString(), "UTF-8");
				String response = "";
				if(profilePicData != null){
					File image1 = new File(imgPath);
					// The current time in milliseconds is prefixed to the file name, so a file
					// named rantable.jpeg is uploaded as <millis>rantable.jpeg and repeated
					// uploads of the same file get different names.
					String fName = String.valueOf(System.currentTimeMillis())+image1.getName();
					// Spaces in the returned name become "%20" before URLEncoder runs, which then
					// encodes the "%", so a space reaches the body as "%2520".
					String fileName = AppConstants.uploadOnAmazon(fName,imgPath).replace(" ","%20");
					requestParam +="&profile_pic="+URLEncoder.encode(fileName, "UTF-8");
					response = AppConstants.sendRequestViaPost(url,requestParam);
				}else{
					response = AppConstants.sendRequestViaPost(url,requestParam);
				}
					resposeJsonObj = new JSONObject(response);
			}catch(Exception e){
				e.printStackTrace();
			}
			return resposeJsonObj;
		}
		/**
		 * Success is judged only by an "info" key; the "user" object then supplies the new picture
		 * URL and email, while id and name are written back unchanged from the fields. A
		 * JSONException there, such as a missing "user", is only printed, so no toast shows and
		 * the fragment stays open.
		 */
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if(result != null){
				if(result.has("info")){
					try{
						JSONObject userObj = result.getJSONObject("user");
						SharedPreferences sp = getActivity().getSharedPreferences("rantable", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("rtuserId", userId);
						editor.putString("rtusername", userName);
						editor.putString("rtprofilepic", userObj.getString("profile_image_url"));
						editor.putString("rtemail", userObj.getString("user_email"));
						editor.commit();
						AppConstants.displayToast(getActivity(), "Your profile updated.");
						onBack();
					}catch(JSONException e){
						e.printStackTrace();
					}
				}else{
					try{
						AppConstants.displayToast(getActivity(), result.getJSONObject("error").getString("message"));
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
			}else{
				AppConstants.displayToast(getActivity(), "Some error occurred");
			}
		}
	}
	
	
	
	/**
	 * Posts userName as user_id and the current email text to the userSendPassword endpoint, then
	 * toasts info.message or error.message; it leaves SharedPreferences untouched.
	 */
	private class SendPassword extends AsyncTask<String,String,JSONObject>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject resposeJsonObj = null;
			try{
				String url = "https://app-backend.example/index-new.php?_url=userSendPassword";
				String requestParam = "user_id="+URLEncoder.encode(userName, "UTF-8")+"&email_id="+URLEncoder.encode(email.getText().toString(), "UTF-8");
				String response = AppConstants.sendRequestViaPost(url,requestParam);
				resposeJsonObj = new JSONObject(response);
			}catch(Exception e){
				e.printStackTrace();
			}
			return resposeJsonObj;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if(result != null){
				if(result.has("info")){
					try{
						AppConstants.displayToast(getActivity(),result.getJSONObject("info").getString("message"));
					}catch(JSONException e){
						e.printStackTrace();
					}
				}else{
					try{
						AppConstants.displayToast(getActivity(), result.getJSONObject("error").getString("message"));
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
			}else{
				AppConstants.displayToast(getActivity(), "Some error occurred");
			}
		}
	}
	

	/**
	 * The choice is matched by label text, so a label changed in items must be changed in the
	 * equals checks too.
	 */
	private void selectImage() {

		final CharSequence[] items = { "Camera", "Choose from gallary",
				"Cancel" };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Pick photo from");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals("Camera")) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes its photo to the fixed file rantable.jpeg in the external
					// storage root, and onActivityResult reads the same path, so both names must
					// agree; each capture overwrites the last.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
							Environment.getExternalStorageDirectory(),
							"rantable.jpeg")));
					startActivityForResult(intent, REQUEST_CAMERA);
				} else if (items[item].equals("Choose from gallary")) {
					Intent intent = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

					intent.setType("image/*");

					startActivityForResult(
							Intent.createChooser(intent, "Select File"),
							REQUEST_GALLARY);
				} else if (items[item].equals("Cancel")) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, keeping the earlier picture and path.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CAMERA) {
				File f = new File(Environment.getExternalStorageDirectory(),
						"rantable.jpeg");
				// If the camera file is missing, imgPath keeps its earlier value, which may still
				// be "".
				if (f.exists()) {
					imgPath = f.getAbsolutePath();
				}
				try {
					Uri selectedImageUri = Uri.fromFile(f);
					// The bytes from ImageProcessing.scaleImage are decoded into profilePicData;
					// any exception leaves profilePicData as it was.
					byte[] bit = ImageProcessing.scaleImage(getActivity(), selectedImageUri, imgPath);
					profilePicData = BitmapFactory.decodeByteArray(bit, 0, bit.length);

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (requestCode == REQUEST_GALLARY) {
				// The gallery returns a content URI, which getPath resolves to a file path that
				// can be null.
				Uri selectedImageUri = data.getData();

				try {
					imgPath = getPath(selectedImageUri,getActivity());
					byte[] bit = ImageProcessing.scaleImage(getActivity(), selectedImageUri, getPath(selectedImageUri,getActivity()));
					profilePicData = BitmapFactory.decodeByteArray(bit, 0, bit.length);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// profilePicData is never reset here, so a bitmap from an earlier pick stays set after
			// a later pick that fails to decode.
			if (profilePicData != null){
				profileImg.setImageBitmap(profilePicData);
			}
		}
	}
	
	
	
	/**
	 * Queries the DATA column for the URI and returns the first row's value, or null when there is
	 * no cursor, no DATA column or no row; managedQuery leaves the cursor to the activity, so it
	 * is not closed here.
	 */
	private String getPath(Uri uri, Activity activity) {
		String[] projection = { MediaStore.MediaColumns.DATA };
		@SuppressWarnings("deprecation")
		Cursor cursor = activity
				.managedQuery(uri, projection, null, null, null);
		if (cursor == null || cursor.getColumnIndex(MediaStore.MediaColumns.DATA) < 0) {
			return null;
		}
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		return cursor.moveToFirst() ? cursor.getString(column_index) : null;
	}
}

/*
 * Signs a user in with a user name and password against the userLoginWebsite endpoint and, on
 * success, stores the returned profile in the "rantable" SharedPreferences and in static
 * AppConstants fields. onActivityCreated prefills the name from the "user_name" argument and wires
 * the close and login buttons. The login button starts LoginTask, which posts on a background
 * thread and handles the reply on the main thread. After a successful login the fragment pops two
 * back-stack entries and removes itself.
 */
package com.app.rantablesettings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.rantableapplication.R;
import com.app.rantableapplication.util.AppConstants;

import org.json.JSONObject;

public class LoginViaRantable extends Fragment {

    private ImageView login_button;
    private ImageView btnClose_login;
    private EditText login_user_name;
    private EditText login_password;
    private TextView login_text;
    private TextView pass_text;
    /**
     * Prefilled from the "user_name" argument and left "" when the fragment has no arguments.
     */
    private String user_name = "";
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_via_rantable, container, false);
        return view;
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	Bundle bundle = getArguments();
    	if (bundle != null) {
    		user_name = getArguments().getString("user_name");
    	}

    	login_button = (ImageView)getView().findViewById(R.id.login_button);
    	login_user_name = (EditText)getView().findViewById(R.id.login_user_name);
    	login_password = (EditText)getView().findViewById(R.id.login_password);
    	login_user_name.setText(""+user_name);
    	login_text = (TextView)getView().findViewById(R.id.login_text);
    	pass_text = (TextView)getView().findViewById(R.id.pass_text);
    	
    	Typeface tfMagraRegular = Typeface.createFromAsset(getActivity().getAssets(), "Magra-Regular.ttf");
    	login_text.setTypeface(tfMagraRegular);
    	pass_text.setTypeface(tfMagraRegular);
    	
    	progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Login please wait...");
		
		btnClose_login = (ImageView)getView().findViewById(R.id.btnClose_login);
		btnClose_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();

			}
		});
		
		login_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name = login_user_name.getText().toString();
				String pass = login_password.getText().toString();
				// Both fields must be non-empty; nothing is trimmed, so a field holding only
				// spaces counts as filled.
				if (name.equals("") || pass.equals("")) {
					AppConstants.displayToast(getActivity(), "Please Enter User Name/Password");
				}else{
					// The texts become params[0] (user name) and params[1] (password) in
					// doInBackground.
					new LoginTask().execute(login_user_name.getText().toString(), login_password.getText().toString());
				}
			
			}
		});
    }

	private class LoginTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			
			String url = "https://app-backend.example/index-new.php?_url=userLoginWebsite";
			// Uri.encode percent-encodes both values, so "a b" is sent as "a%20b".
			String requestParam = "user_id="+Uri.encode(params[0])+"&user_pass="+Uri.encode(params[1]);
			String response = AppConstants.sendRequestViaPost(url, requestParam);
			return response;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// A null or empty response only dismisses the dialog, with no toast.
			if(result != null && !result.equals("")){
				try{
					SharedPreferences sp = getActivity().getSharedPreferences("rantable", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					JSONObject obj = new JSONObject(result);
					// Login counts as successful only when "info" exists and its message contains
					// "login_successfull"; every other reply shows "Invalid user crendentials."
					if(obj != null && obj.has("info")){
						String message = obj.getJSONObject("info").getString("message");
						if(message != null && message.contains("login_successfull")){
							
							JSONObject userObj = obj.getJSONObject("user");					
							
							// These keys are the ones EditProfileFragment reads, so the edit
							// screen shows this user; "userloggedinvia" records how the user
							// signed in.
							editor.putString("rtuserId", userObj.getString("user_id"));
							editor.putString("rtusername", userObj.getString("handle"));
							editor.putString("rtprofilepic", userObj.getString("profile_image_url"));
							editor.putString("rtemail", userObj.getString("user_email"));
							editor.putString("userloggedinvia", "loggedinviarantable");
							
							AppConstants.displayToast(getActivity(), "Login Successfull!");
							AppConstants.LOGGED_IN_USERID = userObj.getString("user_id");
							AppConstants.LOGGED_IN_USERNAME = userObj.getString("handle");
							AppConstants.LOGGED_IN_USER_PIC = userObj.getString("profile_image_url");
							// commit writes the preferences synchronously, after the static
							// AppConstants fields are already set.
							editor.commit();
							
							AppConstants.hideSoftInput(pass_text, getActivity());
							
							// Two pops undo the last two back-stack transactions, and the separate
							// remove detaches this fragment even if neither of them added it.
							getFragmentManager().popBackStack();
							getFragmentManager().popBackStack();
							FragmentTransaction ft = getFragmentManager().beginTransaction();
							ft.remove(LoginViaRantable.this);
							ft.commit();
						}
						else{
							AppConstants.displayToast(getActivity(), "Invalid user crendentials.");
						}
					}
					else{
						AppConstants.displayToast(getActivity(), "Invalid user crendentials.");
					}
				}catch(Exception e){
					e.printStackTrace();
					if(isAdded()){
						AppConstants.displayToast(getActivity(), "Some error occurred");
					}
				}
			}
		}
	}
}

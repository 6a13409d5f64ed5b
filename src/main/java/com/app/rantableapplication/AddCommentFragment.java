/*
 * Shows a comment form for one rant, named by the "rantId" argument, with the logged-in user's
 * picture and handle, and posts the typed comment to the backend on a background task. The post
 * button first checks that the text is non-empty and that a username is logged in, then starts
 * AddCommentTask. The task shows and dismisses the progress dialog built in onCreate around the
 * request. If the response parses, the task toasts the server's message, pops the back stack and
 * asks HomeFragment's instance to update its comment count. The close button only pops the back
 * stack.
 */
package com.app.rantableapplication;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.rantableapplication.util.AppConstants;
import com.app.rantableapplication.util.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

public class AddCommentFragment extends Fragment implements View.OnClickListener {

	private EditText commentBox = null;
	private Button postComment = null;
	private ImageView image = null;
	private ImageView closeButton = null;
	private TextView userName = null;

	private String rantID = "";

	/**
	 * Built once in onCreate and shared with AddCommentTask; it is not cancelable, so the user
	 * cannot dismiss it while the post is running.
	 */
	ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("Please wait...");
		progressDialog.setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_comments, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreateView because initUI relies on getView(), which returns
		// the view from onCreateView only once that method has returned.
		initUI();
	}

	private void initUI() {
		// The fragment must be given an arguments Bundle; without one, getArguments() returns null
		// and this line throws.
		rantID = getArguments().getString("rantId");
		image = (ImageView) getView().findViewById(R.id.imageThumb_user);
		ImageLoader.getInstance(getActivity()).displayImage(
				AppConstants.LOGGED_IN_USER_PIC, image);
		userName = (TextView) getView().findViewById(R.id.text_username);
		userName.setTypeface(AppConstants.getMagraRegularFont(getActivity()
				.getAssets()));
		userName.setText("@"+AppConstants.LOGGED_IN_USERNAME);
		commentBox = (EditText) getView().findViewById(R.id.text_user_comment);
		commentBox.setTypeface(AppConstants.getMagraRegularFont(getActivity()
				.getAssets()));
		postComment = (Button) getView().findViewById(R.id.post_comment);
		postComment.setTypeface(AppConstants.getLeagueGothicFont(getActivity()
				.getAssets()));
		closeButton = (ImageView) getView().findViewById(R.id.add_comment_close_btn);
		closeButton.setOnClickListener(this);
		postComment.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == closeButton){
			onBack();
		}
		else if (v == postComment) {
			// The keyboard is hidden before any toast or request so it does not cover the result.
			if (commentBox.hasFocus()) {
				AppConstants.hideSoftInput(commentBox, getActivity());
			}
			// Only an empty box is rejected, so text made only of spaces still gets posted; the
			// login check comes second, so an empty comment is reported first.
			if (commentBox.getText().length() == 0) {
				AppConstants.displayToast(getActivity(),
						"Please enter comment");
			}
			else if (AppConstants.LOGGED_IN_USERNAME.length() == 0) {
				AppConstants.displayToast(getActivity(),
						"you need to login first. Then you can post comment");
			}
			else {
				// The "" argument is never read; doInBackground takes its data from the fields.
				new AddCommentTask().execute("");
			}
		}

	}

	public void onBack() {
		FragmentManager fm = getFragmentManager();
		// With an empty back stack nothing happens, and the form stays on screen.
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
		}
	}

	private class AddCommentTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null if encoding, the request or JSON parsing throws; onPostExecute treats
			// null as a failure.
			JSONObject resposeJsonObj = null;
			try {
				String url = "http://backend.example/index-new.php?_url=addComment";
				// Only the comment is URL-encoded; for example, rant 12, user 7 and text "hi
				// there" give rant_id=12&user_id=7&comment=hi+there.
				String requestParam = "rant_id=" + rantID + "&user_id="
						+ AppConstants.LOGGED_IN_USERID + "&comment="
						+ URLEncoder.encode(commentBox.getText().toString(), "UTF-8");
				String response = AppConstants.sendRequestViaPost(url,
						requestParam);
				resposeJsonObj = new JSONObject(response);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resposeJsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// No parsable response (e.g. network failure)
			if (result == null) {
				AppConstants.displayToast(getActivity(), "Some error occurred");
				return;
			}
			try {
				// Expects {"info":{"message":...}}; if either key is missing, the JSONException is
				// only printed, so there is no toast and the form stays open.
				AppConstants.displayToast(getActivity(),
						result.getJSONObject("info").getString("message"));
				onBack();
				// Runs after the pop, so the count is refreshed only once the server message was
				// read successfully.
				HomeFragment.homeFragmentInstance.updateCommentCount();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}

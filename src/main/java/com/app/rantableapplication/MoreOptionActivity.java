/*
 * Shows a title-less options sheet for a single rant, passed in as the serializable "rantData"
 * extra along with its list "position". Most options do no work here: they finish the activity and
 * report the choice through a custom result code with a "rantId" extra, and the share options also
 * send back the position. Delete is carried out here by DeleteRant, which posts the rant id, shows
 * the server's message in a dialog, sets RESULT_OK only when the reply has no error, and finishes
 * once OK is tapped. A rant counts as the user's own if either its user id or its handle matches
 * the logged-in values; that decides whether delete or report is offered.
 */
package com.app.rantableapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.app.rantableapplication.model.RantData;
import com.app.rantableapplication.util.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreOptionActivity extends Activity implements View.OnClickListener {
	/**
	 * Used as the result code itself rather than as an extra, so the caller's onActivityResult can
	 * switch on it; the values 2001–2005 are distinct and do not collide with RESULT_OK (-1) or
	 * RESULT_CANCELED (0).
	 */
	public static int ADD_COMMENT = 2001;
	public static int SHARE_ON_TWITTER = 2002;
	public static int SHARE_ON_FACEBOOK = 2003;
	public static int SHARE_ON_GP = 2004;
	public static int REPORT_OFFENSIVE = 2005;
	
	private RantData mRantData = null;
	private TextView cancel;
	private TextView shareTwiter;
	private TextView shareFacebook;
	private TextView sharegoogle;
	private TextView addComment;
	private TextView deleteRant;
	private ProgressDialog progressDialog;
	/**
	 * Defaults to 0 when the extra is absent; it is only sent back on the three share results.
	 */
	private int position = 0;
	private TextView reportOffensive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more_option);
		// This extra is required; if it is missing, mRantData is null and initUI throws on
		// getUserId().
		mRantData = (RantData) getIntent().getSerializableExtra("rantData");
		position = getIntent().getIntExtra("position", 0);
		progressDialog = new ProgressDialog(this);
		initUI();
	}

	private void initUI() {
		cancel = (TextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		cancel.setTypeface(AppConstants.getLeagueGothicFont(getAssets()));
		
		shareTwiter = (TextView) findViewById(R.id.share_on_twitter);
		shareTwiter.setOnClickListener(this);
		shareTwiter.setTypeface(AppConstants.getLeagueGothicFont(getAssets()));
		
		shareFacebook = (TextView) findViewById(R.id.share_on_facebook);
		shareFacebook.setOnClickListener(this);
		shareFacebook.setTypeface(AppConstants.getLeagueGothicFont(getAssets()));
		
		sharegoogle = (TextView) findViewById(R.id.share_on_google);
		sharegoogle.setOnClickListener(this);
		sharegoogle.setTypeface(AppConstants.getLeagueGothicFont(getAssets()));
		
		addComment = (TextView) findViewById(R.id.add_comment);
		addComment.setOnClickListener(this);
		addComment.setTypeface(AppConstants.getLeagueGothicFont(getAssets()));
		
		deleteRant = (TextView) findViewById(R.id.delete_rant);
		deleteRant.setOnClickListener(this);
		deleteRant.setTypeface(AppConstants.getLeagueGothicFont(getAssets()));
		
		reportOffensive = (TextView) findViewById(R.id.report_offensive);
		reportOffensive.setOnClickListener(this);
		reportOffensive.setTypeface(AppConstants.getLeagueGothicFont(getAssets()));
		
		String userID = mRantData.getUserId();
		// Only one of the two options is visible at a time; for example, a matching handle with a
		// different user id still counts as the user's own, so delete shows and report is hidden.
		if(!userID.equals(AppConstants.LOGGED_IN_USERID) && !mRantData.getHandle().equals(AppConstants.LOGGED_IN_USERNAME)){
			deleteRant.setVisibility(View.GONE);
			reportOffensive.setVisibility(View.VISIBLE);
		}else{
			deleteRant.setVisibility(View.VISIBLE);
			reportOffensive.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Passing 0 means the screen underneath gets no enter animation while this one slides
		// down; every exit path here uses the same pair.
		overridePendingTransition(0, R.anim.slide_top_to_bottom);
	}

	@Override
	public void onClick(View v) {
		if(v == cancel){
			finish();
			overridePendingTransition(0, R.anim.slide_top_to_bottom);
		}else if(v == deleteRant){
			// Applies the same ownership rule as initUI, so a rant is deleted only when the id or
			// the handle matches.
			if(!mRantData.getUserId().equals(AppConstants.LOGGED_IN_USERID) && !mRantData.getHandle().equals(AppConstants.LOGGED_IN_USERNAME)){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("You cann't delete others rant");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}else{
				new DeleteRant().execute(mRantData.getRantId());
			}
		}else if(v == addComment){
			// No result code other than those listed is set, so a plain back press returns
			// RESULT_CANCELED to the caller.
			Intent intent = new Intent();
			intent.putExtra("rantId", mRantData.getRantId());
			setResult(ADD_COMMENT, intent);
			finish();
			overridePendingTransition(0, R.anim.slide_top_to_bottom);
		}else if(v == reportOffensive){
			Intent intent = new Intent();
			intent.putExtra("rantId", mRantData.getRantId());
			setResult(REPORT_OFFENSIVE, intent);
			finish();
			overridePendingTransition(0, R.anim.slide_top_to_bottom);
		}	
		else if(v == shareTwiter){
			// The share results carry the list position as well, so the caller can find the row.
			Intent intent = new Intent();
			intent.putExtra("rantId", mRantData.getRantId());
			intent.putExtra("position", position);
			setResult(SHARE_ON_TWITTER, intent);
			finish();
			overridePendingTransition(0, R.anim.slide_top_to_bottom);
		}else if(v == shareFacebook){
			Intent intent = new Intent();
			intent.putExtra("rantId", mRantData.getRantId());
			intent.putExtra("position", position);
			setResult(SHARE_ON_FACEBOOK, intent);
			finish();
			overridePendingTransition(0, R.anim.slide_top_to_bottom);
		}else if(v == sharegoogle){
			Intent intent = new Intent();
			intent.putExtra("rantId", mRantData.getRantId());
			intent.putExtra("position", position);
			setResult(SHARE_ON_GP, intent);
			finish();
			overridePendingTransition(0, R.anim.slide_top_to_bottom);
		}
	}
	
	private class DeleteRant extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shared and created with no message, so the text is set here before
			// each show.
			progressDialog.setMessage("Deleting rant...");
			progressDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String url = "http://backend.example/delete-rant";
			String requestParam = "rant_id="+params[0];
			// onPostExecute treats a null response or the literal "fail" as a failure; anything
			// else must parse as JSON.
			String response = AppConstants.sendRequestViaPost(url, requestParam);
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if(result == null || result.equals("fail")){
				AppConstants.displayToast(MoreOptionActivity.this, "Some error occurred");
			}else{
				try {
					JSONObject resJsonObject = new JSONObject(result);
					AlertDialog.Builder builder = new AlertDialog.Builder(MoreOptionActivity.this);
					// An "error" key takes precedence: its message is shown and RESULT_OK is not
					// set, so the caller sees the activity's default result.
					if(resJsonObject.has("error")){
						builder.setMessage(resJsonObject.getJSONObject("error").getString("message"));
					}else{
						builder.setMessage(resJsonObject.getJSONObject("info").getString("message"));
						// Set before finish() so that the caller receives RESULT_OK after a
						// successful delete.
						setResult(Activity.RESULT_OK);
					}
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The activity closes whether the delete succeeded or failed, but only
							// after the user acknowledges the message.
							finish();
						}
					});
					builder.create().show();
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not valid JSON, or that lacks the expected keys, leaves the
					// activity open with only a toast.
					AppConstants.displayToast(MoreOptionActivity.this, "Some error occurred");
				}
			}
		}
	
	}
}

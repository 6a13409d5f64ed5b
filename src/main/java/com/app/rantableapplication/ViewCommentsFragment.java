/*
 * Shows the comments for one rant, whose id arrives in the fragment arguments under "rantId". Once
 * the host activity exists, initUI wires the views to an empty list and adapter and starts
 * GetCommentTask. The task posts the request off the main thread, then back on the main thread
 * parses the "rants" array into that same list and redraws it. A modal progress dialog created in
 * onCreate covers the request. The add button pushes AddCommentFragment with the same id onto the
 * back stack, and the close label pops the back stack.
 */
package com.app.rantableapplication;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.app.rantableapplication.model.CommentModel;
import com.app.rantableapplication.util.AppConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewCommentsFragment extends Fragment implements OnClickListener
{
	private Button addCommnet;
	private TextView back;
	private String rantId = "";
	private ListView commentListView;
	private ArrayList<CommentModel> commentList = null;
	private ViewCommentAdapter commentAdapter = null;
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built once here and shown and dismissed by the task; setCancelable(false) stops the user
		// from closing it while loading.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("Please wait...");
		progressDialog.setCancelable(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.view_comments_fragment, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup waits until now because initUI reads views through getView() and uses the activity
		// for fonts and the inflater.
		initUI();
	}
	
	private void initUI()
	{
		rantId = getArguments().getString("rantId");
		back = (TextView) getView().findViewById(R.id.comment_close);
		back.setTypeface(AppConstants.getLeagueGothicFont(getActivity().getAssets()));
		((TextView)getView().findViewById(R.id.comment_lable)).setTypeface(AppConstants.getLeagueGothicFont(getActivity().getAssets()));
		addCommnet = (Button)getView().findViewById(R.id.add_comment_now);
		addCommnet.setTypeface(AppConstants.getLeagueGothicFont(getActivity().getAssets()));
		// The adapter holds this same list object, so filling it in onPostExecute and calling
		// refreshAdapter is enough to update the rows.
		commentList = new ArrayList<CommentModel>();
		commentAdapter = new ViewCommentAdapter(commentList, getActivity(), getActivity().getLayoutInflater());
		commentListView = (ListView)getView().findViewById(R.id.comment_list);
		commentListView.setAdapter(commentAdapter);
		addCommnet.setOnClickListener(this);
		back.setOnClickListener(this);
		// The empty-string argument is ignored; doInBackground builds the request from rantId
		// alone.
		new GetCommentTask().execute("");
	}

	@Override
	public void onClick(View v) {
		
		// Both views share this listener, so they are told apart by reference.
		if(v == back)
		{
			onBack();
		}
		else if(v == addCommnet)
		{
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			Fragment fragment = new AddCommentFragment();
			Bundle bundle = new Bundle();
			bundle.putString("rantId", rantId);
			fragment.setArguments(bundle);
			fragmentTransaction.replace(R.id.mainContainer, fragment, "AddCommentFragment");
			fragmentTransaction.addToBackStack("AddCommentFragment");
			fragmentTransaction.commit();
		}
	}
	
	public void onBack()
	{
		FragmentManager fm = getFragmentManager(); 
		// Popping only when entries exist means nothing happens when this fragment is the stack's
		// root.
		if (fm.getBackStackEntryCount() > 0) 
		{ 
			fm.popBackStack(); 
		} 
	}
	
	private class GetCommentTask extends AsyncTask<String, String, JSONObject> 
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}
		
		@Override
		protected JSONObject doInBackground(String... params) 
		{
			// Any failure, whether in the request or because the body is not a JSON object, is
			// caught and leaves this null, which onPostExecute reports with an error toast.
			JSONObject resposeJsonObj = null;
			try 
			{
				String url = "http://backend.example/index-new.php?_url=viewComments&rant_id=" + rantId;
				String requestParam = "";
				String response = AppConstants.sendRequestViaPost(url, requestParam);
				resposeJsonObj = new JSONObject(response);
			} catch (Exception e) 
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
			try 
			{
				if (result == null) 
				{
					AppConstants.displayToast(getActivity(), "Some error occurred");
				} 
				else if (!result.has("rants")) 
				{
					AppConstants.displayToast(getActivity(), "No comments found");
				} 
				else 
				{
					// Clearing first makes a reload replace the rows instead of appending to them.
					commentList.clear();
					JSONArray jsonArray = result.getJSONArray("rants");
					int count = jsonArray.length();
					for (int i = 0; i < count; i++) 
					{
						JSONObject comment = jsonArray.getJSONObject(i);
						CommentModel commentModel = new CommentModel();
						// getString throws if any of these keys is missing, which ends the loop at
						// that record; the catch then redraws with the records parsed so far.
						commentModel.setComment(comment.getString("comment"));
						commentModel.setId(comment.getString("id"));
						commentModel.setUserId(comment.getString("user_id"));
						commentModel.setRantId(comment.getString("rant_id"));
						commentModel.setTimestamp(comment.getString("timestamp"));
						commentModel.setImageUrl(comment.getString("profile_image_url"));
						commentModel.setHandle(comment.getString("handle"));
						commentList.add(commentModel);
					}
					commentAdapter.refreshAdapter(commentList);
				}
			} catch (JSONException e) 
			{
				e.printStackTrace();
				commentAdapter.refreshAdapter(commentList);
			}
		}

	}
	
}

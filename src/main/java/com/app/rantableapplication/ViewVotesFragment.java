/*
 * Lists the votes on one rant. When the activity is ready, it reads the rant id from the
 * arguments, binds an adapter over a list it owns and starts GetVotesTask. The task shows a modal
 * progress dialog and POSTs to the backend off the main thread. Back on the main thread, it turns
 * the reply's "votes" array into VoteModel objects and hands them to the adapter; the close label
 * pops the back stack.
 */
package com.app.rantableapplication;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.rantableapplication.model.VoteModel;
import com.app.rantableapplication.util.AppConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The votes on a rant: who voted and how, anonymous votes hidden.
 */
public class ViewVotesFragment extends Fragment implements OnClickListener
{
	private TextView back;
	private String rantId = "";
	private ListView voteListView;
	/**
	 * Same list object the adapter was built with; the task clears and refills it, so it must not
	 * be replaced after initUI.
	 */
	private ArrayList<VoteModel> voteList = null;
	private ViewVoteAdapter voteAdapter = null;
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("Please wait...");
		// Not cancelable, so it blocks the screen until onPostExecute dismisses it, whether the
		// load worked or not.
		progressDialog.setCancelable(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.view_votes_fragment, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
	}
	
	private void initUI()
	{
		// The fragment must be created with arguments holding "rantId"; otherwise getArguments()
		// is null and this line throws.
		rantId = getArguments().getString("rantId");
		back = (TextView) getView().findViewById(R.id.vote_close);
		back.setTypeface(AppConstants.getLeagueGothicFont(getActivity().getAssets()));
		((TextView)getView().findViewById(R.id.vote_lable)).setTypeface(AppConstants.getLeagueGothicFont(getActivity().getAssets()));
		voteList = new ArrayList<VoteModel>();
		voteAdapter = new ViewVoteAdapter(voteList, getActivity(), getActivity().getLayoutInflater());
		voteListView = (ListView)getView().findViewById(R.id.vote_list);
		voteListView.setAdapter(voteAdapter);
		back.setOnClickListener(this);
		new GetVotesTask().execute("");
	}

	@Override
	public void onClick(View v) {
		
		if(v == back)
		{
			onBack();
		}
	}
	
	public void onBack()
	{
		FragmentManager fm = getFragmentManager(); 
		// With an empty back stack nothing happens, so the close label has no effect on a fragment
		// that was not added to it.
		if (fm.getBackStackEntryCount() > 0) 
		{ 
			fm.popBackStack(); 
		} 
	}
	
	private class GetVotesTask extends AsyncTask<String, String, JSONObject> 
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}
		
		@Override
		protected JSONObject doInBackground(String... params) 
		{
			JSONObject resposeJsonObj = null;
			try 
			{
				String url = "http://backend.example/index-new.php?_url=viewVotes&rant_id=" + rantId;
				String requestParam = "";
				// The body is empty and the rant id rides in the query string. On a network error
				// the helper returns "fail", and on an HTTP error it returns the error page, so
				// the JSONObject constructor throws and the task returns null.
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
				// A null result, as from a reply that wasn't JSON, or a reply without "votes",
				// leaves the list as it was and only shows a toast.
				if (result == null || !result.has("votes")) 
				{
					AppConstants.displayToast(getActivity(), "No votes found");
				} 
				else 
				{
					voteList.clear();
					JSONArray jsonArray = result.getJSONArray("votes");
					int count = jsonArray.length();
					for (int i = 0; i < count; i++) 
					{
						JSONObject vote = jsonArray.getJSONObject(i);
						VoteModel voteModel = new VoteModel();
						// getString throws JSONException for a missing field, which ends the loop
						// before the adapter is refreshed.
						voteModel.setVote(vote.getString("vote"));
						voteModel.setVoteAnon(vote.getString("anonymous"));
						voteModel.setHandle(vote.getString("handle"));
						voteModel.setProfileImageUrl(vote.getString("profile_image_url"));
						voteList.add(voteModel);
					}
					voteAdapter.refreshAdapter(voteList);
				}
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}

	}
	
}

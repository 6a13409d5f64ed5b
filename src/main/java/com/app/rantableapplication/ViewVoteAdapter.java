/*
 * Binds VoteModel entries to rows with the voter's avatar, name and a read-only rating. The voter
 * is shown only when the anonymity flag equals "No", ignoring case. Any other value, null
 * included, shows the anonymous picture and the name "Anonymous".
 */
package com.app.rantableapplication;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.rantableapplication.model.VoteModel;
import com.app.rantableapplication.util.ImageLoader;

import java.util.ArrayList;

public class ViewVoteAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/**
	 * A single holder field, reassigned at the start of each getView call.
	 */
	ViewHolder holder;
	
	// if data is available then this list will get data

	private ArrayList<VoteModel> mainList;

	private Context context;

	public ViewVoteAdapter(ArrayList<VoteModel> itmList,
			Context ctext, LayoutInflater inflatorList) {
		
		inflater = inflatorList;
		mainList = itmList;
		context = ctext;

	}

	public void refreshAdapter(ArrayList<VoteModel> itmList) {
		mainList = itmList;
		notifyDataSetChanged();
	}

	/**
	 * @return data source for the adapter
	 * **/
	public ArrayList<VoteModel> getDataSource() {
		return mainList;
	}

	@Override
	public int getCount() {
		return mainList == null ? 0 : mainList.size();
	}

	@Override
	public Object getItem(int position) {
		return mainList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		VoteModel item = mainList.get(position);

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.row_view_votes, null);

			holder.pic = (ImageView) convertView.findViewById(R.id.imageThumb);
			holder.userName = (TextView) convertView.findViewById(R.id.text_username);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rantable_rate_bar);
			// Indicator mode makes the bar display-only.
			holder.ratingBar.setIsIndicator(true);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		// A null or unparsable vote shows zero. Setting it in both branches resets a recycled row.
		try {
			holder.ratingBar.setRating(Float.parseFloat(item.getVote()));
		} catch (Exception e) {
			holder.ratingBar.setRating(0.0f);
		}
		
		String anonStr = item.getVoteAnon();
		// "no" or "NO" shows the voter. "Yes", an empty string or null hides them.
		if (anonStr != null	&& anonStr.equalsIgnoreCase("No")) {
			
			// No placeholder image is passed here, unlike the other adapters, which use
			// R.drawable.placeholder.
			ImageLoader.getInstance(context).displayImage(item.getProfileImageUrl(), holder.pic);
			holder.userName.setText("@" + item.getHandle());

		} else {
			holder.pic.setImageResource(R.drawable.annonymous_user);
			holder.userName.setText("Anonymous");
		}

		return convertView;
	}

	
	private class ViewHolder {

		ImageView pic;

		TextView userName;

		RatingBar ratingBar;
	}
}

/*
 * Binds RanterData items to rows showing the handle, vote count, avatar and a read-only rating. On
 * every bind, the row position is written into the row's content description. One shared click
 * listener parses it back, fetches the item from the current list, and asks the HomeFragment to
 * show that user's rants by user id.
 */
package com.app.rantableapplication;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.rantableapplication.model.RanterData;
import com.app.rantableapplication.util.AppConstants;
import com.app.rantableapplication.util.ImageLoader;

import java.util.ArrayList;

public class ViewRanterAdapter extends BaseAdapter {

	LayoutInflater inflater = null;

	private HomeFragment homeFragment = null;
	
	/**
	 * Shared by every row. The position comes from the content description set in getView, not
	 * from the tag, which holds the ViewHolder.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int position=Integer.parseInt(v.getContentDescription().toString());
						
			RanterData item = mainList.get(position);			
			String userId = item.getUserId();
			homeFragment.showSpecificRant(userId);

		}

	};
	

	// if data is available then this list will get data

	ArrayList<RanterData> mainList;

	private Context context;

	public ViewRanterAdapter(HomeFragment homeFragment ,ArrayList<RanterData> itmList, Context ctext,
			LayoutInflater inflatorList) {
		inflater = inflatorList;
		mainList = itmList;
		context = ctext;
		this.homeFragment  = homeFragment;
	}

	/**
	 * Replaces the list and triggers a rebind. A null list shows no rows.
	 */
	public void refreshAdapter(ArrayList<RanterData> itmList) {
		mainList = itmList;
		notifyDataSetChanged();
	}

	/**
	 * @return data source for the adapter
	 * **/
	public ArrayList<RanterData> getDataSource() {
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
	/**
	 * Kept as a field but only used within a single getView call. Each call assigns it before
	 * reading it.
	 */
	ViewHolder holder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		RanterData item = mainList.get(position);
		

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.row_ranter, null);

			holder.profileImage = (ImageView) convertView
					.findViewById(R.id.imageThumb);

			holder.userName = (TextView) convertView
					.findViewById(R.id.text_username);

			holder.vote = (TextView) convertView
					.findViewById(R.id.textVotesValue);
			holder.userRating = (RatingBar) convertView
					.findViewById(R.id.rantable_rate_bar);
			// Indicator mode makes the bar display-only, so taps cannot change the rating.
			holder.userRating.setIsIndicator(true);
			
			holder.vote.setTypeface(AppConstants.getMagraBoldFont(context.getAssets()));
			holder.userName.setTypeface(AppConstants.getMagraBoldFont(context.getAssets()));
			
			TextView textVotes = (TextView) convertView.findViewById(R.id.textVotes);
			textVotes.setTypeface(AppConstants.getLeagueGothicFont(context.getAssets()));
			
			TextView textRateit = (TextView) convertView.findViewById(R.id.textRateit);
			textRateit.setTypeface(AppConstants.getLeagueGothicFont(context.getAssets()));

			// Attached once when the row is inflated. Recycled rows keep the same listener.
			convertView.setOnClickListener(clickListener);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Rewritten on every bind, since a recycled row would otherwise report the position of the
		// item it showed before.
		convertView.setContentDescription(String.valueOf(position));
		holder.userName.setText("@"+item.getHandle());
		holder.vote.setText(item.getVotes());

		ImageLoader.getInstance(context).displayImage(item.getProfileImageUrl(), holder.profileImage, R.drawable.placeholder);

		// A missing or non-numeric rating shows an empty bar.
		try {
			holder.userRating.setRating(Float.parseFloat(item.getRating()));
		} catch (Exception e) {
			holder.userRating.setRating(0);
		}

		return convertView;
	}

	private class ViewHolder {

		ImageView profileImage;

		TextView userName, vote;

		RatingBar userRating;
	}
}

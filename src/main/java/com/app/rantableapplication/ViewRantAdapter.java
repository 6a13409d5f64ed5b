/*
 * Binds a list of RantData items to rows of a list view and handles the taps inside each row.
 * Inflated rows are reused through a ViewHolder kept in the row's tag. Each tappable part also
 * gets the row position as its tag on every bind. Four listeners are built once in the constructor
 * and shared by all rows; each reads that tag to fetch the item from the current list. The comment
 * and vote boxes replace the main container with a comments or votes screen for the rant id. The
 * description toggles between two lines and full height. The more-options box renders a snapshot
 * of the row before starting an activity for result on the HomeFragment.
 */
package com.app.rantableapplication;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.rantableapplication.model.RantData;
import com.app.rantableapplication.util.AppConstants;
import com.app.rantableapplication.util.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("DefaultLocale")
public class ViewRantAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	/**
	 * Created once in the constructor and shared by every row. Each one finds its item only
	 * through the position held in the clicked view's tag, so getView has to rewrite those tags on
	 * every bind.
	 */
	private View.OnClickListener expandColaspeListener, clickListener,voteclickListener,moreclickListener;

	private RatingBar.OnRatingBarChangeListener listener = null;

	/**
	 * Tag values kept on the description view that tell expandColaspeListener which state to
	 * switch to. EXPAND means the text is currently held to two lines, and COLASPE means it is
	 * expanded.
	 */
	private final String COLASPE = "colaspe";
	private final String EXPAND = "expand";
	// if data is available then this list will get data

	private ArrayList<RantData> mainList;
	/**
	 * The HomeFragment that these listeners write to. They set selectedRantPosition,
	 * selecteRantsnap and throughActionSheet on it, and the more-options activity is started from
	 * it.
	 */
	private HomeFragment fragment;

	private Context context;

	private FragmentManager fragmentManager;
	
	/**
	 * Shared by getView and the snapshot listener for ages over 24 hours. Its time zone is reset
	 * to the device default before each use.
	 */
	private SimpleDateFormat formatter;
	
	public ViewRantAdapter(final HomeFragment fragment,
			FragmentManager frgmgr, ArrayList<RantData> itmList, Context ctext,
			LayoutInflater inflatorList,
			final RatingBar.OnRatingBarChangeListener listener) {

		inflater = inflatorList;
		mainList = itmList;
		this.listener = listener;
		context = ctext;
		fragmentManager = frgmgr;
		this.fragment = fragment;
		// "dd MMM" gives the day of the month and the short month name in the default locale, for
		// example "05 Mar" under an English locale.
		formatter = new SimpleDateFormat("dd MMM");

		expandColaspeListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getView sets the tag back to EXPAND and the limit back to two lines on every
				// bind, so a recycled row always starts collapsed. Expanding allows up to 200
				// lines.
				if (v.getTag().toString().equals(EXPAND)) {
					((TextView) v).setMaxLines(200);
					v.setTag(COLASPE);
				} else {
					((TextView) v).setMaxLines(2);
					v.setTag(EXPAND);
				}

			}
		};

		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is the row position that getView wrote onto commentBox. It is recorded
				// on the HomeFragment as selectedRantPosition before the comments screen is
				// opened.
				int tag = (Integer) v.getTag();
				fragment.selectedRantPosition=tag;
				RantData item = mainList.get(tag);
				Bundle bundle = new Bundle();
				bundle.putString("rantId", item.getRantId());
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				// This local shadows the HomeFragment field, so from here on `fragment` means the
				// new comments screen.
				Fragment fragment = new ViewCommentsFragment();
				fragment.setArguments(bundle);
				// replace swaps the list screen out of mainContainer. The back-stack entry lets
				// Back return to it.
				fragmentTransaction.replace(R.id.mainContainer, fragment,
						"ViewCommentsFragment");
				fragmentTransaction.addToBackStack("ViewCommentsFragment");
				fragmentTransaction.commit();
			}
		};
		
		// Follows the same steps as the comment-box listener, but opens the votes screen and
		// leaves selectedRantPosition untouched.
		voteclickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int tag = (Integer) v.getTag();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				Fragment fragment = new ViewVotesFragment();
				RantData item = mainList.get(tag);
				Bundle bundle = new Bundle();
				bundle.putString("rantId", item.getRantId());
				fragment.setArguments(bundle);
				fragmentTransaction.replace(R.id.mainContainer, fragment,
						"ViewVotesFragment");
				fragmentTransaction.addToBackStack("ViewVotesFragment");
				fragmentTransaction.commit();
			}
		};
		
		// Builds an off-screen copy of the row from the share layout and fills it the way getView
		// does. It renders the copy to a bitmap kept on the HomeFragment, then opens
		// MoreOptionActivity with request code DELETE_RANT, passing the item and its position.
		moreclickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The position comes from the tag that getView set on moreOption.
				int position = (Integer) v.getTag();
				final RantData item = mainList.get(position);
				LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
				// Inflated with a null parent, so the copy is never attached or shown.
				// getScreenViewBitmap measures and lays it out on its own.
				final View snapView = inflater.inflate( R.layout.row_rants_share_new, null);
							
				ImageView imgthumbnail1 = (ImageView) snapView.findViewById( R.id.imageThumb1);
				TextView textName = (TextView) snapView.findViewById( R.id.jhjjhjhj);
				RatingBar rateUser = (RatingBar) snapView.findViewById( R.id.rating_user_rating1);
				TextView ruser_time = (TextView) snapView.findViewById( R.id.text_usernamehkhk);
				TextView htagText = (TextView) snapView.findViewById( R.id.hash_tag_text1);
				TextView textVotesCount = (TextView) snapView.findViewById( R.id.textVotesValue1);
				TextView textCommentsCount = (TextView) snapView.findViewById( R.id.textCommentsValue1);
				TextView textDescriiption = (TextView) snapView.findViewById( R.id.textDescription1);
				RatingBar rateRant = (RatingBar) snapView.findViewById(R.id.rate_rant1);
				TextView textMore = (TextView) snapView.findViewById( R.id.textMore1);
				textDescriiption.setTypeface(AppConstants.getMagraRegularFont(context.getAssets()));
				textName.setTypeface( AppConstants.getMagraBoldFont(context.getAssets()));
				htagText.setTypeface( AppConstants.getMagraRegularFont(context.getAssets()));
				ruser_time.setTypeface( AppConstants.getLeagueGothicFont(context.getAssets()));
				textVotesCount.setTypeface( AppConstants.getMagraBoldFont(context.getAssets()));
				textCommentsCount.setTypeface( AppConstants.getMagraBoldFont(context.getAssets()));
				textMore.setTypeface( AppConstants.getLeagueGothicFont(context.getAssets()));
				
				TextView textRateIt = (TextView) snapView.findViewById(R.id.textRateit1);
				textRateIt.setTypeface( AppConstants.getLeagueGothicFont(context.getAssets()));
				
				TextView textVote = (TextView) snapView.findViewById(R.id.textVotes1);
				textVote.setTypeface( AppConstants.getLeagueGothicFont(context.getAssets()));
			
				TextView textcomment = (TextView) snapView.findViewById(R.id.textComments1);
				textcomment.setTypeface( AppConstants.getLeagueGothicFont(context.getAssets()));
				
				LinearLayout rating_linear_lay = (LinearLayout) snapView.findViewById( R.id.rating_linear_lay1);
	
				textName.setText("@"+item.getHandle());
				htagText.setText("#"+item.getHashtag());
				textVotesCount.setText(item.getVotes());
				textCommentsCount.setText(item.getComments());
				// Html.fromHtml returns styled text, and appending "" turns it into a plain
				// String, so markup tags are dropped. A rant of "<b>hi</b>" is shown as "hi"
				// wrapped in double quotes.
				String rantStr = Html.fromHtml(item.getRant())+"";
				textDescriiption.setText("\""+rantStr+"\"");

				try {
					String my_vote = item.getMyVote();
					System.out.println( "My Rating "+ my_vote);
					// A null value, the literal text "null" or an empty string all count as no
					// vote. A value that cannot be parsed throws only after the label and
					// background have already switched to the rated look, and the catch leaves the
					// bar unchanged.
					if (my_vote == null || my_vote.equals("null") || my_vote.equals("")) {
						textRateIt.setText("Rate this:");
						rating_linear_lay.setBackgroundResource(R.color.rating_zero);
						rateRant.setRating(0.0f);
					} else {
						textRateIt.setText("Your rating:");
						rating_linear_lay.setBackgroundResource(R.color.rating_non_zero);
						rateRant.setRating(Float.parseFloat(my_vote));
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
								
				try {
					String timestamp = item.getTimestamp();
					// The timestamp is in seconds and is scaled to milliseconds. Integer division
					// below truncates the age to whole hours. At 90 minutes the age is 1 and shows
					// "1 HR". At 5 h 59 min it is 5 and shows "5 HRS". At exactly 24 h it shows
					// "24 HRS". At 25 h it shows the date, such as "05 Mar". A timestamp in the
					// future gives a negative age and also shows "1 HR". Any parse failure leaves
					// the layout's own text in ruser_time.
					long timeStamp_long = 1000L * Long.parseLong(timestamp);
					formatter.setTimeZone(TimeZone.getDefault());
					long curr_time = System.currentTimeMillis();
					long diff_time = curr_time - timeStamp_long;
					int millisPerHour = 3600000;
					diff_time=diff_time/millisPerHour;
							
					String userTimeStr = "";
					if(diff_time<=24){
						if(diff_time<=1){
							userTimeStr = "1 HR";
						}else{
							userTimeStr = diff_time+" HRS";
						}
						
					}else{
						
						Date date = new Date(timeStamp_long);
						userTimeStr = formatter.format(date);
						
					}
					ruser_time.setText(userTimeStr);
				}catch (Exception e) {}
				
				ImageLoader.getInstance(context).displayImage(item.getProfileImageUrl(), imgthumbnail1, R.drawable.placeholder);
				String vote = item.getScore();
				// Same no-value rule as for my_vote. A score that cannot be parsed is ignored, and
				// the bar keeps its layout value.
				if (vote != null && !vote.equals("null") && !vote.equals("")) {
					try {
						float vote_float = Float.parseFloat(vote);
						rateUser.setRating(vote_float);
					} catch (Exception e) {
					}
				}

				// The bitmap is left on the fragment field. Only the item and the position travel
				// in the intent, so RantData must be Serializable or Parcelable for putExtra to
				// accept it.
				fragment.selecteRantsnap = getScreenViewBitmap(snapView);

				if (fragment.selecteRantsnap == null) {// snapshot of the rant could not be taken
					AppConstants.displayToast(context,"Some error occured. Image can not be posted.");
				} else {
					snapView.destroyDrawingCache();

					Intent mIntent = new Intent(context,MoreOptionActivity.class);
					mIntent.putExtra("rantData", item);
					mIntent.putExtra("position",position);
					fragment.throughActionSheet = true;
					// Started through the fragment, so the result is delivered to the fragment's
					// onActivityResult under DELETE_RANT. The enter animation slides up from the
					// bottom, and 0 means no exit animation.
					fragment.startActivityForResult(mIntent, HomeFragment.DELETE_RANT);
					fragment.getActivity().overridePendingTransition( R.anim.slide_bottom_to_top, 0);

				}
			}
		};
	}

	/**
	 * Replaces the list and asks the attached list view to rebind. A null list is allowed because
	 * getCount then returns 0.
	 */
	public void refreshAdapter(ArrayList<RantData> itmList) {
		mainList = itmList;
		notifyDataSetChanged();
	}

	/**
	 * @return data source for the adapter
	 * **/
	public ArrayList<RantData> getDataSource() {
		return mainList;
	}

	@Override
	public int getCount() {
		// getItem and getView do not check for null. They rely on the list view asking only for
		// positions below this count.
		return mainList == null ? 0 : mainList.size();
	}

	@Override
	public Object getItem(int position) {
		return mainList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an item across refreshAdapter calls.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		RantData item = mainList.get(position);
		ViewHolder holder;

		// For a fresh row, the children are looked up and the listeners and fonts are applied just
		// once. A recycled row gets everything back from the holder in its tag.
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.row_rants, null);

			holder.profileImage = (ImageView) convertView.findViewById(R.id.imageThumb);

			holder.userName = (TextView) convertView.findViewById(R.id.text_username);

			holder.userRating = (RatingBar) convertView.findViewById(R.id.rating_user_rating);
			holder.userTime = (TextView) convertView.findViewById(R.id.user_time);

			holder.hashtag = (TextView) convertView.findViewById(R.id.hash_tag_text);

			holder.vote = (TextView) convertView.findViewById(R.id.textVotesValue);

			holder.comments = (TextView) convertView.findViewById(R.id.textCommentsValue);

			holder.description = (TextView) convertView.findViewById(R.id.textDescription);

			holder.yourRating = (RatingBar) convertView.findViewById(R.id.rate_rant);
			// The rating listener from the constructor is shared by all rows. It can tell rows
			// apart only through the yourRating tag set further down.
			holder.yourRating.setOnRatingBarChangeListener(listener);
			holder.description.setOnClickListener(expandColaspeListener);

			holder.commentBox = (LinearLayout) convertView.findViewById(R.id.row_rant_commnet);
			holder.commentBox.setOnClickListener(clickListener);
			
			holder.votebox = (LinearLayout) convertView.findViewById(R.id.row_rant_vote_box);
			holder.votebox.setOnClickListener(voteclickListener);
			
			holder.moreOption = (LinearLayout) convertView.findViewById(R.id.row_rant_more_option);
			holder.moreOption.setOnClickListener(moreclickListener);
			

			holder.textMore = (TextView) convertView.findViewById(R.id.textMore);

			holder.description.setTypeface(AppConstants.getMagraRegularFont(context.getAssets()));
			holder.userName.setTypeface(AppConstants.getMagraBoldFont(context.getAssets()));
			holder.hashtag.setTypeface(AppConstants.getMagraRegularFont(context.getAssets()));
			holder.userTime.setTypeface(AppConstants.getLeagueGothicFont(context.getAssets()));
			
			holder.vote.setTypeface(AppConstants.getMagraBoldFont(context.getAssets()));
			holder.comments.setTypeface(AppConstants.getMagraBoldFont(context.getAssets()));
			holder.textMore.setTypeface(AppConstants.getLeagueGothicFont(context.getAssets()));
			holder.textRateIt   = (TextView) convertView.findViewById(R.id.textRateit);
			holder.textRateIt.setTypeface(AppConstants.getLeagueGothicFont(context.getAssets()));
			
			TextView textVote    = (TextView) convertView.findViewById(R.id.textVotes);
			textVote.setTypeface(AppConstants.getLeagueGothicFont(context.getAssets()));
			
			TextView textcomment = (TextView) convertView.findViewById(R.id.textComments);
			textcomment.setTypeface(AppConstants.getLeagueGothicFont(context.getAssets()));
			
			holder.rating_linear_lay = (LinearLayout) convertView.findViewById(R.id.rating_linear_lay);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// This reset is needed on every bind because a recycled row may still be expanded from its
		// previous item.
		holder.description.setTag(EXPAND);
		holder.description.setMaxLines(2);

		holder.userName.setText("@"+item.getHandle());
		// The hashtag goes through Html.fromHtml here. The snapshot copy uses the raw hashtag.
		holder.hashtag.setText("#"+Html.fromHtml(item.getHashtag()));
		holder.vote.setText(item.getVotes());
		holder.comments.setText(item.getComments());
		String rantStr = Html.fromHtml(item.getRant())+"";
		holder.description.setText("\""+rantStr+"\"");

		// These must be rewritten on each bind. Otherwise a recycled row would send its old
		// position to the shared listeners.
		holder.yourRating.setTag(position);
		holder.commentBox.setTag(position);
		holder.votebox.setTag(position);
		holder.moreOption.setTag(position);
		String vote = item.getScore();
		// The same null, "null" or empty rule applies. The explicit zero in the else branch keeps
		// a recycled row from showing the previous item's score.
		if (vote != null && !vote.equals("null") && !vote.equals("")) {
			float vote_float = Float.parseFloat(vote);
			holder.userRating.setRating(vote_float);
		} else {
			holder.userRating.setRating(0);
		}

		ImageLoader.getInstance(context).displayImage(item.getProfileImageUrl(), holder.profileImage,  R.drawable.placeholder);
		
		String my_vote = item.getMyVote();
		// Both branches set the label, background and bar, so nothing carries over from the row's
		// earlier item.
		if (my_vote == null || my_vote.equals("null") || my_vote.equals("")) {
			holder.textRateIt.setText("Rate this:");
			holder.rating_linear_lay.setBackgroundResource(R.color.rating_zero);
			holder.yourRating.setRating(0.0f);
		} else {
			holder.textRateIt.setText("Your rating:");
			holder.rating_linear_lay.setBackgroundResource(R.color.rating_non_zero);
			holder.yourRating.setRating(Float.parseFloat(my_vote));
		}
		
		// Same age rule as in the share snapshot. A missing or non-numeric timestamp is caught,
		// and the time text is cleared.
		try {
			String timestamp = item.getTimestamp();
			long timeStamp_long = 1000L * Long.parseLong(timestamp);
			formatter.setTimeZone(TimeZone.getDefault());
			long curr_time = System.currentTimeMillis();
			long diff_time = curr_time - timeStamp_long;
			int millisPerHour = 3600000;
			diff_time=diff_time/millisPerHour;
			
			
			String userTimeStr = "";
			if(diff_time<=24){
				if(diff_time<=1){
					userTimeStr = "1 HR";
				}else{
					userTimeStr = diff_time+" HRS";
				}
				
			}else{
				
				Date date = new Date(timeStamp_long);
				userTimeStr = formatter.format(date);
				
			}
			holder.userTime.setText(userTimeStr);
		}catch (Exception e) {
			System.out.println("exception /////");
			holder.userTime.setText("");
		}
		
		
		
		return convertView;
	}

	
	/**
	 * Measures the view with UNSPECIFIED in both directions so it takes its natural size, then
	 * lays it out at the origin and renders it into the drawing cache. If the cache is null or
	 * copying it throws, null is returned and the caller shows an error toast.
	 */
	private Bitmap getScreenViewBitmap(View rootView) {
		Bitmap bitmap=null;
		// The drawing cache has to be enabled before buildDrawingCache and getDrawingCache will
		// produce a bitmap.
		rootView.setDrawingCacheEnabled(true);
		int specWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int specHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		rootView.measure(specWidth, specHeight);
		rootView.layout(0, 0, rootView.getMeasuredWidth(),rootView.getMeasuredHeight());
		rootView.buildDrawingCache(true);
		try{
		    bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
		    rootView.setDrawingCacheEnabled(false);
		}catch(Exception ex){
			bitmap=null;
			rootView.destroyDrawingCache();
				
		}
		return bitmap;
	}

	/**
	 * Holds the child views of one inflated row, so getView avoids repeated findViewById calls on
	 * recycled rows.
	 */
	private class ViewHolder {

		ImageView profileImage;

		TextView userName, userTime, hashtag, vote, comments, description,textMore,textRateIt;
		
		RatingBar yourRating;

		RatingBar userRating;

		LinearLayout commentBox,votebox,moreOption,rating_linear_lay;
	}
}

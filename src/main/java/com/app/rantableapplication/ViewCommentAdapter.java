/*
 * Binds a list of comment records to list rows, each showing the comment text rendered from HTML,
 * the author's handle prefixed with "@", and a profile thumbnail. Rows are inflated once and
 * reused through a holder stored in the view's tag. The owning screen supplies a new list or
 * redraws the current one through refreshAdapter.
 */
package com.app.rantableapplication;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.rantableapplication.model.CommentModel;
import com.app.rantableapplication.util.AppConstants;
import com.app.rantableapplication.util.ImageLoader;

import java.util.ArrayList;

public class ViewCommentAdapter extends BaseAdapter
{
	private ArrayList<CommentModel> mainList;
	private Context context;
	ViewHolder holder;
	private LayoutInflater inflater = null;
	
	/**
	 * The list is kept by reference, so later changes the caller makes to it appear at the next
	 * redraw.
	 */
	public ViewCommentAdapter(ArrayList<CommentModel> itmList, Context ctext, LayoutInflater inflatorList)
	{
		inflater = inflatorList;
		mainList = itmList;
		context = ctext;
	}
	
	/**
	 * notifyDataSetChanged makes the list view ask again for getCount and getView, so passing the
	 * same list just redraws its current contents.
	 */
	public void refreshAdapter(ArrayList<CommentModel> itmList)
	{
		mainList = itmList;
		notifyDataSetChanged();
	}
	
	public ArrayList<CommentModel> getDataSource()
	{
		return mainList;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, giving zero rows.
		return (mainList == null) ? 0 : mainList.size();
	}

	@Override
	public Object getItem(int position) {
		return mainList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		CommentModel item = mainList.get(position);
		ViewHolder holder;
		
			// A recycled row already carries its holder, so child views are looked up once per
			// inflated row; fonts and content are still reset because the row may now show another
			// comment.
			if (convertView == null)
			{
				holder = new ViewHolder();
				View view = inflater.inflate(R.layout.row_view_comments, null);
				holder.comments = (TextView) view.findViewById(R.id.text_user_comment);
				holder.userName = (TextView) view.findViewById(R.id.text_username);
				holder.receiverImage = (ImageView) view.findViewById(R.id.imageThumb_receiver);
				holder.senderImage = (ImageView) view.findViewById(R.id.imageThumb_sender);
				view.setTag(holder);
				convertView = view;
			}
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
	        holder.comments.setTypeface(AppConstants.getMagraRegularFont(context.getAssets()));
	        holder.userName.setTypeface(AppConstants.getMagraBoldFont(context.getAssets()));
			holder.comments.setText(Html.fromHtml(item.getComment()));
			holder.userName.setText("@" + item.getHandle());
			
			// Alternate rows show the thumbnail on opposite sides
			if(position % 2 == 0)
			{
				holder.receiverImage.setVisibility(View.VISIBLE);
				holder.senderImage.setVisibility(View.GONE);
				ImageLoader.getInstance(context).displayImage(item.getImageUrl(), holder.receiverImage);
			}
			else
			{
				holder.receiverImage.setVisibility(View.GONE);
				holder.senderImage.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(context).displayImage(item.getImageUrl(), holder.senderImage);
			}
		return convertView;
	}
	
	/**
	 * Caches one row's four child views so getView skips repeated findViewById calls.
	 */
	private class ViewHolder 
	{
        TextView comments;
        TextView userName;
        ImageView receiverImage;
        ImageView senderImage;
    }
}

/*
 * Drives the app's home screen. It shows a pull-to-refresh list of either rants or ranters,
 * filtered by six tabs (Latest, Yours, Best, Worst, Popular, Comments) or by a search box. A tab
 * click or refresh turns the current tab and mode into a query type and page number, and a
 * background task fetches that page into a shared list. The list is then handed to the adapter.
 * Rating a rant sends the vote, draws that rant into an off-screen bitmap, and then offers to
 * share the bitmap through the service the user signed in with (Twitter, Facebook or Google+).
 * Sharing state lives in fields: selectedRantPosition, selecteRantsnap, throughActionSheet and the
 * Facebook pending flag.
 */
package com.app.rantableapplication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.rantableapplication.model.RantData;
import com.app.rantableapplication.model.RanterData;
import com.app.rantableapplication.util.AppConstants;
import com.app.rantableapplication.util.ImageLoader;
import com.app.rantableapplication.util.TwitterAPI;
import com.app.rantablesettings.ContactusFragment;
import com.app.rantablesettings.SettingsFragment;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.plus.PlusShare;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import junit.framework.Assert;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every header button and tab, as the pull-to-refresh listener for
 * the list, and as the Twitter login callback. The Twitter callback posts the shared message once
 * login finishes.
 */
public class HomeFragment extends Fragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, TwitterAPI.TwitterLoginCompleteListener {

	public static final int SUCCESS = 1;
	public static final int FAILURE = 2;
	/**
	 * Request code used when shareRant starts the Google+ share intent. A RESULT_OK returned under
	 * this code makes onActivityResult reload the selected tab from page 0.
	 */
	public static final int DELETE_RANT = 100;
	/**
	 * Set in onCreate, so code outside this class can reach the live fragment through the class.
	 */
	public static HomeFragment homeFragmentInstance = null;
	private LayoutInflater inflatorList = null;

	/**
	 * Query kinds passed as the first argument to GetRantsTask and GetRantersTask, where a switch
	 * maps each one to a server endpoint. SEARCH takes its key from the search box text at the
	 * moment the task runs.
	 */
	private final int LATEST = 1;
	private final int YOURS = 2;
	private final int BEST = 3;
	private final int WORST = 4;
	private final int POPULAR = 5;
	private final int COMMENTS = 6;
	private final int SEARCH = 7;

	private ImageButton btnRantnow, btnSearch, btnSettings, btnLogo, btnRants,
			btnRanters;
	private TextView btnLatest, btnYours, btnBest, btnWorst, btnPopular,
			btnComments;
	/**
	 * Pull-to-refresh list that shows either rantAdpater or ranterAdapter, depending on
	 * isRantSelected.
	 */
	private PullToRefreshListView list;
	/**
	 * Filled on a background thread by GetRantsTask and passed to the adapter in onPostExecute.
	 * The task clears it only when currentPage is 0, so later pages are appended to what is
	 * already there.
	 */
	private ArrayList<RantData> rantArrayList = null;
	private ArrayList<RanterData> ranterArrayList = null;
	private ViewRantAdapter rantAdpater = null;
	private ViewRanterAdapter ranterAdapter = null;
	/**
	 * The highlighted tab. onRefresh compares it by identity with the tab buttons to choose the
	 * query, so it must always point at a view from the current layout.
	 */
	private TextView alreadySelectedTab = null;
	/**
	 * Zero-based page index; each task turns it into an offset of page*12. Tab and mode switches
	 * set it to -1, so the next onRefresh raises it to 0 in either branch.
	 */
	private int currentPage = 0;
	/**
	 * isRantSelected picks rants or ranters mode. showProgressDialog decides whether the next task
	 * shows the blocking dialog; GetRantsTask clears it after dismissing, so plain pull refreshes
	 * run without the dialog.
	 */
	private boolean isRantSelected = true, showProgressDialog = true;
	private ProgressDialog progressDialog;
	/**
	 * Snapshot of the last rated or selected rant, drawn by getSharingView. The Twitter, Facebook
	 * and Google+ paths all read it and compress it, so it must be non-null before any share runs.
	 */
	public Bitmap selecteRantsnap = null;
	/**
	 * Index of the rant being voted on or shared. It is used against both the adapter's data
	 * source and rantArrayList, so it is only valid while the two hold the same rants.
	 */
	public int selectedRantPosition = 0;
	// For Facebook
	private static final String PERMISSION = "publish_actions";
	/**
	 * Bundle key under which onSaveInstanceState stores the name of pendingAction.
	 */
	private final String PENDING_ACTION_BUNDLE_KEY = "com.facebook.samples.hellofacebook:PendingAction";
	/**
	 * Facebook helper that gets the fragment's lifecycle events (create, resume, pause, destroy,
	 * save, activity results) forwarded to it. It is created in onActivityCreated, so those
	 * forwards depend on that having run.
	 */
	private UiLifecycleHelper uiHelper;
	/**
	 * Set to true by postButtonPressed and cleared by onSessionStateChange just before it posts
	 * the image. This makes one button press post at most once, even if the session callback fires
	 * several times.
	 */
	private Boolean mPendingAction;
	/**
	 * Search bar container, shown and hidden by the search button.
	 */
	private LinearLayout searchLayout = null;
	private EditText searchBox = null;
	// For Google Plus
	private static final int REQ_START_SHARE_ON_GP = 0;

	/**
	 * Facebook pending action. It only affects whether a cancelled or refused permission shows a
	 * dialog, and handlePendingAction resets it.
	 */
	private enum PendingAction {
		NONE, POST_PHOTO, POST_STATUS_UPDATE
	}

	private PendingAction pendingAction = PendingAction.NONE;

	/**
	 * Only inflates the layout. Views are looked up later in initialise, once getView() is
	 * non-null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_screen, container, false);
		return view;
	}

	/**
	 * Builds the adapters and lists here rather than in onCreateView, so they outlive a recreated
	 * view and keep their data when the fragment comes back from the back stack. It also creates
	 * the shared progress dialog and starts loading page 0 of the latest rants.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// To get the Keyhash.
		getHashKey();

		// Set the adapter for the rants listing (main screen)
		rantAdpater = new ViewRantAdapter(this, getActivity()
				.getSupportFragmentManager(), null, this.getActivity(),
				getActivity().getLayoutInflater(), rantRateListener);
		rantArrayList = new ArrayList<RantData>();
		ranterArrayList = new ArrayList<RanterData>();
		ranterAdapter = new ViewRanterAdapter(HomeFragment.this, null,
				this.getActivity(), getActivity().getLayoutInflater());

		// A single non-cancelable dialog shared by all three tasks, so each one's show and dismiss
		// calls act on the same instance.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("Please wait...");
		progressDialog.setCancelable(false);
		new GetRantsTask().execute(LATEST, currentPage);
		showProgressDialog = true;
		homeFragmentInstance = HomeFragment.this;
	}

	/**
	 * Runs after the view exists. It sets up the Facebook helper, clears the pending-post flag,
	 * then wires all views in initialise.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState);
		mPendingAction = false;
		initialise();
	}

	/**
	 * Saves the Facebook helper state and the name of pendingAction, so they survive activity
	 * recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
		outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
	}

	/**
	 * Reads the pending action and resets it to NONE before the switch, so a second call finds
	 * nothing left to do.
	 */
	private void handlePendingAction() {
		PendingAction previouslyPendingAction = pendingAction;
		pendingAction = PendingAction.NONE;

		switch (previouslyPendingAction) {
		case NONE:
			break;
		case POST_PHOTO:
			break;
		case POST_STATUS_UPDATE:
			break;
		}
	}

	public boolean throughActionSheet = false;

	/**
	 * Shared by every rating bar the rant adapter creates. It handles a user's star rating: it
	 * blocks votes when the user is signed out or when the rant is the user's own, and otherwise
	 * sends the vote.
	 */
	private RatingBar.OnRatingBarChangeListener rantRateListener = new RatingBar.OnRatingBarChangeListener() {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			// setRating calls made by code, such as the reset to 0 below, also reach this
			// listener. They arrive with fromUser false and are ignored here, so they cannot
			// trigger a vote or a loop.
			if (fromUser) {
				// With no signed-in user id, the dialog's OK button opens SettingsFragment in
				// mainContainer and keeps Home on the back stack.
				if (AppConstants.LOGGED_IN_USERID == null
						|| AppConstants.LOGGED_IN_USERID.equals("")) {
					AlertDialog.Builder alert = new AlertDialog.Builder(
							getActivity());
					alert.setMessage("In order to give a Rantable rating you must sign in");
					alert.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									FragmentManager fragmentManager = getActivity()
											.getSupportFragmentManager();
									FragmentTransaction fragmentTransaction = fragmentManager
											.beginTransaction();
									Fragment fragment = new SettingsFragment();
									fragmentTransaction.replace(
											R.id.mainContainer, fragment,
											"Settings");
									fragmentTransaction.addToBackStack("Home");
									fragmentTransaction.commit();
								}
							});
					alert.create().show();
				} else {
					// The bar's tag must hold the row's Integer position, or this cast fails. That
					// position becomes selectedRantPosition, which the vote result and the share
					// code read later.
					int position = (Integer) ratingBar.getTag();
					selectedRantPosition = position;
					RantData item = rantAdpater.getDataSource().get(position);

					// On the Yours tab every rant is the user's own, so voting there is also
					// refused and the bar is reset to 0.
					if (item.getUserId().equals(AppConstants.LOGGED_IN_USERID)
							|| (alreadySelectedTab == btnYours)) {
						ratingBar.setRating(0);
						AlertDialog.Builder alert = new AlertDialog.Builder(
								getActivity());
						alert.setMessage("You cann't vote on your own rant");
						alert.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});

						alert.create().show();
					} else {
						// Stores the user's vote on the item before the request, so the row
						// already shows the rating when the adapter refreshes after the server
						// replies.
						item.setMyVote(String.valueOf(rating));
						new SendVoteToRant().execute(item.getRantId(),
								String.valueOf(rating));
					}
				}
			}
		}
	};

	/**
	 * Looks up every header view, sets the League Gothic typeface, and makes this fragment the
	 * listener for all buttons and the list. It then either starts the first fetch or restores the
	 * previous tab and data after the view is recreated.
	 */
	private void initialise() {
		Typeface tf = AppConstants.getLeagueGothicFont(getActivity()
				.getAssets());

		btnLatest = (TextView) getView().findViewById(R.id.btnLatest);
		btnLatest.setTypeface(tf);
		btnYours = (TextView) getView().findViewById(R.id.btnYours);
		btnYours.setTypeface(tf);
		btnBest = (TextView) getView().findViewById(R.id.btnBest);
		btnBest.setTypeface(tf);
		btnWorst = (TextView) getView().findViewById(R.id.btnWorst);
		btnWorst.setTypeface(tf);
		btnPopular = (TextView) getView().findViewById(R.id.btnPopular);
		btnPopular.setTypeface(tf);
		btnComments = (TextView) getView().findViewById(R.id.btnComments);
		btnComments.setTypeface(tf);

		searchLayout = (LinearLayout) getView()
				.findViewById(R.id.search_layout);
		searchBox = (EditText) getView().findViewById(R.id.search_edittext);
		searchBox.setTypeface(tf);
		// Only the keyboard's search action starts a query, in rants or ranters mode according to
		// isRantSelected. An empty box just hides the keyboard.
		searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					AppConstants.hideSoftInput(searchBox, getActivity());
					if (searchBox.getText().toString().length() > 0) {
						if (isRantSelected) {
							new GetRantsTask().execute(SEARCH, currentPage);
						} else {
							new GetRantersTask().execute(SEARCH, currentPage);
						}
					}
					// The search action counts as handled even when the box is empty, so the
					// keyboard does not run its default action.
					handled = true;
				}
				return handled;
			}
		});

		btnLogo = (ImageButton) getView().findViewById(R.id.btnLogo);

		btnRantnow = (ImageButton) getView().findViewById(R.id.btnRantnow);
		btnSearch = (ImageButton) getView().findViewById(R.id.btnSearch);
		btnSettings = (ImageButton) getView().findViewById(R.id.btnSettings);
		btnRants = (ImageButton) getView().findViewById(R.id.btnRants);
		btnRanters = (ImageButton) getView().findViewById(R.id.btnRanters);

		btnRantnow.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		btnSettings.setOnClickListener(this);
		btnRants.setOnClickListener(this);
		btnRanters.setOnClickListener(this);

		btnLatest.setOnClickListener(this);
		btnYours.setOnClickListener(this);
		btnBest.setOnClickListener(this);
		btnWorst.setOnClickListener(this);
		btnPopular.setOnClickListener(this);
		btnComments.setOnClickListener(this);

		list = (PullToRefreshListView) getView().findViewById(R.id.listRants);
		// BOTH lets the user pull down at the top and pull up at the bottom. Both gestures call
		// onRefresh, which uses isLastItemVisible to tell them apart.
		list.setMode(PullToRefreshBase.Mode.BOTH);
		inflatorList = LayoutInflater.from(getActivity());
		list.setOnRefreshListener(this);

		// A null tab means the first view of this fragment instance. Otherwise the fields kept
		// from before hold the last tab and its data, and configureOldData shows them again
		// without a network call.
		if (alreadySelectedTab == null) {
			alreadySelectedTab = btnLatest;
			list.setAdapter(rantAdpater);
			new GetRantsTask().execute(LATEST, currentPage);
			showProgressDialog = true;
		} else {
			// Clears Latest's highlight first, so only the restored tab ends up highlighted.
			btnLatest.setBackgroundResource(0);
			btnLatest.setTextColor(Color.WHITE);
			configureOldData();
		}
	}

	/**
	 * The saved tab reference points at a view from the old layout. This matches it by view id,
	 * highlights the new button with the same id and stores that button, so identity checks in
	 * onRefresh keep working. It then re-attaches the adapter for the current mode with the kept
	 * list.
	 */
	private void configureOldData() {
		if (alreadySelectedTab.getId() == R.id.btnLatest) {

			btnLatest.setBackgroundResource(R.drawable.select);
			btnLatest.setTextColor(Color.parseColor("#00516f"));
			alreadySelectedTab = btnLatest;
		} else if (alreadySelectedTab.getId() == R.id.btnYours) {
			btnYours.setBackgroundResource(R.drawable.select);
			btnYours.setTextColor(Color.parseColor("#00516f"));

			alreadySelectedTab = btnYours;
		} else if (alreadySelectedTab.getId() == R.id.btnBest) {
			btnBest.setBackgroundResource(R.drawable.select);
			btnBest.setTextColor(Color.parseColor("#00516f"));

			alreadySelectedTab = btnBest;
		} else if (alreadySelectedTab.getId() == R.id.btnWorst) {
			btnWorst.setBackgroundResource(R.drawable.select);
			btnWorst.setTextColor(Color.parseColor("#00516f"));

			alreadySelectedTab = btnWorst;
		} else if (alreadySelectedTab.getId() == R.id.btnPopular) {
			btnPopular.setBackgroundResource(R.drawable.select);
			btnPopular.setTextColor(Color.parseColor("#00516f"));

			alreadySelectedTab = btnPopular;
		} else if (alreadySelectedTab.getId() == R.id.btnComments) {
			btnComments.setBackgroundResource(R.drawable.select);
			btnComments.setTextColor(Color.parseColor("#00516f"));

			alreadySelectedTab = btnComments;
		}

		if (isRantSelected) {
			list.setAdapter(rantAdpater);
			rantAdpater.refreshAdapter(rantArrayList);
		} else {
			list.setAdapter(ranterAdapter);
			ranterAdapter.refreshAdapter(ranterArrayList);
		}
	}

	/**
	 * Adds one to the comment count of the selected rant, stored as a string: "4" becomes "5". A
	 * count that is not numeric, or a position out of range, is silently left unchanged.
	 */
	public void updateCommentCount() {
		try {
			rantAdpater.getDataSource().get(selectedRantPosition)
					.setComments(String
							.valueOf(Integer.parseInt(rantAdpater
									.getDataSource().get(selectedRantPosition)
									.getComments()) + 1));
		} catch (Exception e) {
		}
	}

	/**
	 * setBackground(null) in the Yours branch needs API 16, hence the lint suppression.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		if (v == btnSettings) {
			FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			Fragment fragment = new SettingsFragment();
			fragmentTransaction.replace(R.id.mainContainer, fragment,
					"Settings");
			fragmentTransaction.addToBackStack("Home");
			fragmentTransaction.commit();
		} else if (v == btnRantnow) {
			if (AppConstants.LOGGED_IN_USERID == null
					|| AppConstants.LOGGED_IN_USERID.equals("")) {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						getActivity());
				alert.setMessage("In order to post a rant you must sign in");
				alert.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								FragmentManager fragmentManager = getActivity()
										.getSupportFragmentManager();
								FragmentTransaction fragmentTransaction = fragmentManager
										.beginTransaction();
								Fragment fragment = new SettingsFragment();
								fragmentTransaction.replace(
										R.id.mainContainer, fragment, "Settings");
								fragmentTransaction.addToBackStack("Home");
								fragmentTransaction.commit();
							}
						});
				alert.create().show();
			} else {
				FragmentManager fragmentManager = getActivity()
						.getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				Fragment fragment = new RantNowFragment();
				fragmentTransaction.replace(R.id.mainContainer, fragment,
						"RantNowFragment");
				fragmentTransaction.addToBackStack("RantNowFragment");
				fragmentTransaction.commit();
			}
		} else if (v == btnRants) {
			btnRants.setBackgroundResource(R.drawable.viewrants);
			btnRanters.setBackgroundResource(R.drawable.view_ranters_h);
			isRantSelected = true;
			currentPage = -1;
			rantArrayList.clear();
			list.setAdapter(rantAdpater);
			searchBox.setText("");
			searchBox.setHint("Search for rants hashtag");
			showProgressDialog = true;
			onRefresh(null);
		} else if (v == btnRanters) {
			btnRants.setBackgroundResource(R.drawable.view_rants_h);
			btnRanters.setBackgroundResource(R.drawable.viewranters);
			isRantSelected = false;
			currentPage = -1;
			ranterArrayList.clear();
			list.setAdapter(ranterAdapter);
			searchBox.setText("");
			searchBox.setHint("Search for ranters handle");
			showProgressDialog = true;
			onRefresh(null);
		} else if (v == btnLatest) {
			alreadySelectedTab.setBackgroundResource(0);
			alreadySelectedTab.setTextColor(Color.WHITE);

			btnLatest.setBackgroundResource(R.drawable.select);
			btnLatest.setTextColor(Color.parseColor("#00516f"));

			alreadySelectedTab = btnLatest;
			currentPage = -1;
			showProgressDialog = true;
			if (isRantSelected) {
				rantArrayList.clear();
				rantAdpater.refreshAdapter(rantArrayList);
			} else {
				ranterArrayList.clear();
				ranterAdapter.refreshAdapter(ranterArrayList);
			}
			onRefresh(null);
		} else if (v == btnYours) {
			if (AppConstants.LOGGED_IN_USERID == null
					|| AppConstants.LOGGED_IN_USERID.equals("")) {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						getActivity());
				alert.setMessage("you must sign-in first");
				alert.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								FragmentManager fragmentManager = getActivity()
										.getSupportFragmentManager();
								FragmentTransaction fragmentTransaction = fragmentManager
										.beginTransaction();
								Fragment fragment = new SettingsFragment();
								fragmentTransaction.replace(
										R.id.mainContainer, fragment, "Settings");
								fragmentTransaction.addToBackStack("Home");
								fragmentTransaction.commit();
							}
						});
				alert.create().show();
			} else {
				alreadySelectedTab.setBackground(null);
				alreadySelectedTab.setTextColor(Color.WHITE);

				btnYours.setBackgroundResource(R.drawable.select);
				btnYours.setTextColor(Color.parseColor("#00516f"));

				alreadySelectedTab = btnYours;
				showProgressDialog = true;
				currentPage = -1;
				if (isRantSelected) {
					rantArrayList.clear();
					rantAdpater.refreshAdapter(rantArrayList);
				} else {
					ranterArrayList.clear();
					ranterAdapter.refreshAdapter(ranterArrayList);
				}
				onRefresh(null);
			}
		} else if (v == btnBest) {
			alreadySelectedTab.setBackgroundResource(0);
			alreadySelectedTab.setTextColor(Color.WHITE);

			btnBest.setBackgroundResource(R.drawable.select);
			btnBest.setTextColor(Color.parseColor("#00516f"));

			alreadySelectedTab = btnBest;
			showProgressDialog = true;
			currentPage = -1;
			if (isRantSelected) {
				rantArrayList.clear();
				rantAdpater.refreshAdapter(rantArrayList);
			} else {
				ranterArrayList.clear();
				ranterAdapter.refreshAdapter(ranterArrayList);
			}
			onRefresh(null);
		} else if (v == btnWorst) {
			alreadySelectedTab.setBackgroundResource(0);
			alreadySelectedTab.setTextColor(Color.WHITE);

			btnWorst.setBackgroundResource(R.drawable.select);
			btnWorst.setTextColor(Color.parseColor("#00516f"));

			alreadySelectedTab = btnWorst;
			showProgressDialog = true;
			currentPage = -1;
			if (isRantSelected) {
				rantArrayList.clear();
				rantAdpater.refreshAdapter(rantArrayList);
			} else {
				ranterArrayList.clear();
				ranterAdapter.refreshAdapter(ranterArrayList);
			}
			onRefresh(null);
		} else if (v == btnPopular) {
			alreadySelectedTab.setBackgroundResource(0);
			alreadySelectedTab.setTextColor(Color.WHITE);

			btnPopular.setBackgroundResource(R.drawable.select);
			btnPopular.setTextColor(Color.parseColor("#00516f"));

			alreadySelectedTab = btnPopular;
			showProgressDialog = true;
			currentPage = -1;
			if (isRantSelected) {
				rantArrayList.clear();
				rantAdpater.refreshAdapter(rantArrayList);
			} else {
				ranterArrayList.clear();
				ranterAdapter.refreshAdapter(ranterArrayList);
			}
			onRefresh(null);
		} else if (v == btnComments) {
			alreadySelectedTab.setBackgroundResource(0);
			alreadySelectedTab.setTextColor(Color.WHITE);

			btnComments.setBackgroundResource(R.drawable.select);
			btnComments.setTextColor(Color.parseColor("#00516f"));

			alreadySelectedTab = btnComments;
			currentPage = -1;
			if (isRantSelected) {
				rantArrayList.clear();
				rantAdpater.refreshAdapter(rantArrayList);
			} else {
				ranterArrayList.clear();
				ranterAdapter.refreshAdapter(ranterArrayList);
			}
			onRefresh(null);
		} else if (v == btnSearch) {
			if (searchLayout.getVisibility() == LinearLayout.VISIBLE) {
				searchLayout.setVisibility(LinearLayout.GONE);
			} else {
				searchLayout.setVisibility(LinearLayout.VISIBLE);
			}
		}
	}

	/**
	 * Also called directly with null from clicks. It works out the page and then dispatches on the
	 * selected tab and mode to one of the two tasks.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling up at the bottom loads the next page, for example 2 to 3 (offset 36). Any other
		// refresh restarts at page 0. From -1 both branches give 0.
		if (this.list.isLastItemVisible()) {
			currentPage += 1;
		} else {
			currentPage = 0;
		}
		if (alreadySelectedTab == btnLatest) {
			if (isRantSelected) {
				new GetRantsTask().execute(LATEST, currentPage);
			} else {
				new GetRantersTask().execute(LATEST, currentPage);
			}
		} else if (alreadySelectedTab == btnYours) {

			if (isRantSelected) {
				new GetRantsTask().execute(YOURS, currentPage);
			} else {
				new GetRantersTask().execute(YOURS, currentPage);
			}
		} else if (alreadySelectedTab == btnBest) {

			if (isRantSelected) {
				new GetRantsTask().execute(BEST, currentPage);
			} else {
				new GetRantersTask().execute(BEST, currentPage);
			}
		} else if (alreadySelectedTab == btnWorst) {

			if (isRantSelected) {
				new GetRantsTask().execute(WORST, currentPage);
			} else {
				new GetRantersTask().execute(WORST, currentPage);
			}
		} else if (alreadySelectedTab == btnPopular) {

			if (isRantSelected) {
				new GetRantsTask().execute(POPULAR, currentPage);
			} else {
				new GetRantersTask().execute(POPULAR, currentPage);
			}
		} else if (alreadySelectedTab == btnComments) {
			// Rants on the Comments tab always reload page 0, so the list is replaced instead of
			// extended.
			if (isRantSelected) {
				currentPage = 0;
				new GetRantsTask().execute(COMMENTS, currentPage);
			} else {
				new GetRantersTask().execute(COMMENTS, currentPage);
			}
		}
	}

	/**
	 * The delete request code is checked first. After that the branches test only the result code
	 * against MoreOptionActivity's constants, whatever request started the activity. Anything left
	 * over, apart from the Google+ share, goes to the Facebook session and helper so their login
	 * and permission flows can finish.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Clicking the current tab again clears the list and reloads it, so a deleted rant
		// disappears.
		if (requestCode == DELETE_RANT && resultCode == Activity.RESULT_OK) {
			currentPage = 0;
			alreadySelectedTab.performClick();
		} else if (resultCode == MoreOptionActivity.ADD_COMMENT) {
			String rantId = data.getStringExtra("rantId");
			FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			Fragment fragment = new AddCommentFragment();
			Bundle bundle = new Bundle();
			bundle.putString("rantId", rantId);
			fragment.setArguments(bundle);
			fragmentTransaction.replace(R.id.mainContainer, fragment,
					"AddCommentFragment");
			fragmentTransaction.addToBackStack("AddCommentFragment");
			fragmentTransaction.commit();
		} else if (resultCode == MoreOptionActivity.REPORT_OFFENSIVE) {
			String rantId = data.getStringExtra("rantId");
			FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			Fragment fragment = new ContactusFragment();
			Bundle bundle = new Bundle();
			bundle.putString("rantId", rantId);
			fragment.setArguments(bundle);
			fragmentTransaction.replace(R.id.mainContainer, fragment,
					"ContactUs");
			fragmentTransaction.addToBackStack("Settings");
			fragmentTransaction.commit();
		} else if (resultCode == MoreOptionActivity.SHARE_ON_TWITTER) {
			selectedRantPosition = data.getIntExtra("position", 0);
			TwitterAPI.getInstance(getActivity(), getActivity()).login(
					HomeFragment.this);
		} else if (resultCode == MoreOptionActivity.SHARE_ON_FACEBOOK) {
			selectedRantPosition = data.getIntExtra("position", 0);
			postButtonPressed();
		} else if (resultCode == MoreOptionActivity.SHARE_ON_GP) {
			selectedRantPosition = data.getIntExtra("position", 0);
			String dirPath = Environment.getExternalStorageDirectory()
					.toString();
			String strFileName = File.separator + System.currentTimeMillis();
			File file = new File(dirPath + strFileName + ".png");
			if (file.exists()) {
				file.delete();
			}
			File imagePath = new File(dirPath + strFileName + ".png");
			FileOutputStream outStream;
			try {
				outStream = new FileOutputStream(imagePath);
				try {
					selecteRantsnap.compress(Bitmap.CompressFormat.PNG, 100,
							outStream);
					outStream.flush();
				} finally {
					outStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppConstants.displayToast(getActivity(), "Some error occurred");
				return;
			}

			// The message names the signed-in user's handle when there is one, and says "my rant"
			// only when the rant belongs to that user.
			RantData rant = rantArrayList.get(selectedRantPosition);
			String messageToshare = "";
			if (AppConstants.LOGGED_IN_USERID != null
					&& !AppConstants.LOGGED_IN_USERID.equals("")) {
				if (rant.getUserId().equals(AppConstants.LOGGED_IN_USERID)) {
					messageToshare = "Check out my rant! #"
							+ rant.getHashtag() + " #rantable @"
							+ AppConstants.LOGGED_IN_USERNAME
							+ " http://www.site.example/";
				} else {
					messageToshare = "Check out this rant! #"
							+ rant.getHashtag() + " #rantable @"
							+ AppConstants.LOGGED_IN_USERNAME
							+ " http://www.site.example/";
				}
			} else {
				messageToshare = "Check out this rant! #" + rant.getHashtag()
						+ " #rantable http://www.site.example/";
			}
			PlusShare.Builder share = new PlusShare.Builder(getActivity());
			share.setText(messageToshare);
			share.addStream(Uri.fromFile(imagePath));
			share.setType("image/*");
			startActivityForResult(share.getIntent(), REQ_START_SHARE_ON_GP);

		} else if (requestCode == REQ_START_SHARE_ON_GP) {
		} else {
			// Assumes an active Facebook session exists when an unrelated result arrives here.
			Session.getActiveSession().onActivityResult(getActivity(),
					requestCode, resultCode, data);
			uiHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Forwarded to the Facebook helper.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	/**
	 * Forwarded to the Facebook helper.
	 */
	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	/**
	 * For each signing certificate of the package named in app_package_name, logs the Base64 of
	 * its SHA-1 digest: the key hash that Facebook login checks against. A missing SHA provider or
	 * package name is turned into a junit assertion error.
	 */
	private void getHashKey() {
		try {
			PackageInfo info = getActivity().getPackageManager()
					.getPackageInfo(getString(R.string.app_package_name),
							PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				try {
					MessageDigest md;
					md = MessageDigest.getInstance("SHA");
					md.update(signature.toByteArray());
					String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
					Log.d("KeyHash:", keyHash);
					System.err.println("Key Hash :  " + keyHash);
				} catch (NoSuchAlgorithmException e) {
					Log.d("exception", "No algorithmn");
					Assert.assertTrue(false);
				}
			}
		} catch (PackageManager.NameNotFoundException nnfe) {
			Log.d("exception", "Name not found");
			Assert.assertNull("Name not found", nnfe);
		}

	}

	/**
	 * Called by TwitterAPI when login completes. It tweets a caption together with selecteRantsnap
	 * for the rant at selectedRantPosition. If the app has no signed-in user, the caption uses the
	 * Twitter userName passed in.
	 */
	@Override
	public void twitterLoginDone(String userName, String userID,
			String profileImage) {
		RantData rant = rantArrayList.get(selectedRantPosition);
		String messageToshare = "";
		if (throughActionSheet) {
			if (AppConstants.LOGGED_IN_USERID != null
					&& !AppConstants.LOGGED_IN_USERID.equals("")) {
				if (rant.getUserId().equals(AppConstants.LOGGED_IN_USERID)) {
					messageToshare = "Check out my rant! #"
							+ rant.getHashtag() + " #rantable @"
							+ AppConstants.LOGGED_IN_USERNAME
							+ " http://www.site.example/";
				} else {
					messageToshare = "Check out this rant! #"
							+ rant.getHashtag() + " #rantable @"
							+ AppConstants.LOGGED_IN_USERNAME
							+ " http://www.site.example/";
				}
			} else {
				messageToshare = "Check out this rant! #" + rant.getHashtag()
						+ " #rantable @" + userName + " http://www.site.example/";
			}
		} else {
			messageToshare = "I just rated a Rant! #" + rant.getHashtag()
					+ " #rantable @" + AppConstants.LOGGED_IN_USERNAME
					+ " http://www.site.example/";
		}
		// The tweet carries selecteRantsnap as its image, so a vote or an earlier getSharingView
		// call must already have set the bitmap.
		TwitterAPI.getInstance(getActivity(), getActivity())
				.postMessageOnTwitter(messageToshare, selecteRantsnap);
	}

	/**
	 * Shows one user's rants. It reuses the YOURS query with a third argument, so GetRantsTask
	 * builds the URL from this userId instead of the signed-in one. It starts at page 0 directly,
	 * without onRefresh or the tab highlight.
	 */
	public void showSpecificRant(String userId) {
		btnRants.setBackgroundResource(R.drawable.viewrants);
		btnRanters.setBackgroundResource(R.drawable.view_ranters_h);
		isRantSelected = true;
		currentPage = 0;
		rantArrayList.clear();
		list.setAdapter(rantAdpater);
		new GetRantsTask().execute(YOURS, currentPage, userId);
	}

	/**
	 * Reads the rant at selectedRantPosition and compresses selecteRantsnap to PNG bytes, so both
	 * must be set before this is called.
	 */
	public void loginComplete() {
		RantData rant = rantArrayList.get(selectedRantPosition);
		String messageToshare = "I just rated a Rant! #" + rant.getHashtag()
				+ " #rantable\n@siteaccount www.site.example/" + rant.getRantId();
		Bundle params = new Bundle();
		params.putString("method", "photos.upload");
		params.putString("caption", messageToshare);
		Bitmap bmp = selecteRantsnap;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] byteArray = stream.toByteArray();
		params.putString("caption", "test");
		params.putByteArray("picture", byteArray);

	}

	// For Facebook to share
	private Session.StatusCallback callback = new Session.StatusCallback() {
		// Every Facebook session state change is routed to onSessionStateChange, which decides
		// whether to post or to ask for permission.
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * Only logs the outcome of a Facebook dialog.
	 */
	private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
		@Override
		public void onError(FacebookDialog.PendingCall pendingCall,
				Exception error, Bundle data) {
			Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
		}

		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall,
				Bundle data) {
			Log.d("HelloFacebook", "Success!");
		}
	};

	/**
	 * Coming back from the Facebook login or permission screen, this replays the state of an
	 * opened or closed session, so a post requested before leaving can go ahead.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Session session = Session.getActiveSession();
		if (session != null
				&& (session.isOpened() || session.isClosed())) {
			onSessionStateChange(session, session.getState(), null);
		}
		uiHelper.onResume();
	}

	/**
	 * The single place where a Facebook share goes through. With an open session it posts when
	 * publish_actions is granted and a post was requested, otherwise it asks for that permission.
	 * That request comes back through the callback and reaches this method again.
	 */
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// A user who cancels or refuses permission sees a dialog only while pendingAction is not
		// NONE.
		if (pendingAction != PendingAction.NONE
				&& (exception instanceof FacebookOperationCanceledException || exception instanceof FacebookAuthorizationException)) {
			new AlertDialog.Builder(getActivity())
					.setTitle("Cancel")
					.setMessage("Permission not Granted")
					.setPositiveButton("Ok", null)
					.show();
			pendingAction = PendingAction.NONE;
		}

		if (state != null && state.isOpened()) {

			if (hasPublishPermission()) {

				// We can do the action right away.
				if (mPendingAction) {
					// Clears the flag before posting, so a later state callback for the same
					// session cannot post a second time.
					mPendingAction = false;
					postImageToFacebook();
					handlePendingAction();
				}
			} else if (session.isOpened()) {
				// Publish permission is missing, so request it.
				List<String> PERMISSIONS = Arrays.asList(PERMISSION);
				// The permission request returns through onActivityResult and the session
				// callback, which calls this method again with the permission granted.
				session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
						HomeFragment.this, PERMISSIONS));
			}
		} else if (state.isClosed()) {
		}
	}

	/**
	 * Returns false when there is no active session.
	 */
	private boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		return session != null && session.getPermissions().contains(PERMISSION);
	}

	/**
	 * Sends selecteRantsnap as PNG bytes ("picture") together with a caption ("message") as a POST
	 * to the Graph path me/photos, on the SDK's own background task. When the request completes it
	 * shows a toast.
	 */
	private void postImageToFacebook() {
		RantData rant = rantArrayList.get(selectedRantPosition);
		Bundle param = new Bundle();
		Session session = Session.getActiveSession();
		Bitmap bmp = selecteRantsnap;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] byteArray = stream.toByteArray();

		String messageToshare = "";
		// Captions follow the same three variants as the Google+ and Twitter shares, chosen by
		// throughActionSheet and by whether the rant is the signed-in user's own.
		if (throughActionSheet) {
			if (AppConstants.LOGGED_IN_USERID != null
					&& !AppConstants.LOGGED_IN_USERID.equals("")) {
				if (rant.getUserId().equals(AppConstants.LOGGED_IN_USERID)) {
					messageToshare = "Check out my rant! #"
							+ rant.getHashtag() + " #rantable @"
							+ AppConstants.LOGGED_IN_USERNAME
							+ " http://www.site.example/";
				} else {
					messageToshare = "Check out this rant! #"
							+ rant.getHashtag() + " #rantable @"
							+ AppConstants.LOGGED_IN_USERNAME
							+ " http://www.site.example/";
				}
			} else {
				messageToshare = "Check out this rant! #" + rant.getHashtag()
						+ " #rantable http://www.site.example/";
			}
		} else {
			messageToshare = "I just rated a Rant! #" + rant.getHashtag()
					+ " #rantable @" + AppConstants.LOGGED_IN_USERNAME
					+ " http://www.site.example/";
		}

		param.putByteArray("picture", byteArray);
		param.putString("message", messageToshare);

		// post the image to the user's photos
		Request request = new Request(session, "me/photos", param,
				HttpMethod.POST, new Request.Callback() {
					public void onCompleted(Response response) {
						AppConstants.displayToast(getActivity(),
								"Image posted");
					}
				}, null);

		RequestAsyncTask asyncTask = new RequestAsyncTask(request);
		asyncTask.execute();
	}

	/**
	 * Called after a successful vote. It shares through the service stored as "userloggedinvia" in
	 * the "rantable" preferences. An empty or unknown value shares nothing.
	 */
	public void shareRant(RantData rant) {

		String login_via = getActivity().getSharedPreferences("rantable",
				Context.MODE_PRIVATE).getString("userloggedinvia", "");

		if (login_via != null && !login_via.equals("")) {
			if (login_via.equals("loggedinviatwitter")) {
				TwitterAPI.getInstance(getActivity(), getActivity()).login(
						HomeFragment.this);
			} else if (login_via.equals("loggedinviafacebook")) {
				postButtonPressed();
			} else if (login_via.equals("loggedinviagoogleplus")) {
				String dirPath = Environment.getExternalStorageDirectory()
						.toString();
				String strFileName = File.separator
						+ System.currentTimeMillis();
				File file = new File(dirPath + strFileName + ".png");
				if (file.exists()) {
					file.delete();
				}

				File imagePath = new File(dirPath + strFileName + ".png");
				FileOutputStream outStream;
				try {
					outStream = new FileOutputStream(imagePath);
					try {
						selecteRantsnap.compress(Bitmap.CompressFormat.PNG, 100,
								outStream);
						outStream.flush();
					} finally {
						outStream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					AppConstants.displayToast(getActivity(), "Some error occurred");
					return;
				}

				String messageToshare = "I just rated a Rant! #"
						+ rant.getHashtag() + " #rantable @"
						+ AppConstants.LOGGED_IN_USERNAME
						+ " http://www.site.example/";

				PlusShare.Builder share = new PlusShare.Builder(getActivity());
				share.setText(messageToshare);
				share.addStream(Uri.fromFile(imagePath));
				share.setType("image/*");
				// Started with DELETE_RANT, so when the share activity returns RESULT_OK the
				// current tab is reloaded.
				startActivityForResult(share.getIntent(), DELETE_RANT);

			}
		}
	}

	/**
	 * Marks a post as wanted, then makes sure a Facebook session opens with publish_actions. The
	 * post itself happens in onSessionStateChange, either right away or after the session callback
	 * fires.
	 */
	public void postButtonPressed() {
		mPendingAction = true;
		Session session = Session.getActiveSession();
		// A session that exists and is not closed is either reopened for publishing (state
		// CREATED) or, if it is already open, handed straight to onSessionStateChange.
		if (session != null && !session.getState().isClosed()) {

			if (session.getState().equals(SessionState.CREATED)) {

				session = new Session(getActivity());
				Session.setActiveSession(session);

				session.openForPublish(new Session.OpenRequest(HomeFragment.this)
						.setCallback(callback)
						.setPermissions(Arrays.asList(PERMISSION)));

			} else {

				onSessionStateChange(session, session.getState(),
						null);
			}

		} else {

			new Session.OpenRequest(HomeFragment.this);
			// With no session, or a closed one, a new session is created, made active and opened
			// for publishing.
			session = new Session(getActivity());
			Session.setActiveSession(session);
			session.openForPublish(new Session.OpenRequest(HomeFragment.this)
					.setCallback(callback)
					.setPermissions(Arrays.asList(PERMISSION)));
		}

		Session.setActiveSession(session);
	}

	/**
	 * Draws the rant into a detached share layout: fonts, text, both ratings and the age label. It
	 * then renders the layout to a bitmap stored in selecteRantsnap. It is called after each vote,
	 * so the shared image shows the new score and vote count.
	 */
	private void getSharingView(RantData item) {
		LayoutInflater inflator = getActivity().getLayoutInflater();
		View view = inflator.inflate(R.layout.row_rants_share_new, null);
		ImageView profileImage = (ImageView) view.findViewById(R.id.imageThumb1);
		TextView userName = (TextView) view.findViewById(R.id.jhjjhjhj);
		RatingBar userRating = (RatingBar) view.findViewById(R.id.rating_user_rating1);
		TextView userTime = (TextView) view.findViewById(R.id.text_usernamehkhk);
		TextView hashtag = (TextView) view.findViewById(R.id.hash_tag_text1);
		TextView vote = (TextView) view.findViewById(R.id.textVotesValue1);
		TextView comments = (TextView) view.findViewById(R.id.textCommentsValue1);
		TextView description = (TextView) view.findViewById(R.id.textDescription1);
		RatingBar yourRating = (RatingBar) view.findViewById(R.id.rate_rant1);
		TextView textMore = (TextView) view.findViewById(R.id.textMore1);

		description.setTypeface(AppConstants
				.getMagraRegularFont(getActivity().getAssets()));
		userName.setTypeface(AppConstants.getMagraBoldFont(getActivity()
				.getAssets()));
		hashtag.setTypeface(AppConstants.getMagraRegularFont(getActivity()
				.getAssets()));
		userTime.setTypeface(AppConstants
				.getLeagueGothicFont(getActivity().getAssets()));
		vote.setTypeface(AppConstants.getMagraBoldFont(getActivity()
				.getAssets()));
		comments.setTypeface(AppConstants.getMagraBoldFont(getActivity()
				.getAssets()));
		textMore.setTypeface(AppConstants.getLeagueGothicFont(getActivity()
				.getAssets()));

		TextView textRateIt = (TextView) view.findViewById(R.id.textRateit1);
		textRateIt.setTypeface(AppConstants.getLeagueGothicFont(getActivity()
				.getAssets()));
		((TextView) view.findViewById(R.id.textVotes1))
				.setTypeface(AppConstants.getLeagueGothicFont(getActivity().getAssets()));
		((TextView) view.findViewById(R.id.textComments1))
				.setTypeface(AppConstants.getLeagueGothicFont(getActivity().getAssets()));

		LinearLayout rating_linear_lay = (LinearLayout) view.findViewById(R.id.rating_linear_lay1);

		userName.setText("@" + item.getHandle());
		hashtag.setText("#" + item.getHashtag());

		vote.setText(item.getVotes());
		comments.setText(item.getComments());

		// Rant text may contain HTML, so it is converted with Html.fromHtml and wrapped in quotes.
		description.setText("\"" + Html.fromHtml(item.getRant()) + "\"");
		// Set my Rating as per the item's fetched.
		try {
			String my_vote = item.getMyVote();

			System.out.println("My Rating " + my_vote);
			// getString can return the literal text "null" for a JSON null, so that counts as no
			// vote, the same as a missing or empty one. A vote of "3.5" shows "Your rating:" and
			// 3.5 stars.
			if (my_vote == null || my_vote.equals("null") || my_vote.equals("")) {
				textRateIt.setText("Rate this:");
				rating_linear_lay.setBackgroundResource(R.color.rating_zero);
				yourRating.setRating(0);
			} else {
				textRateIt.setText("Your rating:");
				rating_linear_lay.setBackgroundResource(R.color.rating_non_zero);
				yourRating.setRating(Float.parseFloat(my_vote));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The timestamp is in seconds. Up to 24 hours old shows hours: 0 or 1 hour gives "1
			// HR" and 5 hours gives "5 HRS". At 25 hours or more it shows the day and month, such
			// as "03 Jan". A timestamp that does not parse leaves the label unset.
			long timeStamp = Long.parseLong(item.getTimestamp()) * 1000;
			SimpleDateFormat formatter = new SimpleDateFormat("dd MMM");
			formatter.setTimeZone(TimeZone.getDefault());
			long diff = System.currentTimeMillis() - timeStamp;
			int hours = (int) (diff / (1000 * 60 * 60));
			String hr = "";
			if (hours <= 24) {
				if (hours <= 1) {
					hr = "1 HR";
				} else {
					hr = hours + " HRS";
				}
			} else {
				Date date = new Date(timeStamp);
				hr = formatter.format(date);
			}

			userTime.setVisibility(View.VISIBLE);
			userTime.setText(hr);
		} catch (Exception e) {
		}
		ImageLoader.getInstance(getActivity()).displayImage(
				item.getProfileImageUrl(), profileImage, R.drawable.placeholder);

		// The overall score is applied only when it parses as a float; anything else leaves the
		// bar at its default.
		String vote1 = item.getScore();
		if (vote1 != null && !vote1.equals("null") && !vote1.equals("")) {
			try {
				float f = Float.parseFloat(vote1);
				userRating.setRating(f);
			} catch (Exception e) {

			}
		}

		// A null bitmap means the share image could not be drawn, so a later share would have
		// nothing to post.
		selecteRantsnap = getScreenViewBitmap(view);
		if (selecteRantsnap == null) {
			AppConstants.displayToast(getActivity(),
					"Some error occured. Image can not be posted.");
		} else {
			view.destroyDrawingCache();
		}
	}

	/**
	 * The view was never attached to a window. Measuring with UNSPECIFIED lets it take its natural
	 * size, and layout places it at 0,0 so the drawing cache has real dimensions. Returns null if
	 * drawing fails, for example when the size is zero.
	 */
	private Bitmap getScreenViewBitmap(View v) {
		Bitmap bitmap = null;
		v.setDrawingCacheEnabled(true);
		v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		v.buildDrawingCache(true);

		try {
			// The bitmap is created from the cache before the cache is turned off.
			bitmap = Bitmap.createBitmap(v.getDrawingCache());
			v.setDrawingCacheEnabled(false);
		} catch (Exception e) {
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Fetches one page of rants. The arguments are a query kind, a page and, optionally, a user
	 * id; Object is used so the id can be a String. It fills rantArrayList on the background
	 * thread, and onPostExecute refreshes the adapter on success. The return value is only ever
	 * "success" or "fail".
	 */
	private class GetRantsTask extends AsyncTask<Object, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown only when a click or the first load asked for it.
			if (showProgressDialog) {
				progressDialog.show();
			}
		}

		@Override
		protected String doInBackground(Object... params) {
			String url = "http://api.service.example/";
			int type = (Integer) params[0];
			int page = (Integer) params[1];
			String rantID = null;
			if (params.length > 2) {
				rantID = (String) params[2];
			}
			switch (type) {
			case LATEST:

				// Each paged endpoint gets a page size of 12 and an offset of page*12, so page 2
				// asks for items 24 to 35.
				url = url + "latest-rants/" + "12/" + page * 12;
				break;
			case YOURS:
				// A user id passed as the third argument (from showSpecificRant) replaces the
				// signed-in user's id.
				if (rantID != null) {
					url = url + "rants/" + rantID
							+ "/12/" + page * 12;
				} else {
					url = url + "rants/"
							+ AppConstants.LOGGED_IN_USERID + "/12/" + page
							* 12;
				}
				break;
			case BEST:
				url = url + "best-rants/" + "12/" + page
						* 12;
				break;
			case WORST:
				url = url + "worst-rants/" + "12/" + page
						* 12;
				break;
			case POPULAR:
				url = url + "popular-rants/" + "12/" + page
						* 12;
				break;
			case COMMENTS:
				// This endpoint takes the raw page number rather than an offset.
				url = url + "index-new.php?_url=viewRantsLast7days/" + "12/" + page;
				break;
			case SEARCH:
				// Reads the search box from the background thread. The key is URI-encoded, so
				// spaces and symbols reach the path safely.
				String searchKey = searchBox.getText().toString();
				url = url + "search-rants/" + Uri.encode(searchKey) + "/12/"
						+ page * 12;
				break;

			default:
				break;
			}

			String basicAuthCredentials = "YOUR_API_USER" + ":"
					+ "YOUR_API_PASSWORD";
			basicAuthCredentials = String.format("Basic %s",
					AppConstants.encodeString(basicAuthCredentials));
			// Any spaces still in the path are escaped as %20 before the request is sent.
			url = url.replace(" ", "%20");
			HttpGet httpGet = new HttpGet(url);
			httpGet.addHeader("Authorization", basicAuthCredentials);
			String responseString = "";
			try {
				String requestParam = "";
				// The signed-in user's id is sent in the POST body; a signed-out user sends an
				// empty body.
				if (AppConstants.LOGGED_IN_USERID != null
						&& !AppConstants.LOGGED_IN_USERID.equals("")) {
					requestParam = "user_id=" + AppConstants.LOGGED_IN_USERID;
				}
				responseString = AppConstants.sendRequestViaPost(url,
						requestParam);
				// A "fail" reply from sendRequestViaPost, or any exception while parsing, makes
				// the result "fail", and the list is left unchanged.
				if (!responseString.equalsIgnoreCase("fail")) {

					JSONObject jsonObj = new JSONObject(responseString);
					if (jsonObj != null) {
						JSONArray rantArray = jsonObj
								.getJSONArray("rants");
						if (rantArray != null) {
							// This tests the currentPage field, not the page argument. Page 0
							// replaces the list; later pages append to it.
							if (currentPage == 0) {
								rantArrayList.clear();
							}
							int count = rantArray.length();
							for (int i = 0; i < count; i++) {
								RantData data = new RantData();
								JSONObject rent = rantArray.getJSONObject(i);
								// Every key is optional. A missing key leaves that RantData field
								// unset instead of failing the whole page.
								if (rent.has("handle")) {
									data.setHandle(rent
											.getString("handle"));
								}
								if (rent.has("user_id")) {
									data.setUserId(rent
											.getString("user_id"));
								}
								if (rent.has("profile_image_url")) {
									data.setProfileImageUrl(rent
											.getString("profile_image_url"));
								}
								if (rent.has("rant_id")) {
									data.setRantId(rent
											.getString("rant_id"));
								}
								if (rent.has("rant")) {
									data.setRant(rent
											.getString("rant"));
								}
								if (rent.has("hashtag")) {
									data.setHashtag(rent
											.getString("hashtag"));
								}
								if (rent.has("score")) {
									data.setScore(rent
											.getString("score"));
								}
								if (rent.has("timestamp")) {
									data.setTimestamp(rent
											.getString("timestamp"));
								}
								if (rent.has("votes")) {
									data.setVotes(rent
											.getString("votes"));
								}
								if (rent.has("comments")) {
									data.setComments(rent
											.getString("comments"));
								}

								if (rent.has("my_vote")) {
									data.setMyVote(rent
											.getString("my_vote"));
								}
								rantArrayList.add(data);
							}
						}
					}
					responseString = "success";
				} else {
					responseString = "fail";
				}

			} catch (Exception e) {
				responseString = "fail";
			}

			return responseString;
		}

		/**
		 * Dismisses the dialog only if this task showed it, then clears the flag. The
		 * pull-to-refresh indicator is stopped even on failure.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (showProgressDialog) {
				progressDialog.dismiss();
				showProgressDialog = false;
			}
			if (result.equalsIgnoreCase("success")) {
				rantAdpater.refreshAdapter(rantArrayList);
			}
			list.onRefreshComplete();
		}
	}

	/**
	 * Fetches one page of ranters with a GET that carries a Basic Authorization header, and
	 * accepts only HTTP 200. The Yours tab returns a single "user" object; other queries return a
	 * "user" or "users" array.
	 */
	private class GetRantersTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (showProgressDialog) {
				progressDialog.show();
			}
		}

		@Override
		protected String doInBackground(Integer... params) {
			String url = "http://api.service.example/";
			int type = params[0];
			int page = params[1];
			switch (type) {
			case LATEST:
				url = url + "latest-ranters/" + "12/" + page * 12;
				break;
			// Asks for the signed-in user's own record only, with no page or offset.
			case YOURS:
				url = url + "user/"
						+ AppConstants.LOGGED_IN_USERID;
				break;
			case BEST:
				url = url + "best-ranters/" + "12/" + page
						* 12;
				break;
			case WORST:
				url = url + "worst-ranters/" + "12/" + page
						* 12;
				break;
			case POPULAR:
				url = url + "popular-ranters/" + "12/" + page
						* 12;
				break;
			case COMMENTS:
				url = url + "index-new.php?_url=viewUsersLast7days/" + "12/" + page;
				break;
			case SEARCH:
				// A search clears the list before sending the request, so the results replace the
				// old rows whatever page is current.
				ranterArrayList.clear();
				String searchKey = searchBox.getText().toString();
				url = url + "search-ranters/" + Uri.encode(searchKey) + "/12/"
						+ page * 12;
				break;

			default:
				break;
			}

			String basicAuthCredentials = "YOUR_API_USER" + ":"
					+ "YOUR_API_PASSWORD";
			basicAuthCredentials = String.format("Basic %s",
					AppConstants.encodeString(basicAuthCredentials));
			url = url.replace(" ", "%20");
			HttpGet httpGet = new HttpGet(url);
			httpGet.addHeader("Authorization", basicAuthCredentials);
			String responseString = "";
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					responseString = EntityUtils.toString(response.getEntity(),
							"UTF-8");

					JSONObject jsonObj = new JSONObject(responseString);
					if (jsonObj != null) {
						JSONArray rantArray = null;
						// On the Yours tab, "user" is one object that becomes the only entry in
						// the list. On other tabs, "user" is parsed as an array of ranters.
						if (jsonObj.has("user")) {
							if (alreadySelectedTab == btnYours) {
								jsonObj = jsonObj
										.getJSONObject("user");
								RanterData data = new RanterData();
								JSONObject rent = jsonObj;
								if (rent.has("handle")) {
									data.setHandle(rent
											.getString("handle"));
								}
								if (rent.has("user_id")) {
									data.setUserId(rent
											.getString("user_id"));
								}
								if (rent.has("profile_image_url")) {
									data.setProfileImageUrl(rent
											.getString("profile_image_url"));
								}
								if (rent.has("votes")) {
									data.setVotes(rent
											.getString("votes"));
								}
								if (rent.has("rating")) {
									data.setRating(rent
											.getString("rating"));
								}
								if (rent.has("last_rant")) {
									data.setLastRent(rent
											.getString("last_rant"));
								}

								ranterArrayList.clear();
								ranterArrayList.add(data);
							} else {
								rantArray = jsonObj
										.getJSONArray("user");
							}
						}
						// If both keys are present, "users" takes precedence over a "user" array.
						if (jsonObj.has("users")) {
							rantArray = jsonObj
									.getJSONArray("users");
						}
						if (rantArray != null) {
							// As in GetRantsTask, the currentPage field decides whether the list
							// is replaced (page 0) or appended to.
							if (currentPage == 0) {
								ranterArrayList.clear();
							}
							int count = rantArray.length();
							for (int i = 0; i < count; i++) {
								RanterData data = new RanterData();
								JSONObject rent = rantArray.getJSONObject(i);
								if (rent.has("handle")) {
									data.setHandle(rent
											.getString("handle"));
								}
								if (rent.has("user_id")) {
									data.setUserId(rent
											.getString("user_id"));
								}
								if (rent.has("profile_image_url")) {
									data.setProfileImageUrl(rent
											.getString("profile_image_url"));
								}
								if (rent.has("votes")) {
									data.setVotes(rent
											.getString("votes"));
								}
								if (rent.has("rating")) {
									data.setRating(rent
											.getString("rating"));
								}
								if (rent.has("last_rant")) {
									data.setLastRent(rent
											.getString("last_rant"));
								}
								ranterArrayList.add(data);
							}
						}
					}
					responseString = "success";
				} else {
					responseString = "fail";
				}

			} catch (Exception e) {
				responseString = "fail";
			}

			return responseString;
		}

		/**
		 * Unlike GetRantsTask, this always dismisses the dialog and clears the flag.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			showProgressDialog = false;
			if (result.equalsIgnoreCase("success")) {
				ranterAdapter.refreshAdapter(ranterArrayList);
			}
			list.onRefreshComplete();
		}
	}

	/**
	 * Sends one vote, with the arguments rant id and rating. On success it updates that rant's
	 * score and vote count, redraws the share snapshot, and either reports the server's message or
	 * offers to share through the service the user signed in with.
	 */
	private class SendVoteToRant extends AsyncTask<String, String, String> {
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		protected String doInBackground(String... args) {
			String responseString = "fail";
			try {
				SharedPreferences preferences = getActivity()
						.getSharedPreferences("com.app.rantableapplication",
								Context.MODE_PRIVATE);
				// The anonymous choice is a boolean under "voteanonomous" in the app's private
				// preferences, sent to the server as "Yes" or "No".
				boolean anon = preferences.getBoolean("voteanonomous", false);

				String anonimus = "No";
				if (anon)
					anonimus = "Yes";
				String url = "http://api.service.example/" + "vote";
				// For example, rant 42 rated 4.0 gives
				// user_id=<id>&rant_id=42&vote=4.0&anonymous=No.
				String reqParam = "user_id=" + AppConstants.LOGGED_IN_USERID
						+ "&rant_id=" + args[0] + "&vote=" + args[1]
						+ "&anonymous=" + anonimus;
				responseString = AppConstants
						.sendRequestViaPost(url, reqParam);
			} catch (Exception e) {
			}
			return responseString;
		}

		/**
		 * A "fail" result, from a network error or an exception, shows a toast. Any other result
		 * must be JSON holding either an "error" object with a message, or a "rant" object with
		 * the new score and votes.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			if (result != null && !result.equals("fail")) {
				try {
					JSONObject resJsonObject = new JSONObject(result);
					AlertDialog.Builder alert = new AlertDialog.Builder(
							getActivity());
					if (resJsonObject.has("error")) {
						alert.setMessage(resJsonObject.getJSONObject("error")
								.getString("message"));
						alert.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						alert.create().show();
					} else {
						throughActionSheet = false;
						JSONObject rant = resJsonObject.getJSONObject("rant");
						// selectedRantPosition was set by the rating listener before the vote was
						// sent, so it still points at the rated rant.
						final RantData item = rantAdpater.getDataSource().get(
								selectedRantPosition);
						item.setScore(rant.getString("score"));
						item.setVotes(rant.getString("votes"));
						// Must run before the share prompt: every share path reads the
						// selecteRantsnap that this call draws.
						getSharingView(item);
						rantAdpater.refreshAdapter(rantAdpater.getDataSource());
						// Anonymous votes are never offered for sharing; only the server's info
						// message is shown.
						if (AppConstants.getPreferences(getActivity())
								.getBoolean("voteanonomous", false)) {
							alert.setMessage(resJsonObject.getJSONObject(
									"info").getString("message"));
							alert.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							alert.create().show();

						} else {
							// The share offer depends on the sign-in service stored in the
							// "rantable" preferences. With no stored service, no dialog is shown
							// at all.
							String login_via = getActivity()
									.getSharedPreferences("rantable",
											Context.MODE_PRIVATE).getString(
											"userloggedinvia", "");

							if (login_via != null && !login_via.equals("")) {

								if (login_via.equals("loggedinviatwitter")) {
									String msg = "Your vote has been posted. Do you want Tweet to your followers?";
									alert.setMessage(msg);
									alert.setPositiveButton("Yes",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													shareRant(item);
												}
											});
									alert.setNegativeButton("No",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
								} else if (login_via
										.equals("loggedinviafacebook")) {
									String msg = "Your vote has been posted. Do you want to Share with your Facebook Friends?";
									alert.setMessage(msg);
									alert.setPositiveButton("Yes",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													shareRant(item);
												}
											});
									alert.setNegativeButton("No",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
								} else if (login_via
										.equals("loggedinviagoogleplus")) {
									String msg = "Your vote has been posted. Do you want to publish it on Google+?";
									alert.setMessage(msg);
									alert.setPositiveButton("Yes",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													shareRant(item);
												}
											});
									alert.setNegativeButton("No",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
								} else {
									// A service that is recorded but not recognised falls back to
									// the server's info message.
									alert.setMessage(resJsonObject.getJSONObject(
											"info").getString("message"));
									alert.setPositiveButton("OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
								}
								// Shows whichever dialog the branches above configured.
								alert.create().show();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Reached when the request failed or the vote result was missing.
				AppConstants.displayToast(getActivity(),
						"Some error occurred");
			}
		}
	}
}

// Stand-in for the Android-PullToRefresh library 2.1.1 (com.handmark, served only as an apklib): holds a view and turns a drag past either end into a refresh call.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	protected final T refreshableView;
	private final float threshold;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> listener;
	private float downY;
	private boolean pulling;
	private boolean refreshing;

	protected PullToRefreshBase(Context context, AttributeSet attrs, T view) {
		super(context, attrs);
		setOrientation(VERTICAL);
		refreshableView = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		threshold = 48 * context.getResources().getDisplayMetrics().density;
	}

	// Sees every event of a drag, also those the view's rows take for themselves.
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		pullWatcher.onTouch(refreshableView, event);
		return super.dispatchTouchEvent(event);
	}

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	// Watches the drags the view gets (the view still scrolls as usual); a drag past an
	// end the mode allows, farther than the threshold, calls the listener once on release.
	private final OnTouchListener pullWatcher = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				pulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				boolean atStart = isReadyForPullStart();
				boolean atEnd = isReadyForPullEnd();
				if (!atStart && !atEnd) {
					downY = event.getY();
				}
				float dy = event.getY() - downY;
				if (!pulling && !refreshing) {
					pulling = (dy > threshold && atStart && (mode == Mode.PULL_FROM_START || mode == Mode.BOTH))
							|| (dy < -threshold && atEnd && (mode == Mode.PULL_FROM_END || mode == Mode.BOTH));
				}
				break;
			case MotionEvent.ACTION_UP:
				if (pulling) {
					pulling = false;
					refreshing = true;
					if (listener != null) {
						listener.onRefresh(PullToRefreshBase.this);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				pulling = false;
				break;
			}
			return false;
		}
	};
}

/*
 * Runs the app's main screen. onCreate initialises SystemManager and its ORM system, applies the
 * theme, and wires the sliding drawer's refresh icon, an optional ad, the album grid, the feed
 * list and the error view. It then builds the sections and opens either the last history entry or
 * the configured home section. Messages posted to BaseActivity's Handler either update the
 * drawer's status text or go to the message system. Each lifecycle callback forwards to
 * SystemManager and the ORM system inside a try block, so a failure is reported to ErrorHandler
 * and the super call still runs.
 */
package com.cyvotia.app226086.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.cyvotia.app226086.R;
import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.ads.IAdUpdateCallback;
import com.cyvotia.app226086.album.listener.AlbumThumbnailOnClickListener;
import com.cyvotia.app226086.config.AppConfig;
import com.cyvotia.app226086.config.Section;
import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.error.ErrorPageButtonClickListener;
import com.cyvotia.app226086.feed.FeedManager;
import com.cyvotia.app226086.feed.callback.FeedLoadCallBack;
import com.cyvotia.app226086.feed.listener.FeedEntryOnClickListener;
import com.cyvotia.app226086.message.Messages;
import com.cyvotia.app226086.section.SectionOnClickListener;
import com.cyvotia.app226086.section.Sections;
import com.cyvotia.app226086.systems.LogSystem;
import com.cyvotia.app226086.ui.CustomImageView;
import com.cyvotia.app226086.util.ConnectionUtils;
import com.cyvotia.app226086.util.DialogUtils;
import com.cyvotia.app226086.util.DisplayUtils;
import com.cyvotia.app226086.util.StringUtils;

public class MainActivity extends BaseActivity {
	private TextView statusBar;
	/**
	 * 50 is the starting value in raw pixels. onCreate replaces it with 50 dip converted to
	 * pixels, and each successful ad update adds it to the content flipper's bottom margin.
	 */
	private int adMargin = 50;
	private View adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			
			setContentView(R.layout.main);
			
			
			// Initialize System Manager
			SystemManager.getInstance().onCreate(this);

			// Init ORMLite
			SystemManager.getInstance().getORMSystem().onCreate(this);			
			
			adMargin = DisplayUtils.getDIP(50);

			//setting up theme for activity
			AppConfig appConfig = SystemManager.getInstance().getConfigSystem().getAppConfig();
			appConfig.getTheme().apply(this, appConfig.getAppName());
			
			final LinearLayout marker = (LinearLayout) findViewById(R.id.ad_marker);
			
			final View v = findViewById(R.id.slider_text);

			// gotta be final for the anonymous class
			final CustomImageView sliderRefresh = (CustomImageView) findViewById(R.id.slider_refresh);
			final SlidingDrawer slider = (SlidingDrawer) findViewById(R.id.slider);

			// This rect is shared by the layout, drawer and touch listeners below. It holds the
			// refresh icon's visible bounds grown by 4 px, and it must be recomputed whenever the
			// icon moves, because the touch test reads it directly.
			final Rect imageRect = new Rect();
			sliderRefresh.setOnLayoutListener(new CustomImageView.OnLayoutListener() {
				public void onLayout(Rect rect) {
					getRefreshRect(sliderRefresh, imageRect);
				}
			});

			// Listen for touches in the slider draw
			slider.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (LogSystem.getLogger().isDebugEnabled()) {
							LogSystem.getLogger().debug("Slider touch at [" + (int) event.getRawX() + "," + (int) event.getRawY() + "]");
						}
						// Touches are tested by their raw coordinates. With icon bounds
						// (100,10)-(140,50) the rect becomes (96,6)-(144,54), so a press at (98,8)
						// runs doRefresh and is consumed, while any other touch returns false and
						// the drawer handles it.
						if (imageRect.contains((int) event.getRawX(), (int) event.getRawY())) {
							if (LogSystem.getLogger().isDebugEnabled()) {
								LogSystem.getLogger().debug("Refresh touched");
							}
							MainActivity.this.doRefresh();
							return true;
						}
					}
					return false;
				}
			});

			// The slider status bar
			slider.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
				public void onDrawerOpened() {
					// Opening or closing the drawer moves the icon on screen, so its rect is taken
					// again.
					MainActivity.this.getRefreshRect(sliderRefresh, imageRect);
				}
			});

			slider.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
				public void onDrawerClosed() {
					MainActivity.this.getRefreshRect(sliderRefresh, imageRect);
				}
			});

			this.statusBar = (TextView) v;

			// Retrieve an ad for this view
			if (SystemManager.getInstance().getAdSystem().isEnabled()) {
				LogSystem.getLogger().info("Creating ad view...");
				this.adView = SystemManager.getInstance().getAdSystem().createAdView(this, marker);

				IAdUpdateCallback adCb = new IAdUpdateCallback() {
					public void onAdUpdateSucceeded() {
						// Adds the ad into the marker and shows the marker, then grows the content
						// flipper's bottom margin by adMargin. The cast requires the flipper's
						// parent to be a FrameLayout.
						marker.addView(MainActivity.this.adView);
						marker.setVisibility(View.VISIBLE);

						// Add padding to content to prevent ad overlapping text
						ViewGroup contentFlipper = (ViewGroup) findViewById(R.id.main_content_flipper);
						FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentFlipper.getLayoutParams();
						lp.bottomMargin += adMargin;
						contentFlipper.setLayoutParams(lp);
					}

					public void onAdUpdateFailed(int code, String msg) {
						// GONE makes the marker take no space, and the content margin is left
						// unchanged.
						marker.setVisibility(View.GONE);
						LogSystem.getLogger().warn("Failed to retrieve ad.  Code [" + code + "], Msg [" + msg + "]");
					}
				};

				SystemManager.getInstance().getAdSystem().triggerAdUpdate(this.adView, adCb);
			} else {
				if (LogSystem.getLogger().isDebugEnabled()) {
					LogSystem.getLogger().debug("Ads disabled.  See previous log messages for reason.");
				}
			}

			GridView gridView = (GridView) findViewById(R.id.albumview);
			gridView.setOnItemClickListener(new AlbumThumbnailOnClickListener(this));

			ListView listView = (ListView) findViewById(R.id.feedview);
			listView.setOnItemClickListener(new FeedEntryOnClickListener(this));
			findViewById(R.id.errorview).setOnClickListener(new ErrorPageButtonClickListener(this));

			// init current view (restore if possible)
			SectionOnClickListener onClickListener = new SectionOnClickListener(this, this.adView);
			Sections.initSections(this, onClickListener);

			showSliderProgress();

			// The last visited history entry is replayed if there is one. With none, the home
			// section is opened using the view id that the view system maps to its section type.
			if (SystemManager.getInstance().getHistorySystem().getLast() != null) {
				SystemManager.getInstance().getHistorySystem().go(this, SystemManager.getInstance().getHistorySystem().getLast());
			} else {
				Section section = SystemManager.getInstance().getConfigSystem().getAppConfig().getHomeSection();
				int viewId = SystemManager.getInstance().getViewSystem().getViewForType(section.getSectionType());
				SystemManager.getInstance().getHistorySystem().go(this, section.getUrl(), section.getSectionName(), viewId);
			}

		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
	}

	@Override
	protected void handleThreadMessage(Message msg) {
		// Status bar text update
		if (msg.what == Messages.STATUS_MSG) {
			String text = msg.getData().getString("text");
			// Text that StringUtils.isEmpty rejects leaves the current status text as it is.
			if (!StringUtils.isEmpty(text)) {
				this.statusBar.setText(text);
			}
		} else {
			// All other message codes go to the message system together with this activity.
			SystemManager.getInstance().getMessageSystem().handleMessage(this, msg);
		}
	}

	protected void onDestroy() {
		try {
			// The ORM system is torn down before SystemManager. Any exception skips the rest of
			// this block, including the ad cleanup, but it is passed to ErrorHandler so
			// super.onDestroy still runs.
			SystemManager.getInstance().getORMSystem().onDestroy(this);
			SystemManager.getInstance().onDestroy(this);
			
			//Destroy adview if it is exists
			if (adView != null) {
				// The view is detached first if it was added; a WebView is destroyed either way.
				ViewGroup viewGroup = (ViewGroup) adView.getParent();
				if (viewGroup != null) {
					viewGroup.removeView(adView);
				}
				if (adView instanceof WebView) {
					((WebView) adView).destroy();
				}
				adView = null;
			}
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}

		super.onDestroy();
	}

	protected void onPause() {
		try {
			// Pause, resume, start and stop all call SystemManager before the ORM system. They
			// call super last, after a try block that routes any failure to ErrorHandler.
			SystemManager.getInstance().onPause(this);
			SystemManager.getInstance().getORMSystem().onPause(this);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		super.onPause();
	}

	protected void onResume() {
		try {
			SystemManager.getInstance().onResume(this);
			SystemManager.getInstance().getORMSystem().onResume(this);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		super.onResume();
	}

	protected void onStart() {
		try {
			SystemManager.getInstance().onStart(this);
			SystemManager.getInstance().getORMSystem().onStart(this);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		super.onStart();
	}

	protected void onStop() {
		try {
			SystemManager.getInstance().onStop(this);
			SystemManager.getInstance().getORMSystem().onStop(this);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}

		super.onStop();
	}

	public void onBackPressed() {
		final SlidingDrawer slider = (SlidingDrawer) findViewById(R.id.slider);
		if (slider != null) {
			// close opened menu
			if (slider.isOpened()) {
				// Closing the drawer does not end the Back press: history navigation below still
				// runs on the same press.
				slider.animateClose();
			}
		}
		// not need to go back if at root
		if (!SystemManager.getInstance().getHistorySystem().goToPrevious(this)) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.context_menu, menu);
		return true;
	}

	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim) {
	    // Every transition requested from this activity is replaced with no animation, whatever
	    // ids are passed in.
	    super.overridePendingTransition(0, 0);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;

		switch (item.getItemId()) {
		case R.id.mnu_sections: {
			final SlidingDrawer slider = (SlidingDrawer) findViewById(R.id.slider);
			if (slider != null) {
				slider.animateOpen();
			}
			break;
		}

		case R.id.mnu_refresh:
			doRefresh();
			break;

		default:
			// Items not handled here return false so the framework can pass them on.
			consumed = false;
		}
		return consumed;
	}

	private void doRefresh() {
		// Without a network, only an error dialog is shown and nothing reloads.
		if (ConnectionUtils.isNetworkAvailable(this)) {
			showSliderProgress();

			String url;
			String section;

			// The reload target is the last history entry, falling back to the home section when
			// there is none.
			if (SystemManager.getInstance().getHistorySystem().getLast() != null) {
				url = SystemManager.getInstance().getHistorySystem().getLast().url;
				section = SystemManager.getInstance().getHistorySystem().getLast().section;
			} else {
				Section homeSection = SystemManager.getInstance().getConfigSystem().getAppConfig().getHomeSection();
				url = homeSection.getUrl();
				section = homeSection.getSectionName();
			}

			// Feeds use the ListView, albums the GridView
			int viewId = R.id.feedview;

			// Get the current view
            Section curSection = SystemManager.getInstance().getConfigSystem().getAppConfig().getSections().get(url);

			// The section is looked up by url in the configured sections. A type that compares
			// equal to "album" switches the target to the grid, and any other type keeps the list.
			if (0 == curSection.getSectionType().compareTo("album")) {
				viewId = R.id.albumview;
			}

			FeedLoadCallBack callBack = null;
			if (viewId == R.id.albumview) {
				// The two loads differ only in view and first code: ALBUM_LOADED for albums,
				// FEED_LOADED for feeds. Both pass RELOAD_ERROR and false.
				callBack = new FeedLoadCallBack(this, url, section, R.id.albumview, R.id.slider, Messages.ALBUM_LOADED,
						Messages.RELOAD_ERROR, false);
			} else {
				callBack = new FeedLoadCallBack(this, url, section, R.id.feedview, R.id.slider, Messages.FEED_LOADED,
						Messages.RELOAD_ERROR, false);
			}

			FeedManager.getInstance().updateFeedAsync(this, url, callBack);

			// Trigger an ad refresh
			if (adView != null) {
				SystemManager.getInstance().getAdSystem().triggerAdUpdate(adView, null);
			}
		} else {
			DialogUtils.errorDialog(this, "No Internet Connection");
		}
	}

	private final void showSliderProgress() {
		// Replaces the refresh icon with the progress indicator in the drawer.
		View imgRefresh = findViewById(R.id.slider_refresh);
		findViewById(R.id.slider_progress).setVisibility(View.VISIBLE);
		imgRefresh.setVisibility(View.GONE);
	}

	/**
	 * Fills the caller's rect in place, which is how the shared imageRect read by the touch
	 * listener gets updated.
	 */
	private final void getRefreshRect(CustomImageView imgView, Rect rect) {
		imgView.getGlobalVisibleRect(rect);
		// Extend by 4 px on every side
		rect.inset(-4, -4);
	}
}

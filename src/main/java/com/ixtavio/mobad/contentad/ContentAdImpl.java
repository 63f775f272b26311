/*
 * Wraps one content item from an ad response and exposes its text, images and video to the host
 * app. bindView attaches a VisibilityWatcherView whose callbacks set the attached and visible
 * flags; once both are true, the exposure is reported and clicks are accepted. Video goes through
 * the ContentAdViewManager singleton. setVideoContainer must run before playVideo so that a
 * container and context exist. Playback callbacks drive quarter-based progress reports and forward
 * play, pause, completion and error events to the ContentVideoListener.
 */
package com.ixtavio.mobad.contentad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.mobad.ad.content.IContentAd;
import com.ixtavio.mobad.ad.content.ContentAdContainer;
import com.ixtavio.mobad.ad.content.IContentAdListener;
import com.ixtavio.mobad.ad.content.ContentVideoListener;
import com.ixtavio.mobad.contentad.proto.AdContentResponseDataContent;
import com.ixtavio.mobad.contentad.proto.SurfingType;

import java.util.List;

public final class ContentAdImpl implements IContentAd {
	private Context appContext;
	private FrameLayout container;
	private IContentAdListener callback;
	/**
	 * Both flags must be true for isClickable; the watcher's callbacks set and clear them.
	 */
	private boolean viewAttached = false;
	private boolean viewVisible = false;
	private boolean videoCompleted = false;
	private boolean clickHandled = false;
	/**
	 * Set once and never cleared, so an instance reports its exposure at most one time even if the
	 * view is hidden and shown again.
	 */
	private boolean exposureReported = false;
	/**
	 * Holds the value returned by the latest playVideo call, 0 until then; stop, release and mute
	 * pass it along with the video URL.
	 */
	private long videoToken = 0L;
	private AdEventReporter reporter;
	private String adId;
	private String requestId;
	private long requestTime;
	/**
	 * Whichever of onAttached or onVisible completes the pair reports the exposure, so the order
	 * of the two events does not matter.
	 */
	public VisibilityWatcherView.VisibilityListener visibilityListener = new VisibilityWatcherView.VisibilityListener() {
		@Override
		public void onAttached() {
			// the exposure is reported once, when the view is both attached and shown
			viewAttached = true;
			if (!exposureReported && isClickable()) {
				reporter.reportContentExposure(adId, requestTime, content);
				exposureReported = true;
			}
		}

		@Override
		public void onVisible() {
			viewVisible = true;
			if (!exposureReported && isClickable()) {
				reporter.reportContentExposure(adId, requestTime, content);
				exposureReported = true;
			}
		}

		@Override
		public void onDetached() {
			// Releases only on a real attached-to-detached change, so a detach with no earlier
			// attach leaves the player alone; onHidden does the same for stopping.
			boolean prepare = viewAttached;
			viewAttached = false;
			if (prepare && hasVideo()) {
				ContentAdViewManager.getInstance().releaseIfMatch(videoToken, content.vedioUrl);
			}
		}

		@Override
		public void onHidden() {
			boolean prepare = viewVisible;
			viewVisible = false;
			if (prepare && hasVideo()) {
				ContentAdViewManager.getInstance().stop(videoToken, content.vedioUrl);
			}
		}
	};
	private boolean hasVideo() {
		// Video is handled only for content type 4 with a non-empty video URL, and every video
		// method returns early otherwise.
		return getContentType() == 4 && !TextUtils.isEmpty(content.vedioUrl);
	}

	private ContentAdViewManager.PlaybackProgressListener playerListener = new ContentAdViewManager.PlaybackProgressListener() {
		@Override
		public void onPrepared() {

		}

		@Override
		public void onProgress(long current, long total) {
			// after play completely a Ad, this status won't be changed
			if (videoCompleted) return;
			LoganLogger.debug(decode(24, 28, 680), current + decode(28, 29, 1312) + total);
			// video progress report
			long progress = current * 100L / total;
			// Example: current 30000 of total 120000 gives progress 25 and step 1, which beats
			// lastStep -1, so 25 is reported and 1 stored; 40 percent is step 1 again and skipped
			// until 50 reaches step 2. The exact percent is reported, not the quarter.
			long step = progress / 25;
			// report only when a new quarter is reached
			if (step <= lastStep) return;
			lastStep = step;
			reporter.reportContentProgress(adId, requestTime, (int)progress, content);
		}

		@Override
		public void onComplete() {
			// video completion report
			if (!videoCompleted) {
				videoCompleted = true;
				reporter.reportContentProgress(adId, requestTime, 100, content);
			}
			if (videoListener != null) {
				videoListener.onVideoComplete();
			}
		}

		@Override
		public void onBufferingEnd() {

		}

		@Override
		public void onBufferingStart() {

		}

		@Override
		public void onResume() {
			if (videoListener != null) {
				videoListener.onVideoPlay();
			}
		}

		@Override
		public void onStart() {
			// Resetting lets a restarted video report its quarters again.
			lastStep = -1;
			if (videoListener != null) {
				videoListener.onVideoPlay();
			}
		}

		@Override
		public void onPause() {
			if (videoListener != null) {
				videoListener.onVideoPause();
			}
		}

		@Override
		public void onError(int code, String msg) {
			if (videoListener != null) {
				videoListener.onVideoError(msg);
			}
		}

		// Starting at -1 means the first progress callback, even at 0 percent (step 0), is
		// reported.
		private long lastStep = -1;
	};
	private ContentVideoListener videoListener;
	AdContentResponseDataContent content;
	ContentAdImpl(AdContentResponseDataContent content, String adId, String requestId, long requestTime, AdEventReporter reporter) {
		this.content = content;
		this.reporter = reporter;
		this.adId = adId;
		this.requestTime = requestTime;
		this.requestId = requestId;
	}

	@Override
	public int getContentType() {
		// One contentype value always wins with 4; otherwise a non-empty template picks 2, 1 or 3,
		// and only an empty template lets contentype pick 1, 4 or 3. Anything unmatched keeps 5,
		// e.g. an empty template with an unknown contentype returns 5.
		if (!TextUtils.isEmpty(content.contentype) &&
				decode(14, 15, 8360).equals(content.contentype)) return 4;
		int result = 5;
		if (!TextUtils.isEmpty(content.template)) {
			if (decode(17, 18, 4310).equals(content.template)) {
				result = 2;
			} else if (decode(16, 17, 1640).equals(content.template)) {
				result = 1;
			} else if (decode(15, 16, 4096).equals(content.template)) {
				result = 3;
			}
		} else if (!TextUtils.isEmpty(content.contentype)) {
			if (decode(22, 23, 7566).equals(content.contentype)) {
				result = 1;
			} else if (decode(21, 22, 2424).equals(content.contentype)) {
				result = 4;
			} else if (decode(19, 20, 9237).equals(content.contentype)) {
				result = 3;
			}
		}
		return result;
	}

	@Override
	public void setListener(IContentAdListener listener) {
		this.callback = listener;
	}

	@Override
	public void stopVideo() {
		if (!hasVideo()) return;
		ContentAdViewManager.getInstance().stop(videoToken, content.vedioUrl);
	}

	@Override
	public String getTitle() {
		return content.title;
	}

	@Override
	public String getDigest() {
		return content.digest;
	}

	@Override
	public List<String> getTags() {
		return content.tag;
	}

	@Override
	public List<String> getImageUrls() {
		return content.imageUrls;
	}

	@Override
	public long getPublishTime() {
		return content.publishTime;
	}

	@Override
	public int getDuration() {
		return content.duration;
	}

	@Override
	public void playVideo() {
		// 播放视频
		if (!hasVideo()) return;
		// With no context from bindView or setVideoContainer, nothing plays.
		if (appContext == null) {
			return;
		}
		// The new token replaces the old one, so later stop, release and mute calls refer to this
		// playback.
		videoToken = ContentAdViewManager.getInstance().showAd(appContext, content.vedioUrl, container, playerListener);
	}

	@Override
	public void releaseVideo() {
		if (!hasVideo()) return;
		ContentAdViewManager.getInstance().releaseIfMatch(videoToken, content.vedioUrl);
	}

	@Override
	public void setMute(boolean mute) {
		if (!hasVideo()) return;
		ContentAdViewManager.getInstance().setMuteIfMatch(videoToken, content.vedioUrl, mute);
	}

	@Override
	public void setVideoContainer(FrameLayout container, ContentVideoListener callback) {
		if (!hasVideo()) return;
		// Old child views are removed; a context already taken from bindView is kept rather than
		// replaced.
		if (container.getChildCount() > 0) {
			container.removeAllViews();
		}
		this.container = container;
		this.videoListener = callback;
		if (appContext == null) {
			appContext = this.container.getContext();
		}
	}

	boolean isClickable() {
		return viewVisible && viewAttached;
	}

	@Override
	public void bindView(final Context context, ContentAdContainer container, List<View> clickableViews) {
		// Missing arguments are reported through the listener with code -1, and nothing is bound.
		if (context == null || container == null || clickableViews == null) {
			if (callback != null) {
				callback.onAdError(-1, decode(0, 14, 4809));
			}
			return;
		}
		appContext = context.getApplicationContext();
		// 可视化观察组件
		VisibilityWatcherView watcher = null;
		// The search runs from the last child and reuses an existing watcher, so binding the same
		// container again does not add a second one.
		for (int i = container.getChildCount() - 1; i >= 0; i--) {
			View child = container.getChildAt(i);
			if (child instanceof VisibilityWatcherView) {
				watcher = (VisibilityWatcherView)child;
				break;
			}
		}
		if (watcher == null) {
			watcher = new VisibilityWatcherView(context);
			// A new watcher goes in at index 0 with zero width and height.
			container.addView(watcher, 0, 0);
		}
		watcher.setListener(visibilityListener);
		// 点击
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LoganLogger.debug(decode(29, 39, -25208), decode(39, 59, -30896) + isClickable());
				// A click before the view is both attached and visible yields error 12001 and
				// opens nothing.
				if (!isClickable()) {
					if (callback != null) {
						callback.onAdError(12001, decode(59, 75, -28288));
					}
					return;
				}
				if (hasVideo()) {
					ContentAdViewManager.getInstance().stop(videoToken, content.vedioUrl);
				}
				// 根据服务端返回的跳转类型去处理跳转
				if (content.surfingType == SurfingType.SYSTEM_BROWSER) {
					AdActionHandler.getInstance().openUrl(appContext, content.targetUrl);
				} else {
					// With a video and a container, closing the dialog calls playVideo, which
					// starts playback again and takes a new token.
					if (hasVideo() && ContentAdImpl.this.container != null) {
						ContentAdDialogManager.getInstance().show(context, content.targetUrl, new DialogDismissListener() {
							@Override
							public void onDismiss() {
								// resume the video once the landing page is closed
								playVideo();
							}
						});
					} else {
						ContentAdDialogManager.getInstance().show(context, content.targetUrl, null);
					}
				}
				// The click is reported and onAdClick called only for the first accepted click,
				// while later clicks still open the target.
				if (!clickHandled) {
					reporter.reportContentClick(adId, requestTime, content);
					clickHandled = true;
					if (callback != null) {
						callback.onAdClick();
					}
				}
			}
		};
		for (View clickAble : clickableViews) {
				if (clickableViews != null) {
					clickAble.setOnClickListener(listener);
				}
		}
	}

    private static short[] encodedStrings = {4796, 4775, 4770, 4775, 4774, 4798, 4775, 4841, 4780, 4795, 4795, 4774, 4795, 4839, 8347, 4147, 1626, 4327, 5695, 9248, 214, 2379, 7612, 1124, 728, 708, 713, 721, 1292, -25109, -25113, -25114, -25092, -25107, -25114, -25092, -25176, -25111, -25108, -30913, -30914, -30925, -30916, -30919, -30925, -30917, -30864, -30937, -30919, -30940, -30920, -30864, -30927, -30940, -30940, -30927, -30925, -30920, -30870, -28191, -28188, -28256, -28184, -28191, -28173, -28256, -28178, -28177, -28172, -28256, -28173, -28184, -28177, -28169, -28242};
    /**
     * Builds a string of end minus start characters, each being the short at start plus index
     * XORed with key, e.g. decode(0, 14, k) yields 14 characters.
     */
    private static String decode(int start, int end, int key) {
       char[] cs = new char[end - start];
       for (int idx = 0; idx < end - start; idx++) {
         cs[idx] = (char)(encodedStrings[start + idx] ^ key);
       }
       return new String(cs);
    }
}

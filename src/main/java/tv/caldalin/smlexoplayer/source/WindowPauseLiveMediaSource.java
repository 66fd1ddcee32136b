/*
 * Plays a live stream by asking the server, for each cycle driven by PauseLiveMediaSourceBase, for
 * a fixed-length time window centred on the wanted position. createMediaSource computes the
 * window, stores its start on the holder and has a UrlCreator encode it into the child URI.
 * wrapTimeline wraps the child timeline so window 0 carries the projected default position and, if
 * the manifest gives none, the stored start time. onPeriodManifestAvailable refines that start
 * from HLS playlists and seeds the live edge when it is still unknown.
 */
package tv.caldalin.smlexoplayer.source;

import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider;
import com.google.android.exoplayer2.source.ForwardingTimeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;

import java.util.Locale;

import tv.caldalin.smlexoplayer.util.Clock;
import tv.caldalin.smlexoplayer.util.PlayerUtil;

public class WindowPauseLiveMediaSource extends PauseLiveMediaSourceBase {
    private static final String TAG = "WindowPauseLive";
    private static final Boolean DEBUG = false;

    public static final int DEFAULT_WINDOW_LENGTH_SECONDS = 2 * 60 * 60;

    // Maximum time to allow timestamp to be interpreted as unix timestamp.
	private static final long GUESS_WINDOW_START_DIFF_MAX_MS = 30 * 24 * 60 * 60 * 1000L;

    private final Uri initialUri;

    private final MediaSourceFactory mediaSourceFactory;
    private final UrlCreator urlCreator;

    private final int windowLengthS;

	public interface Listener extends PauseLiveMediaSourceBase.Listener {}

	/**
	 * setUrl may return false to reject a URI, in which case the factory uses DefaultUrlCreator;
	 * modifyUrl builds the request URI for a UTC window.
	 */
	public interface UrlCreator {
		public boolean setUrl(Uri initUrl);
		public Uri modifyUrl(long fromUtcMs, long toUtcMs);
	}

	public static final class Factory implements MediaSourceFactory {

        private final MediaSourceFactory childMediaSourceFactory;

        private int windowLengthS;
        private Clock clock;

		private UrlCreator urlCreator;
		private Listener listener;

        public Factory(MediaSourceFactory childMediaSourceFactory) {
            this.childMediaSourceFactory = childMediaSourceFactory;
        }

        @Override
        public Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy loadErrorHandlingPolicy) {
            childMediaSourceFactory.setLoadErrorHandlingPolicy(loadErrorHandlingPolicy);
            return this;
        }

        @Override
        public Factory setDrmSessionManagerProvider(DrmSessionManagerProvider drmSessionManagerProvider) {
            childMediaSourceFactory.setDrmSessionManagerProvider(drmSessionManagerProvider);
            return this;
        }

        @Override
        public Factory setDrmSessionManager(DrmSessionManager drmSessionManager) {
            childMediaSourceFactory.setDrmSessionManager(drmSessionManager);
            return this;
        }

        @Override
        public Factory setDrmHttpDataSourceFactory(HttpDataSource.Factory drmHttpDataSourceFactory) {
            childMediaSourceFactory.setDrmHttpDataSourceFactory(drmHttpDataSourceFactory);
            return this;
        }

        @Override
        public Factory setDrmUserAgent(String userAgent) {
            childMediaSourceFactory.setDrmUserAgent(userAgent);
            return this;
        }

        public Factory setClock(Clock clock) {
			this.clock = clock;
			return this;
        }

		public Factory setWindowLength(int windowLengthS) {
			this.windowLengthS = windowLengthS;
			return this;
		}

		public Factory setUrlCreator(UrlCreator urlCreator) {
			this.urlCreator = urlCreator;
			return this;
		}

		public Factory setListener(Listener listener) {
			this.listener = listener;
			return this;
		}

		@Override
		public MediaSource createMediaSource(MediaItem mediaItem) {
			UrlCreator creator = urlCreator;
			// A custom creator that refuses the item's URI, or none at all, falls back to
			// DefaultUrlCreator.
			if ((creator == null) || (!creator.setUrl(mediaItem.playbackProperties.uri))) {
				creator = new DefaultUrlCreator();
				creator.setUrl(mediaItem.playbackProperties.uri);
			}

			return new WindowPauseLiveMediaSource(
					mediaItem,
					childMediaSourceFactory,
					clock != null ? clock : Clock.DEFAULT,
					windowLengthS > 0 ? windowLengthS : DEFAULT_WINDOW_LENGTH_SECONDS,
					creator,
					listener
			);
		}

		@Override
		public int[] getSupportedTypes() {
            return new int[]{C.TYPE_DASH, C.TYPE_HLS, C.TYPE_SS};
        }


	}

	public static final class WrappingTimeline extends ForwardingTimeline {

        private final long windowDefaultPositionUs;
        private final long defaultWindowStartTimeMs;

		public WrappingTimeline(Timeline timeline, long windowDefaultPositionUs, long defaultWindowStartTimeMs) {
            super(timeline);
            this.windowDefaultPositionUs = windowDefaultPositionUs;
            this.defaultWindowStartTimeMs = defaultWindowStartTimeMs;
		}

        public WrappingTimeline cloneWithUpdatedTimeline(Timeline timeline) {
            return new WrappingTimeline(timeline, windowDefaultPositionUs, defaultWindowStartTimeMs);
        }

        public Timeline getTimeline() {
            return timeline;
        }

		@Override
		public Window getWindow(int windowIndex, Window window, long defaultPositionProjectionUs) {
            // The child is asked with projection 0 because the default position is replaced by the
            // value stored at wrap time.
            Window windowResult = super.getWindow(windowIndex, window, 0);
            if (windowIndex == 0 && windowDefaultPositionUs != C.TIME_UNSET) {
                windowResult.defaultPositionUs = windowDefaultPositionUs;
            }
            if (windowIndex == 0 && defaultWindowStartTimeMs != C.TIME_UNSET && windowResult.windowStartTimeMs == C.TIME_UNSET) {
				// Set window start time to beginning of the window, in case it was not defined in manifest
                windowResult.windowStartTimeMs = defaultWindowStartTimeMs;
            }
            return windowResult;
		}
	};

    private WindowPauseLiveMediaSource(
			MediaItem mediaItem,
			MediaSourceFactory mediaSourceFactory,
			Clock clock,
			int windowLengthS,
			UrlCreator urlCreator,
			Listener listener) {
        super(
        	mediaItem,
			clock,
			listener
		);

        initialUri = mediaItem.playbackProperties.uri;
        this.mediaSourceFactory = mediaSourceFactory;
        this.windowLengthS = windowLengthS;
        this.urlCreator = urlCreator;
    }

    @Override
    protected MediaSourceHolder createMediaSourceHolder(Object id, DeferredTimeline deferredTimeline) {
		return new WindowMediaSourceHolder(id, deferredTimeline);
	}

	@Override
    protected MediaSource createMediaSource(MediaSourceHolder holderBase, long cycleStartUtcMs, long cyclePositionMs) {
    	if (DEBUG) {
			Log.i(TAG, "create a new mediasource for desiredPeriodStartUtcMs=" + PlayerUtil.printAbsTime(cycleStartUtcMs) + " preparePositionMs=" + PlayerUtil.printAbsTime(cyclePositionMs));
		}

		WindowMediaSourceHolder holder = (WindowMediaSourceHolder) holderBase;
		// Example: the default 7200 s gives 7,200,000 ms.
		final long windowLengthMs = windowLengthS * 1000;

		// The window is centred on the target: for target T it spans T - 3,600,000 to T +
		// 3,600,000 ms with the default length.
		final long fromUtcMs = cycleStartUtcMs + cyclePositionMs - windowLengthMs / 2;
		final long toUtcMs = fromUtcMs + windowLengthMs;

		holder.defaultWindowStartTimeMs = fromUtcMs;

		// prepare new request url

		urlCreator.setUrl(initialUri);
		Uri nextUri = urlCreator.modifyUrl(fromUtcMs, toUtcMs);
    	if (nextUri == null) {
    		Log.e(TAG, "url creator returned empty next url");
			nextUri = initialUri;
		}

    	if (DEBUG) {
			Log.i(TAG, "Next uri to request: " + nextUri);
		}

        return mediaSourceFactory.createMediaSource(
				getMediaItem().buildUpon()
						.setUri(nextUri)
						.build()
		);
    }

    @Override
    protected Timeline wrapTimeline(Timeline timeline, MediaSourceHolder holder, long defaultPositionProjectionUs) {
    	// With no holder the start time is left unset, so WrappingTimeline does not fill it in.
    	final long timelineStartTimeMs = holder == null ? C.TIME_UNSET : getTimelineStartMs(holder);
        return new WrappingTimeline(timeline, defaultPositionProjectionUs, timelineStartTimeMs);
    }

    @Override
    protected Timeline cloneWrappedTimeline(Timeline wrappedTimeline, Timeline timeline) {
        return ((WrappingTimeline) wrappedTimeline).cloneWithUpdatedTimeline(timeline);
    }

    @Override
    protected long getTimelineStartMs(MediaSourceHolder holder) {
        return ((WindowMediaSourceHolder) holder).defaultWindowStartTimeMs;
    }

    @Override
    protected void onPeriodManifestAvailable(MediaSourceHolder holder, Timeline manifestTimeline) {
    	super.onPeriodManifestAvailable(holder, manifestTimeline);

		Timeline.Window window = new Timeline.Window();
		manifestTimeline.getWindow(0, window);

		// Try to inject manifest information on window start time

		if (window.manifest instanceof HlsManifest) {
			HlsManifest hlsManifest = (HlsManifest) window.manifest;
			long startUtcMs = C.TIME_UNSET;

			if (!hlsManifest.mediaPlaylist.hasProgramDateTime) {
				if (!hlsManifest.mediaPlaylist.segments.isEmpty()) {
					// The first segment's numeric file name is tried, in order, as milliseconds,
					// as seconds (times 1000) and as 90 kHz ticks (divided by 90); the first value
					// within 30 days of now wins, e.g. a name in seconds fails the first test and
					// passes the second.
					final long[] timeDivisors = {1, 1, 90L};
					final long[] timeMultipliers = {1L, 1000L, 1L};

					String segmentUrl = hlsManifest.mediaPlaylist.segments.get(0).url;

					long startTimestamp = getTimestamp(getFileNameFromUrl(segmentUrl));
					if (startTimestamp != C.TIME_UNSET){
						final long currentTimeMs = getCurrentTimeMs();

						for (int i = 0; (i < timeDivisors.length) && (startUtcMs == C.TIME_UNSET); i ++) {
							startUtcMs = makeTimeMs(startTimestamp, timeDivisors[i], timeMultipliers[i], currentTimeMs);
						}
					}
				}
			} else {
				// With program date time in the playlist, its start time is used directly.
				startUtcMs = C.usToMs(hlsManifest.mediaPlaylist.startTimeUs);
			}

			if (startUtcMs != C.TIME_UNSET) {
				if (DEBUG) {
					Log.d(TAG, "Guess window start time to be " + PlayerUtil.printAbsTime(startUtcMs) + " ms from playlist");
				}
				((WindowMediaSourceHolder) holder).defaultWindowStartTimeMs = startUtcMs;
			}
		}

		// Init live edge position, if it was unknown
		if (window.isLive() && getLiveEdgeAbsolutePositionMs() == C.TIME_UNSET) {
			// Set default point in the timeline as end of the window
			long startTimeMs = getTimelineStartMs(holder);
			// Falls back to the manifest's own window start when no start could be guessed.
			if (startTimeMs == C.TIME_UNSET) {
				startTimeMs = window.windowStartTimeMs;
			}

			if (startTimeMs != C.TIME_UNSET) {
				// The live edge becomes window start plus default position, e.g. a start of S ms
				// and a default position of 60,000 ms give S + 60,000.
				setLiveEdgeAbsolutePositionMs(startTimeMs + window.getDefaultPositionMs());
			}
		}
	}

	@Override
    protected boolean isPastDefaultPositionAllowed(boolean isLastCycle, MediaSourceHolder lastHolder) {
    	// TODO: create UI to control pause condition?
	    return true;
    }

    private static final class WindowMediaSourceHolder extends MediaSourceHolder {

        /**
         * Window start in UTC ms, first set from the requested window and then refined from the
         * manifest; unset until then.
         */
        public long defaultWindowStartTimeMs;

        public WindowMediaSourceHolder(Object id, DeferredTimeline timeline) {
            super(id, timeline);

            defaultWindowStartTimeMs = C.TIME_UNSET;
        }
    }

	private static final class DefaultUrlCreator implements UrlCreator {
		private Uri baseUri;

		@Override
		public boolean setUrl(Uri initUrl) {
			baseUri = initUrl;
			// TODO: validate url?
			return true;
		}

		@Override
		public Uri modifyUrl(long fromUtcMs, long toUtcMs) {
			// Example: a window from 1500 to 9000 ms yields utcstart=1.500 and utcend=9.000 with
			// seconds to three decimals.
			return baseUri.buildUpon()
					.appendQueryParameter("utcstart", String.format(Locale.US, "%.3f", fromUtcMs / 1000.0))
					.appendQueryParameter("utcend", String.format(Locale.US, "%.3f", toUtcMs / 1000.0))
					.appendQueryParameter("reason", "PLAY")
					.appendQueryParameter("closefull", "")
					.build();
		}
	}

	private static String getFileNameFromUrl(String urlString) {
		final int queryIdx = urlString.indexOf('?');
		final int refIdx = urlString.indexOf('#');
		// The end is the earlier of '?' and '#', or the string end when neither occurs.
		final int endIdx = queryIdx != -1 ?  (refIdx == -1 || refIdx > queryIdx ? queryIdx : refIdx) :  refIdx != -1 ? refIdx : urlString.length();

		final int slashIdx = urlString.lastIndexOf('/', endIdx) + 1;

		final int dotIdx = urlString.lastIndexOf('.', endIdx);
		final int startIdx = slashIdx;
		// Only a dot inside the last path segment marks an extension
		final int umdEndIdx = dotIdx >= slashIdx ? dotIdx : endIdx;

		return urlString.substring(startIdx, umdEndIdx);
	}

	/**
	 * Returns C.TIME_UNSET when the name is not a plain long.
	 */
	private static long getTimestamp(String stringTime) {
		try {
			return Long.parseLong(stringTime);
		} catch (NumberFormatException e) {
			 // Do nothing.
		}
		return C.TIME_UNSET;
	}

	private static long makeTimeMs(long timestamp, long timeDivisor, long timeMultiplier, long timeCheckpointMs) {
		// Scales timestamp * multiplier / divisor without intermediate overflow, then keeps it
		// only if within 30 days of the checkpoint.
		final long timeMs = Util.scaleLargeTimestamp(timestamp, timeMultiplier, timeDivisor);
		return Math.abs(timeCheckpointMs - timeMs) < GUESS_WINDOW_START_DIFF_MAX_MS ? timeMs : C.TIME_UNSET;
	}

}

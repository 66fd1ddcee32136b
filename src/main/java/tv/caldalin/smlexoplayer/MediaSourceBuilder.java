/*
 * Turns play arguments into an ExoPlayer MediaSource. createMediaSource first builds a MediaItem
 * with DRM, sideloaded-subtitle and live-speed settings. It then picks a factory by content type
 * (DASH, SmoothStreaming, HLS, multicast UDP or progressive), wraps the DASH and HLS factories
 * when live playback is paused, and merges the result with the external subtitle sources. The
 * unmerged source and the pause-live listener are kept in fields: createMediaSource replaces them,
 * reset clears them, and getOriginalMediaSource and getKnownLiveEdgeAbsolutePositionMs read them.
 * The helper methods build the HTTP, UDP, extractor and DRM pieces from the same arguments.
 */
package tv.caldalin.smlexoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.extractor.ts.ExtendedTsPayloadReaderFactory;
import com.google.android.exoplayer2.extractor.ts.TsExtractor;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.dash.manifest.ExtendedDashManifestParser;
import com.google.android.exoplayer2.source.hls.PayloadReaderHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.TimestampAdjuster;
import com.google.android.exoplayer2.util.Util;
import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.caldalin.smlexoplayer.source.MulticastMediaSource;
import tv.caldalin.smlexoplayer.source.OffsetPauseLiveMediaSource;
import tv.caldalin.smlexoplayer.source.ThreadedUdpDataSource;
import tv.caldalin.smlexoplayer.source.WindowPauseLiveMediaSource;
import tv.caldalin.smlexoplayer.util.Clock;

/* package */ final class MediaSourceBuilder {

  private static final String TAG = "MediaSourceBuilder";

  /**
   * 4 * 1024 * 1024 = 4,194,304 bytes, passed as the buffer size of every ThreadedUdpDataSource.
   */
  private static final int UDP_PACKETS_BUFFER_SIZE = 4 * 1024 * 1024;
  private static final int DEFAULT_SOCKET_TIMEOUT_MILLIS = 4000;
  /**
   * Passed to the DASH factory as its fallback target live offset, 20 seconds.
   */
  private static final long DASH_LIVE_PRESENTATION_DELAY_DEFAULT_MS = 20_000;
  /**
   * 7,200,000 ms is two hours; used when accumulation is on but the configured duration is zero or
   * negative.
   */
  private static final long DASH_ACCUMULATE_DYNAMIC_MANIFEST_DEFAULT_MS = 7_200_000L;

  private final Context context;
  private final CachedBandwidthMeterFactory cachedBandwidthMeterFactory;
  private final String defaultUserAgent;

  /**
   * Replaced on each createMediaSource call and only non-null when a pause-live wrapper was
   * installed.
   */
  private PauseLiveListener pauseLiveListener;
  private MediaSource originalMediaSource;

  public MediaSourceBuilder(
          @NonNull Context context,
          @Nullable Handler bandwidthMeterEventHandler,
          @Nullable BandwidthMeter.EventListener bandwidthMeterListener,
          @NonNull String defaultUserAgent) {
    this.context = context;
    cachedBandwidthMeterFactory = new CachedBandwidthMeterFactory(context, bandwidthMeterEventHandler, bandwidthMeterListener);
    this.defaultUserAgent = defaultUserAgent;
  }

  public MediaSource createMediaSource(
          Player.PlayArgs playArgs,
          @C.ContentType int type,
          Clock clock,
          DataSource.Factory dataSourceFactory,
          LoadErrorHandlingPolicy loadErrorHandlingPolicy,
          TransferListener transferListener) {
    // Clearing first stops a live edge reported for an earlier source from showing through
    // getKnownLiveEdgeAbsolutePositionMs for the new one.
    pauseLiveListener = null;

    boolean pauseLive = playArgs.pauseLive;
    // A negative start offset turns on paused-live handling even when pauseLive is false; for
    // example, offsetMs = -30000 sets it. The TIME_UNSET check matters because that constant is
    // itself negative.
    if (playArgs.offsetMs != C.TIME_UNSET && playArgs.offsetMs < 0) {
      pauseLive = true;
    }

    // The media data factory reports transfers to the listener. The manifest factories below are
    // built with a null listener, so manifest loads are not reported.
    DataSource.Factory mediaDataSourceFactory = buildDataSourceFactory(playArgs, transferListener);
    MediaItem.Builder mediaItemBuilder = new MediaItem.Builder().setUri(playArgs.uri);
    buildMediaItemDrmConfiguration(mediaItemBuilder, playArgs);
    buildMediaItemSubtitles(mediaItemBuilder, playArgs);
    buildMediaItemLiveConfiguration(mediaItemBuilder, playArgs);
    // The item is built before the switch because the DRM provider and the subtitle merge read its
    // playbackProperties later.
    final MediaItem mediaItem = mediaItemBuilder.build();
    MediaSourceFactory mediaSourceFactory;
    switch (type) {
      case C.TYPE_DASH: {
        ExtendedDashManifestParser dashManifestParser = new ExtendedDashManifestParser();
        mediaSourceFactory = new DashMediaSource
                .Factory(
                new DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                buildDataSourceFactory(playArgs, null)
        )
                .setFallbackTargetLiveOffsetMs(DASH_LIVE_PRESENTATION_DELAY_DEFAULT_MS)
                .setManifestParser(dashManifestParser.setSideloadedClosedCaptionFormats(playArgs.closedCaptionFormatDefinitions));

        if (playArgs.settings.dash.accumulateDynamicManifest) {
          // The configured duration is used only when positive: 0 falls back to 7,200,000 ms.
          dashManifestParser
                  .setAccumulateDynamicManifestMs(playArgs.settings.dash.accumulateDynamicManifestDurationMs > 0 ? playArgs.settings.dash.accumulateDynamicManifestDurationMs : DASH_ACCUMULATE_DYNAMIC_MANIFEST_DEFAULT_MS);
          // A threshold is set only when positive. Otherwise the parser joins timelines that
          // meet exactly.
          if (playArgs.settings.dash.accumulateDynamicManifestThresholdUs > 0) {
            dashManifestParser
                    .setThresholdUs(playArgs.settings.dash.accumulateDynamicManifestThresholdUs);
          }
        }

        // Only DASH and HLS get a pause-live wrapper. DASH uses the offset-based wrapper, HLS the
        // window-based one, and both report to the same listener type.
        if (pauseLive) {
          pauseLiveListener = new PauseLiveListener();
          mediaSourceFactory = new OffsetPauseLiveMediaSource.Factory(mediaSourceFactory)
                  .setClock(clock)
                  .setListener(pauseLiveListener);
        }
        break;
      }
      case C.TYPE_SS:
        mediaSourceFactory = new SsMediaSource.Factory(
                new DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                buildDataSourceFactory(playArgs, null)
        );
        break;
      case C.TYPE_HLS: {
        // DRM key requests go through the supplied factory when there is one.
        mediaSourceFactory = new HlsMediaSource
                .Factory((dataType) -> (dataType == C.DATA_TYPE_DRM) && (dataSourceFactory != null)
                ? dataSourceFactory.createDataSource()
                : mediaDataSourceFactory.createDataSource())
                .setExtractorFactory(
                        new PayloadReaderHlsExtractorFactory(
                                0,
                                false,
                                ExtendedTsPayloadReaderFactory::new
                        )
                .setSideloadedClosedCaptionFormats(playArgs.closedCaptionFormatDefinitions));
        if (pauseLive) {
          pauseLiveListener = new PauseLiveListener();
          // A URL creator from the play arguments is wrapped in a proxy. If none was given, null
          // is passed.
          mediaSourceFactory = new WindowPauseLiveMediaSource.Factory(mediaSourceFactory)
                  .setClock(clock)
                  .setUrlCreator(playArgs.urlCreator != null ? new UrlCreatorProxy(playArgs.urlCreator) : null)
                  .setListener(pauseLiveListener);
        }
        break;
      }
      // Captions are extracted from the stream only when no sideloaded caption formats are given.
      case Player.MEDIATYPE_MULTICAST:
        // Multicast UDP stream.
        mediaSourceFactory = new MulticastMediaSource
                .Factory(buildUdpDataSourceFactory(transferListener))
                .setExtractClosedCaptions(playArgs.closedCaptionFormatDefinitions == null)
                .setSideloadedClosedCaptionFormats(playArgs.closedCaptionFormatDefinitions);
        break;
      case Player.MEDIATYPE_EXTRACTOR: {
        // Progressive stream.
        mediaSourceFactory = new ProgressiveMediaSource.Factory(
                mediaDataSourceFactory,
                new ExtendedExtractorsFactory(playArgs.closedCaptionFormatDefinitions)
        );
        break;
      }
      default:
        // By this point pauseLiveListener is already null, but originalMediaSource still holds the
        // previous source.
        throw new IllegalStateException("Unsupported type: " + type);
    }

    // Applied after any pause-live wrapping, so the policy and the DRM provider are set on the
    // outermost factory.
    mediaSourceFactory.setLoadErrorHandlingPolicy(loadErrorHandlingPolicy);

    // The factory calls this per media item, so a DRM session manager is built only when the
    // source asks for one.
    mediaSourceFactory.setDrmSessionManagerProvider(mediaItem1 -> buildDrmSessionManager(playArgs, mediaItem1));

    // The unmerged source is stored here, while the caller may receive a MergingMediaSource that
    // wraps it.
    originalMediaSource = mediaSourceFactory
            .createMediaSource(mediaItem);

    return maybeMergeWithExternalSubtitles(mediaItem, originalMediaSource, mediaDataSourceFactory, loadErrorHandlingPolicy);
  }

  public void reset() {
    pauseLiveListener = null;
    originalMediaSource = null;
  }

  public DefaultBandwidthMeter getBandwidthMeter(Player.PlayArgs playArgs) {
    return cachedBandwidthMeterFactory.getBandwidthMeter(playArgs.uri, playArgs.initialNetworkBitrateEstimate);
  }

  /**
   * Returns TIME_UNSET when no pause-live wrapper is active or it has not yet reported a live
   * edge.
   */
  public long getKnownLiveEdgeAbsolutePositionMs() {
    return pauseLiveListener == null ? C.TIME_UNSET : pauseLiveListener.liveEdgeAbsolutePositionMs;
  }

  public MediaSource getOriginalMediaSource() {
    return originalMediaSource;
  }

  /**
   * One class serves both wrapper types. It keeps only the most recently reported live-edge
   * position.
   */
  private static final class PauseLiveListener implements WindowPauseLiveMediaSource.Listener, OffsetPauseLiveMediaSource.Listener {

    private long liveEdgeAbsolutePositionMs = C.TIME_UNSET;

    @Override
    public void onLiveEdgePositionKnown(long liveEdgeAbsolutePositionMs) {
      this.liveEdgeAbsolutePositionMs = liveEdgeAbsolutePositionMs;
    }
  }

  private static final class ExtendedExtractorsFactory implements ExtractorsFactory {

    private final List<Format> sideloadedClosedCaptionFormats;

    public ExtendedExtractorsFactory(List<Format> sideloadedClosedCaptionFormats) {
      this.sideloadedClosedCaptionFormats = sideloadedClosedCaptionFormats;
    }

    /**
     * A new array is built on each call. Each TsExtractor from the defaults is replaced with a
     * single-PMT extractor using a zero-offset TimestampAdjuster and the extended payload reader
     * factory. With sideloaded formats, the caption-descriptor override flag and those formats are
     * passed. Without them, flags are 0 and the format list is empty.
     */
    @Override
    public Extractor[] createExtractors() {
      Extractor[] extractors = new DefaultExtractorsFactory().createExtractors();
      List<Format> closedCaptionFormats = Collections.emptyList();
      int ccMode = 0;
      if (sideloadedClosedCaptionFormats != null) {
        ccMode = DefaultTsPayloadReaderFactory.FLAG_OVERRIDE_CAPTION_DESCRIPTORS;
        closedCaptionFormats = sideloadedClosedCaptionFormats;
      }
      for (int i = 0; i < extractors.length; i++) {
        if (extractors[i] instanceof TsExtractor) {
          extractors[i] = new TsExtractor(
                  TsExtractor.MODE_SINGLE_PMT,
                  new TimestampAdjuster(0),
                  new ExtendedTsPayloadReaderFactory(
                          ccMode,
                          closedCaptionFormats
                  )
          );
        }
      }
      return extractors;
    }
  }

  private UdpDataSourceFactory buildUdpDataSourceFactory(@NonNull TransferListener listener) {
    return new UdpDataSourceFactory(listener);
  }

  /**
   * Every data source it creates is a new ThreadedUdpDataSource with the fixed buffer size and
   * socket timeout, and each one is registered with the same transfer listener.
   */
  private static final class UdpDataSourceFactory implements DataSource.Factory {

    private final TransferListener listener;
    private final int sourceBufferSize;
    private final int socketTimeoutMillis;

    public UdpDataSourceFactory(@NonNull TransferListener listener) {
      this.listener = listener;
      this.sourceBufferSize = UDP_PACKETS_BUFFER_SIZE;
      this.socketTimeoutMillis = DEFAULT_SOCKET_TIMEOUT_MILLIS;
    }

    @NonNull
    @Override
    public DataSource createDataSource() {
      ThreadedUdpDataSource udpDataSource = new ThreadedUdpDataSource(sourceBufferSize, socketTimeoutMillis);
      udpDataSource.addTransferListener(listener);
      return udpDataSource;
    }
  }

  /**
   * A null or empty user agent in the play arguments falls back to the default one given to the
   * constructor. Custom headers, when present, become default request properties on every request
   * from this factory.
   */
  public HttpDataSource.Factory buildHttpDataSourceFactory(@NonNull Player.PlayArgs playArgs, @Nullable TransferListener transferListener) {
    String userAgent = playArgs.userAgent;
    if (TextUtils.isEmpty(userAgent)) {
      userAgent = defaultUserAgent;
    }

    DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory();
    factory.setUserAgent(userAgent);
    factory.setTransferListener(transferListener);
    if (playArgs.customHttpHeaders != null) {
      factory.setDefaultRequestProperties(playArgs.customHttpHeaders);
    }

    return factory;
  }

  private DataSource.Factory buildDataSourceFactory(@NonNull Player.PlayArgs playArgs, @Nullable TransferListener transferListener) {
    // DefaultDataSourceFactory sends http(s) URIs to the HTTP factory built here and resolves
    // other schemes such as files and content URIs itself.
    return new DefaultDataSourceFactory(context, transferListener, buildHttpDataSourceFactory(playArgs, transferListener));
  }

  public void buildMediaItemDrmConfiguration(@NonNull MediaItem.Builder mediaItemBuilder, Player.PlayArgs playArgs) {
    if (playArgs.casOptions == null) {
      return;
    }
    // A missing or empty "type" maps to "", which reaches the default case and returns with no DRM
    // settings. Only "widevine" and "playready" set a scheme.
    switch (TextUtils.isEmpty(playArgs.casOptions.get("type")) ? "" : playArgs.casOptions.get("type")) {
      case "widevine": {
        mediaItemBuilder.setDrmUuid(C.WIDEVINE_UUID);
        break;
      }
      case "playready": {
        mediaItemBuilder.setDrmUuid(C.PLAYREADY_UUID);
        break;
      }
      default:
        return;
    }
    mediaItemBuilder.setDrmLicenseUri(playArgs.casOptions.get("server-url"));
    // Multi-session is enabled whenever the key exists, whatever its value.
    mediaItemBuilder.setDrmMultiSession(playArgs.casOptions.containsKey("multi-session"));
    // The token becomes an X-UDRM-Token license request header. buildDrmSessionManager copies
    // these headers only when it builds its own HTTP callback.
    if (playArgs.casOptions.containsKey("token")) {
      HashMap<String, String> headers = new HashMap<>();
      headers.put("X-UDRM-Token", playArgs.casOptions.get("token"));
      mediaItemBuilder.setDrmLicenseRequestHeaders(headers);
    }
  }

  private void buildMediaItemSubtitles(@NonNull MediaItem.Builder mediaItemBuilder, Player.PlayArgs playArgs) {
    if (playArgs.externalSubtitles == null || playArgs.externalSubtitles.isEmpty()) {
      return;
    }
    List<MediaItem.Subtitle> subtitles = new ArrayList<>();
    for (Player.PlayArgs.ExternalSubtitle external : playArgs.externalSubtitles) {
      // An entry missing its URI or MIME type is logged and skipped, and the rest are still added.
      // If none remain, no subtitles are set on the item.
      if (TextUtils.isEmpty(external.uri) || TextUtils.isEmpty(external.mimeType)) {
        Log.w(TAG, "Drop incorrect subtitle. Uri: " + external.uri + " type:" + external.mimeType + "  lang: " + external.language);
        continue;
      }
      subtitles.add(new MediaItem.Subtitle(
              Uri.parse(external.uri),
              external.mimeType,
              external.language
              ));
    }
    if (!subtitles.isEmpty()) {
      mediaItemBuilder.setSubtitles(subtitles);
    }
  }

  private void buildMediaItemLiveConfiguration(@NonNull MediaItem.Builder mediaItemBuilder, Player.PlayArgs playArgs) {
    if (playArgs.allowLivePlaybackSpeedControl) {
      return;
    }

    // Pinning both the minimum and maximum live playback speed to 1 stops the player from changing
    // speed to track the live offset.
    mediaItemBuilder.setLiveMinPlaybackSpeed(1f);
    mediaItemBuilder.setLiveMaxPlaybackSpeed(1f);
  }

  @Nullable
  private MediaSource maybeMergeWithExternalSubtitles(
          @NonNull MediaItem mediaItem,
          @NonNull MediaSource mediaSource,
          @NonNull DataSource.Factory dataSourceFactory,
          @NonNull LoadErrorHandlingPolicy loadErrorHandlingPolicy) {
    // The item was built with a URI, so its playbackProperties is not null here.
    MediaItem.PlaybackProperties playbackProperties = Util.castNonNull(mediaItem.playbackProperties);
    List<MediaItem.Subtitle> subtitles = playbackProperties.subtitles;
    if (subtitles.isEmpty()) {
      return mediaSource;
    }
    // Slot 0 holds the main source and each subtitle follows it; for example, two subtitles give
    // an array of three.
    MediaSource[] mediaSources = new MediaSource[subtitles.size() + 1];
    mediaSources[0] = mediaSource;

    SingleSampleMediaSource.Factory singleSampleSourceFactory =
            new SingleSampleMediaSource.Factory(dataSourceFactory).setLoadErrorHandlingPolicy(loadErrorHandlingPolicy);
    for (int i = 0; i < subtitles.size(); ++i) {
      mediaSources[i + 1] = singleSampleSourceFactory.createMediaSource(
              subtitles.get(i),
              /* durationUs= */ C.TIME_UNSET
      );
    }
    return new MergingMediaSource(mediaSources);
  }

  private DrmSessionManager buildDrmSessionManager(@NonNull Player.PlayArgs playArgs, @NonNull MediaItem mediaItem) {
    MediaItem.DrmConfiguration drmConfiguration =
            Util.castNonNull(mediaItem.playbackProperties).drmConfiguration;
    // With no DRM configuration, or on API levels below 18, the source gets DRM_UNSUPPORTED.
    if (drmConfiguration == null || Util.SDK_INT < 18) {
      return DrmSessionManager.DRM_UNSUPPORTED;
    }

     MediaDrmCallback mediaDrmCallback;
     // A callback from the play arguments takes precedence. In that case the license URI and
     // request headers from the media item are not used here.
     if (playArgs.mediaDrmCallback != null) {
       mediaDrmCallback = new MediaDrmCallbackProxy(playArgs.mediaDrmCallback);
     } else {
        // This callback uses the item's license URI, or null when there is none, and sends
        // requests through an HTTP factory with the same user agent and custom headers but no
        // transfer listener.
        HttpMediaDrmCallback httpDrmCallback = new HttpMediaDrmCallback(
                           drmConfiguration.licenseUri == null ? null : drmConfiguration.licenseUri.toString(),
                           drmConfiguration.forceDefaultLicenseUri,
                           buildHttpDataSourceFactory(playArgs, null)
                   );
        mediaDrmCallback = httpDrmCallback;
        for (Map.Entry<String, String> entry : drmConfiguration.requestHeaders.entrySet()) {
              httpDrmCallback.setKeyRequestProperty(entry.getKey(), entry.getValue());
        }
     }

     DefaultDrmSessionManager defaultDrmSessionManager =
    new DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(drmConfiguration.uuid, FrameworkMediaDrm.DEFAULT_PROVIDER)
                .setMultiSession(drmConfiguration.multiSession)
                .setPlayClearSamplesWithoutKeys(drmConfiguration.playClearContentWithoutKey)
                .setUseDrmSessionsForClearContent(Ints.toArray(drmConfiguration.sessionForClearTypes))
                .build(mediaDrmCallback);

     // Playback mode is combined with the item's key set ID, which is passed as given and may be
     // null.
     defaultDrmSessionManager.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, drmConfiguration.getKeySetId());

     return defaultDrmSessionManager;

  }

}

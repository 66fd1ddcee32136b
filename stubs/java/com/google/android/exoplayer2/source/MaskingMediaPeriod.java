/*
 * Stand-in for MaskingMediaPeriod of the patched ExoPlayer 2.14 build, whose 4-argument constructor
 * stock 2.14.2 lacks. The fourth argument makes the first track selection start at the overridden
 * prepare position whatever position the player passes; stock applies the override only when it
 * is passed the position the period was created at (PauseLiveMediaSourceBase creates its periods
 * at an absolute position and moves them into the window with overridePreparePositionUs).
 * Stock's class is final, so this one takes its name: javac writes it over the stock class
 * unzipped into target/classes. It keeps the members that PauseLiveMediaSourceBase and the stock
 * classes (MaskingMediaSource, AdsMediaSource, ConcatenatingMediaSource, MediaSourceList) use.
 */
package com.google.android.exoplayer2.source;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.source.MediaSource.MediaPeriodId;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.Allocator;

import java.io.IOException;

/** A period that stands for the period of a source until that source can create it. */
public final class MaskingMediaPeriod implements MediaPeriod, MediaPeriod.Callback {

  /** Told when the period has prepared, or when its source failed before it did. */
  public interface PrepareListener {

    void onPrepareComplete(MediaPeriodId mediaPeriodId);

    void onPrepareError(MediaPeriodId mediaPeriodId, IOException exception);
  }

  public final MediaPeriodId id;

  private final Allocator allocator;
  private final long preparePositionUs;
  private final boolean overrideAtAnyPosition;

  private long preparePositionOverrideUs = C.TIME_UNSET;
  @Nullable private MediaSource mediaSource;
  @Nullable private MediaPeriod mediaPeriod;
  @Nullable private Callback callback;
  @Nullable private PrepareListener listener;
  private boolean prepareErrorReported;

  public MaskingMediaPeriod(MediaPeriodId id, Allocator allocator, long preparePositionUs) {
    this(id, allocator, preparePositionUs, false);
  }

  /**
   * @param overrideAtAnyPosition Whether the first track selection starts at the overridden prepare
   *     position whatever position it is passed (else only when passed {@code preparePositionUs}).
   */
  public MaskingMediaPeriod(
      MediaPeriodId id, Allocator allocator, long preparePositionUs, boolean overrideAtAnyPosition) {
    this.id = id;
    this.allocator = allocator;
    this.preparePositionUs = preparePositionUs;
    this.overrideAtAnyPosition = overrideAtAnyPosition;
  }

  public void setPrepareListener(PrepareListener listener) {
    this.listener = listener;
  }

  public long getPreparePositionUs() {
    return preparePositionUs;
  }

  /** Prepares the period at this position in place of the one it was created at. */
  public void overridePreparePositionUs(long preparePositionUs) {
    preparePositionOverrideUs = preparePositionUs;
  }

  public long getPreparePositionOverrideUs() {
    return preparePositionOverrideUs;
  }

  public void setMediaSource(MediaSource mediaSource) {
    // Stock ExoPlayer checks that no source was set before and throws IllegalStateException on a
    // second call; this stub lets a later call replace the source.
    this.mediaSource = mediaSource;
  }

  /** Creates the source's period, and prepares it if this period was asked to prepare. */
  public void createPeriod(MediaPeriodId id) {
    long positionUs = startPositionUs();
    mediaPeriod = mediaSource.createPeriod(id, allocator, positionUs);
    if (callback != null) {
      mediaPeriod.prepare(this, positionUs);
    }
  }

  public void releasePeriod() {
    if (mediaPeriod != null) {
      mediaSource.releasePeriod(mediaPeriod);
    }
  }

  @Override
  public void prepare(Callback callback, long positionUs) {
    this.callback = callback;
    if (mediaPeriod != null) {
      mediaPeriod.prepare(this, startPositionUs());
    }
  }

  @Override
  public void maybeThrowPrepareError() throws IOException {
    try {
      if (mediaPeriod != null) {
        mediaPeriod.maybeThrowPrepareError();
      } else if (mediaSource != null) {
        mediaSource.maybeThrowSourceInfoRefreshError();
      }
    } catch (IOException e) {
      // With a listener the error is its to handle, once.
      if (listener == null) {
        throw e;
      }
      if (!prepareErrorReported) {
        prepareErrorReported = true;
        listener.onPrepareError(id, e);
      }
    }
  }

  @Override
  public TrackGroupArray getTrackGroups() {
    return mediaPeriod.getTrackGroups();
  }

  @Override
  public long selectTracks(
      @Nullable ExoTrackSelection[] selections,
      boolean[] mayRetainStreamFlags,
      @Nullable SampleStream[] streams,
      boolean[] streamResetFlags,
      long positionUs) {
    // The override is used by the first selection only.
    if (preparePositionOverrideUs != C.TIME_UNSET
        && (overrideAtAnyPosition || positionUs == preparePositionUs)) {
      positionUs = preparePositionOverrideUs;
      preparePositionOverrideUs = C.TIME_UNSET;
    }
    return mediaPeriod.selectTracks(
        selections, mayRetainStreamFlags, streams, streamResetFlags, positionUs);
  }

  @Override
  public void discardBuffer(long positionUs, boolean toKeyframe) {
    mediaPeriod.discardBuffer(positionUs, toKeyframe);
  }

  @Override
  public long readDiscontinuity() {
    return mediaPeriod.readDiscontinuity();
  }

  @Override
  public long getBufferedPositionUs() {
    return mediaPeriod.getBufferedPositionUs();
  }

  @Override
  public long seekToUs(long positionUs) {
    return mediaPeriod.seekToUs(positionUs);
  }

  @Override
  public long getAdjustedSeekPositionUs(long positionUs, SeekParameters seekParameters) {
    return mediaPeriod.getAdjustedSeekPositionUs(positionUs, seekParameters);
  }

  @Override
  public long getNextLoadPositionUs() {
    return mediaPeriod.getNextLoadPositionUs();
  }

  @Override
  public void reevaluateBuffer(long positionUs) {
    mediaPeriod.reevaluateBuffer(positionUs);
  }

  @Override
  public boolean continueLoading(long positionUs) {
    return mediaPeriod != null && mediaPeriod.continueLoading(positionUs);
  }

  @Override
  public boolean isLoading() {
    return mediaPeriod != null && mediaPeriod.isLoading();
  }

  @Override
  public void onContinueLoadingRequested(MediaPeriod source) {
    callback.onContinueLoadingRequested(this);
  }

  @Override
  public void onPrepared(MediaPeriod mediaPeriod) {
    callback.onPrepared(this);
    if (listener != null) {
      listener.onPrepareComplete(id);
    }
  }

  private long startPositionUs() {
    return preparePositionOverrideUs != C.TIME_UNSET ? preparePositionOverrideUs : preparePositionUs;
  }
}

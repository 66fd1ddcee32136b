/*
 * Stand-in for three members of the patched ExoPlayer 2.14 build that stock 2.14.2 lacks:
 * DashMediaSource.Factory.setSideloadedClosedCaptionFormats(List<Format>),
 * DashMediaSource.Factory.setAccumulateDynamicManifestMs(long) and the DashManifestParser(long)
 * constructor (its threshold is set here with setThresholdUs). Stock DashMediaSource.Factory is final, so the work is done in the manifest parser
 * it is given: sideloaded caption formats replace the caption descriptors of video adaptation
 * sets, and for a live (dynamic) manifest the SegmentTemplate timelines of successive refreshes
 * are joined, so the seekable window keeps up to the accumulated duration.
 */
package com.google.android.exoplayer2.source.dash.manifest;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.MimeTypes;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A {@link DashManifestParser} with sideloaded captions and accumulated live timelines. */
public class ExtendedDashManifestParser extends DashManifestParser {

  private static final String CEA608_SCHEME = "urn:scte:dash:cc:cea-608:2015";
  private static final String CEA708_SCHEME = "urn:scte:dash:cc:cea-708:2015";

  @Nullable private List<Format> sideloadedClosedCaptionFormats;
  private long accumulateDynamicManifestMs;
  private long thresholdUs;

  /** Timelines of the last manifest, by period, adaptation set and representation. */
  private final Map<String, List<SegmentBase.SegmentTimelineElement>> timelines = new HashMap<>();
  private boolean dynamic;
  private boolean inSegmentTemplate;
  private int prependedSegments;
  private int periodIndex;
  private int adaptationSetIndex;
  private String periodKey = "";
  private String adaptationSetKey = "";
  private String representationKey = "";

  /**
   * How far apart, at most, the end of an earlier segment and the start of the first segment of
   * a refreshed manifest may be for the two timelines to be joined; 0 or less asks for an exact
   * match.
   */
  public ExtendedDashManifestParser setThresholdUs(long thresholdUs) {
    this.thresholdUs = Math.max(0, thresholdUs);
    return this;
  }

  /** Caption formats that replace the caption descriptors of the manifest; null keeps them. */
  public ExtendedDashManifestParser setSideloadedClosedCaptionFormats(
      @Nullable List<Format> sideloadedClosedCaptionFormats) {
    this.sideloadedClosedCaptionFormats = sideloadedClosedCaptionFormats;
    return this;
  }

  /** Keeps up to this much of a live timeline across refreshes; 0 or less keeps none. */
  public ExtendedDashManifestParser setAccumulateDynamicManifestMs(long accumulateDynamicManifestMs) {
    this.accumulateDynamicManifestMs = accumulateDynamicManifestMs;
    return this;
  }

  @Override
  protected DashManifest parseMediaPresentationDescription(XmlPullParser xpp, String baseUrl)
      throws XmlPullParserException, IOException {
    dynamic = "dynamic".equals(xpp.getAttributeValue(null, "type"));
    periodIndex = 0;
    if (!dynamic || accumulateDynamicManifestMs <= 0) {
      timelines.clear();
    }
    return super.parseMediaPresentationDescription(xpp, baseUrl);
  }

  @Override
  protected DashManifest buildMediaPresentationDescription(long availabilityStartTime,
      long durationMs, long minBufferTimeMs, boolean dynamic, long minUpdatePeriodMs,
      long timeShiftBufferDepthMs, long suggestedPresentationDelayMs, long publishTimeMs,
      @Nullable ProgramInformation programInformation, @Nullable UtcTimingElement utcTiming,
      @Nullable ServiceDescriptionElement serviceDescription, @Nullable Uri location,
      List<Period> periods) {
    // Stock DashManifestParser passes the manifest's time shift buffer depth through unchanged.
    // Here a live manifest that states one gets at least the accumulated duration, so a depth of
    // 30000 ms with 7200000 ms accumulated becomes 7200000 ms. A manifest without a depth keeps
    // C.TIME_UNSET.
    if (dynamic && accumulateDynamicManifestMs > 0 && timeShiftBufferDepthMs != C.TIME_UNSET) {
      timeShiftBufferDepthMs = Math.max(timeShiftBufferDepthMs, accumulateDynamicManifestMs);
    }
    return super.buildMediaPresentationDescription(availabilityStartTime, durationMs,
        minBufferTimeMs, dynamic, minUpdatePeriodMs, timeShiftBufferDepthMs,
        suggestedPresentationDelayMs, publishTimeMs, programInformation, utcTiming,
        serviceDescription, location, periods);
  }

  @Override
  protected android.util.Pair<Period, Long> parsePeriod(XmlPullParser xpp, String baseUrl,
      long defaultStartMs, long baseUrlAvailabilityTimeOffsetUs, long availabilityStartTimeMs,
      long timeShiftBufferDepthMs) throws XmlPullParserException, IOException {
    String id = xpp.getAttributeValue(null, "id");
    periodKey = id != null ? id : "#" + periodIndex;
    periodIndex++;
    adaptationSetIndex = 0;
    return super.parsePeriod(xpp, baseUrl, defaultStartMs, baseUrlAvailabilityTimeOffsetUs,
        availabilityStartTimeMs, timeShiftBufferDepthMs);
  }

  @Override
  protected AdaptationSet parseAdaptationSet(XmlPullParser xpp, String baseUrl,
      @Nullable SegmentBase segmentBase, long periodDurationMs,
      long baseUrlAvailabilityTimeOffsetUs, long segmentBaseAvailabilityTimeOffsetUs,
      long periodStartUnixTimeMs, long timeShiftBufferDepthMs)
      throws XmlPullParserException, IOException {
    String id = xpp.getAttributeValue(null, "id");
    adaptationSetKey = id != null ? id : "#" + adaptationSetIndex;
    adaptationSetIndex++;
    representationKey = "";
    return super.parseAdaptationSet(xpp, baseUrl, segmentBase, periodDurationMs,
        baseUrlAvailabilityTimeOffsetUs, segmentBaseAvailabilityTimeOffsetUs,
        periodStartUnixTimeMs, timeShiftBufferDepthMs);
  }

  @Override
  protected RepresentationInfo parseRepresentation(XmlPullParser xpp, String baseUrl,
      @Nullable String adaptationSetMimeType, @Nullable String adaptationSetCodecs,
      int adaptationSetWidth, int adaptationSetHeight, float adaptationSetFrameRate,
      int adaptationSetAudioChannels, int adaptationSetAudioSamplingRate,
      @Nullable String adaptationSetLanguage, List<Descriptor> adaptationSetRoleDescriptors,
      List<Descriptor> adaptationSetAccessibilityDescriptors,
      List<Descriptor> adaptationSetEssentialProperties,
      List<Descriptor> adaptationSetSupplementalProperties, @Nullable SegmentBase segmentBase,
      long periodDurationMs, long baseUrlAvailabilityTimeOffsetUs,
      long segmentBaseAvailabilityTimeOffsetUs, long periodStartUnixTimeMs,
      long timeShiftBufferDepthMs) throws XmlPullParserException, IOException {
    String id = xpp.getAttributeValue(null, "id");
    representationKey = id != null ? id : "";
    try {
      return super.parseRepresentation(xpp, baseUrl, adaptationSetMimeType, adaptationSetCodecs,
          adaptationSetWidth, adaptationSetHeight, adaptationSetFrameRate,
          adaptationSetAudioChannels, adaptationSetAudioSamplingRate, adaptationSetLanguage,
          adaptationSetRoleDescriptors, adaptationSetAccessibilityDescriptors,
          adaptationSetEssentialProperties, adaptationSetSupplementalProperties, segmentBase,
          periodDurationMs, baseUrlAvailabilityTimeOffsetUs, segmentBaseAvailabilityTimeOffsetUs,
          periodStartUnixTimeMs, timeShiftBufferDepthMs);
    } finally {
      representationKey = "";
    }
  }

  @Override
  protected SegmentBase.SegmentTemplate parseSegmentTemplate(XmlPullParser xpp,
      @Nullable SegmentBase.SegmentTemplate parent,
      List<Descriptor> adaptationSetSupplementalProperties, long periodDurationMs,
      long baseUrlAvailabilityTimeOffsetUs, long segmentBaseAvailabilityTimeOffsetUs,
      long periodStartUnixTimeMs, long timeShiftBufferDepthMs)
      throws XmlPullParserException, IOException {
    inSegmentTemplate = true;
    prependedSegments = 0;
    try {
      return super.parseSegmentTemplate(xpp, parent, adaptationSetSupplementalProperties,
          periodDurationMs, baseUrlAvailabilityTimeOffsetUs, segmentBaseAvailabilityTimeOffsetUs,
          periodStartUnixTimeMs, timeShiftBufferDepthMs);
    } finally {
      inSegmentTemplate = false;
      prependedSegments = 0;
    }
  }

  @Override
  protected List<SegmentBase.SegmentTimelineElement> parseSegmentTimeline(XmlPullParser xpp,
      long timescale, long periodDurationMs) throws XmlPullParserException, IOException {
    List<SegmentBase.SegmentTimelineElement> timeline =
        super.parseSegmentTimeline(xpp, timescale, periodDurationMs);
    if (!dynamic || accumulateDynamicManifestMs <= 0 || !inSegmentTemplate || timeline.isEmpty()) {
      return timeline;
    }
    String key = periodKey + '/' + adaptationSetKey + '/' + representationKey + '/' + timescale;
    List<SegmentBase.SegmentTimelineElement> joined =
        joinTimelines(timelines.get(key), timeline, timescale);
    prependedSegments = joined.size() - timeline.size();
    timelines.put(key, joined);
    return joined;
  }

  @Override
  protected SegmentBase.SegmentTemplate buildSegmentTemplate(RangedUri initialization,
      long timescale, long presentationTimeOffset, long startNumber, long endNumber,
      long duration, @Nullable List<SegmentBase.SegmentTimelineElement> timeline,
      long availabilityTimeOffsetUs, @Nullable UrlTemplate initializationTemplate,
      @Nullable UrlTemplate mediaTemplate, long timeShiftBufferDepthUs,
      long periodStartUnixTimeUs) {
    // Segments taken from earlier manifests are numbered before the first one of this manifest.
    return super.buildSegmentTemplate(initialization, timescale, presentationTimeOffset,
        startNumber - prependedSegments, endNumber, duration, timeline, availabilityTimeOffsetUs,
        initializationTemplate, mediaTemplate, timeShiftBufferDepthUs, periodStartUnixTimeUs);
  }

  @Override
  protected AdaptationSet buildAdaptationSet(int id, int contentType,
      List<Representation> representations, List<Descriptor> accessibilityDescriptors,
      List<Descriptor> essentialProperties, List<Descriptor> supplementalProperties) {
    // Stock DashManifestParser keeps the manifest's CEA-608/708 accessibility descriptors. Here,
    // for video sets only, they are replaced by one descriptor per sideloaded 608 or 708 format. A
    // missing language becomes "und" and a missing channel or service becomes 1, so a 608 format
    // with no language and no channel gives "CC1=und". Formats of any other MIME type add nothing,
    // so they only remove the manifest's captions.
    if (sideloadedClosedCaptionFormats != null && contentType == C.TRACK_TYPE_VIDEO) {
      List<Descriptor> descriptors = new ArrayList<>();
      for (Descriptor descriptor : accessibilityDescriptors) {
        if (!CEA608_SCHEME.equals(descriptor.schemeIdUri)
            && !CEA708_SCHEME.equals(descriptor.schemeIdUri)) {
          descriptors.add(descriptor);
        }
      }
      for (Format format : sideloadedClosedCaptionFormats) {
        String language = format.language != null ? format.language : "und";
        if (MimeTypes.APPLICATION_CEA608.equals(format.sampleMimeType)) {
          int channel = format.accessibilityChannel != Format.NO_VALUE ? format.accessibilityChannel : 1;
          descriptors.add(new Descriptor(CEA608_SCHEME, "CC" + channel + "=" + language, null));
        } else if (MimeTypes.APPLICATION_CEA708.equals(format.sampleMimeType)) {
          int service = format.accessibilityChannel != Format.NO_VALUE ? format.accessibilityChannel : 1;
          descriptors.add(new Descriptor(CEA708_SCHEME, service + "=lang:" + language, null));
        }
      }
      accessibilityDescriptors = descriptors;
    }
    return super.buildAdaptationSet(id, contentType, representations, accessibilityDescriptors,
        essentialProperties, supplementalProperties);
  }

  /**
   * Puts the segments of the earlier timeline that end where the new one starts (within the
   * threshold) before the new timeline, then drops from the front what lies beyond the
   * accumulated duration. A gap between the two timelines starts afresh.
   */
  private List<SegmentBase.SegmentTimelineElement> joinTimelines(
      @Nullable List<SegmentBase.SegmentTimelineElement> earlier,
      List<SegmentBase.SegmentTimelineElement> timeline, long timescale) {
    if (earlier == null || earlier.isEmpty()) {
      return timeline;
    }
    long thresholdTicks = thresholdUs * timescale / C.MICROS_PER_SECOND;
    // Stock parsing returns each refresh's timeline as it stands. Here earlier segments that end
    // within the threshold of the new first start are kept in front of it. For example, with a new
    // first start of 100, a zero threshold and earlier segments at 80 and 90 lasting 10 each, both
    // are kept ahead of it.
    long firstStart = timeline.get(0).startTime;
    List<SegmentBase.SegmentTimelineElement> joined = new ArrayList<>();
    for (SegmentBase.SegmentTimelineElement element : earlier) {
      if (element.startTime < firstStart - thresholdTicks) {
        joined.add(element);
      }
    }
    if (joined.isEmpty()) {
      return timeline;
    }
    SegmentBase.SegmentTimelineElement last = joined.get(joined.size() - 1);
    if (Math.abs(last.startTime + last.duration - firstStart) > thresholdTicks) {
      return timeline;
    }
    joined.addAll(timeline);
    SegmentBase.SegmentTimelineElement end = joined.get(joined.size() - 1);
    long endTime = end.startTime + end.duration;
    // Dropping is measured against the joined end and never reaches into the new timeline. For
    // example, with a keep of 20 ticks and segments starting at 80, 90 and 100, each 10 long, the
    // end is 110. The segment at 80 is 30 before the end and is dropped, while the one at 90 is
    // exactly 20 before and stays.
    long keepTicks = accumulateDynamicManifestMs * timescale / 1000;
    int drop = 0;
    while (drop < joined.size() - timeline.size() && endTime - joined.get(drop).startTime > keepTicks) {
      drop++;
    }
    return new ArrayList<>(joined.subList(drop, joined.size()));
  }
}

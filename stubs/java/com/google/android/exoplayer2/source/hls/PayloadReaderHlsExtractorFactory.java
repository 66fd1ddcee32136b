/*
 * Stand-in for two members of the patched ExoPlayer 2.14 build that stock 2.14.2 lacks: the
 * 3-argument DefaultHlsExtractorFactory(int, boolean, payload reader factory supplier) and
 * HlsMediaSource.Factory.setSideloadedClosedCaptionFormats(List<Format>). Stock classes are
 * final, so this factory does the work: the stock DefaultHlsExtractorFactory chooses the
 * container, and a TS segment then gets a TsExtractor with the supplied payload reader factory
 * and, where the playlist declares no captions, the sideloaded caption formats.
 */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.extractor.ts.TsExtractor;
import com.google.android.exoplayer2.extractor.ts.TsPayloadReader;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.TimestampAdjuster;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** HLS extractor factory whose TS extractor uses a given payload reader factory. */
public final class PayloadReaderHlsExtractorFactory implements HlsExtractorFactory {

  /** Makes the payload reader factory of a TS extractor from its flags and caption formats. */
  public interface PayloadReaderFactoryProvider {
    TsPayloadReader.Factory create(int flags, List<Format> closedCaptionFormats);
  }

  private final int payloadReaderFactoryFlags;
  private final boolean exposeCea608WhenMissingDeclarations;
  private final PayloadReaderFactoryProvider payloadReaderFactoryProvider;
  private final DefaultHlsExtractorFactory defaultFactory;
  @Nullable private List<Format> sideloadedClosedCaptionFormats;

  public PayloadReaderHlsExtractorFactory(int payloadReaderFactoryFlags,
      boolean exposeCea608WhenMissingDeclarations,
      PayloadReaderFactoryProvider payloadReaderFactoryProvider) {
    this.payloadReaderFactoryFlags = payloadReaderFactoryFlags;
    this.exposeCea608WhenMissingDeclarations = exposeCea608WhenMissingDeclarations;
    this.payloadReaderFactoryProvider = payloadReaderFactoryProvider;
    defaultFactory = new DefaultHlsExtractorFactory(
        payloadReaderFactoryFlags, exposeCea608WhenMissingDeclarations);
  }

  /** Caption formats to use where the playlist declares none; null for none. */
  public PayloadReaderHlsExtractorFactory setSideloadedClosedCaptionFormats(
      @Nullable List<Format> sideloadedClosedCaptionFormats) {
    this.sideloadedClosedCaptionFormats = sideloadedClosedCaptionFormats;
    return this;
  }

  @Override
  public HlsMediaChunkExtractor createExtractor(Uri uri, Format format,
      @Nullable List<Format> muxedCaptionFormats, TimestampAdjuster timestampAdjuster,
      Map<String, List<String>> responseHeaders, ExtractorInput sniffingExtractorInput)
      throws IOException {
    // The stock factory chooses the container; a TS segment gets this factory's TS extractor.
    BundledHlsMediaChunkExtractor chunkExtractor = defaultFactory.createExtractor(uri, format,
        muxedCaptionFormats, timestampAdjuster, responseHeaders, sniffingExtractorInput);
    // The stock factory's own TsExtractor is dropped and rebuilt here, so the format and timestamp
    // adjuster stay as the stock sniff chose them, and only the payload readers and captions
    // change.
    if (chunkExtractor.extractor instanceof TsExtractor) {
      return new BundledHlsMediaChunkExtractor(
          createTsExtractor(format, muxedCaptionFormats, timestampAdjuster), format, timestampAdjuster);
    }
    return chunkExtractor;
  }

  private TsExtractor createTsExtractor(Format format, @Nullable List<Format> muxedCaptionFormats,
      TimestampAdjuster timestampAdjuster) {
    int flags = payloadReaderFactoryFlags | DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS;
    // Stock DefaultHlsExtractorFactory goes straight to the CEA-608 or empty default here. This
    // fallback lets the sideloaded formats stand in for the playlist's, with
    // FLAG_OVERRIDE_CAPTION_DESCRIPTORS set as it would be for declared ones.
    if (muxedCaptionFormats == null) {
      muxedCaptionFormats = sideloadedClosedCaptionFormats;
    }
    if (muxedCaptionFormats != null) {
      flags |= DefaultTsPayloadReaderFactory.FLAG_OVERRIDE_CAPTION_DESCRIPTORS;
    } else if (exposeCea608WhenMissingDeclarations) {
      muxedCaptionFormats = Collections.singletonList(
          new Format.Builder().setSampleMimeType(MimeTypes.APPLICATION_CEA608).build());
    } else {
      muxedCaptionFormats = Collections.emptyList();
    }
    String codecs = format.codecs;
    if (!TextUtils.isEmpty(codecs)) {
      if (!MimeTypes.containsCodecsCorrespondingToMimeType(codecs, MimeTypes.AUDIO_AAC)) {
        flags |= DefaultTsPayloadReaderFactory.FLAG_IGNORE_AAC_STREAM;
      }
      if (!MimeTypes.containsCodecsCorrespondingToMimeType(codecs, MimeTypes.VIDEO_H264)) {
        flags |= DefaultTsPayloadReaderFactory.FLAG_IGNORE_H264_STREAM;
      }
    }
    // Where stock passes new DefaultTsPayloadReaderFactory(flags, formats), the provider gets the
    // same two values and may return any factory.
    return new TsExtractor(TsExtractor.MODE_HLS, timestampAdjuster,
        payloadReaderFactoryProvider.create(flags, muxedCaptionFormats));
  }
}

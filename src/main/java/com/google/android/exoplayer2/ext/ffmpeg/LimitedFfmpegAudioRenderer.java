/*
 * Decodes compressed audio to PCM with FFmpeg and hands it to an AudioSink through
 * DecoderAudioRenderer. supportsFormatInternal decides which formats to accept, and can leave
 * encoded passthrough formats that the sink takes as-is to other renderers. createDecoder then
 * builds an FfmpegAudioDecoder whose output encoding comes from shouldOutputFloat. getOutputFormat
 * reports the PCM format that this decoder produces.
 */
package com.google.android.exoplayer2.ext.ffmpeg;

import android.os.Handler;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.DecoderAudioRenderer;
import com.google.android.exoplayer2.drm.ExoMediaCrypto;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.TraceUtil;
import com.google.android.exoplayer2.util.Util;

/**
 * Decodes and renders audio using FFmpeg's decoders.
 */
public class LimitedFfmpegAudioRenderer extends DecoderAudioRenderer<FfmpegAudioDecoder> {

  /**
   * Set once in the constructor; when true, passthrough formats that the sink accepts directly are
   * declined.
   */
  private final boolean hidePassthroughFormats;
  /**
   * Fallback input buffer size of 5760 bytes, used when the format gives no maxInputSize.
   */
  private static final int DEFAULT_INPUT_BUFFER_SIZE = 960 * 6;
  private static final String TAG = "LimitedFfmpegAudioRenderer";
  /**
   * Used as both the input and the output buffer count of each decoder.
   */
  private static final int NUM_BUFFERS = 16;

  /** Creates a new instance. */
  public LimitedFfmpegAudioRenderer(Handler eventHandler, AudioRendererEventListener eventListener, boolean hidePassthrough, AudioSink audioSink) {
    super(eventHandler, eventListener, audioSink);
    hidePassthroughFormats = hidePassthrough;
  }

  @Override
  public final int supportsMixedMimeTypeAdaptation() {
    // Switching between MIME types is reported as possible but not seamless.
    return ADAPTIVE_NOT_SEAMLESS;
  }

  @Override
  protected int supportsFormatInternal(Format format) {
    // Throws if the format has no sample MIME type; this check also lets isPassthroughFormat
    // switch on the value without its own null check.
    String mimeType = Assertions.checkNotNull(format.sampleMimeType);
    if (!FfmpegLibrary.isAvailable() || !MimeTypes.isAudio(mimeType)) {
      return C.FORMAT_UNSUPPORTED_TYPE;
    }

    // Hidden passthrough formats are left to other renderers.
    boolean supportPassthrough = hidePassthroughFormats && isPassthroughFormat(format) && sinkSupportsFormat(format);
    // True only when hiding is on, the MIME type is in isPassthroughFormat's list and the sink
    // accepts the encoded format unchanged.
    if (supportPassthrough) {
      return C.FORMAT_UNSUPPORTED_SUBTYPE;
    }

    // FFmpeg needs a decoder for the MIME type, and the sink must take 16-bit or float PCM at the
    // format's channel count and sample rate.
    if (!FfmpegLibrary.supportsFormat(mimeType)
        || (!sinkSupportsFormat(format, C.ENCODING_PCM_16BIT)
        && !sinkSupportsFormat(format, C.ENCODING_PCM_FLOAT))) {
      return C.FORMAT_UNSUPPORTED_SUBTYPE;
    }

    // A format with any ExoMediaCrypto type is reported as unsupported DRM; every other format
    // that reaches here is handled.
    int result =
        format.exoMediaCryptoType != null ? C.FORMAT_UNSUPPORTED_DRM : C.FORMAT_HANDLED;
    return result;
  }

  @Override
  protected FfmpegAudioDecoder createDecoder(Format format, @Nullable ExoMediaCrypto mediaCrypto)
      throws FfmpegDecoderException {
    TraceUtil.beginSection("createFfmpegAudioDecoder");
    // Example: maxInputSize NO_VALUE gives 960 * 6 = 5760 bytes; otherwise the stream's own
    // maximum is used.
    int initialInputBufferSize =
        format.maxInputSize != Format.NO_VALUE ? format.maxInputSize : DEFAULT_INPUT_BUFFER_SIZE;
    FfmpegAudioDecoder decoder = new FfmpegAudioDecoder(format, NUM_BUFFERS, NUM_BUFFERS,
        initialInputBufferSize, shouldOutputFloat(format));
    TraceUtil.endSection();
    return decoder;
  }

  @Override
  public Format getOutputFormat(FfmpegAudioDecoder decoder) {
    Assertions.checkNotNull(decoder);
    // Channel count, sample rate and encoding are read from the decoder, not from the input
    // format.
    return new Format.Builder()
        .setSampleMimeType(MimeTypes.AUDIO_RAW)
        .setChannelCount(decoder.getChannelCount())
        .setSampleRate(decoder.getSampleRate())
        .setPcmEncoding(decoder.getEncoding())
        .build();
  }

  /**
   * Asks the sink about a PCM format that has the given encoding and the input's channel count and
   * sample rate.
   */
  private boolean sinkSupportsFormat(Format format, @C.PcmEncoding int pcmEncoding) {
    return sinkSupportsFormat(
        Util.getPcmFormat(pcmEncoding, format.channelCount, format.sampleRate));
  }

  /** Returns whether to enable the 32-bit float output. */
  private boolean shouldOutputFloat(Format format) {
    if (!sinkSupportsFormat(format, C.ENCODING_PCM_16BIT)) {
      // The sink doesn't support 16-bit PCM, so float output is the only choice.
      return true;
    }
    if (getSinkFormatSupport(Util.getPcmFormat(C.ENCODING_PCM_FLOAT, format.channelCount, format.sampleRate))
        != AudioSink.SINK_FORMAT_SUPPORTED_DIRECTLY) {
      // The sink doesn't support float directly, so prefer 16-bit PCM.
      return false;
    }
    // The sink supports float directly.
    // Use float output for all sources except AC-3.
    return !MimeTypes.AUDIO_AC3.equals(format.sampleMimeType);
  }

  /**
   * Lists the encoded formats that may bypass decoding. A switch on a null String throws
   * NullPointerException, so callers must check the MIME type first, as supportsFormatInternal
   * does.
   */
  private boolean isPassthroughFormat(Format format) {
    switch (format.sampleMimeType) {
      case MimeTypes.AUDIO_AC3:
      case MimeTypes.AUDIO_E_AC3:
      case MimeTypes.AUDIO_AC4:
      case MimeTypes.AUDIO_TRUEHD:
      case MimeTypes.AUDIO_DTS:
      case MimeTypes.AUDIO_DTS_HD:
      case MimeTypes.AUDIO_DTS_EXPRESS:
      case MimeTypes.AUDIO_E_AC3_JOC:
        return true;
      default:
        return false;
    }
  }

  @Override
  public String getName() {
    // The renderer name is the same string as TAG.
    return TAG;
  }
}

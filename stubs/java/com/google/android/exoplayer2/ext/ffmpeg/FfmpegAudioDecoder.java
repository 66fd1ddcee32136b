/*
 * Stand-in for FfmpegAudioDecoder of ExoPlayer's FFmpeg extension (native code, not served on
 * Maven Central). Without the native library no decoder can be made: the constructor throws.
 */
package com.google.android.exoplayer2.ext.ffmpeg;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.decoder.SimpleDecoder;
import com.google.android.exoplayer2.decoder.SimpleOutputBuffer;

/** FFmpeg audio decoder; fails to be made while {@link FfmpegLibrary#isAvailable()} is false. */
public final class FfmpegAudioDecoder
    extends SimpleDecoder<DecoderInputBuffer, SimpleOutputBuffer, FfmpegDecoderException> {

  private final Format format;
  private final boolean outputFloat;

  public FfmpegAudioDecoder(Format format, int numInputBuffers, int numOutputBuffers,
      int initialInputBufferSize, boolean outputFloat) throws FfmpegDecoderException {
    super(new DecoderInputBuffer[numInputBuffers], new SimpleOutputBuffer[numOutputBuffers]);
    if (!FfmpegLibrary.isAvailable()) {
      throw new FfmpegDecoderException("Failed to load decoder native libraries.");
    }
    this.format = format;
    this.outputFloat = outputFloat;
    setInitialInputBufferSize(initialInputBufferSize);
  }

  @Override
  public String getName() {
    return "ffmpeg";
  }

  @Override
  protected DecoderInputBuffer createInputBuffer() {
    return new DecoderInputBuffer(DecoderInputBuffer.BUFFER_REPLACEMENT_MODE_DIRECT);
  }

  @Override
  protected SimpleOutputBuffer createOutputBuffer() {
    return new SimpleOutputBuffer(this::releaseOutputBuffer);
  }

  @Override
  protected FfmpegDecoderException createUnexpectedDecodeException(Throwable error) {
    return new FfmpegDecoderException("Unexpected decode error: " + error);
  }

  @Override
  protected FfmpegDecoderException decode(
      DecoderInputBuffer inputBuffer, SimpleOutputBuffer outputBuffer, boolean reset) {
    // Returns this error for every buffer, while ExoPlayer's decoder hands the input to FFmpeg's
    // native code and fills the output buffer with PCM samples.
    return new FfmpegDecoderException("FFmpeg is not available");
  }

  public int getChannelCount() {
    return format.channelCount;
  }

  public int getSampleRate() {
    return format.sampleRate;
  }

  public @C.PcmEncoding int getEncoding() {
    return outputFloat ? C.ENCODING_PCM_FLOAT : C.ENCODING_PCM_16BIT;
  }
}

/*
 * Stand-in for FfmpegDecoderException of ExoPlayer's FFmpeg extension (not served on Maven
 * Central): the decoder error type.
 */
package com.google.android.exoplayer2.ext.ffmpeg;

import com.google.android.exoplayer2.decoder.DecoderException;

/** Thrown when the FFmpeg decoder can't be made or fails. */
public final class FfmpegDecoderException extends DecoderException {

  public FfmpegDecoderException(String message) {
    super(message);
  }
}

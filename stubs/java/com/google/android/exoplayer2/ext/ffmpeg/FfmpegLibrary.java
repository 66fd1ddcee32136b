/*
 * Stand-in for FfmpegLibrary of ExoPlayer's FFmpeg extension (native code, not served on Maven
 * Central). It loads no native library and reports it unavailable, so the player falls back to
 * the platform decoders.
 */
package com.google.android.exoplayer2.ext.ffmpeg;

/** Reports the FFmpeg native library as unavailable. */
public final class FfmpegLibrary {

  private FfmpegLibrary() {}

  /** Names the native libraries to load; there is nothing to load here. */
  public static void setLibraries(String... libraries) {}

  /** The native library is never loaded. */
  public static boolean isAvailable() {
    // Always false; ExoPlayer's reports whether its native libraries loaded.
    return false;
  }

  /** No format is decoded without the native library. */
  public static boolean supportsFormat(String mimeType) {
    return isAvailable();
  }
}

/*
 * Stand-in for TsPayloadReader.getScramblingControl(int), a member of the patched ExoPlayer 2.14
 * build that stock 2.14.2 lacks. The patched build carried the 2-bit transport_scrambling_control
 * of a TS packet in the payload reader flags; here it sits in bits 3-4, above the stock flags
 * (payload unit start 1, random access 2, data alignment 4).
 */
package com.google.android.exoplayer2.extractor.ts;

/** Reads the transport scrambling control of a TS packet from payload reader flags. */
public final class TsScrambling {

  private static final int SCRAMBLING_CONTROL_SHIFT = 3;
  private static final int SCRAMBLING_CONTROL_MASK = 0x3;

  private TsScrambling() {}

  /** Returns the scrambling control (0 clear, 1 to 3 scrambled) held in the flags. */
  public static int getScramblingControl(int flags) {
    return (flags >> SCRAMBLING_CONTROL_SHIFT) & SCRAMBLING_CONTROL_MASK;
  }
}

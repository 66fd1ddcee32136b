/*
 * Stand-in for the 8-argument TrackOutput.CryptoData constructor of the patched ExoPlayer 2.14
 * build (mode, key, encrypted blocks, clear blocks, IV, subsample count, clear and encrypted byte
 * counts). Stock 2.14.2 CryptoData holds only mode, key and the block pattern: stock extractors
 * write the IV and the subsample layout into the sample data ahead of each encrypted sample, and
 * stock TsExtractor never produces encrypted samples. This keeps the mode, key and pattern; the
 * IV and subsample layout have no place in a stock CryptoData and are left out.
 */
package com.google.android.exoplayer2.extractor.ts;

import com.google.android.exoplayer2.extractor.TrackOutput;

/** Builds the stock {@link TrackOutput.CryptoData} from the patched build's arguments. */
public final class TsCryptoData {

  private TsCryptoData() {}

  public static TrackOutput.CryptoData create(int cryptoMode, byte[] encryptionKey,
      int encryptedBlocks, int clearBlocks, byte[] iv, int subsampleCount,
      int[] clearBytesCount, int[] encryptedBytesCount) {
    return new TrackOutput.CryptoData(cryptoMode, encryptionKey, encryptedBlocks, clearBlocks);
  }
}

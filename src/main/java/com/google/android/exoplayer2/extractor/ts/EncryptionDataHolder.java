/*
 * Keeps one EncryptionData for each nonzero scrambling control value from 1 to 3, stored at array
 * index value - 1. getData with an access-unit count reuses the slot's data when the count matches
 * and otherwise replaces it with empty arrays. The one-argument getData, used by
 * EncryptedTrackOutput, only reads and returns null for a slot never set.
 */
package com.google.android.exoplayer2.extractor.ts;

import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;

import java.util.Arrays;

class EncryptionDataHolder {
  /**
   * Starts at 0; nothing in this class reads or changes it afterwards.
   */
  public int scramblingStates;
  private final EncryptionData[] data;
  private static final int MAX_SCRAMBLING_CONTROL_COUNT = 3;

  public EncryptionDataHolder() {
    scramblingStates = 0;
    data = new EncryptionData[MAX_SCRAMBLING_CONTROL_COUNT];
  }

  public EncryptionData getData(int scramblingControl) {
    // A scrambling control of 0, or one above 3, falls outside the array and throws.
    return data[scramblingControl - 1];
  }

  public EncryptionData getData(int scramblingControl, int accessUnitCount) {
    if (getData(scramblingControl) == null ||
        getData(scramblingControl).keyIds.length != accessUnitCount) {
      // The fresh arrays hold nulls and zero offsets until the caller fills them.
      setData(scramblingControl, new EncryptionData(accessUnitCount));
    }
    return getData(scramblingControl);
  }

  public void setData(int scramblingControl, EncryptionData data) {
    this.data[scramblingControl - 1] = data;
  }

  /**
   * Parallel arrays indexed by access unit: key ID, IV and the unit's start offset in the PES,
   * which EncryptedTrackOutput scans from the end.
   */
  public static final class EncryptionData {
    public final byte[][] keyIds;
    public final ParsableByteArray[] ivs;
    public final int[] accessUnitOffsets;

    public EncryptionData(int accessUnitCount) {
      keyIds = new byte[accessUnitCount][];
      ivs = new ParsableByteArray[accessUnitCount];
      accessUnitOffsets = new int[accessUnitCount];
    }

    @Override
    public String toString() {
      final StringBuilder result = new StringBuilder();
      result.append("{ accessUnits: ").append(accessUnitOffsets.length)
          .append(", offsets: ").append(Arrays.toString(accessUnitOffsets)).append(", keys: [");
      for (int i = 0; i < keyIds.length; ++i) {
        if (i != 0) {
          result.append(' ');
        }
        result.append(Util.toHexString(keyIds[i]));
      }
      result.append("]").append(", ivs: [");
      for (int i = 0; i < ivs.length; ++i) {
        if (i != 0) {
          result.append(", ");
        }
        // IVs are printed from their backing arrays; keys and IVs both appear in hex.
        result.append(Util.toHexString(ivs[i].getData()));
      }
      return result.append("] }").toString();
    }
  }
}

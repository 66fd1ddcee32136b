/*
 * Wraps a TrackOutput so that TS samples carry the encryption data of their chunks. Each
 * sampleData call queues the chunk's size together with a key ID and IV, looked up in
 * EncryptionDataHolder by scrambling control and PES offset, and then passes the bytes through.
 * sampleMetadata walks the queue backwards over the sample's bytes to build clear and encrypted
 * subsample counts. It attaches AES-CTR crypto data when any bytes are encrypted and drops the
 * consumed entries. DRM init data comes from a PsshTracker listener and is merged into the format,
 * which is sent again whenever that data changes.
 */
package com.google.android.exoplayer2.extractor.ts;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.ParsableByteArray;

/** Manages DRM data. */
public class EncryptedTrackOutput implements TsTrackOutput {
  /**
   * The wrapped output; it receives the formats, the unchanged bytes and the metadata with crypto
   * data.
   */
  private final TrackOutput output;
  /**
   * The last format sent. While it is null, sampleData marks each chunk as firstData.
   */
  @Nullable private Format format;
  /**
   * The latest init data from the PsshTracker, copied into each format sent after it arrives.
   */
  @Nullable private DrmInitData drmInitData;

  private final EncryptionDataHolder encryptionDataHolder;
  private final SampleDataInfoQueue sampleDataInfos;
  /**
   * Scratch arrays reused by every sampleMetadata call and grown there so they hold one slot per
   * queued entry plus one.
   */
  private int[] clearBytesCountArray;
  private int[] encryptedBytesCountArray;

  private static final String TAG = "EncryptedTrackOutput";
  private static final boolean DEBUG = false;
  /**
   * Initial length of the scratch subsample arrays.
   */
  private static final int SUBSAMPLES_MAX = 32;

  /**
   * @param output The {@link TrackOutput} to which this adapter forwards the samples together
   *     with their encryption data.
   * @param encryptionDataHolder holder for the various scrambling control states.
   * @param psshTracker source of DRM init data updates.
   */
  public EncryptedTrackOutput(TrackOutput output, EncryptionDataHolder encryptionDataHolder, PsshTracker psshTracker) {
    this.output = output;
    this.encryptionDataHolder = encryptionDataHolder;
    // The listener calls onDrmInitDataChanged, which sends the stored format again once one
    // exists.
    psshTracker.addListener(this::onDrmInitDataChanged);
    this.sampleDataInfos = new SampleDataInfoQueue();
    this.clearBytesCountArray = new int[SUBSAMPLES_MAX];
    this.encryptedBytesCountArray = new int[SUBSAMPLES_MAX];
  }

  @Override
  public void format(Format format) {
    if (drmInitData != null) {
      format = format.copyWithDrmInitData(drmInitData);
    }
    // The format is stored after the copy, so a later init-data change sends it again with the new
    // data in place of the old.
    this.format = format;
    output.format(format);
  }

  @Override
  public void sampleData(ParsableByteArray input, int size, int pesOffset, int flags) {
    // A value of 0 is treated as clear; any other value selects a slot in EncryptionDataHolder.
    int scramblingControl = TsScrambling.getScramblingControl(flags);
    boolean firstData = false;
    // Until a format arrives, put overwrites the newest queue entry instead of appending, except
    // when the queue is empty.
    if (format == null) {
      firstData = true;
    }
    if (scramblingControl != 0) {
      EncryptionDataHolder.EncryptionData encryptionData = this.encryptionDataHolder.getData(scramblingControl);
      // Picks the access unit that contains this PES offset, so the chunk gets that unit's key ID
      // and IV.
      int accessUnitIdx = getAccessUnitIndex(encryptionData, pesOffset);
      if (accessUnitIdx == -1) {
        Log.e(TAG, "Error storing sample: Access unit index not found for scramblingControl " +
            scramblingControl + " and pes offset " + pesOffset);
        // The chunk is still queued, as clear data, so that queued sizes keep matching the bytes
        // sent to the output.
        sampleDataInfos.put(size, null, null, firstData);
      } else {
        sampleDataInfos.put(size, encryptionData.keyIds[accessUnitIdx],
            encryptionData.ivs[accessUnitIdx].getData(), firstData);
      }
    } else {
      sampleDataInfos.put(size, null, null, firstData);
    }
    output.sampleData(input, size);
  }

  @Override
  public void sampleMetadata(long timeUs, @C.BufferFlags int flags, int size, int offset) {
    // get writes at most length subsample slots, and slot 0 even when the queue is empty, so
    // length + 1 slots are enough.
    if (clearBytesCountArray.length < sampleDataInfos.length + 1) {
      clearBytesCountArray = new int[sampleDataInfos.length + 1];
      encryptedBytesCountArray = new int[sampleDataInfos.length + 1];
    }
    SampleDataInfoQueue.Info info = sampleDataInfos.get(size, offset, clearBytesCountArray, encryptedBytesCountArray);
    TrackOutput.CryptoData cryptoData = null;
    // A fully clear sample goes out with no crypto data. Example: clear counts [10, 5] and
    // encrypted counts [100, 50] give two encrypted subsamples.
    if (info.subsamples > 1 || (info.subsamples != 0 && info.encryptedBytesCount[0] > 0)) {
      cryptoData = TsCryptoData.create(C.CRYPTO_MODE_AES_CTR,
          info.keyId, 0, 0, info.iv, info.subsamples, info.clearBytesCount, info.encryptedBytesCount);
      flags |= C.BUFFER_FLAG_ENCRYPTED;
    }
    // index stays -1 when the walk never reaches the sample (empty queue, zero size, or an offset
    // past all queued bytes), and then nothing is discarded.
    if (info.index != -1) {
      sampleDataInfos.discardTo(info.index, info.lastDataUsedBytes);
    }
    output.sampleMetadata(timeUs, flags, size, offset, cryptoData);
  }

  @Override
  public TrackOutput getInnerOutput() {
    return output;
  }

  private void onDrmInitDataChanged(DrmInitData drmInitData) {
    this.drmInitData = drmInitData;
    if (format != null) {
      format(format);
    }
  }

  /**
   * Scans backwards for the last access unit whose start is not after pesOffset. Example: offsets
   * [0, 100, 250] with pesOffset 120 give 1. Returns -1 for null data or an offset before the
   * first unit.
   */
  private static int getAccessUnitIndex(EncryptionDataHolder.EncryptionData encryptionData, int pesOffset) {
    if (encryptionData == null) {
      return -1;
    }
    int i = encryptionData.accessUnitOffsets.length - 1;
    while (i >= 0 && pesOffset < encryptionData.accessUnitOffsets[i]) {
      i--;
    }
    return i;
  }

  private String logEntry() {
    StringBuilder result = new StringBuilder();
    result.append(format != null ? format.sampleMimeType : "unknown")
        .append("(").append(this.hashCode()).append("): ");
    return result.toString();
  }

  /**
   * Ring buffer with parallel arrays of size, key ID and IV. absoluteFirstIndex counts the entries
   * discarded so far, so absolute indices survive wrapping and growth. relativeFirstIndex is the
   * array slot of the head.
   */
  private static final class SampleDataInfoQueue {
    private static final int SAMPLE_CAPACITY_INCREMENT = 1000;
    private int capacity;
    private int[] sizes;
    private byte[][] keyIds, ivs;

    private int length;
    private int absoluteFirstIndex;
    private int relativeFirstIndex;

    /**
     * Encryption data gathered for a single sample.
     */
    public final class Info {
      /**
       * Tells discardTo where the next sample begins: the absolute entry index, and how many
       * leading bytes of that entry this sample used.
       */
      public int index, lastDataUsedBytes;
      public byte[] keyId, iv;
      public int subsamples;
      public int[] clearBytesCount, encryptedBytesCount;
    }

    /**
     * A single Info is reused and overwritten by every get call, so callers must read it before
     * the next call.
     */
    private final Info info;

    public SampleDataInfoQueue() {
      capacity = SAMPLE_CAPACITY_INCREMENT;
      sizes = new int[capacity];
      keyIds = new byte[capacity][];
      ivs = new byte[capacity][];
      info = new Info();
    }

    /** Clears the queue. */
    public void reset() {
      // Only the counters are reset; old array contents stay in place until later puts overwrite
      // them.
      length = 0;
      absoluteFirstIndex = 0;
      relativeFirstIndex = 0;
    }

    /**
     * Adds data to the end of the queue.
     */
    public void put(
        int size, byte[] keyId, byte[] iv, boolean firstData) {
      // With an empty queue there is no entry to overwrite, so the chunk is appended.
      if (length == 0) {
        firstData = false;
      }
      // A firstData chunk overwrites the newest slot (length - 1); any other chunk goes to the
      // slot just past the tail.
      int relativeEndIndex = getRelativeIndex(length - (firstData ? 1 : 0));
      sizes[relativeEndIndex] = size;
      keyIds[relativeEndIndex] = keyId;
      ivs[relativeEndIndex] = iv;
      // Increase the size.
      if (!firstData) {
        length++;
      }
      // When full, grows by 1000 and unrolls the ring so the head lands at slot 0. Example:
      // capacity 1000 and head 400 copy slots 400..999 to 0..599 and 0..399 to 600..999.
      // absoluteFirstIndex is unchanged, so absolute indices stay valid.
      if (length == capacity) {
        // Increase the capacity.
        int newCapacity = capacity + SAMPLE_CAPACITY_INCREMENT;
        int[] newSizes = new int[newCapacity];
        byte[][] newKeyIds = new byte[newCapacity][];
        byte[][] newIvs = new byte[newCapacity][];
        int beforeWrap = capacity - relativeFirstIndex;
        System.arraycopy(sizes, relativeFirstIndex, newSizes, 0, beforeWrap);
        System.arraycopy(keyIds, relativeFirstIndex, newKeyIds, 0, beforeWrap);
        System.arraycopy(ivs, relativeFirstIndex, newIvs, 0, beforeWrap);
        System.arraycopy(sizes, 0, newSizes, beforeWrap, relativeFirstIndex);
        System.arraycopy(keyIds, 0, newKeyIds, beforeWrap, relativeFirstIndex);
        System.arraycopy(ivs, 0, newIvs, beforeWrap, relativeFirstIndex);
        sizes = newSizes;
        keyIds = newKeyIds;
        ivs = newIvs;
        relativeFirstIndex = 0;
        length = capacity;
        capacity = newCapacity;
      }
    }

    /**
     * Gets last written and yet to be discarded metadata.
     */
    public Info get(int size, int offset,
        int[] clearBytesCount, int[] encryptedBytesCount) {
      clearBytesCount[0] = 0;
      encryptedBytesCount[0] = 0;
      info.index = -1;
      info.lastDataUsedBytes = 0;
      byte[] lastKeyId = null, lastIV = null;
      // Walks from the newest entry backwards, because the sample's bytes end offset bytes before
      // the end of the written data.
      int i = length - 1, subsample = 0;
      while (i >= 0 && size > 0) {
        int relativeIndex = getRelativeIndex(i--);
        int sampleSize = sizes[relativeIndex];
        // Entries that lie wholly inside the trailing offset are skipped. The entry where the
        // offset ends is split: its first sampleSize - offset bytes belong to this sample, and
        // that count is kept for discardTo.
        if (offset > 0) {
          if (offset <= sampleSize) {
            sampleSize -= offset;
            info.index = getAbsoluteIndex(relativeIndex);
            info.lastDataUsedBytes = sampleSize;
            offset = 0;
          } else {
            offset -= sampleSize;
            continue;
          }
        } else if (info.index == -1) {
          // With no trailing offset, index points one past the newest entry, so discardTo drops
          // the whole queue.
          info.index = getAbsoluteIndex(relativeIndex + 1);
          info.lastDataUsedBytes = 0;
        }
        // Skips an entry with nothing left for this sample, such as one exactly covered by the
        // offset.
        if (sampleSize == 0) {
          continue;
        }
        int encryptedSampleSize = size > sampleSize ? sampleSize : size;
        size -= encryptedSampleSize;
        // Walking backwards, each subsample shows its encrypted bytes first and then its clear
        // bytes, so encrypted bytes found after clear ones start an earlier subsample. Example:
        // chunks clear 10, encrypted 100, clear 5, encrypted 50 give slot 0 encrypted 50 and clear
        // 5, and slot 1 encrypted 100 and clear 10.
        if (keyIds[relativeIndex] != null) {
          lastKeyId = keyIds[relativeIndex];
          lastIV = ivs[relativeIndex];
          if (clearBytesCount[subsample] > 0) {
            clearBytesCount[++subsample] = 0;
            encryptedBytesCount[subsample] = 0;
          }
          encryptedBytesCount[subsample] += encryptedSampleSize;
        } else {
          clearBytesCount[subsample] += encryptedSampleSize;
        }
      }
      // Turns the last slot index into a count; the count is 0 when no bytes were gathered.
      if (clearBytesCount[0] > 0 || encryptedBytesCount[0] > 0) {
        ++subsample;
      }
      info.subsamples = subsample;
      // Reversing puts the subsamples back into stream order.
      info.clearBytesCount = reverseCopyArray(clearBytesCount, subsample);
      info.encryptedBytesCount = reverseCopyArray(encryptedBytesCount, subsample);

      // Because the walk runs backwards, the key ID and IV left here come from the sample's
      // earliest encrypted chunk; both are copied out of the queue.
      if (lastKeyId != null) {
        info.keyId = new byte[lastKeyId.length];
        System.arraycopy(lastKeyId, 0, info.keyId, 0, info.keyId.length);
      }
      if (lastIV != null) {
        // The IV is made 16 bytes long, zero-padded if shorter and truncated if longer.
        info.iv = new byte[16];
        System.arraycopy(lastIV, 0, info.iv, 0, Math.min(info.iv.length, lastIV.length));
      }
      return info;
    }

    /**
     * Discards samples from the head of the queue.
     */
    public void discardTo(int discardFromIndex, int discardFromLastDataUsedBytes) {
      // Drops every entry before discardFromIndex, then trims the used leading bytes from the new
      // head; if nothing is left in the head, a recursive call drops it as well.
      int discardCount = discardFromIndex - this.absoluteFirstIndex;
      this.length -= discardCount;
      this.absoluteFirstIndex += discardCount;
      this.relativeFirstIndex += discardCount;
      // One subtraction suffices, since the head slot stays below capacity and discardCount is at
      // most length, which is at most capacity.
      if (this.relativeFirstIndex >= this.capacity) {
        this.relativeFirstIndex -= this.capacity;
      }
      if (discardFromLastDataUsedBytes > 0 && this.length > 0) {
        this.sizes[this.relativeFirstIndex] -= discardFromLastDataUsedBytes;
        if (this.sizes[this.relativeFirstIndex] <= 0) {
          discardTo(discardFromIndex + 1, 0);
        }
      }
    }

    /**
     * Maps a distance from the head to an array slot with a single wrap, so the distance must be
     * below capacity.
     */
    private int getRelativeIndex(int offset) {
      int relativeIndex = relativeFirstIndex + offset;
      return relativeIndex < capacity ? relativeIndex : relativeIndex - capacity;
    }

    /**
     * The inverse of getRelativeIndex: a slot before the head has wrapped, so capacity is added
     * back.
     */
    private int getAbsoluteIndex(int relativeIndex) {
      int offset = relativeIndex - relativeFirstIndex;
      return absoluteFirstIndex + (offset < 0 ? offset + capacity : offset);
    }

    private int[] reverseCopyArray(int[] array, int count) {
      int[] result = new int[count];
      for (int i = 0; i < count; i++) {
        result[i] = array[count - i - 1];
      }
      return result;
    }
  }
}

/*
 * Stand-in for TsExtractor.Stats and TsExtractor.getStats() of the patched ExoPlayer 2.14 build:
 * stock 2.14.2 TsExtractor (a final class) counts nothing. This extractor runs a stock
 * TsExtractor and counts the continuity counter errors of the video and audio packets it reads.
 */
package com.google.android.exoplayer2.extractor.ts;

import android.util.SparseIntArray;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.ForwardingExtractorInput;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.util.TimestampAdjuster;

import java.io.IOException;

/** A stock {@link TsExtractor} that also counts continuity counter errors. */
public final class CountingTsExtractor implements Extractor {

  /** Continuity counter errors seen so far. */
  public static final class Stats {
    public int videoContinuityCounterErrors;
    public int audioContinuityCounterErrors;

    public void reset() {
      videoContinuityCounterErrors = 0;
      audioContinuityCounterErrors = 0;
    }
  }

  private static final int TS_PACKET_SIZE = 188;
  private static final int TS_SYNC_BYTE = 0x47;
  private static final int TYPE_VIDEO = 1;
  private static final int TYPE_AUDIO = 2;

  private final TsExtractor extractor;
  private final Stats stats;
  private final byte[] packet;
  private final SparseIntArray pidTypes;
  private final SparseIntArray continuityCounters;
  private int packetBytes;

  public CountingTsExtractor(@TsExtractor.Mode int mode, TimestampAdjuster timestampAdjuster,
      TsPayloadReader.Factory payloadReaderFactory) {
    extractor = new TsExtractor(mode, timestampAdjuster, payloadReaderFactory);
    stats = new Stats();
    packet = new byte[TS_PACKET_SIZE];
    pidTypes = new SparseIntArray();
    continuityCounters = new SparseIntArray();
  }

  public Stats getStats() {
    return stats;
  }

  @Override
  public boolean sniff(ExtractorInput input) throws IOException {
    return extractor.sniff(input);
  }

  @Override
  public void init(ExtractorOutput output) {
    extractor.init(output);
  }

  @Override
  public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
    // Only bytes passing through this wrapper's read and readFully reach the counter, and the
    // counts add up across seeks, since seek clears the partial packet and the per-PID counters
    // but never the Stats.
    return extractor.read(new ForwardingExtractorInput(input) {
      @Override
      public int read(byte[] target, int offset, int length) throws IOException {
        int bytesRead = super.read(target, offset, length);
        if (bytesRead > 0) {
          count(target, offset, bytesRead);
        }
        return bytesRead;
      }

      @Override
      public boolean readFully(byte[] target, int offset, int length, boolean allowEndOfInput)
          throws IOException {
        boolean read = super.readFully(target, offset, length, allowEndOfInput);
        if (read) {
          count(target, offset, length);
        }
        return read;
      }

      @Override
      public void readFully(byte[] target, int offset, int length) throws IOException {
        readFully(target, offset, length, false);
      }
    }, seekPosition);
  }

  @Override
  public void seek(long position, long timeUs) {
    packetBytes = 0;
    continuityCounters.clear();
    extractor.seek(position, timeUs);
  }

  @Override
  public void release() {
    extractor.release();
  }

  /** Cuts the bytes read into TS packets, syncing on the sync byte. */
  private void count(byte[] data, int offset, int length) {
    for (int i = offset; i < offset + length; i++) {
      if (packetBytes == 0 && (data[i] & 0xFF) != TS_SYNC_BYTE) {
        continue;
      }
      packet[packetBytes++] = data[i];
      if (packetBytes == TS_PACKET_SIZE) {
        checkPacket();
        packetBytes = 0;
      }
    }
  }

  private void checkPacket() {
    int pid = ((packet[1] & 0x1F) << 8) | (packet[2] & 0xFF);
    boolean payloadUnitStart = (packet[1] & 0x40) != 0;
    int adaptationFieldControl = (packet[3] >> 4) & 0x3;
    int continuityCounter = packet[3] & 0xF;
    boolean hasAdaptationField = (adaptationFieldControl & 0x2) != 0;
    boolean hasPayload = (adaptationFieldControl & 0x1) != 0;
    int payloadOffset = 4;
    boolean discontinuity = false;
    if (hasAdaptationField) {
      int adaptationFieldLength = packet[4] & 0xFF;
      discontinuity = adaptationFieldLength > 0 && (packet[5] & 0x80) != 0;
      payloadOffset += 1 + adaptationFieldLength;
    }
    if (!hasPayload || payloadOffset > TS_PACKET_SIZE - 4) {
      return;
    }
    if (payloadUnitStart && packet[payloadOffset] == 0 && packet[payloadOffset + 1] == 0
        && packet[payloadOffset + 2] == 1) {
      int streamId = packet[payloadOffset + 3] & 0xFF;
      if (streamId >= 0xE0 && streamId <= 0xEF) {
        pidTypes.put(pid, TYPE_VIDEO);
      } else if (streamId >= 0xC0 && streamId <= 0xDF) {
        pidTypes.put(pid, TYPE_AUDIO);
      }
    }
    int previous = continuityCounters.get(pid, -1);
    continuityCounters.put(pid, continuityCounter);
    // A repeated counter is a duplicate packet, which the standard allows once.
    if (previous == -1 || discontinuity || continuityCounter == previous
        || continuityCounter == ((previous + 1) & 0xF)) {
      return;
    }
    int type = pidTypes.get(pid);
    if (type == TYPE_VIDEO) {
      stats.videoContinuityCounterErrors++;
    } else if (type == TYPE_AUDIO) {
      stats.audioContinuityCounterErrors++;
    }
  }
}

/*
 * Mutable record of stream and playback statistics with public fields and no behaviour. The
 * constructor sets sourceType to SOURCE_TYPE_NONE and availableBitrates to null. It sets
 * playingBitrate, downloadingBitrate, inputBitrate and the three packet counters to -1, and every
 * other field to zero.
 */
package tv.caldalin.smlexoplayer;

public final class StreamStatistics {
    /**
     * Codes for sourceType; HLS and DASH each have a separate live code besides the plain one.
     */
    public static final int SOURCE_TYPE_NONE            = 0x00;
    public static final int SOURCE_TYPE_HTTP            = 0x01;
    public static final int SOURCE_TYPE_HLS             = 0x02;
    public static final int SOURCE_TYPE_HLS_LIVE        = 0x03;
    public static final int SOURCE_TYPE_FILE            = 0x04;
    public static final int SOURCE_TYPE_DASH            = 0x05;
    public static final int SOURCE_TYPE_DASH_LIVE       = 0x06;

    public int sourceType;
    public int playingBitrate;
    public int downloadingBitrate;
    /**
     * Null until assigned, so readers must check before iterating.
     */
    public int[] availableBitrates;
    /**
     * The only floating-point field; it starts at 0.
     */
    public double bufferDuration;
    public int inputBitrate;
    public int packetsLost;
    public int packetsTooEarly;
    public int packetsTooLate;
    public int videoFrameRate;
    public int videoStreamFrameRate;
    public int videoBufferUsage;
    public int videoBitrate;
    public int videoPicturesDisplayedCount;
    @SuppressWarnings("SpellCheckingInspection")
    public int videoDataErrorCount;
    @SuppressWarnings("SpellCheckingInspection")
    public int videoPictureDecodingErrorCount;
    public int videoPicturesDroppedCount;
    public int videoUnderflowCount;
    public int videoWidth;
    public int videoHeight;
    public int audioBufferUsage;
    public int audioBitrate;
    public int subtitlesBufferUsage;
    public int injectorBufferUsage;
    public int sourceOverrunCount;
    @SuppressWarnings("SpellCheckingInspection")
    public int sourceVideoContinuityCounterCount;
    @SuppressWarnings("SpellCheckingInspection")
    public int sourceAudioContinuityCounterCount;

    public StreamStatistics() {
        this.sourceType = SOURCE_TYPE_NONE;
        this.playingBitrate = -1;
        this.downloadingBitrate = -1;
        this.availableBitrates = null;
        this.bufferDuration = 0;
        this.inputBitrate = -1;
        this.packetsLost = -1;
        this.packetsTooEarly = -1;
        this.packetsTooLate = -1;
        this.videoFrameRate = 0;
        this.videoStreamFrameRate = 0;
        this.videoBufferUsage = 0;
        this.videoBitrate = 0;
        this.videoPicturesDisplayedCount = 0;
        this.videoDataErrorCount = 0;
        this.videoPictureDecodingErrorCount = 0;
        this.videoPicturesDroppedCount = 0;
        this.videoUnderflowCount = 0;
        this.videoWidth = 0;
        this.videoHeight = 0;
        this.audioBufferUsage = 0;
        this.audioBitrate = 0;
        this.subtitlesBufferUsage = 0;
        this.injectorBufferUsage = 0;
        this.sourceOverrunCount = 0;
        this.sourceVideoContinuityCounterCount = 0;
        this.sourceAudioContinuityCounterCount = 0;
    }
}

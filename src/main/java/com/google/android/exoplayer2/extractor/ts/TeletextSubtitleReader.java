/*
 * Splits a teletext PES stream into per-page samples for a list of pages of interest (POIs), one
 * text track per POI. Each data unit is read in two phases: readHeader gathers its first 14 bytes,
 * possibly across several consume calls, and decides whether the unit belongs to a wanted page;
 * readPacketRemainder then copies the rest of the unit. Each of the eight magazines keeps the
 * output its current page goes to, that page's start time and its byte count, and a sample is
 * committed when a later page header closes that page. packetStarted must precede consume so the
 * PES time and flags are current.
 */
package com.google.android.exoplayer2.extractor.ts;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.text.teletext.TeletextDataUnitInfo;
import com.google.android.exoplayer2.text.teletext.TeletextPageHeader;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Parses a continuous ETSI EN 300 472 teletext byte stream and extracts individual samples.
 */
public final class TeletextSubtitleReader implements ElementaryStreamReader {
    public final static String APPLICATION_TELETEXTSUBS = "application/teletextsubs";

    private static final int MAX_MAGAZINES = 8;
    private static final int FILLING_PAGE_IDX = 0xFF;

    private static final int HEADER_SIZE = 14;

    private static final int STATE_READING_HEADER = 0;
    private static final int STATE_READING_PACKET = 1;

    private final List<POI> pois;
    private final TsTrackOutput[] outputs;
    private final ParsableByteArray headerScratch;
    private final TeletextDataUnitInfo dataUnitInfo;
    private final TeletextPageHeader[] pageHeaders;

    /**
     * Per magazine, the output receiving the page now being assembled, or null when that
     * magazine's current page is not wanted; entries are cleared once the page is committed.
     */
    private TsTrackOutput[] magazineOutputs;

    /**
     * dataUnitBytesRead counts bytes of the current data unit seen so far; bytesConsumed counts
     * bytes taken in the current consume(data, size, flags) call.
     */
    private int dataUnitBytesRead, bytesConsumed;
    /**
     * ignorePayload drops the rest of the PES packet after a rejected data identifier;
     * ignoreDataUnits drops data units after a page header that failed to parse, until a valid
     * header arrives.
     */
    private boolean ignorePayload, ignoreDataUnits;
    /**
     * Bytes still to skip from a data unit rejected in readHeader, which may span consume calls.
     */
    private int ignorePayloadBytes;
    private int state;
    /**
     * Magazine of the last non-filling page header, used in magazine-serial mode where a header
     * closes that magazine's page rather than its own.
     */
    private int lastPageMagazineIdx;

    private long timeUs;
    private final int[] pageBytesRead;
    private long[] magazineTimeUs;
    private int packetFlags, pesBytesConsumed;

    public TeletextSubtitleReader(List<POI> poiList) {
        this.pois = Collections.unmodifiableList(poiList);
        outputs = new TsTrackOutput[poiList.size()];
        headerScratch = new ParsableByteArray(HEADER_SIZE);
        dataUnitInfo = new TeletextDataUnitInfo();
        pageHeaders = new TeletextPageHeader[MAX_MAGAZINES];
        state = STATE_READING_HEADER;
        pageBytesRead = new int[MAX_MAGAZINES];
        magazineOutputs = new TsTrackOutput[MAX_MAGAZINES];
        magazineTimeUs = new long[MAX_MAGAZINES];
    }

    @Override
    public void seek() {
        state = STATE_READING_HEADER;
        dataUnitBytesRead = 0;
        // Pages being assembled are dropped without committing their samples.
        Arrays.fill(magazineOutputs, null);
        Arrays.fill(pageBytesRead, 0);
        lastPageMagazineIdx = -1;
    }

    @Override
    public void createTracks(ExtractorOutput extractorOutput, TsPayloadReader.TrackIdGenerator idGenerator) {
        TsExtractorOutput output = new TsExtractorOutput(extractorOutput);
        for (int i = 0; i < pois.size(); i++) {
            // Tracks are created in POI order, so outputs[i] serves pois.get(i), which
            // getOutputIdx relies on.
            idGenerator.generateNewId();
            TsTrackOutput ttxTrack = output.track(idGenerator.getTrackId(), C.TRACK_TYPE_TEXT);
            outputs[i] = ttxTrack;
            ttxTrack.format(new Format.Builder()
                    .setId(idGenerator.getFormatId())
                    .setSampleMimeType(APPLICATION_TELETEXTSUBS)
                    .setLanguage(pois.get(i).language)
                    .build());
        }
    }

    @Override
    public void packetStarted(long pesTimeUs, int flags) {
        timeUs = pesTimeUs;
        ignorePayload = false;
        ignorePayloadBytes = 0;
        packetFlags = flags;
        pesBytesConsumed = 0;
    }

    @Override
    public void consume(ParsableByteArray data) throws ParserException {
        int bytes = data.bytesLeft();
        consume(data, pesBytesConsumed, packetFlags);
        pesBytesConsumed += bytes;
        // Only the first chunk of a PES packet keeps the payload unit start flag, so the data
        // identifier byte is read once per packet.
        packetFlags &= ~TsPayloadReader.FLAG_PAYLOAD_UNIT_START_INDICATOR;
    }

    public void consume(ParsableByteArray data, int size, int flags) throws ParserException {
        bytesConsumed = 0;
        // ETSI EN 300 472 data_identifier at the start of an aligned payload
        if ((flags & 0x01) != 0 && data.bytesLeft() > 0) {
            int payloadDataUnitId = data.readUnsignedByte();
            // Identifiers 0x10 to 0x1F and 0x99 to 0x9B are accepted; any other marks the whole
            // PES payload to be skipped until the next packetStarted.
            if ((payloadDataUnitId < 0x10 || payloadDataUnitId > 0x1F)) {
                if (payloadDataUnitId < 0x99 || payloadDataUnitId > 0x9B) {
                    ignorePayload = true;
                }
            }
        }
        while (data.bytesLeft() > 0) {
            if (ignorePayload) {
                data.skipBytes(data.bytesLeft());
                return;
            }
            // Skip bytes left over from a rejected data unit before parsing resumes; if this
            // empties the chunk, the header read below takes zero bytes.
            if (ignorePayloadBytes > 0) {
                int skipBytes = Math.min(data.bytesLeft(), ignorePayloadBytes);
                data.skipBytes(skipBytes);
                ignorePayloadBytes -= skipBytes;
            }
            switch (state) {
                case STATE_READING_HEADER:
                    readHeader(data, size, flags);
                    break;
                case STATE_READING_PACKET:
                    readPacketRemainder(data, size, flags);
                    break;
                default:
                    throw new IllegalStateException();
            }
        }
    }

    @Override
    public void packetFinished() {
    }

    private void readHeader(ParsableByteArray data, int size, int flags) {
        // Header bytes may arrive split over chunks; e.g. 10 bytes now and 4 in the next call
        // complete the 14-byte header.
        int bytesToRead = Math.min(data.bytesLeft(), HEADER_SIZE - dataUnitBytesRead);
        data.readBytes(headerScratch.getData(), this.dataUnitBytesRead, bytesToRead);
        dataUnitBytesRead += bytesToRead;
        bytesConsumed += bytesToRead;
        if (dataUnitBytesRead < HEADER_SIZE) {
            return;
        }
        headerScratch.setPosition(0);

        int dataUnitId = headerScratch.readUnsignedByte();
        int dataUnitLength = headerScratch.readUnsignedByte();
        headerScratch.skipBytes(1);
        int byteAfterLength = headerScratch.readUnsignedByte();
        // Only units with id 2 or 3, length 0x2C (44) and fourth byte 0xE4 whose two-byte address
        // decodes are used; any other is skipped whole.
        if (!((dataUnitId == 2 || dataUnitId == 3) && dataUnitLength == 0x2C && byteAfterLength == 0xE4 && TeletextDataUnitInfo.populateHeader(headerScratch.readShort(), dataUnitInfo))) {
            skipRestOfDataUnit(dataUnitLength);
            return;
        }
        if (dataUnitInfo.lineIdx == 0) {
            // Packet 0 carries the page header.
            if (pageHeaders[dataUnitInfo.magazineIdx] == null) {
                pageHeaders[dataUnitInfo.magazineIdx] = new TeletextPageHeader();
            }
            TeletextPageHeader pageHeader = pageHeaders[dataUnitInfo.magazineIdx];
            if (!TeletextPageHeader.populateHeader(dataUnitInfo.magazineIdx, headerScratch, pageHeader)) {
                ignoreDataUnits = true;
                skipRestOfDataUnit(dataUnitLength);
                return;
            }
            ignoreDataUnits = false;
            // In magazine-serial mode a header ends the page of the last magazine that had a real
            // page, so that page's sample is committed here; otherwise it ends this magazine's own
            // page.
            int magazineIndex = pageHeader.isMagazineSerial ? lastPageMagazineIdx : pageHeader.magazineIdx;
            if (magazineIndex != -1 && magazineOutputs[magazineIndex] != null) {
                // The committed sample spans every byte written for the page, stamped with the
                // time of the PES packet in which its header arrived.
                magazineOutputs[magazineIndex].sampleMetadata(
                        magazineTimeUs[magazineIndex], C.BUFFER_FLAG_KEY_FRAME, pageBytesRead[magazineIndex], 0);
                magazineOutputs[magazineIndex] = null;
                pageBytesRead[magazineIndex] = 0;
            }
            // Filling pages (index 0xFF) never update lastPageMagazineIdx and never get an output,
            // so units after them are skipped.
            if (pageHeader.pageIdx != FILLING_PAGE_IDX) {
                lastPageMagazineIdx = pageHeader.magazineIdx;
            }
            int outputIdx = pageHeader.pageIdx != FILLING_PAGE_IDX ? getOutputIdx(pageHeader.magazineIdx, pageHeader.pageIdx) : C.INDEX_UNSET;
            if (outputIdx != C.INDEX_UNSET) {
                magazineOutputs[pageHeader.magazineIdx] = outputs[outputIdx];
                magazineTimeUs[pageHeader.magazineIdx] = timeUs;
            }

        }
        // Units of unwanted pages, and those after a failed header, are skipped; wanted ones have
        // their buffered 14 header bytes written first, then the remainder in
        // STATE_READING_PACKET.
        if (magazineOutputs[dataUnitInfo.magazineIdx] == null || ignoreDataUnits) {
            skipRestOfDataUnit(dataUnitLength);
        } else {
            headerScratch.setPosition(0);
            magazineOutputs[dataUnitInfo.magazineIdx].sampleData(headerScratch, headerScratch.limit(), size + bytesConsumed, flags);
            pageBytesRead[dataUnitInfo.magazineIdx] = pageBytesRead[dataUnitInfo.magazineIdx] + dataUnitBytesRead;
            state = STATE_READING_PACKET;
            ignorePayloadBytes = 0;
        }
    }

    private void readPacketRemainder(ParsableByteArray data, int size, int flags) {
        // A whole data unit is 46 bytes: id, length and 44 bytes of payload.
        int bytesToRead = Math.min(data.bytesLeft(), 46 - dataUnitBytesRead);
        // Bytes go straight through; e.g. after the 14-byte header, a 20-byte chunk writes 20 and
        // leaves 12 for the next call.
        magazineOutputs[dataUnitInfo.magazineIdx].sampleData(data, bytesToRead, size + bytesConsumed, flags);
        pageBytesRead[dataUnitInfo.magazineIdx] = pageBytesRead[dataUnitInfo.magazineIdx] + bytesToRead;
        dataUnitBytesRead += bytesToRead;
        bytesConsumed += bytesToRead;
        // A complete unit resets the counter so the next bytes start a fresh header.
        if (dataUnitBytesRead == 46) {
            dataUnitBytesRead = 0;
            state = STATE_READING_HEADER;
        }
    }

    private int getOutputIdx(int magazineIdx, int pageIdx) {
        // Magazine 0 is matched as 8 against POI entries.
        magazineIdx = magazineIdx == 0 ? 8 : magazineIdx;
        for (int i = 0; i < pois.size(); i++) {
            POI poi = pois.get(i);
            if (poi.magazineIdx == magazineIdx && poi.pageIdx == pageIdx) {
                return i;
            }
        }
        return C.INDEX_UNSET;
    }

    private void skipRestOfDataUnit(int dataUnitLength) {
        // The data unit length excludes its id and length bytes; the header bytes were already read.
        ignorePayloadBytes = dataUnitLength - headerScratch.limit() + 2;
        // State stays STATE_READING_HEADER, so the next header starts once the skip count is used
        // up; e.g. length 44 gives 44 - 14 + 2 = 32 bytes to skip, the rest of a 46-byte unit.
        dataUnitBytesRead = 0;
    }

    public static final class POI {
        /** The page is suitable for initial selection. */
        public static final int TYPE_INITIAL = 0x01;
        /** The page contains subtitles in the language used for program sound. */
        public static final int TYPE_SUBTITLES = 0x02;
        /** The page contains additional information related to program contents. */
        public static final int TYPE_ADDITIONAL_INFORMATION = 0x03;
        /** The page contains program schedule. */
        public static final int TYPE_PROGRAMME_SCHEDULE = 0x04;
        /** The page contains subtitles for hearing impaired. */
        public static final int TYPE_SUBTITLES_FOR_HEARING_IMPAIRED = 0x05;

        /** Defines one of the {@link #TYPE_INITIAL}, {@link #TYPE_SUBTITLES},
         {@link #TYPE_ADDITIONAL_INFORMATION}, {@link #TYPE_PROGRAMME_SCHEDULE},
         {@link #TYPE_SUBTITLES_FOR_HEARING_IMPAIRED} types for this Page of Interest. */
        public final int type;
        /**
         * getOutputIdx compares this against the page's magazine, with magazine 0 given as 8.
         */
        public final int magazineIdx;
        public final int pageIdx;
        public final String language;

        public POI(int type, int magazineIdx, int pageIdx, String language) {
            this.type = type;
            this.magazineIdx = magazineIdx;
            this.pageIdx = pageIdx;
            this.language = language;
        }
    }
}

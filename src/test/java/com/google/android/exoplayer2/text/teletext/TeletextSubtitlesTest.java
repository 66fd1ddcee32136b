package com.google.android.exoplayer2.text.teletext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.DefaultExtractorInput;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.extractor.ts.ExtendedTsPayloadReaderFactory;
import com.google.android.exoplayer2.extractor.ts.TsExtractor;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.upstream.ByteArrayDataSource;
import com.google.android.exoplayer2.upstream.DataReader;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.TimestampAdjuster;
import com.google.android.exoplayer2.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Teletext subtitles from TS packets to the text on screen (ETSI EN 300 472 / EN 300 706). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TeletextSubtitlesTest {

    /** Hamming 8/4 code words of 0 to 15, first sent bit in bit 0. */
    private static final int[] HAMMING_8_4 = {0x15, 0x02, 0x49, 0x5E, 0x64, 0x73, 0x38, 0x2F,
            0xD0, 0xC7, 0x8C, 0x9B, 0xA1, 0xB6, 0xFD, 0xEA};

    @Test
    public void subtitlePageTurnsIntoText() {
        byte[] page = concat(headerUnit(0x88), rowUnit(20, "\u000b\u000bHELLO\n\n"));

        List<Cue> cues = new TeletextSubtitleDecoder("eng").decode(page, page.length, false).getCues(0);

        assertEquals(1, cues.size());
        assertEquals("HELLO", cues.get(0).text.toString());
        assertEquals(20 * 0.04f, cues.get(0).line, 0.0001f);
    }

    @Test
    public void nationalSubsetAndOneBitErrorInTheAddress() {
        byte[] row = rowUnit(3, "\u000b\u000b]ber\n\n");
        row[4] ^= 0x10; // one wrong bit in a Hamming 8/4 byte is corrected
        byte[] page = concat(headerUnit(0x88), row);

        List<Cue> cues = new TeletextSubtitleDecoder("deu").decode(page, page.length, false).getCues(0);

        assertEquals("Über", cues.get(0).text.toString());
    }

    @Test
    public void aParityErrorBlanksOnlyItsOwnRow() {
        byte[] noisy = rowUnit(3, "\u000b\u000bNOISE\n\n");
        noisy[6 + 2] ^= 0x01; // one wrong bit breaks the odd parity of the row's third character
        byte[] page = concat(headerUnit(0x88), noisy, rowUnit(20, "\u000b\u000bHELLO\n\n"));

        List<Cue> cues = new TeletextSubtitleDecoder("eng").decode(page, page.length, false).getCues(0);

        assertEquals(1, cues.size());
        assertEquals("HELLO", cues.get(0).text.toString());
    }

    @Test
    public void tsExtractorHandsThePageToTheTrackOutput() throws Exception {
        byte[] header = headerUnit(0x88);
        byte[] row = rowUnit(20, "\u000b\u000bHELLO\n\n");
        byte[] filler = headerUnit(0xFF);
        byte[] stream = concat(patPacket(), pmtPacket(), pesPacket(concat(new byte[] {0x10}, header, row, filler)));
        RecordingOutput output = new RecordingOutput();
        Extractor extractor = new TsExtractor(TsExtractor.MODE_SINGLE_PMT, new TimestampAdjuster(0),
                new ExtendedTsPayloadReaderFactory(0, new ArrayList<>()));
        extractor.init(output);
        ByteArrayDataSource dataSource = new ByteArrayDataSource(stream);
        dataSource.open(new DataSpec(Uri.EMPTY));
        DefaultExtractorInput input = new DefaultExtractorInput(dataSource, 0, C.LENGTH_UNSET);
        PositionHolder position = new PositionHolder();
        while (extractor.read(input, position) != Extractor.RESULT_END_OF_INPUT) {
            // Reads the whole stream.
        }

        assertEquals(1, output.tracks.size());
        RecordingTrack track = output.tracks.get(0);
        assertEquals("application/teletextsubs", track.format.sampleMimeType);
        assertEquals("en", track.format.language); // Format normalizes the language code
        // The page ends when the next header of its magazine comes: header and row are its sample.
        assertEquals(Arrays.asList(header.length + row.length), track.sampleSizes);
        assertArrayEquals(concat(header, row), track.data.toByteArray());
    }

    // --- Teletext data units (46 bytes: id, length, field, framing code, address, 40 bytes) ---

    private static byte[] headerUnit(int page) {
        // Page units and tens, subcode S1-S4 with C6 (subtitle) in S4, C7-C10, C11-C14.
        int[] nibbles = {page & 0xF, page >> 4, 0, 0, 0, 0x8, 0, 0};
        byte[] unit = unit(0, 0);
        for (int i = 0; i < nibbles.length; i++) {
            unit[6 + i] = hamming(nibbles[i]);
        }
        for (int i = 14; i < 46; i++) {
            unit[i] = oddParity(' ');
        }
        return unit;
    }

    private static byte[] rowUnit(int row, String text) {
        byte[] unit = unit(row, 0);
        for (int i = 0; i < 40; i++) {
            unit[6 + i] = oddParity(i < text.length() ? text.charAt(i) : ' ');
        }
        return unit;
    }

    /** Magazine 8 (sent as 0) and the row, in the two address bytes. */
    private static byte[] unit(int row, int magazine) {
        byte[] unit = new byte[46];
        unit[0] = 0x02;
        unit[1] = 0x2C;
        unit[2] = (byte) 0xC0;
        unit[3] = (byte) 0xE4;
        unit[4] = hamming(magazine | ((row & 1) << 3));
        unit[5] = hamming(row >> 1);
        return unit;
    }

    private static byte hamming(int nibble) {
        return reversed(HAMMING_8_4[nibble]);
    }

    private static byte oddParity(int c) {
        return reversed(Integer.bitCount(c) % 2 == 0 ? c | 0x80 : c);
    }

    private static byte reversed(int value) {
        return (byte) (Integer.reverse(value) >>> 24);
    }

    // --- MPEG-TS packets ---

    private static byte[] patPacket() {
        return sectionPacket(0, new byte[] {0x00, (byte) 0xB0, 13, 0, 1, (byte) 0xC1, 0, 0,
                0, 1, (byte) 0xE1, 0x00});
    }

    private static byte[] pmtPacket() {
        return sectionPacket(0x100, new byte[] {0x02, (byte) 0xB0, 25, 0, 1, (byte) 0xC1, 0, 0,
                (byte) 0xE1, 0x01, (byte) 0xF0, 0x00,
                0x06, (byte) 0xE1, 0x01, (byte) 0xF0, 0x07,
                0x56, 0x05, 'e', 'n', 'g', 0x10, (byte) 0x88});
    }

    private static byte[] sectionPacket(int pid, byte[] section) {
        int crc = Util.crc32(section, 0, section.length, 0xFFFFFFFF);
        byte[] packet = new byte[188];
        Arrays.fill(packet, (byte) 0xFF);
        packet[0] = 0x47;
        packet[1] = (byte) (0x40 | (pid >> 8));
        packet[2] = (byte) pid;
        packet[3] = 0x10;
        packet[4] = 0;
        System.arraycopy(section, 0, packet, 5, section.length);
        for (int i = 0; i < 4; i++) {
            packet[5 + section.length + i] = (byte) (crc >> (24 - 8 * i));
        }
        return packet;
    }

    private static byte[] pesPacket(byte[] payload) {
        byte[] pes = concat(new byte[] {0, 0, 1, (byte) 0xBD, 0, (byte) (8 + payload.length),
                (byte) 0x84, (byte) 0x80, 5, 0x21, 0, 1, 0, 1}, payload);
        int stuffing = 188 - 4 - 1 - pes.length;
        byte[] packet = new byte[188];
        Arrays.fill(packet, (byte) 0xFF);
        packet[0] = 0x47;
        packet[1] = 0x41;
        packet[2] = 0x01;
        packet[3] = 0x30;
        packet[4] = (byte) stuffing;
        packet[5] = 0;
        System.arraycopy(pes, 0, packet, 5 + stuffing, pes.length);
        return packet;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static final class RecordingOutput implements ExtractorOutput {
        final List<RecordingTrack> tracks = new ArrayList<>();

        @Override
        public TrackOutput track(int id, int type) {
            RecordingTrack track = new RecordingTrack();
            tracks.add(track);
            return track;
        }

        @Override
        public void endTracks() {
        }

        @Override
        public void seekMap(SeekMap seekMap) {
        }
    }

    private static final class RecordingTrack implements TrackOutput {
        Format format;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        final List<Integer> sampleSizes = new ArrayList<>();

        @Override
        public void format(Format format) {
            this.format = format;
        }

        @Override
        public int sampleData(DataReader input, int length, boolean allowEndOfInput, int sampleDataPart) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void sampleData(ParsableByteArray data, int length, int sampleDataPart) {
            byte[] bytes = new byte[length];
            data.readBytes(bytes, 0, length);
            this.data.write(bytes, 0, length);
        }

        @Override
        public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData) {
            sampleSizes.add(size);
        }
    }
}

/*
 * Wraps the default TS payload reader factory and claims private streams whose descriptor loop
 * lists teletext subtitle pages; such a stream is read by a PES reader that feeds one teletext
 * subtitle reader with all those pages. Every other stream, including private streams with no
 * subtitle pages, goes to the wrapped default factory, which also supplies the initial readers.
 * The only state is the wrapped factory, built once in the constructor.
 */
package com.google.android.exoplayer2.extractor.ts;

import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The default payload readers plus teletext subtitles: a private stream (type 0x06) with a
 * teletext descriptor gets a {@link TeletextSubtitleReader} for its subtitle pages.
 */
public final class ExtendedTsPayloadReaderFactory implements TsPayloadReader.Factory {

    /**
     * The stream type alone does not mean teletext; the descriptors decide whether this factory
     * claims the stream.
     */
    private static final int TS_STREAM_TYPE_PRIVATE = 0x06;
    /** The type TsExtractor gives a private stream whose descriptors it does not know. */
    private static final int TS_STREAM_TYPE_UNRECOGNIZED_PRIVATE = -1;
    private static final int TS_DESCRIPTOR_TELETEXT = 0x56;

    /**
     * Built from the caller's flags and closed caption formats; every stream not claimed here is
     * handed to it unchanged.
     */
    private final DefaultTsPayloadReaderFactory defaultFactory;

    public ExtendedTsPayloadReaderFactory(
            @DefaultTsPayloadReaderFactory.Flags int flags, List<Format> closedCaptionFormats) {
        defaultFactory = new DefaultTsPayloadReaderFactory(flags, closedCaptionFormats);
    }

    @Override
    public SparseArray<TsPayloadReader> createInitialPayloadReaders() {
        return defaultFactory.createInitialPayloadReaders();
    }

    @Nullable
    @Override
    public TsPayloadReader createPayloadReader(int streamType, TsPayloadReader.EsInfo esInfo) {
        if (streamType == TS_STREAM_TYPE_PRIVATE || streamType == TS_STREAM_TYPE_UNRECOGNIZED_PRIVATE) {
            List<TeletextSubtitleReader.POI> pois = readSubtitlePages(esInfo.descriptorBytes);
            // An empty list means no teletext descriptor or only pages of other types, so the
            // stream falls through to the default factory.
            if (!pois.isEmpty()) {
                // One reader serves every subtitle page found in all teletext descriptors of the
                // stream.
                return new PesReader(new TeletextSubtitleReader(pois));
            }
        }
        return defaultFactory.createPayloadReader(streamType, esInfo);
    }

    /** Reads the subtitle pages of the teletext descriptors (ETSI EN 300 468, 6.2.43). */
    private static List<TeletextSubtitleReader.POI> readSubtitlePages(byte[] descriptors) {
        List<TeletextSubtitleReader.POI> pois = new ArrayList<>();
        ParsableByteArray data = new ParsableByteArray(descriptors);
        // Each descriptor starts with a tag byte and a length byte; fewer than 2 bytes left cannot
        // hold that header, so the scan ends.
        while (data.bytesLeft() >= 2) {
            int tag = data.readUnsignedByte();
            int length = data.readUnsignedByte();
            // Clamped to the buffer limit so an overlong length cannot move past the data; e.g. 4
            // bytes left with a length of 10 ends at the limit.
            int end = Math.min(data.getPosition() + length, data.limit());
            if (tag == TS_DESCRIPTOR_TELETEXT) {
                // Each teletext entry is 5 bytes: 3 language bytes, a type and magazine byte, and
                // a page byte; a trailing partial entry is dropped by the setPosition below.
                while (end - data.getPosition() >= 5) {
                    String language = data.readString(3).trim();
                    int typeAndMagazine = data.readUnsignedByte();
                    int page = data.readUnsignedByte();
                    // The top 5 bits give the type and the low 3 the magazine; e.g. 0x11 gives
                    // type 2 and magazine 1.
                    int type = typeAndMagazine >> 3;
                    int magazine = typeAndMagazine & 7;
                    if (type == TeletextSubtitleReader.POI.TYPE_SUBTITLES
                            || type == TeletextSubtitleReader.POI.TYPE_SUBTITLES_FOR_HEARING_IMPAIRED) {
                        // Magazine 0 stands for magazine 8.
                        pois.add(new TeletextSubtitleReader.POI(
                                type, magazine == 0 ? 8 : magazine, page, language));
                    }
                }
            }
            // Jumps to the end of the descriptor whatever was read, so descriptors with other tags
            // are skipped whole.
            data.setPosition(end);
        }
        return pois;
    }
}

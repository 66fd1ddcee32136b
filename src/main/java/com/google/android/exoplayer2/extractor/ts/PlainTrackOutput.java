/*
 * Forwards each TsTrackOutput call straight to a wrapped extractor TrackOutput with no encryption
 * handling, and getInnerOutput hands back that same wrapped instance.
 */
package com.google.android.exoplayer2.extractor.ts;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.util.ParsableByteArray;

public class PlainTrackOutput implements TsTrackOutput {

    private final TrackOutput output;

    public PlainTrackOutput(TrackOutput output) {
        this.output = output;
    }

    @Override
    public void format(Format format) {
        output.format(format);
    }

    @Override
    public void sampleData(ParsableByteArray data, int size, int limit, int flags) {
        // The limit and flags arguments are dropped; only size bytes are written.
        output.sampleData(data, size);
    }

    @Override
    public void sampleMetadata(long timeUs, int flags, int size, int offset) {
        // The trailing null passes no encryption data, so samples written here are marked as
        // clear.
        output.sampleMetadata(timeUs, flags, size, offset, null);
    }

    @Override
    public TrackOutput getInnerOutput() {
        return output;
    }
}

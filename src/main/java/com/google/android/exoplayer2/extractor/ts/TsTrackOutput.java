package com.google.android.exoplayer2.extractor.ts;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.util.ParsableByteArray;

/* Track output used by elementary stream readers; wraps an extractor TrackOutput. */
public interface TsTrackOutput {
    void format(Format format);
    /**
     * limit is available to implementations; a plain output ignores it.
     */
    void sampleData(ParsableByteArray data, int size, int limit, int flags);
    void sampleMetadata(long timeUs, int flags, int size, int offset);
    /**
     * Gives access to the wrapped extractor TrackOutput.
     */
    TrackOutput getInnerOutput();
}

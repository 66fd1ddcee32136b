/*
 * Decodes one block of teletext data units into on-screen text cues. decode clears the shared page
 * and walks the block in 46-byte units: 4 skipped bytes, a 2-byte address and 40 payload bytes. It
 * routes header, display-row and X/26 packets into the page, renders the page and turns each
 * non-blank row into a cue. The address, header and page objects are created once and reused for
 * every block, so decode calls must not overlap. Any undecodable address or header makes the whole
 * block yield the empty subtitle.
 */
package com.google.android.exoplayer2.text.teletext;

import android.util.Pair;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.SimpleSubtitleDecoder;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.util.ArrayList;
import java.util.List;

public class TeletextSubtitleDecoder extends SimpleSubtitleDecoder {

    /**
     * Shared cue-less result for blocks that fail to parse.
     */
    private static final TeletextSubtitle EMPTY_SUBTITLE = new TeletextSubtitle();

    private final TeletextDataUnitInfo dataUnitInfo;
    private final TeletextPageHeader pageHeader;
    private final TeletextPage page;

    /**
     * The language code picks the page's language set and subset.
     */
    public TeletextSubtitleDecoder(String language) {
        super("TeletextSubtitleDecoder");

        dataUnitInfo = new TeletextDataUnitInfo();
        pageHeader = new TeletextPageHeader();
        Pair<Integer, Integer> langOpts = determineLangSet(language);
        page = new TeletextPage(langOpts.first, langOpts.second);
    }

    @Override
    protected Subtitle decode(byte[] data, int size, boolean reset) {
        // A false result discards any rows already parsed from the block.
        if (processData(data, size)) {
            page.render();
            return new TeletextSubtitle(extractCues());
        } else {
            return EMPTY_SUBTITLE;
        }
    }

    private boolean processData(byte[] data, int size) {
        page.clear();

        ParsableByteArray pba = new ParsableByteArray(data, size);

        // A trailing remainder shorter than one unit is ignored.
        while (pba.bytesLeft() >= 46) {
            // Skip the leading bytes of the data unit
            pba.skipBytes(4);

            if (!TeletextDataUnitInfo.populateHeader(pba.readShort(), dataUnitInfo)) {
                return false;
            }

            // Each branch consumes exactly 40 payload bytes, so the next unit starts on a unit
            // boundary.
            if (dataUnitInfo.lineIdx == TeletextDataUnitInfo.HEADER_LINE) {
                if (!TeletextPageHeader.populateHeader(dataUnitInfo.magazineIdx, pba, pageHeader)) {
                    return false;
                }

                page.setPageHeader(pageHeader);
                // Columns 0–7 of row 0 keep the spaces set by clear().
                setPageLine(pba, dataUnitInfo.lineIdx, 8); // First 8 bytes were already read
            } else if (dataUnitInfo.lineIdx < TeletextPage.FRAME_HEIGHT) {
                // Rows 1–24 carry all 40 characters.
                setPageLine(pba, dataUnitInfo.lineIdx, 0);
            } else if (dataUnitInfo.lineIdx == TeletextDataUnitInfo.EXTRA_LINE_26) {
                setPageExtraLine26(pba);
            } else {
                pba.skipBytes(40); // Skipping unsupported packet
            }
        }

        return true;
    }

    private void setPageLine(ParsableByteArray stream, int lineIdx, int startByte) {
        for (int i = startByte; i < TeletextPage.FRAME_WIDTH; i++) {
            // A parity error blanks the whole row; the rest of its bytes are skipped so later
            // units stay in step.
            int f = TeletextUtil.decodeByteOddParity(stream.readUnsignedByte());

            if (f < 0) {
                page.clearRow(lineIdx);
                stream.skipBytes(TeletextPage.FRAME_WIDTH - i - 1);
                break;
            }

            page.setChar(lineIdx, i, (char) f);
        }
    }

    private void setPageExtraLine26(ParsableByteArray stream) {
        // X/26 bytes are copied raw; they are decoded when the page renders.
        byte[] extraLine26Buffer = page.getExtraLines26Buffer();
        stream.readBytes(extraLine26Buffer, 0, extraLine26Buffer.length);
    }

    /**
     * Returns (set, subset). Null and unlisted codes keep (0, 0); for example, "rus" gives (1, 0)
     * and "ger" gives (0, 4).
     */
    private Pair<Integer, Integer> determineLangSet(String language) {
        int langSubset = 0;
        int langSet = 0;

        if (language != null) {
            switch (language) {
                case "eng": // English
                    break;
                case "deu": // Deutsch
                case "ger":
                    langSubset = 4;
                    break;
                case "ita": // Italiano
                    langSubset = 6;
                    break;
                case "fra": // Français
                case "fre":
                    langSubset = 1;
                    break;
                case "swe": // Svenska
                case "fin": // Suomi
                case "hun": // Magyar
                case "nor": // Norsk
                    langSubset = 2;
                    break;
                case "spa": // Español
                case "por": // Português
                    langSubset = 5;
                    break;
                case "ces": // Čeština
                case "cze":
                case "slk": // Slovenčina
                case "slo":
                    langSubset = 3;
                    break;
                case "ron": // Română
                case "rum":
                    langSubset = 7;
                    break;
                case "pol": // Polski
                    langSubset = 9;
                    break;
                case "srp": // Српски
                case "hrv": // Hrvatski
                case "slv": // Slovenščina
                    langSubset = 10;
                    break;
                case "lit": // Lietuvių
                case "lav": // Latviešu
                    langSubset = 8;
                    break;
                case "est": // Eesti
                    langSubset = 11;
                    break;
                case "rus": // Русский
                    langSet = 1;
                    break;
                case "tur": // Türkçe
                case "trk":
                    langSubset = 12;
                    break;
            }
        }

        return new Pair<>(langSet, langSubset);
    }

    /**
     * Each row with at least one non-space cell becomes a cue of the trimmed row text. Its line
     * anchor is its start, its position is row × 0.04 of the height (so row 20 sits at 0.8) and
     * its text size is 0.04.
     */
    private List<Cue> extractCues() {
        List<Cue> cues = new ArrayList<>();

        for (int i = 0; i < TeletextPage.FRAME_HEIGHT; i++) {
            boolean emptyRow = true;

            // The scan stops at the first non-space cell.
            for (int j = 0; j < TeletextPage.FRAME_WIDTH && emptyRow; j++) {
                emptyRow = page.getRenderedChar(i, j).character == TeletextChar.SPACE_CHAR;
            }

            if (!emptyRow) {
                StringBuilder row = new StringBuilder();

                for (int j = 0; j < TeletextPage.FRAME_WIDTH; j++) {
                    row.append(page.getRenderedChar(i, j).character);
                }

                cues.add(new Cue(
                        row.toString().trim(),
                        null,
                        i * 0.04f,
                        Cue.LINE_TYPE_FRACTION,
                        Cue.ANCHOR_TYPE_START,
                        Cue.DIMEN_UNSET,
                        Cue.ANCHOR_TYPE_MIDDLE,
                        Cue.DIMEN_UNSET,
                        Cue.TEXT_SIZE_TYPE_FRACTIONAL_IGNORE_PADDING,
                        0.04f
                ));
            }
        }

        return cues;
    }

    /**
     * Holds one cue list that applies at every time: there is a single event at time 0, getCues
     * ignores the time, and -1 reports no later event.
     */
    private static final class TeletextSubtitle implements Subtitle {

        private final List<Cue> cues;

        public TeletextSubtitle() {
            this(new ArrayList<>());
        }

        public TeletextSubtitle(List<Cue> cues) {
            this.cues = cues;
        }

        @Override
        public List<Cue> getCues(long l) {
            return cues;
        }

        @Override
        public long getEventTime(int i) {
            return 0L;
        }

        @Override
        public int getEventTimeCount() {
            return 1;
        }

        @Override
        public int getNextEventTimeIndex(long l) {
            return -1;
        }

    }

}

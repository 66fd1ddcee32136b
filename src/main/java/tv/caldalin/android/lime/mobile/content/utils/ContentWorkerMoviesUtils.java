/*
 * Helpers for the movie and series catalogue: choosing a playback period relative to a start
 * position, testing genre membership, building the selected catch-all genre items for films and
 * series, detecting the catch-all id in an id array, and chunking content arrays. The catch-all
 * items use id 2147483647, and isAllSerialsInArray searches for that same id.
 */
package tv.caldalin.android.lime.mobile.content.utils;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.model.GenreItem;
import tv.caldalin.android.lime.mobile.model.SerialGenreItem;
import tv.caldalin.android.sdk.sdp.objects.Period;

public class ContentWorkerMoviesUtils {

    /**
     * Returns null for null or empty input, and returns the only element of a one-item list
     * whatever the position. Otherwise a later-starting period replaces the current pick only
     * while startTimePosition is before the pick's end. Example: periods 0-10, 5-15 and 20-30 with
     * position 8 move the pick to 5-15 (8 < 10), then to 20-30 (8 < 15); with position 12 the pick
     * stays at 0-10.
     */
    public static Period getNearestPeriod(List<Period> periods, long startTimePosition) {
        Period nearest = null;

        if (periods != null && periods.size() > 0) {
            if (periods.size() == 1) {
                return periods.get(0);
            }
            for (Period period : periods) {
                if (nearest == null) {
                    nearest = period;
                } else {
                    if (period.getStartDate().getTime() > nearest.getStartDate().getTime() &&
                            startTimePosition < nearest.getEndDate().getTime()) {
                        nearest = period;
                    }
                }
            }
        }

        return nearest;
    }

    public static boolean containsInFilmGenres(Long[] filmGenres, long value) {
        for (Long film : filmGenres) {
            // Each element is unboxed for the comparison, so a null entry throws
            // NullPointerException.
            if (value == film) {
                return true;
            }
        }
        return false;
    }

    public static GenreItem getAllGenresItem(Context context) {

        GenreItem allGenresItem = new GenreItem();
        // The same id is used in getSerialAllGenresItem and checked by isAllSerialsInArray; the
        // item is created already selected.
        allGenresItem.setId(2147483647L);
        allGenresItem.setName(context.getString(R.string.title_category_default));
        allGenresItem.setExternalId(context.getString(R.string.title_category_default));
        allGenresItem.setSelected(true);

        return allGenresItem;
    }

    public static SerialGenreItem getSerialAllGenresItem(Context context) {

        SerialGenreItem allSerialGenresItem = new SerialGenreItem();
        allSerialGenresItem.setId(2147483647L);
        allSerialGenresItem.setName(context.getString(R.string.title_category_default));
        allSerialGenresItem.setDescription(context.getString(R.string.title_category_default));
        allSerialGenresItem.setSortOrder(0);
        allSerialGenresItem.setSelected(true);

        return allSerialGenresItem;
    }

    public static boolean isAllSerialsInArray(long[] list) {
        boolean isDefault = false;
        for (int i = 0; i < list.length; i++) {
            long aList = list[i];
            // Stops at the first catch-all id; an empty array returns false.
            if (aList == 2147483647L) {
                isDefault = true;
                break;
            }
        }
        return isDefault;
    }

    public static MetaContentDomain[][] divideArray(MetaContentDomain[] source, int chunksize) {

        // Same chunking as ContentWorkerChannelsUtils.divideArray: rows = ceil(length /
        // chunksize), and copyOfRange pads the last row with nulls past the end of source.
        MetaContentDomain[][] ret = new MetaContentDomain[(int)Math.ceil((double)source.length / chunksize)][chunksize];

        int start = 0;

        for (int i = 0; i < ret.length; i++) {
            ret[i] = Arrays.copyOfRange(source,start, start + chunksize);
            start += chunksize ;
        }

        return ret;
    }
}

/*
 * Keeps an in-memory bitrate per item id, tagged with the item type, for as long as this instance
 * lives.
 */
package tv.caldalin.android.lime.mobile.managers;

import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

public class BitrateManager  {

    public static final long CHANNEL = 0;
    public static final long VIDEO   = 1;

    private Map <Long, BitrateSaveItem> map = new HashMap<>();

    public BitrateManager() {

    }

    public boolean saveBitrate(long id, long type, int bitrate) {
        // The map is keyed by id alone, so saving an id under another type replaces the old entry.
        // Returns true only when an entry was replaced.
        return map.put(id, new BitrateSaveItem(type, bitrate)) != null;
    }

    public int getBitrateForItem(long id, long type) {
        BitrateSaveItem pair = map.get(id);
        // Returns -1 when the id is unknown or was last saved under a different type.
        if (pair != null && pair.first.equals(type)) return (Integer) pair.second;
        return -1;
    }

    private class BitrateSaveItem<Long, Integer> extends Pair<Long, Integer> {
        public BitrateSaveItem(Long aLong, Integer aInteger) {
            super(aLong, aInteger);
        }
    }
}

/*
 * Builds the default channel ordering list and records in preferences whether it has entries,
 * under the key that ContentWorkerChannelsUtils.getSortingForChannels reads to choose between
 * channel.num and channel.sort_field.
 */
package tv.caldalin.android.lime.mobile.content.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.sdk.sdp.objects.Profile;

public class ContentWorkerProfileUtils {

    public static List<Long> getDefaultSortingFromProfile(Profile profile) {
        List<Long> listOfChannels = new ArrayList<>();

        // The list is created empty just above, so this call writes false and
        // getSortingForChannels keeps ordering by channel.num.
        if (listOfChannels.size() > 0) {
            PreferenceUtils.putBoolean("key_default_channels_sorting_is_missing", true);
        } else {
            PreferenceUtils.putBoolean("key_default_channels_sorting_is_missing", false);
        }

        return listOfChannels;
    }

    private static void logDefaultSorting(List<Long> ids) {
        // Copies the ids into a boxed array so Arrays.toString prints them on one verbose log
        // line.
        Long[] channelIdsTmp = new Long[ids.size()];
        ids.toArray(channelIdsTmp);
        Logger.v(Arrays.toString(channelIdsTmp));
    }
}

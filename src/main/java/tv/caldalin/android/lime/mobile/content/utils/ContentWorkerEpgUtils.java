/*
 * Helpers for programme-guide data: finding the programme on air now, deciding whether time-shift
 * or pause-live playback is allowed for a programme and channel, classifying a programme as
 * current, upcoming or finished, starting the guide refresh service, and dropping guide entries
 * whose channel is unknown. getStatusEpg returns the EPG_NOW, EPG_NEXT and EPG_END codes. The two
 * public wrappers both call isDvrAvailable, with a flag that picks the pause-live rule or the
 * time-shift rule.
 */
package tv.caldalin.android.lime.mobile.content.utils;

import android.content.Context;
import android.content.Intent;

import androidx.collection.LongSparseArray;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.services.UpdateEpgsInTimeService;
import tv.caldalin.android.sdk.sdp.objects.EPG;
import tv.caldalin.android.sdk.sdp.objects.ServiceAccount;

public class ContentWorkerEpgUtils {

    public static final int DATE_MAX_HOURS   = 23;
    public static final int DATE_MAX_MINUTES = 59;
    public static final int DATE_MAX_SECONDS = 59;
    public static final int DATE_MIN_HOURS   = 0;
    public static final int DATE_MIN_MINUTES = 0;
    public static final int DATE_MIN_SECONDS = 0;

    /**
     * Request and status codes; the two TODAY codes reuse the values 1 and 2, so each group has
     * meaning only among its own members.
     */
    public static final int EPG_NOW = 0;
    public static final int EPG_NEXT = 1;
    public static final int EPG_END = 2;
    public static final int EPG_NOW_FOR_SUBJECT_WITHOUT_DESCRIPTION = 3;
    public static final int EPG_NOW_FOR_ALL_CHANNELS_WITHOUT_DESCRIPTION = 4;
    public static final int EPG_DAY_WITHOUT_DESCRIPTION = 5;
    public static final int EPG_DAY_FOR_ONE_CHANNEL_WITHOUT_DESCRIPTION = 6;
    public static final int EPG_EARLIER = 7;
    public static final int EPG_TODAY_FOR_ONE_CHANNEL_AND_DESCRIPTION = 1;
    public static final int EPG_TODAY_FOR_ONE_CHANNEL_WITH_ONLY_NOW_DESCRIPTION = 2;

    public static EPGDomain getNowEpg(List<EPGDomain> day) {
        EPGDomain now = null;
        long currentTime = new Date().getTime();
        for (EPGDomain epg : day) {
            // Bounds are strict, so a programme whose start equals the current millisecond does
            // not match. The first match in list order wins, null entries are skipped, and null is
            // returned when nothing is on air.
            if (epg != null && epg.epg != null && epg.epg.getStartDate().getTime() < currentTime
                    && currentTime < epg.epg.getEndDate().getTime()) {
                now = epg;
                break;
            }
        }
        return now;
    }

    public static boolean isTstvAvailable(final EPGDomain epg, final ChannelDomain channelDomain) {
        return isDvrAvailable(epg, channelDomain, false);
    }

    public static boolean isPauseliveAvailable(final EPGDomain epg, final ChannelDomain channelDomain) {
        return isDvrAvailable(epg, channelDomain, true);
    }

    public static boolean isDvrAvailable(final EPGDomain epg, final ChannelDomain channelDomain, boolean isPauseLive) {
        ServiceAccount serviceAccount = MetaDataManager.Companion.getServiceAccount();
        // A test service account skips every other check and allows both modes.
        if (serviceAccount != null && serviceAccount.getIsTest()) {
            return true;
        }
        if (isPauseLive) {
            if (channelDomain != null && channelDomain.channel != null) {
                // Pause-live depends only on the channel flag; a missing channel falls through to
                // false.
                return channelDomain.channel.getPauseliveActive();
            }
        } else {
            if (epg != null) {
                boolean isAvailableOnServer = false;
                if (channelDomain != null
                        && channelDomain.channel != null
                        && !channelDomain.channel.getDvrUrl().isEmpty()
                        && channelDomain.channel.getTstvActive()) {
                    // The server is consulted only for a channel with a non-empty DVR URL and
                    // active time-shift; otherwise the value stays false.
                    isAvailableOnServer = channelDomain.channel.isTstvStillRecordingOnServer(epg.startTime());
                }
                // The programme must be recordable and either still held by the server or recorded
                // by catch-up. For example, a recordable programme on a channel with no DVR URL is
                // available only through catch-up.
                return epg.getRecordable() && (isAvailableOnServer || epg.isRecordedByCatchUp());
            } else {
                // Without a programme, the same channel conditions decide on their own.
                if (channelDomain != null
                        && channelDomain.channel != null
                        && !channelDomain.channel.getDvrUrl().isEmpty()
                        && channelDomain.channel.getTstvActive()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int getStatusEpg(final EPGDomain epgDomain) {
        // Null input and programmes that are neither on air nor past both map to EPG_NEXT.
        if (epgDomain != null) {
            if (epgDomain.onAir()) {
                return EPG_NOW;
            } else if (epgDomain.inPast()) {
                return EPG_END;
            }
        }
        return EPG_NEXT;
    }

    public static void startUpdateEpgInTimeService(Context context) {
        Intent intent = new Intent(context, UpdateEpgsInTimeService.class);
        // Starts the refresh service with reload disabled.
        intent.putExtra("extra_reload", false);
        context.startService(intent);
    }

    public static void filteringByLastEnableDayByChannel(List<EPG> epg, LongSparseArray<ChannelDomain> mapChannels) {
        // Removes entries in place through the iterator, so the list must support removal. An
        // entry is kept only if its channel id maps to a domain with a non-null channel.
        Iterator<EPG> i = epg.iterator();
        while (i.hasNext()) {
            EPG tmp = i.next();
            ChannelDomain channelDomain = mapChannels.get(tmp.getChannelId());
            if (channelDomain == null) {
                i.remove();
                continue;
            }
            if (channelDomain.channel == null) {
                i.remove();
            }
        }
    }
}

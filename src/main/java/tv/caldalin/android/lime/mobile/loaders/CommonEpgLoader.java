/*
 * Builds a list of EPGDomain programme entries for one of several numbered loader ids, using the
 * channel, logo, subject, date and reload values fixed at construction. Each supported id first
 * asks ChannelWorker for a cursor. When the cursor has rows, they are converted through EPGDomain
 * and optionally capped by limit. Otherwise ChannelWorker.loadEpgByLoader supplies the list. Id 4
 * also drops entries whose channel is missing or reports a current profile accessory. Unsupported
 * ids and any exception both return null, so callers cannot tell these two cases apart from the
 * return value.
 */
package tv.caldalin.android.lime.mobile.loaders;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;

public class CommonEpgLoader {

    private Context mContext;
    private final int loaderId;
    private final Date date;
    private final boolean description;
    private final long channelId;
    private final String channelLogo;
    private final long subjectId;
    /**
     * Passed only to getEpgCursor; the loadEpgByLoader fallback takes no reload argument.
     */
    private boolean reload;
    /**
     * A null limit means the whole cursor is read through EPGDomain.getList; otherwise getSublist
     * is given the limit.
     */
    private final Integer limit;

    /**
     * Only stores the arguments. No query runs until loadEpg is called, and each call queries
     * again.
     */
    public CommonEpgLoader(Context context, int loaderId, long channelId, String channelLogo,
                            long subjectId, Date date, boolean reload, boolean description, Integer limit) {
        mContext = context;
        this.loaderId = loaderId;
        this.date = date;
        this.description = description;
        this.channelId = channelId;
        this.channelLogo = channelLogo;
        this.subjectId = subjectId;
        this.reload = reload;
        this.limit = limit;
    }

    public List<EPGDomain> loadEpg() {
        List<EPGDomain> epgDomainList;
        try {
            // Ids 1, 2, 4, 5, 6 and 7 are handled; any other value, such as 3, falls to default.
            switch (loaderId) {
                case 1: {
                    Cursor cursor = ChannelWorker.getEpgCursor(mContext, loaderId,
                                                               channelId, channelLogo, subjectId, date, reload);
                    // A null cursor and an empty cursor are treated alike: both go to the fallback
                    // below.
                    if (cursor != null && cursor.getCount() > 0) {
                        epgDomainList = (limit != null) ? EPGDomain.getSublist(cursor, limit) :
                                                          EPGDomain.getList(cursor);
                        List<Long> epgIds = new ArrayList<>();
                        List<String> sdpId = new ArrayList<>();
                        for (int i = 0; i < epgDomainList.size(); i++) {
                            epgIds.add(epgDomainList.get(i).epg.getId());
                            sdpId.add(epgDomainList.get(i).epg.getName());
                            epgDomainList.get(i).epg.getDescription();
                        }
                    } else {
                        // The fallback gets neither the reload flag nor the limit, so the list
                        // length is whatever ChannelWorker returns.
                        epgDomainList = ChannelWorker.loadEpgByLoader(mContext, loaderId, channelId,
                                                                      channelLogo, subjectId, date);
                    }
                    // Closed here once the branch is done, whichever list source was used.
                    if (cursor != null) {
                        cursor.close();
                    }
                    break;
                }
                // Id 2 calls date.getTime(), so a null date ends in the catch block and a null
                // result.
                case 2: {
                    Cursor cursor = ChannelWorker.getEpgCursor(mContext, loaderId,
                                                               channelId, channelLogo, subjectId, date, reload);
                    if (cursor != null && cursor.getCount() > 0) {
                       epgDomainList = (limit != null) ? EPGDomain.getSublist(cursor, limit) :
                                                         EPGDomain.getList(cursor);
                        long time = date.getTime();
                        List<Long> epgIds = new ArrayList<>();
                        List<String> sdpId = new ArrayList<>();
                        // only the programme running at the given date is collected
                        for (int i = 0; i < epgDomainList.size(); i++) {
                            if (epgDomainList.get(i).epg.getStartDate().getTime() < time
                                    && epgDomainList.get(i).epg.getEndDate().getTime() > time) {
                                epgIds.add(epgDomainList.get(i).epg.getId());
                                sdpId.add(epgDomainList.get(i).epg.getName());
                                epgDomainList.get(i).epg.getDescription();
                                break;
                            }
                        }
                        cursor.close();
                    } else {
                        epgDomainList = ChannelWorker.loadEpgByLoader(mContext, loaderId, channelId,
                                                                      channelLogo, subjectId, date);
                    }
                    break;
                }
                // Id 4 reads the cursor into a temporary list, then copies into a new list only
                // the entries whose channel passes the check.
                case 4: {
                    Cursor cursor = ChannelWorker.getEpgCursor(mContext, loaderId,
                                                               channelId, channelLogo, subjectId, date, reload);
                    if (cursor != null && cursor.getCount() > 0) {
                        List<EPGDomain> epgList = (limit != null) ? EPGDomain.getSublist(cursor, limit) :
                                                                    EPGDomain.getList(cursor);
                        // Filtering happens after the limit is applied, so a limit of 10 can yield
                        // fewer than 10 entries. For example, with rows on channel A (no
                        // accessory), channel B (accessory) and channel C (not found), only A's
                        // entry is kept.
                        epgDomainList = new ArrayList<>();
                        for (EPGDomain domain : epgList) {
                            // Makes one channel lookup per entry, so the cost grows with the list
                            // length.
                            ChannelDomain channel = ChannelWorker.getChannelById(mContext, domain.epg.getChannelId());
                            if (channel != null && !channel.getCurProfileAccessory()) {
                                epgDomainList.add(domain);
                            }
                        }
                        cursor.close();
                    } else {
                        epgDomainList = ChannelWorker.loadEpgByLoader(mContext, loaderId, channelId,
                                                                      channelLogo, subjectId, date);
                    }
                    break;
                }
                // Ids 5, 6 and 7 take the plain path: cursor rows capped by limit, or the
                // loadEpgByLoader fallback.
                case 5: {
                    Cursor cursor = ChannelWorker.getEpgCursor(mContext, loaderId,
                                                               channelId, channelLogo, subjectId, date, reload);
                    if (cursor != null && cursor.getCount() > 0) {
                        epgDomainList = (limit != null) ?
                            EPGDomain.getSublist(cursor, limit) : EPGDomain.getList(cursor);
                        cursor.close();
                    } else {
                        epgDomainList = ChannelWorker.loadEpgByLoader(mContext, loaderId, channelId,
                                                                      channelLogo, subjectId, date);
                    }
                    break;
                }
                case 6: {
                    Cursor cursor = ChannelWorker.getEpgCursor(mContext, loaderId,
                                                               channelId, channelLogo, subjectId, date, reload);

                    if (cursor != null && cursor.getCount() > 0) {
                        epgDomainList = (limit != null) ?
                            EPGDomain.getSublist(cursor, limit) : EPGDomain.getList(cursor);
                        cursor.close();
                    } else {
                        epgDomainList =
                            ChannelWorker.loadEpgByLoader(mContext, loaderId, channelId, channelLogo,
                                                          subjectId, date);
                    }
                    break;
                }
                case 7: {
                    Cursor cursor = ChannelWorker.getEpgCursor(mContext, loaderId,
                                                               channelId, channelLogo, subjectId, date, reload);

                    if (cursor != null && cursor.getCount() > 0) {
                        epgDomainList = (limit != null) ?
                            EPGDomain.getSublist(cursor, limit) : EPGDomain.getList(cursor);
                        cursor.close();
                    } else {
                        epgDomainList =
                            ChannelWorker.loadEpgByLoader(mContext, loaderId, channelId, channelLogo,
                                                          subjectId, date);
                    }
                    break;
                }
                // Unsupported ids return null without any query.
                default: {
                    epgDomainList  = null;
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            epgDomainList  = null;
        }
        return epgDomainList;
    }

}

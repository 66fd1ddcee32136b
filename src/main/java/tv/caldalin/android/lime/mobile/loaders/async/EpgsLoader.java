/*
 * Loads one channel's programme guide for a given date through CommonEpgLoader, then attaches to
 * each entry its recorded-program record and its notification. When the last-enabled-day flag is
 * set, entries that start before the current hour on that date are dropped first, so only the
 * remaining entries are looked up.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;

import tv.caldalin.android.lime.mobile.content.NpvrWorker;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.NotificationDomain;
import tv.caldalin.android.lime.mobile.loaders.CommonEpgLoader;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;

public class EpgsLoader extends BaseAsyncTaskLoader<List<EPGDomain>> {

    private long mIdChannel;
    private Date mDateEpg;
    private boolean mLastEnableDay;

    public EpgsLoader(Context context, long idChannel, Date dateEpg, boolean lastEnableDay) {
        super(context);
        mIdChannel = idChannel;
        mDateEpg = dateEpg;
        mLastEnableDay = lastEnableDay;
    }

    @Override
    public List<EPGDomain> loadInBackgroundCustom() throws Exception {

        // Every other CommonEpgLoader argument is fixed here; only the channel id and the date
        // vary between loaders.
        return loadRecordsAndNotifications(
                new CommonEpgLoader(getContext(), 1,
                        mIdChannel, "", 0L, mDateEpg, false, true, null).loadEpg());
    }

    private List<EPGDomain> loadRecordsAndNotifications(List<EPGDomain> epgs){
        // A null or empty guide is returned as is, without filtering or lookups.
        if (epgs != null && epgs.size() > 0) {

            if (mLastEnableDay) {
                filteringByLastEnableDay(epgs);
            }

            for (EPGDomain epg : epgs) {

                // Each entry needs two lookups keyed by its programme id: one through the content
                // resolver and one through the context.
                epg.recordedProgram = NpvrWorker.getProgramById(getContext().getContentResolver(), epg.epg.getId());
                epg.notification = NotificationDomain.loadByEpgId(getContext(), epg.epg.getId());

            }
        }
        return epgs;
    }

    private void filteringByLastEnableDay(List<EPGDomain> epgs) {

        //реализуем фильтрацию текущего дня при условии что ему не истекло время
        DateTime curentDateTime = new DateTime(System.currentTimeMillis());

        DateTime epgDateTime = new DateTime(mDateEpg).withTimeAtStartOfDay();

        // The cut-off is the start of the requested day plus the current hour of day, with minutes
        // dropped. For example, at 14:37 with a date on the 5th, entries starting before 14:00 on
        // the 5th are removed.
        DateTime nowDateTime = epgDateTime.plusHours(curentDateTime.getHourOfDay());

        // An iterator is used so that entries can be removed while the list is walked, which a
        // for-each loop does not allow.
        Iterator<EPGDomain> iterator = epgs.iterator();

        while (iterator.hasNext()) {
            EPGDomain epgDomain = iterator.next();

            if (nowDateTime.getMillis() > epgDomain.epg.getStartDate().getTime())
                iterator.remove();
        }
    }
}

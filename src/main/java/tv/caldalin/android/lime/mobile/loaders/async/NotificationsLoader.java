/*
 * Loads the stored notifications in the background, optionally deleting one first and optionally
 * refreshing program descriptions. When a notification to delete is given, it is passed to
 * NotificationService and removed through the content resolver before the list is read. When
 * descriptions are requested, the program ids and notification ids of every loaded item are
 * gathered in matching order. Descriptions are fetched for the program ids and written back to
 * both the EPG and notification stores.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.NotificationDomain;
import tv.caldalin.android.lime.mobile.loaders.CommonDescriptionLoader;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.lime.mobile.services.NotificationService;

public class NotificationsLoader extends BaseAsyncTaskLoader<List<NotificationDomain>> {

    private boolean mNeedLoadEpgDescription;

    private NotificationDomain mDomainToDelete;

    public NotificationsLoader(Context context, boolean needLoadEpgDescription) {
        super(context);
        mNeedLoadEpgDescription = needLoadEpgDescription;
    }

    /**
     * Use this constructor to remove a notification as part of the same load.
     */
    public NotificationsLoader(Context context, NotificationDomain domainToDelete, boolean needLoadEpgDescription) {
        super(context);
        mNeedLoadEpgDescription = needLoadEpgDescription;
        mDomainToDelete = domainToDelete;
    }

    @Override
    public List<NotificationDomain> loadInBackgroundCustom() throws Exception {
        // The removal runs before loadNotifications, so the list is read after the delete.
        if (mDomainToDelete != null) {
            Context context = getContext();
            NotificationService.Companion.start(mDomainToDelete.getId(), 2);
            mDomainToDelete.remove(context.getContentResolver());
        }
        return loadNotifications();
    }

    private List<NotificationDomain> loadNotifications() {

        List<NotificationDomain> domains = ContentWorker.getNotifications(getContext());
        if (mNeedLoadEpgDescription) {
            // Descriptions are written through the content resolver; the domain objects in the
            // returned list are not changed here.
            getFullDescriptionsForNotifications(domains);
        }

        return domains;
    }

    private void getFullDescriptionsForNotifications(List<NotificationDomain> domains) {
        Context context = getContext();
        // An empty list skips the description request entirely.
        if (domains.size() > 0) {
            List<Long> epgIds = new ArrayList<>();
            List<Long> nDomainsIds = new ArrayList<>();
            // Both id lists are filled in the same loop, so index i in each refers to the same
            // notification.
            for (int i = 0; i < domains.size(); i++) {
                epgIds.add(domains.get(i).getProgramId());
                nDomainsIds.add(domains.get(i).getId());
            }
            List<String> descriptions = new CommonDescriptionLoader(context).loadDescription(1, epgIds, null);
            // The same descriptions list is applied to both stores, relying on it lining up index
            // for index with the id lists.
            updateNotificationsAndEpgs(epgIds, nDomainsIds, descriptions);
        }
    }

    private void updateNotificationsAndEpgs(List<Long> ePGDomains, List<Long> nDomains, List<String> descriptions) {
        Context context = getContext();
        EPGDomain.updateDescription(ePGDomains, descriptions, context.getContentResolver());
        NotificationDomain.updateDescription(nDomains, descriptions, context.getContentResolver());
    }
}

/*
 * Runs one of two searches on a background thread, chosen by an int constant. The search text is
 * read from the constructor's Bundle under "base_arg_value". The EPG search loads matching
 * programs and then attaches each one's recorded program and notification looked up by its EPG id.
 * The movie search returns ContentWorker's matches directly.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.content.NpvrWorker;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.ISearchItem;
import tv.caldalin.android.lime.mobile.db.domen.NotificationDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.lime.mobile.utils.DuplicateEntityUtils;

public class SearchLoader extends BaseAsyncTaskLoader<List<? extends ISearchItem>> {

    public static final int SEARCH_EPG = 0;
    public static final int SEARCH_MOVIE = 1;

    private int mSearchType;

    private String mSearchText;

    public SearchLoader(Context context, int searchType, Bundle bundleArgs) {
        super(context);
        mSearchType = searchType;
        mSearchText = bundleArgs.getString("base_arg_value");
    }

    @Override
    public List<? extends ISearchItem> loadInBackgroundCustom() {
        // The type and text are fixed at construction, so a new search needs a new loader.
        return loadSearch(mSearchType, mSearchText);
    }

    public List<? extends ISearchItem> loadSearch(int searchType, String searchText) {
        List<? extends ISearchItem> listSearch = null;
        // Any type other than the two constants leaves the result null.
        switch (searchType) {
            case SEARCH_EPG:
                listSearch = loadWebSearchEpg(searchText);
                break;
            case SEARCH_MOVIE:
                listSearch = loadDbSearchMovies(searchText);
                break;
        }
        return listSearch;
    }

    protected List<? extends ISearchItem> loadWebSearchEpg(String text) {
        List<EPGDomain> epgDomains;
        epgDomains = ChannelWorker.loadEpgsForSearching(getContext(), text);
        // Modifies the domains in place, so the returned value is not needed here.
        loadRecordsAndNotifications(epgDomains);
        return epgDomains;
    }

    private List<EPGDomain> loadRecordsAndNotifications(List<EPGDomain> domains) {
        // Null or empty lists are returned unchanged without any lookups.
        if (domains != null && domains.size() > 0) {
            Context context = getContext();
            for (EPGDomain domain : domains) {
                domain.recordedProgram = NpvrWorker.getByEpgId(context, domain.epg.getId());
                domain.notification = NotificationDomain.loadByEpgId(context, domain.epg.getId());
            }
        }
        return domains;
    }

    private List<? extends ISearchItem> loadDbSearchMovies(String text) {
        List<? extends ISearchItem> domains = ContentWorker.getMoviesForSearching(getContext(), text);
        return domains;
    }

    private List<? extends ISearchItem> createDoublicates(String searchText) {
        List<? extends ISearchItem> domains = ContentWorker.getMoviesForSearching(getContext(), searchText);

        List<? extends ISearchItem> duplicateDomainList = DuplicateEntityUtils.duplicateList(domains, 101);
        return duplicateDomainList;
    }
}

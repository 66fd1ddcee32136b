/*
 * Fetches the episodes of one season by its id, sorts them by episode number, gives a default
 * display name to any episode that has none, and wraps each one in a domain object. The comparator
 * field is used by the sort inside loadInBackgroundCustom, and the season id is set once at
 * construction.
 */
package tv.caldalin.android.lime.mobile.loaders.async.tasks;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;

public class SearchSerialsBySeasonIdLoader extends BaseAsyncTaskLoader<List<MetaContentDomain>>{
    private long seasonId;

    /**
     * Orders episodes by ascending episode number using the difference of the two numbers. For
     * example, episode 3 against episode 5 gives -2, so episode 3 comes first.
     */
    Comparator<MetaContent> seasonEpisodeComparator = new Comparator<MetaContent>() {
        @Override
        public int compare(MetaContent metaContent1, MetaContent metaContent2) {
            return (metaContent1.getEpisodeNumber().intValue() - metaContent2.getEpisodeNumber().intValue());
        }
    };

    public SearchSerialsBySeasonIdLoader(Context context, long seasonId) {
        super(context);

        this.seasonId = seasonId;
    }

    @Override
    public List<MetaContentDomain> loadInBackgroundCustom() throws Exception {
        List<MetaContentDomain> metaContent = new ArrayList<>();

        List<MetaContent> metaContentList = ContentWorker.loadSeasonsEpisodesFromUC(seasonId);
        // Sorts the returned list in place before the loop, so the domain list is built in episode
        // order.
        Collections.sort(metaContentList, seasonEpisodeComparator);

        String episodeName;
        for(MetaContent mc : metaContentList) {
            episodeName = mc.getEpisodeName();
            // A null or empty name becomes the standard episode-name string followed by the
            // episode number. For example, episode 4 gets that resource text plus "4". The name is
            // set on the MetaContent before it is wrapped, so the domain object carries it.
            if((episodeName == null) || (episodeName.equals("")))
                mc.setEpisodeName(getContext().getResources().getString(R.string.episode_name_standard) + mc.getEpisodeNumber());

            metaContent.add(new MetaContentDomain(mc));
        }

        return metaContent;
    }
}

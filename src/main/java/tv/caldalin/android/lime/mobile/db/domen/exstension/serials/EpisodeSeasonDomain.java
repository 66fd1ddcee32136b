/*
 * Holds one MetaContent with extra display fields and takes providerId from the content's first
 * provider. The other fields start at zero or at empty strings.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension.serials;

import java.util.List;

import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.MetaProvider;

public class EpisodeSeasonDomain {

    public MetaContent metaContent;

    protected long providerId;
    protected float kinopoiskRating;
    protected float imdbRating;
    protected String description = "";
    protected String contryNames = "";
    protected String director = "";
    protected String actors = "";

    public EpisodeSeasonDomain(MetaContent rMetaContent) {
        metaContent = rMetaContent;

        List<MetaProvider> pr = rMetaContent.getProviders();
        // Without providers, providerId keeps its default of 0.
        if (pr != null && pr.size() > 0) {
            providerId = rMetaContent.getProviders().get(0).getProviderId();
        }
    }
}

/*
 * Builds a model of recommended items from one of three sources. A single item is used when a
 * non-zero id and a non-empty type were given. Otherwise the banner list is used when banners were
 * requested, or the general recommendations list. Each source entry is resolved by its type string
 * into a domain object: meta content, channel, program or service. Lookups try the local cursor
 * first and fall back to a direct load. A name from the entry, when present, overrides the loaded
 * name. Resolved items collect in recomendedContent and are set on the model. Banner loads also
 * copy the model into a static cache that other code can read without reloading.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.content.ServicesWorker;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaSerialContentDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.EpisodeSeasonDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.SerialSeasonDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.lime.mobile.model.BannersAndContentModel;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;
import tv.caldalin.android.sdk.sdp.objects.RecomContent;

public class RecommendationsLoader extends BaseAsyncTaskLoader<BannersAndContentModel> {

    /**
     * Holds mixed domain types (movie, serial, season, episode, channel, EPG, service), so readers
     * must check the type of each element.
     */
    private List<Object> recomendedContent;
    private BannersAndContentModel content;
    private List<RecomContent> banners;
    private boolean loadFirstBanner = false;

    /**
     * Загрузка рекомендаций и/или банеров.
     * True при создании лоадера если необходимо загружать так-же и банера
     */
    private boolean isBanners;

    /**
     * ID контента и и тип контента
     */
    private long id;
    private String type;

    public RecommendationsLoader(Context context) {
        // An id of 0 with an empty type selects the list mode, and isBanners defaults to false, so
        // this loads general recommendations.
        this(context, 0, "");
    }

    public RecommendationsLoader(Context context, boolean needBanners) {
        this(context, needBanners, false);
    }

    public RecommendationsLoader(Context context, boolean needBanners, boolean loadFirstBanner) {
        // Goes through the (context, 0, "") constructor, so the id and type assignments below
        // repeat values already set.
        this(context);
        id = 0;
        type = "";
        isBanners = needBanners;
        this.loadFirstBanner = loadFirstBanner;
    }

    public RecommendationsLoader(Context context, long i, String t) {
        super(context);
        id = i;
        type = t;
    }

    @Override
    public BannersAndContentModel loadInBackgroundCustom() throws Exception {
        // Fresh containers on each load keep items from a previous run out of the result.
        content = new BannersAndContentModel();
        recomendedContent = new ArrayList<>();
        banners = new ArrayList<>();
        List<RecomContent> list = new ArrayList<>();
        // Single-item mode passes an empty name, so the loaded name is kept.
        if (id != 0 && !type.isEmpty()) {
            loadRecom(id, type, "");
        } else {
            if (isBanners) {
                if (loadFirstBanner) {
                    // The argument 1 is passed only when loadFirstBanner is set.
                    list = ContentWorker.loadBannersContent(getContext(), 1);
                } else {
                    list = ContentWorker.loadBannersContent(getContext());
                }
                // Only the banner mode stores the raw list on the model; recommendations keep just
                // the resolved items.
                content.setBanners(list);
            } else {
                list = ContentWorker.loadRecommendationsContent(getContext());
            }
            for (int i = 0; i < list.size(); i++) {
                RecomContent element = list.get(i);
                Long id = element.getId();
                String type = element.getType();
                // Entries missing an id or a type are skipped. This also keeps the Long id from
                // being unboxed as null in loadRecom.
                if (id != null && type != null) {
                    loadRecom(element);
                }
            }
        }
        content.setRecomContents(recomendedContent);
        if (isBanners) {
            // A copy of the model is cached rather than the model itself.
            cachedBannersContent = new BannersAndContentModel(content);
        }
        return content;
    }

    private void loadRecom(RecomContent element) {
        Long id = element.getId();
        String type = element.getType();
        String name = element.getName();
        loadRecom(id, type, name);
    }

    /**
     * Dispatches on the exact type string. Any other value adds nothing. A NullPointerException
     * raised while resolving one item is logged, and that item is simply left out.
     */
    private void loadRecom(long id, String type, String name) {
        try {
            if (type.equals("meta")) {
                // Meta content is resolved only when this preference is true; otherwise meta
                // entries are ignored.
                if (PreferenceUtils.getBoolean("key_app_is_load_vod", false)) {
                    List<MetaContentDomain> arr = new ArrayList<MetaContentDomain>();
                    arr.addAll(MetaContentDomain.getListContentDomains(getContext(), ContentWorker.getMetaContentByIdCursor(getContext(), id)));
                    // Falls back to a direct load when the cursor gives no row or a null first
                    // row.
                    if (arr.size() < 1 || arr.get(0) == null) {
                        MetaContent mc = ContentWorker.loadMetaContentById(getContext(), id);
                        if (mc != null) {
                            arr.add(new MetaContentDomain(mc));
                        }
                    }
                    if (arr.size() > 0 && arr.get(0) != null) {
                        MetaContentDomain mc = arr.get(0);
                        // Restores the requested id when the loaded content carries none.
                        if (mc != null && mc.metaContent != null && mc.metaContent.getId() == null) {
                            mc.metaContent.setId(id);
                        }
                        if (!TextUtils.isEmpty(name)) {
                            mc.metaContent.setName(name);
                        }
                        MetaContentType mct = mc.metaContent.getType();
                        if (mct == MetaContentType.video) {
                            recomendedContent.add(mc);
                        } else if (mct == MetaContentType.series) {
                            MetaSerialContentDomain msc = new MetaSerialContentDomain(mc.metaContent);
                            recomendedContent.add(msc);
                        } else if (mct == MetaContentType.season) {
                            SerialSeasonDomain ssd = new SerialSeasonDomain(mc.metaContent);
                            long parentId = mc.metaContent.getParent();
                            MetaContent parent = ContentWorker.loadMetaContentById(getContext(), parentId);
                            if (parent != null) {
                                ssd.metaContent = parent;
                            }
                            recomendedContent.add(ssd);
                        } else if (mct == MetaContentType.episode) {
                            EpisodeSeasonDomain esd = new EpisodeSeasonDomain(mc.metaContent);
                            recomendedContent.add(esd);
                        }
                    }
                }
            } else if (type.equals("channel")) {
                List<ChannelDomain> arr = ChannelDomain.getList(ChannelWorker.getChannelByIdCursor(getContext(), id));
                // Sorted before taking the first element, so when several rows match the id the
                // one ordered first by sortByNumId is used.
                ChannelDomain.sortByNumId(arr);
                ChannelDomain cd = null;
                if (arr != null && arr.size() > 0) {
                    cd = arr.get(0);
                } else {
                    cd = ChannelWorker.loadChannelById(getContext(), id);
                }
                if (cd != null) {
                    if (!TextUtils.isEmpty(name)) {
                        cd.channel.setName(name);
                    }
                    recomendedContent.add(cd);
                }
            } else if (type.equals("program")) {
                List<EPGDomain> epgarr = EPGDomain.getList(ChannelWorker.getEPGByIdCursor(getContext(), id));
                EPGDomain epg = null;
                if (epgarr != null && epgarr.size() > 0) {
                    epg = epgarr.get(0);
                } else {
                    epg = ChannelWorker.loadEPGById(getContext(), id);
                }
                if (epg != null) {
                    if (epg.epg != null) {
                        if (!TextUtils.isEmpty(name)) {
                            epg.epg.setName(name);
                        }
                        // As with meta content, a program with no id gets the requested id.
                        if (epg.epg.getId() == null) {
                            epg.epg.setId(id);
                        }
                    }
                    recomendedContent.add(epg);
                }
            } else if (type.equals("service")) {
                ServiceDomain sd = ServicesWorker.getServiceById(getContext(), id);
                if (sd != null) {
                    if (!TextUtils.isEmpty(name)) {
                        sd.service.setName(name);
                    }
                    recomendedContent.add(sd);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.d("RecommendationsLoader", "loadRecom: " + e.toString());
        }
    }

    /**
     * Static, so it is shared by all instances and stays null until a banner load completes.
     */
    private static BannersAndContentModel cachedBannersContent;

    public static BannersAndContentModel getCachedBannersContent() {
        return cachedBannersContent;
    }

}

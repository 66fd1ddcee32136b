/*
 * Fetches content and account data through the server DAOs, turns it into domain objects and
 * writes it through a ContentResolver; most loaders return success as a boolean and print any SDK
 * exception. Query helpers read the stored rows back as cursors or lists, filtering by genre,
 * content type and an access-level bound that is converted to a sort order. Banner and
 * recommendation loaders keep only items that can be found locally or on the server.
 * getDetailsFromMetaContent builds an item's display text (genre, country and cast names, ratings)
 * from the genre, country and profession dictionaries, so those must be saved before full-detail
 * content saves for the names to appear. Static fields hold shared state: cached providers,
 * services, the DRM list and a country dictionary cache that is filled once and never reset.
 */
package tv.caldalin.android.lime.mobile.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.LongSparseArray;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.billing.zala.SubscribeServiceWebAction;
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerChannelsUtils;
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerMoviesUtils;
import tv.caldalin.android.lime.mobile.db.domen.AccessLevelDictionaryDomain;
import tv.caldalin.android.lime.mobile.db.domen.BookmarkDomain;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.EpgGenreDictionaryDomain;
import tv.caldalin.android.lime.mobile.db.domen.GenreDictionaryDomain;
import tv.caldalin.android.lime.mobile.db.domen.ISearchItem;
import tv.caldalin.android.lime.mobile.db.domen.MessageDomain;
import tv.caldalin.android.lime.mobile.db.domen.MovieDomain;
import tv.caldalin.android.lime.mobile.db.domen.NotificationDomain;
import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.AudioTracksDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.CustomLanguagesDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.FavoritesDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.SubtitlesDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaSerialContentDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.metaDictionaries.MetaAwardDictionaryDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.metaDictionaries.MetaAwardNominationTypeDictDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.metaDictionaries.MetaCategoriesDictionaryDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.metaDictionaries.MetaCountriesDictionaryDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.metaDictionaries.MetaGenresDictionaryDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.metaDictionaries.MetaMoviePersonDictionaryDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.metaDictionaries.MetaMovieProfessionDictionaryDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.metaDictionaries.MetaRubricsDictionaryDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.metaDictionaries.MetaYearDictionaryDomain;
import tv.caldalin.android.lime.mobile.db.provider.ChannelContract;
import tv.caldalin.android.lime.mobile.db.provider.FavoritesMoviesJoinContract;
import tv.caldalin.android.lime.mobile.db.provider.GenreDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.MetaContentJoinMetaGenreDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.MovieContract;
import tv.caldalin.android.lime.mobile.db.provider.MovieJoinGenreDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.SearchEntryJoinContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.AudioTracksContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.CustomLanguagesContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaContentContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.serials.SerialGenreContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.serials.SerialJoinSerialGenreContract;
import tv.caldalin.android.lime.mobile.enums.EProviderId;
import tv.caldalin.android.lime.mobile.listener.ServiceOptionsCallback;
import tv.caldalin.android.lime.mobile.model.GenreItem;
import tv.caldalin.android.lime.mobile.model.SerialGenreItem;
import tv.caldalin.android.lime.mobile.ui.adapter.FilterValue;
import tv.caldalin.android.lime.mobile.utils.AccessLevelUtils;
import tv.caldalin.android.lime.mobile.utils.CheckCatalogUtil;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.lime.mobile.utils.generics.ArrayUtils;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.dao.AudioTracksDAO;
import tv.caldalin.android.sdk.sdp.dao.BookmarkDAO;
import tv.caldalin.android.sdk.sdp.dao.ChannelDAO;
import tv.caldalin.android.sdk.sdp.dao.DRMDAO;
import tv.caldalin.android.sdk.sdp.dao.DictionaryDAO;
import tv.caldalin.android.sdk.sdp.dao.FavoritesDAO;
import tv.caldalin.android.sdk.sdp.dao.MediaPositionsDAO;
import tv.caldalin.android.sdk.sdp.dao.MessageDAO;
import tv.caldalin.android.sdk.sdp.dao.MetaContentDAO;
import tv.caldalin.android.sdk.sdp.dao.RecommenderDAO;
import tv.caldalin.android.sdk.sdp.dao.SubtitlesDAO;
import tv.caldalin.android.sdk.sdp.dao.UserServicesDAO;
import tv.caldalin.android.sdk.sdp.objects.ActionType;
import tv.caldalin.android.sdk.sdp.objects.DRMToken;
import tv.caldalin.android.sdk.sdp.objects.Dictionary;
import tv.caldalin.android.sdk.sdp.objects.EPG;
import tv.caldalin.android.sdk.sdp.objects.FavoriteItem;
import tv.caldalin.android.sdk.sdp.objects.MediaPosition;
import tv.caldalin.android.sdk.sdp.objects.Message;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.MetaContentSimilar;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;
import tv.caldalin.android.sdk.sdp.objects.MetaPerson;
import tv.caldalin.android.sdk.sdp.objects.Profile;
import tv.caldalin.android.sdk.sdp.objects.PurchaseAvailable;
import tv.caldalin.android.sdk.sdp.objects.PurchaseOffer;
import tv.caldalin.android.sdk.sdp.objects.RecomContent;
import tv.caldalin.android.sdk.sdp.objects.Service;
import tv.caldalin.android.sdk.sdp.objects.YearRange;

/**
 * Class for all work with content.
 */
@SuppressWarnings({"unused", "TryFinallyCanBeTryWithResources", "deprecation"})
public class ContentWorker {
    public static final String VALID_RECORD_STATUS = "onlyValid";
    // getCategoryName maps this id to the favourites title before any database lookup, so no
    // stored category should use it.
    public static final long FAVOURITES_CATEGORY_ID = Long.MAX_VALUE;
    // getCategoryName maps id 0 to the default category title instead of reading it from the
    // database.
    public static final long ALL_CATEGORY_ID = 0;
    public static final int CONTENT_CHANNELS = 0;
    public static final int CONTENT_MOVIES = 1;
    public static final int CONTENT_EPG = 2;
    public static final int CONTENT_BUNDLE = 3;
    public static final int CONTENT_BUNNER = 4;
    public static final int CONTENT_CHANNEL_SUBJECT = 10;
    public static final int CONTENT_PROGRAM_GENRE = 11;
    public static final int CONTENT_CHANNEL_SUBJECT_LIST = 21;
    public static final int CONTENT_EPG_LIST = 22;
    public static final int DATA_NONE = -1;
    // 24 h × 60 min × 60 s × 1000 ms = 86 400 000; this fits in an int, but multiplying it by 25
    // or more in int arithmetic overflows, so widen to long before scaling.
    public static final int ONE_DAY_MILLIS = 86400000;

    // DRM dictionary filled by loadDrmList and searched by getDrmResourceById and
    // getDrmResourceByExternalId; each successful load replaces the whole list rather than merging
    // into it.
    private static List<Dictionary> sDrmList = new ArrayList<Dictionary>();
    // Providers from the last successful loadContentProvidersFromUC; a failed load leaves the
    // previous list here untouched.
    private static List<Dictionary> sContentProviderList = new ArrayList<Dictionary>();
    // Visible and invisible services filled by loadUserServices; getUserServices returns this same
    // list object, so holders of it see later clear-and-refill cycles in place.
    private static ArrayList<Service> sAllServices = new ArrayList<>();

    // On success the provider dictionary is both returned and cached in sContentProviderList; on
    // SdpException it returns null and the cache keeps its old value, which loadSerialsFromUC
    // treats as a reason to stop.
    public static List<Dictionary> loadContentProvidersFromUC(Context c) {
        DictionaryDAO dictDAO = (DictionaryDAO) MetaDataManager.Companion.getFactoryDAO().getDictionaryDAO();
        List<Dictionary> result = null;
        try {
            result = dictDAO.getContentProviders();
            sContentProviderList = result;
        } catch (SdpException e) {
            e.printStackTrace();
        }

        return result;
    }

    // Returns the cached list without any request; it stays empty until loadContentProvidersFromUC
    // has succeeded at least once.
    public static List<Dictionary> getContentProviderList() {
        return sContentProviderList;
    }

    // Hands out the shared static list itself, not a copy, so its contents change when
    // loadUserServices runs again.
    public static List<Service> getUserServices() {
        return sAllServices;
    }

    // Rebuilds the shared service list, visible services first and invisible ones after, then
    // persists one ServiceDomain per entry; without a service account it returns before touching
    // the list. Any exception is only printed.
    public static void loadUserServices(final Context context) {
        try {
            if (MetaDataManager.Companion.getServiceAccount() == null) {
                return;
            }
            UserServicesDAO serviceDAO = (UserServicesDAO) MetaDataManager.Companion.getFactoryDAO().getUserServicesDAO();
            // Cleared before the requests, so if either DAO call throws, the list is left empty or
            // holding only the visible services.
            sAllServices.clear();
            sAllServices.addAll(serviceDAO.getServices());
            sAllServices.addAll(serviceDAO.getInvisibleServices());

            ArrayList<ServiceDomain> serviceDomens = new ArrayList<>();
            for (Service service : sAllServices) {
                serviceDomens.add(new ServiceDomain(service));
            }

            // Saved only after both lists are fetched, so a failed request writes nothing to the
            // table.
            ServiceDomain.save(serviceDomens, context.getContentResolver());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads services from User Service
     */
    public static Map<Long, Service> loadServices(Context context) {
        // Returns services keyed by id and persists a ServiceDomain per service; null means no
        // service account or an SdpException. Unlike loadUserServices it does not touch the shared
        // sAllServices list.
        ArrayList<Service> origin;
        try {
            if (MetaDataManager.Companion.getServiceAccount() == null) {
                Logger.e("NO AUTORIZE IN LOAD SERVICES");
                return null;
            }

            ContentResolver contentResolver = context.getContentResolver();
            Map<Long, Service> servicesMap = new HashMap<>();
            List<ServiceDomain> serviceDomainList = new ArrayList<>();

            UserServicesDAO serviceDAO = (UserServicesDAO) MetaDataManager.Companion.getFactoryDAO().getUserServicesDAO();
            origin = new ArrayList<>();
            origin.addAll(serviceDAO.getServices());
            origin.addAll(serviceDAO.getInvisibleServices());

            // Both flags are reset before the loop so a service type that disappeared on the
            // server clears its flag; the loop can only set them back to true.
            PreferenceUtils.putBoolean("key_app_is_load_vod", false);
            PreferenceUtils.putBoolean("key_app_is_load_npvr", false);

            for (final Service service : origin) {
                // When the same id appears in both lists, the invisible entry wins the map slot
                // because it is put later, while the domain list still receives both entries.
                servicesMap.put(service.getId(), service);
                serviceDomainList.add(new ServiceDomain(service));
                // Compares the enum constant's name as a string; e.g. a service of type
                // EXTERNALVODSERVICE sets key_app_is_load_vod, one of type NPVRCHANNELPACKAGE sets
                // key_app_is_load_npvr, and a list with neither leaves both false.
                if ( service.getType().name().equals("EXTERNALVODSERVICE")){
                    PreferenceUtils.putBoolean("key_app_is_load_vod", true);
                }

                if ( service.getType().name().equals("NPVRCHANNELPACKAGE")){
                    PreferenceUtils.putBoolean("key_app_is_load_npvr", true);
                }
            }

            // Persisted only when every request above succeeded; an SdpException skips the save
            // and returns null.
            ServiceDomain.save(serviceDomainList, contentResolver);

            return servicesMap;

        } catch (SdpException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Fetches subscribe options for each service and stores them on that element in place; a
    // failure for one service is printed and the loop continues, so that element keeps whatever
    // options it already had. The same list object is returned.
    public static List<ServiceDomain> getSubscribeOptions(List<ServiceDomain> serviceDomainList) {
        UserServicesDAO serviceDAO = (UserServicesDAO) MetaDataManager.Companion.getFactoryDAO().getUserServicesDAO();

        for (ServiceDomain serviceDomain : serviceDomainList) {
            try {
                serviceDomain.setSubscribeOptions(serviceDAO.getServiceSubscribeOptions(serviceDomain.service.getId()));
            } catch (SdpException e) {
                e.printStackTrace();
            }
        }

        return serviceDomainList;
    }

    // The domain is updated in place and returned even when the request fails, so the return value
    // alone cannot tell failure from success.
    public static ServiceDomain getSubscribeOptions(ServiceDomain serviceDomain) {
        UserServicesDAO serviceDAO = (UserServicesDAO) MetaDataManager.Companion.getFactoryDAO().getUserServicesDAO();

        try {
            serviceDomain.setSubscribeOptions(serviceDAO.getServiceSubscribeOptions(serviceDomain.service.getId()));
        } catch (SdpException e) {
            e.printStackTrace();
        }

        return serviceDomain;
    }

    // Runs the blocking single-service lookup on the app's thread pool, then hands the same domain
    // to the callback through handleResult; the callback runs whether or not the fetch succeeded.
    public static void getSubscribeOptions(final ServiceDomain serviceDomain, final ServiceOptionsCallback callback) {
        BaseApp.getThreadPoolScheduler().execute(new Runnable() {
            @Override
            public void run() {
                // The synchronous overload is reused here, so its print-and-continue failure
                // handling applies.
                final ServiceDomain result = getSubscribeOptions(serviceDomain);
                BaseApp.getThreadPoolScheduler().handleResult(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    /**
     * Loads serials from User Content.
     *
     * @return True if load success.
     */
    public static boolean loadSerialsFromUC(Context context) {
        // Default first page: offset 0, limit 100 and the full-detail save path (longContent
        // false).
        return loadSerialsFromUC(context, 0, 100, false);
    }

    /**
     * Loads serials from User Service
     *
     * @param context       Caller context.
     * @param offset        Offset for load request.
     * @param limit         limit for the load request.
     * @param longContent   true to save only the short form of the content;
     *
     * @return True if load success.
     */
    public static boolean loadSerialsFromUC(Context context, int offset, int limit, boolean longContent) {
        // Providers are needed to build the container filter, so a failed provider fetch ends the
        // load with false before any content request.
        List<Dictionary> contentProviders = loadContentProvidersFromUC(context);
        if (contentProviders == null) {
            return false;
        }
        MetaContentDAO metaContentDAO = (MetaContentDAO) MetaDataManager.Companion.getFactoryDAO().getMetaContentDAO();
        List<MetaContent> serials;

        try {
            // Every provider id becomes a container filter, so serials from all providers come
            // back in one request.
            List<Long> containerListIds = new ArrayList<>();
            for (Dictionary provider : contentProviders) {
                long providerId = provider.getId();
                // contentProviders is not null here; a failed provider load returns false above.
                if (provider.getExternalId().equals(EProviderId.MEGOGO.getName())) {
                    PreferenceUtils.putBoolean("key_server_have_megogo_content", true);
                    PreferenceUtils.putLong("key_server_megogo_provider_id", providerId);
                }
                containerListIds.add(providerId);
            }
            // The current profile's maximum access level bounds what the server returns; a null
            // profile throws here, outside the caught exception types.
            Profile curProfile = DataCache.getInst().getCurProfile();
            serials = metaContentDAO.getContent(MetaContentType.series, null, null, null, null,   // filters
                    containerListIds, null, curProfile.getMaxAccessLevelId(), null, null,               // filters
                    offset, limit, null);

            // Only the first page decides key_server_have_serial, so an empty later page (e.g.
            // offset 100 returning 0 items) cannot clear a flag set by page one.
            if (offset == 0) {
                if ((serials != null) && serials.size() > 0) {
                    PreferenceUtils.putBoolean("key_server_have_serial", true);
                } else {
                    PreferenceUtils.putBoolean("key_server_have_serial", false);
                }
            }

            if (serials != null) {
                long t1 = System.currentTimeMillis();
                // true stores the lighter short form without dictionary lookups; false builds
                // genre, country, cast and rating text for each item, which reads several local
                // tables per item.
                if (longContent) {
                    saveShortMetaContentList(serials, context);
                } else {
                    saveMetaContentList(serials, context);
                }

                // Logs only the save time, not the network request.
                Log.d("SplashLoaderInfo", "saveMetaContentList = " + (System.currentTimeMillis() - t1) + " ms");
            }
        } catch (SdpException | UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // Loads the first 100 serials of a single provider and saves them with full details; unlike
    // the paged form it neither fetches providers nor updates the have-serial flag.
    public static boolean loadSerialsFromUC(Context c, long providerId) {
        MetaContentDAO moviesDAO = (MetaContentDAO) MetaDataManager.Companion.getFactoryDAO().getMetaContentDAO();

        Profile curProfile = DataCache.getInst().getCurProfile();

        try {
            // Bounded by the profile's maximum access level; the window is fixed at offset 0 and
            // limit 100.
            List<MetaContent> content = moviesDAO.getContent(MetaContentType.series, providerId,
                    curProfile.getMaxAccessLevelId(), 0, 100);

            saveMetaContentList(content, c);
        } catch (SdpException | UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // Returns the server's seasons for one serial without saving them, or null when the request
    // throws.
    public static List<MetaContent> loadSerialSeasonsFromUC(long serialId) {
        MetaContentDAO moviesDAO = (MetaContentDAO) MetaDataManager.Companion.getFactoryDAO().getMetaContentDAO();
        List<MetaContent> metaContentSeasons = null;

        try {
            metaContentSeasons = moviesDAO.getSeasons(serialId);
        } catch (SdkException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return metaContentSeasons;
    }

    // Fetches up to 5000 episodes of one season in a single request; nothing is stored, and null
    // is returned on failure.
    public static List<MetaContent> loadSeasonsEpisodesFromUC(long seasonId) {
        MetaContentDAO moviesDAO = (MetaContentDAO) MetaDataManager.Companion.getFactoryDAO().getMetaContentDAO();
        List<MetaContent> metaContentEpisodes = null;

        try {
            metaContentEpisodes = moviesDAO.getEpisodes(seasonId, null, 5000);

        } catch (SdkException e) {
            e.printStackTrace();
        }
        return metaContentEpisodes;
    }

    // Similar items are filtered by the profile's current access level, not its maximum; null is
    // returned on failure.
    public static List<MetaContentSimilar> loadSimilarContentFromUC(long contentId) {
        Profile curProfile = DataCache.getInst().getCurProfile();
        MetaContentDAO moviesDAO = (MetaContentDAO) MetaDataManager.Companion.getFactoryDAO().getMetaContentDAO();
        List<MetaContentSimilar> similarContent = null;

        try {
            // The level id is narrowed through intValue and widened back to long; a profile
            // without a current level sends 0.
            long currentAccessLevel = (curProfile.getCurrentAccessLevelId() != null) ? curProfile.getCurrentAccessLevelId().intValue() : 0;
            similarContent = moviesDAO.getSimilar(contentId, currentAccessLevel);
        } catch (SdkException e) {
            e.printStackTrace();
        }

        return similarContent;
    }

    /**
     * Loads MetaContentSerialsDetails from User Content.
     *
     * @param serialId Identifier of film
     *
     * @return Details of serial
     */
    public static MetaSerialContentDomain loadMetaSerialContentDetailsFromUC(long serialId, Context context) {
        // Fetches one item's details and turns its genre and country id lists into display text
        // from the local dictionaries; null means no details or an SdkException. Unlike
        // getDetailsFromMetaContent it sets no actors, directors or ratings and nothing is saved.
        MetaContentDAO metaContentDAO = (MetaContentDAO) MetaDataManager.Companion.getFactoryDAO().getMetaContentDAO();

        try {
            MetaContent metaContent = metaContentDAO.getDetails(serialId);

            if (metaContent != null) {
                Long[] genres;
                // A missing or empty list becomes an empty array, so the membership checks below
                // simply match nothing.
                if (metaContent.getGenres() == null || metaContent.getGenres().size() == 0) {
                    genres = new Long[]{};
                } else {
                    genres = metaContent.getGenres().toArray(new Long[metaContent.getGenres().size()]);
                }

                StringBuilder genresIdsStringBuilder = new StringBuilder();
                StringBuilder genresStringBuilder = new StringBuilder();

                // The dictionary is walked in name order, so names come out alphabetical rather
                // than in the content's own order; the first match is appended bare and later ones
                // after ", ", e.g. Action then Drama gives "Action, Drama".
                for (GenreDictionaryDomain genreDomain : getGenresSortedByName(context)) {
                    if (ContentWorkerMoviesUtils.containsInFilmGenres(genres, genreDomain.genre.getId())) {
                        if (TextUtils.isEmpty(genresIdsStringBuilder)) {
                            genresIdsStringBuilder.append(String.valueOf(genreDomain.genre.getId()));
                        } else {
                            genresIdsStringBuilder.append(",");
                            genresIdsStringBuilder.append(String.valueOf(genreDomain.genre.getId()));
                        }

                        if (TextUtils.isEmpty(genresStringBuilder)) {
                            genresStringBuilder.append(genreDomain.genre.getName());
                        } else {
                            genresStringBuilder.append(", ");
                            genresStringBuilder.append(genreDomain.genre.getName());
                        }
                    }
                }


                Long[] countries;
                if (metaContent.getCountries() == null || metaContent.getCountries().size() == 0) {
                    countries = new Long[]{};
                } else {
                    countries = metaContent.getCountries().toArray(new Long[metaContent.getCountries().size()]);
                }

                StringBuilder countriesIdsStringBuilder = new StringBuilder();
                StringBuilder countriesStringBuilder = new StringBuilder();

                // Countries come from getMetaCountries, which reads the table once and then serves
                // its static cache.
                for (MetaCountriesDictionaryDomain countriesDomain : getMetaCountries(context)) {
                    // The same helper used for genres is applied to the country id array and each
                    // dictionary country id.
                    if (ContentWorkerMoviesUtils.containsInFilmGenres(countries, countriesDomain.getMetaCountries().getId())) {
                        if (TextUtils.isEmpty(countriesIdsStringBuilder)) {
                            countriesIdsStringBuilder.append(String.valueOf(countriesDomain.getMetaCountries().getId()));
                        } else {
                            countriesIdsStringBuilder.append(",");
                            countriesIdsStringBuilder.append(String.valueOf(countriesDomain.getMetaCountries().getId()));
                        }

                        if (TextUtils.isEmpty(countriesStringBuilder)) {
                            countriesStringBuilder.append(countriesDomain.getMetaCountries().getName());
                        } else {
                            countriesStringBuilder.append(", ");
                            countriesStringBuilder.append(countriesDomain.getMetaCountries().getName());
                        }
                    }
                }

                MetaSerialContentDomain metaContentDomain = new MetaSerialContentDomain(metaContent);
                metaContentDomain.setGenresNames(genresStringBuilder.toString());
                metaContentDomain.setContryNames(countriesStringBuilder.toString());
                // The stored genre id string is built from the content's own list, not from the
                // dictionary walk, so ids absent from the local dictionary are still kept.
                metaContentDomain.setGenresIds(ArrayUtils.listToStringSeparatedByComma(metaContent.getGenres()));
                return metaContentDomain;
            }
        } catch (SdkException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Loads MetaContentDetails from User Content.
     *
     * @param contentId Identifier of film
     *
     * @return Details of content
     */
    public static MetaContentDomain loadMetaContentDetailsFromUC(long contentId, Context context) {
        // Same steps as the serial form but produces a MetaContentDomain; nothing is saved and
        // null is returned when details are missing or the request throws.
        MetaContentDAO metaContentDAO = (MetaContentDAO) MetaDataManager.Companion.getFactoryDAO().getMetaContentDAO();

        try {
            MetaContent metaContent = metaContentDAO.getDetails(contentId);

            if (metaContent != null) {
                Long[] genres;
                if (metaContent.getGenres() == null || metaContent.getGenres().size() == 0) {
                    genres = new Long[]{};
                } else {
                    genres = metaContent.getGenres().toArray(new Long[metaContent.getGenres().size()]);
                }

                StringBuilder genresIdsStringBuilder = new StringBuilder();
                StringBuilder genresStringBuilder = new StringBuilder();

                for (GenreDictionaryDomain genreDomain : getGenresSortedByName(context)) {
                    if (ContentWorkerMoviesUtils.containsInFilmGenres(genres, genreDomain.genre.getId())) {
                        if (TextUtils.isEmpty(genresIdsStringBuilder)) {
                            genresIdsStringBuilder.append(String.valueOf(genreDomain.genre.getId()));
                        } else {
                            genresIdsStringBuilder.append(",");
                            genresIdsStringBuilder.append(String.valueOf(genreDomain.genre.getId()));
                        }

                        if (TextUtils.isEmpty(genresStringBuilder)) {
                            genresStringBuilder.append(genreDomain.genre.getName());
                        } else {
                            genresStringBuilder.append(", ");
                            genresStringBuilder.append(genreDomain.genre.getName());
                        }
                    }
                }

                Long[] countries;
                if (metaContent.getCountries() == null || metaContent.getCountries().size() == 0) {
                    countries = new Long[]{};
                } else {
                    countries = metaContent.getCountries().toArray(new Long[metaContent.getCountries().size()]);
                }

                StringBuilder countriesIdsStringBuilder = new StringBuilder();
                StringBuilder countriesStringBuilder = new StringBuilder();

                for (MetaCountriesDictionaryDomain countriesDomain : getMetaCountries(context)) {
                    if (ContentWorkerMoviesUtils.containsInFilmGenres(countries, countriesDomain.getMetaCountries().getId())) {
                        if (TextUtils.isEmpty(countriesIdsStringBuilder)) {
                            countriesIdsStringBuilder.append(String.valueOf(countriesDomain.getMetaCountries().getId()));
                        } else {
                            countriesIdsStringBuilder.append(",");
                            countriesIdsStringBuilder.append(String.valueOf(countriesDomain.getMetaCountries().getId()));
                        }

                        if (TextUtils.isEmpty(countriesStringBuilder)) {
                            countriesStringBuilder.append(countriesDomain.getMetaCountries().getName());
                        } else {
                            countriesStringBuilder.append(", ");
                            countriesStringBuilder.append(countriesDomain.getMetaCountries().getName());
                        }
                    }
                }

                // Genre ids are again taken from the content itself, while names reflect only
                // genres found in the local dictionary.
                MetaContentDomain metaContentDomain = new MetaContentDomain(metaContent);
                metaContentDomain.setGenresNames(genresStringBuilder.toString());
                metaContentDomain.setContryNames(countriesStringBuilder.toString());
                metaContentDomain.setGenresIds(ArrayUtils.listToStringSeparatedByComma(metaContent.getGenres()));
                return metaContentDomain;
            }
        } catch (SdkException e) {
            e.printStackTrace();
        }

        return null;
    }


    // Wraps each item without any dictionary lookups and stores it through the short-list path; a
    // null or empty input saves nothing but still logs an elapsed time.
    private static void saveShortMetaContentList(List<MetaContent> serialList, Context context) {
        List<MetaContentDomain> metaContentDomains = new ArrayList<>();
        int count = (serialList != null) ? serialList.size() : 0;
        for (int i = 0; i < count; i++) {
            MetaContent metaContent = serialList.get(i);
            MetaContentDomain metaContentDomain = new MetaContentDomain(metaContent);
            metaContentDomains.add(metaContentDomain);
        }
        long t1 = System.currentTimeMillis();
        // Skipping the save for an empty list avoids calling the domain's bulk save with no rows.
        if (metaContentDomains.size() > 0) {
            MetaContentDomain.saveShortMetaContentList(context, metaContentDomains);
        }
        Logger.i("SplashLoaderInfo", "save metaContentDomains = " + (System.currentTimeMillis() - t1) + " ms");
    }

    /**
     * Saves serial list to database table.
     *
     * @param serialList Serials from User Content.
     * @param context    Application context.
     *
     * @return List of MetaContentDomains
     */
    private static List<MetaContentDomain> saveMetaContentList(List<MetaContent> serialList, Context context) {
        // Full-detail save, not marked purchased, sorted by name.
        return saveMetaContentList(serialList, context, false, true);
    }

    /**
     * Saves serial list to database table without sorting.
     *
     * @param serialList Serials from User Content.
     * @param context    Application context.
     *
     * @return List of MetaContentDomains
     */
    private static List<MetaContentDomain> saveMetaContentListWithoutSorting(List<MetaContent> serialList, Context context) {
        // Full-detail save that keeps the server's order instead of sorting by name.
        return saveMetaContentList(serialList, context, false, false);
    }

    // Lightest full save: each item gets only its comma-separated genre ids, with no names,
    // countries or cast. The list is saved even when empty, and a null list throws on iteration.
    private static List<MetaContentDomain> saveMetaContentListWithoutDetails(Context c, List<MetaContent> serialList) {
        List<MetaContentDomain> serialDomains = new ArrayList<>();
        for (MetaContent serial : serialList) {
            MetaContentDomain serialDomain = new MetaContentDomain(serial);
            // Ids are stored in the server's order, joined by
            // ArrayUtils.listToStringSeparatedByComma.
            serialDomain.setGenresIds(ArrayUtils.listToStringSeparatedByComma( serial.getGenres() ));
            serialDomains.add(serialDomain);
        }
        MetaContentDomain.saveMetaContentList(c, serialDomains);
        return serialDomains;
    }

    private static List<MetaContentDomain> saveMetaContentList(List<MetaContent> serialList, Context c,
                                                               boolean isPurchased, boolean isSort) {
        // Builds a detailed domain for each non-null item, optionally sorts, then saves; null
        // items are skipped, and an empty result is returned without being saved.
        List<MetaContentDomain> serialDomains = new ArrayList<>();
        int count = (serialList != null) ? serialList.size() : 0;
        for (int i = 0; i < count; i++) {
            MetaContent serial = serialList.get(i);
            if (serial != null) {
                // getDetailsFromMetaContent already sets purchased when isPurchased is true; the
                // check below only re-applies that flag and never clears one that is already set.
                MetaContentDomain serialDomain = getDetailsFromMetaContent(c, serial, isPurchased);
                if (serialDomain != null) {
                    if (!serialDomain.isPurchased()) {
                        serialDomain.setPurchased(isPurchased);
                    }
                }
                serialDomains.add(serialDomain);
            }
        }
        if (isSort) {
            // Ascending by name with a null item or null name treated as the empty string, so such
            // items sort first; String.compareTo is case-sensitive, so "Zeta" comes before
            // "alpha".
            Collections.sort(serialDomains, new Comparator<MetaContentDomain>() {
                @Override
                public int compare(MetaContentDomain nextElement, MetaContentDomain currentElement) {
                    MetaContent nextMovie = nextElement.metaContent;
                    MetaContent currentMovie = currentElement.metaContent;

                    String nextName = (nextMovie != null && nextMovie.getName() != null) ? nextMovie.getName() : "";
                    String currentName = (currentMovie != null && currentMovie.getName() != null) ? currentMovie.getName() : "";

                    return nextName.compareTo(currentName);
                }
            });
        }

        // An empty list is not passed to the bulk save.
        if (serialDomains.size() > 0) {
            MetaContentDomain.saveMetaContentList(c, serialDomains);
        }
        return serialDomains;
    }

    // Linear scan of the person dictionary; the empty string for an unknown id tells
    // getDetailsFromMetaContent to skip that person.
    private static String getPersonName(long personId, List<MetaMoviePersonDictionaryDomain> MetaMoviePersonDictionaryDomains) {
        for (MetaMoviePersonDictionaryDomain MetaMoviePersonDictionaryDomain : MetaMoviePersonDictionaryDomains) {
            // Long.equals with an autoboxed long compares values, so ids outside the boxed-value
            // cache still match.
            if (MetaMoviePersonDictionaryDomain.getMetaMoviePersons().getId().equals(personId)) {
                return MetaMoviePersonDictionaryDomain.getMetaMoviePersons().getName();
            }
        }
        return "";
    }

    // Linear scan returning null when no profession has the id; every caller must check for null.
    private static MetaMovieProfessionDictionaryDomain getProfession(long professionId, List<MetaMovieProfessionDictionaryDomain> domainList) {
        for (MetaMovieProfessionDictionaryDomain dp : domainList) {
            if (dp.getMetaMovieProfession().getId().equals(professionId)) {
                return dp;
            }
        }
        return null;
    }

    /**
     * Getting genres list sorted by name
     *
     * @param context Application context.
     *
     * @return genres list
     */
    public static List<GenreDictionaryDomain> getGenresSortedByName(Context context) {
        // Passes a raw SQL ORDER BY on the genre dictionary's name column.
        return getGenres(context, "genre_dictionary.name ASC");
    }

    /**
     * Getting genres list
     *
     * @param context Application context.
     *
     * @return genres list
     */
    public static List<GenreDictionaryDomain> getGenres(Context context, String orderBy) {
        // orderBy goes to the provider unchanged as SQL; a null cursor yields an empty list.
        ContentResolver cr = context.getContentResolver();

        Uri uri = GenreDictionaryContract.CONTENT_URI;

        Cursor cursor = cr.query(uri, GenreDictionaryContract.PROJECTION, null, null, orderBy);

        List<GenreDictionaryDomain> result = new ArrayList<>();

        if (cursor != null) {
            // The cursor is closed right after conversion, so the returned list must not depend on
            // it.
            result = GenreDictionaryDomain.getList(cursor);

            cursor.close();
        }

        return result;
    }

    // Queries one page of video or series content matching the filter, stores it with genre ids
    // only and returns the server's list; null on failure. filter and contentType must be
    // non-null.
    public static List<MetaContent> loadMetaContentByFilter(Context context, String contentType, int offset, int limit, FilterValue filter) {
        MetaContentDAO moviesDAO = (MetaContentDAO) MetaDataManager.Companion.getFactoryDAO().getMetaContentDAO();
        Profile curProfile = DataCache.getInst().getCurProfile();

        try {
            // Starts from the profile's current access level id, or 0 when unset; the loop below
            // may raise it to reach a selected genre.
            long maxAccessLevel = curProfile.getCurrentAccessLevelId() != null ? curProfile.getCurrentAccessLevelId().intValue() : 0L;
            if (filter.genreIds != null) {
                if (!filter.genreIds.isEmpty()) {
                    long genreMaxAccessLevel;
                    Map<Long, Dictionary> genresMap = new HashMap<Long, Dictionary>();
                    List<GenreDictionaryDomain> metaGenres = getGenresSortedByName(context);
                    for (GenreDictionaryDomain metaGenre : metaGenres) {
                        genresMap.put(metaGenre.genre.getId(), metaGenre.genre);
                    }
                    // All access levels keyed by id, so two levels can be compared by sort order
                    // rather than by raw id.
                    LongSparseArray<AccessLevelDictionaryDomain> accessLevelDictionaryDomainAccessLevelDictionaryDict = AccessLevelDictionaryDomain.loadAllAsIdMap(context.getContentResolver());
                    // For each selected genre, the bound is raised when the genre's level sorts
                    // higher than the current bound; e.g. a bound at sort order 2 and a genre at
                    // sort order 4 sets the bound to that genre's level id, and the next genre is
                    // compared with the raised bound. A level missing from the dictionary skips
                    // that genre.
                    for (Long genreId : filter.genreIds) {
                        genreMaxAccessLevel = genresMap.get(genreId).getAccessLevelId();
                        AccessLevelDictionaryDomain maxCurrentAccessLevelDomain = accessLevelDictionaryDomainAccessLevelDictionaryDict.get(maxAccessLevel);
                        AccessLevelDictionaryDomain genreAccessLevelDomain = accessLevelDictionaryDomainAccessLevelDictionaryDict.get(genreMaxAccessLevel);
                        if (maxCurrentAccessLevelDomain == null || genreAccessLevelDomain == null)
                            continue;
                        if (maxCurrentAccessLevelDomain.getAccessLevel().getSortOrder() < genreAccessLevelDomain.getAccessLevel().getSortOrder()) {
                            maxAccessLevel = genreMaxAccessLevel;
                        }
                    }
                }
            }

            // Any type string other than the video enum's name selects series, including unknown
            // values.
            MetaContentType contentTypeId = contentType.equals(MetaContentType.video.toString()) ? MetaContentType.video : MetaContentType.series;
            List<Long> purchasedServicesIds = new ArrayList<>();
            // Purchase types are translated into ids of active services of those types; an empty
            // translation sends null, meaning no purchase restriction.
            if (filter.purchaseTypes != null && !filter.purchaseTypes.isEmpty()) {
                List<ServiceDomain> serviceDomainList = ServiceDomain.getActiveServicesByPurchaseTypes(context.getContentResolver(), filter.purchaseTypes);
                for (ServiceDomain serviceDomain : serviceDomainList) {
                    purchasedServicesIds.add(serviceDomain.service.getId());
                }
            }

            // The computed bound is narrowed to int for the request, next to the profile's maximum
            // level.
            List<MetaContent> moviesList = moviesDAO.getContent(contentTypeId, null,	// content type
                    filter.genreIds, null, filter.years, 			// filters
                    filter.providerIds, filter.countryIds,
                    curProfile.getMaxAccessLevelId(), (int) maxAccessLevel,                                // filters
                    !purchasedServicesIds.isEmpty() ? purchasedServicesIds : null,                  // filter for purchased movies only
                    offset, limit,
                    filter.sortingType);

            if (moviesList != null) {
                long t1 = System.currentTimeMillis();
                // Stored with genre ids only; the returned list is the raw server objects, not the
                // saved domains.
                saveMetaContentListWithoutDetails(context, moviesList);
                Log.d("ContentWorker", "saveMetaContentList = " + (System.currentTimeMillis() - t1) + " ms");
            }

            return moviesList;
        } catch (SdpException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads movies from User Content.
     *
     * @return True if load success.
     */
    public static boolean loadMoviesFromUC(Context context, int offset, int limit, boolean longContent) {
        // Unlike the serial loader, a failed provider fetch does not stop the request; the
        // container list is simply sent empty.
        MetaContentDAO moviesDAO = (MetaContentDAO) MetaDataManager.Companion.getFactoryDAO().getMetaContentDAO();
        Profile curProfile = DataCache.getInst().getCurProfile();
        List<MetaContent> moviesList;
        List<Dictionary> contentProviders = loadContentProvidersFromUC(context);

        try {
            List<Long> containerListIds = new ArrayList<>();
            // Providers that loaded are scanned for the same external id match as in the serial
            // loader, setting the content flag and provider id preferences.
            if (contentProviders != null) {
                for (Dictionary provider : contentProviders) {
                    long providerId = provider.getId();
                    if (provider.getExternalId().equals(EProviderId.MEGOGO.getName())) {
                        PreferenceUtils.putBoolean("key_server_have_megogo_content", true);
                        PreferenceUtils.putLong("key_server_megogo_provider_id", providerId);
                    }
                    containerListIds.add(providerId);
                }
            }
            moviesList = moviesDAO.getContent(MetaContentType.video, null,   // filters
                    null, null, null,                   // filters
                    containerListIds, null, curProfile.getMaxAccessLevelId(), null, null, // filters
                    offset, limit, null);

            // Only the first page decides key_server_have_movie, so later empty pages cannot clear
            // it.
            if (offset == 0) {
                if ((moviesList != null) && moviesList.size() > 0) {
                    PreferenceUtils.putBoolean("key_server_have_movie", true);
                } else {
                    PreferenceUtils.putBoolean("key_server_have_movie", false);
                }
            }

            if (moviesList != null) {
                long t1 = System.currentTimeMillis();
                if (longContent) {
                    saveShortMetaContentList(moviesList, context);
                } else {
                    saveMetaContentList(moviesList, context);
                }

                Log.d("SplashLoaderInfo", "saveMetaContentList = " + (System.currentTimeMillis() - t1) + " ms");
            }
        } catch (SdpException | UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // Fetches the first 100 videos of one provider; every call, not just a first page, rewrites
    // key_server_have_movie from whether this provider returned anything.
    public static boolean loadMoviesFromUC(Context c, final long providerId) {
        MetaContentDAO moviesDAO = (MetaContentDAO) MetaDataManager.Companion.getFactoryDAO().getMetaContentDAO();
        List<MetaContent> moviesList;

        Profile curProfile = DataCache.getInst().getCurProfile();

        try {
            moviesList = moviesDAO.getContent(MetaContentType.video, providerId,   // filters
                    curProfile.getMaxAccessLevelId(), 0, 100); // filters

            // A null response leaves both the flag and the stored content as they were.
            if (moviesList != null) {

                //set flag for answer
                if (moviesList.size() > 0) {
                    PreferenceUtils.putBoolean("key_server_have_movie", true);
                } else {
                    PreferenceUtils.putBoolean("key_server_have_movie", false);
                }
                saveMetaContentList(moviesList, c);
            }

        } catch (SdpException | UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Loads MetaContentDetails from User Content.
     *
     * @param contentId Identifier of film
     *
     * @return Details of serial, purchase state could be obtained from DB
     */
    public static MetaContentDomain loadDetailsFromUC(long contentId, Context c) {
        // The stored copy is read before refreshing from the server so a locally recorded purchase
        // carries over to the new domain; the refreshed domain is returned but not saved.
        MetaContentDAO moviesDAO = (MetaContentDAO) MetaDataManager.Companion.getFactoryDAO().getMetaContentDAO();
        try {
            // A missing stored row counts as not purchased.
            MetaContentDomain savedMetaContentDomain = MetaContentDomain.load(c.getContentResolver(), contentId);
            MetaContent metaContentDetails = moviesDAO.getDetails(contentId);
            if (metaContentDetails != null) {
                return getDetailsFromMetaContent(c, metaContentDetails, savedMetaContentDomain != null && savedMetaContentDomain.isPurchased());
            }
        } catch (SdkException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Builds the display domain for one item from the local dictionaries: alphabetical genre
    // names, country names, actor and director lists, positive ratings and the purchase flag.
    // metaContent must be non-null, and nothing is saved here.
    public static MetaContentDomain getDetailsFromMetaContent(Context c, MetaContent metaContent, boolean isPurchased) {
        Long[] genres;
        if (metaContent.getGenres() == null || metaContent.getGenres().size() == 0) {
            genres = new Long[]{};
        } else {
            genres = metaContent.getGenres().toArray(new Long[metaContent.getGenres().size()]);
        }

        StringBuilder genresIdsStringBuilder = new StringBuilder();
        StringBuilder genresStringBuilder = new StringBuilder();

        List<GenreDictionaryDomain> genreDictionaryDomainList = getGenresSortedByName(c);
        // A null dictionary list or null entries are tolerated here, unlike in the detail loaders
        // above.
        for (int i = 0, count = (genreDictionaryDomainList != null) ? genreDictionaryDomainList.size() : 0; i < count; i++) {
            GenreDictionaryDomain genreDictionaryDomain = genreDictionaryDomainList.get(i);
            if (genreDictionaryDomain == null || genreDictionaryDomain.genre == null) {
                continue;
            }
            if (ContentWorkerMoviesUtils.containsInFilmGenres(genres, genreDictionaryDomain.genre.getId())) {
                if (TextUtils.isEmpty(genresIdsStringBuilder)) {
                    genresIdsStringBuilder.append(String.valueOf(genreDictionaryDomain.genre.getId()));
                } else {
                    genresIdsStringBuilder.append(",");
                    genresIdsStringBuilder.append(String.valueOf(genreDictionaryDomain.genre.getId()));
                }

                if (TextUtils.isEmpty(genresStringBuilder)) {
                    genresStringBuilder.append(genreDictionaryDomain.genre.getName());
                } else {
                    genresStringBuilder.append(", ");
                    genresStringBuilder.append(genreDictionaryDomain.genre.getName());
                }
            }
        }

        Long[] countries;
        if (metaContent.getCountries() == null || metaContent.getCountries().size() == 0) {
            countries = new Long[]{};
        } else {
            countries = metaContent.getCountries().toArray(new Long[metaContent.getCountries().size()]);
        }

        StringBuilder countriesIdsStringBuilder = new StringBuilder();
        StringBuilder countriesStringBuilder = new StringBuilder();

        // Same null-tolerant walk for countries, using the cached country dictionary.
        List<MetaCountriesDictionaryDomain> metaCountriesDictionaryDomains = getMetaCountries(c);
        for (int i = 0, count = metaCountriesDictionaryDomains != null ? metaCountriesDictionaryDomains.size() : 0; i < count; i++) {
            MetaCountriesDictionaryDomain metaCountriesDictionaryDomain = metaCountriesDictionaryDomains.get(i);
            if (metaCountriesDictionaryDomain == null || metaCountriesDictionaryDomain.getMetaCountries() == null) {
                continue;
            }
            Dictionary country = metaCountriesDictionaryDomain.getMetaCountries();
            long countryId = country.getId();
            String countryName = country.getName();
            if (ContentWorkerMoviesUtils.containsInFilmGenres(countries, countryId)) {
                if (TextUtils.isEmpty(countriesIdsStringBuilder)) {
                    countriesIdsStringBuilder.append(String.valueOf(countryId));
                } else {
                    countriesIdsStringBuilder.append(",");
                    countriesIdsStringBuilder.append(String.valueOf(countryId));
                }

                if (TextUtils.isEmpty(countriesStringBuilder)) {
                    countriesStringBuilder.append(countryName);
                } else {
                    countriesStringBuilder.append(", ");
                    countriesStringBuilder.append(countryName);
                }
            }
        }

        // Actors and directors are collected in the order the item lists its persons.
        StringBuilder actorsNames = new StringBuilder();
        StringBuilder directorNames = new StringBuilder();
        List<MetaPerson> metaPersonList = metaContent.getPersons();
        // The profession dictionary is read on every call, while persons are looked up only when
        // the item lists any.
        List<MetaMovieProfessionDictionaryDomain> professionDictionaryDomains = getMetaProfessionsDictionary(c);

        if (metaPersonList != null && metaPersonList.size() > 0) {
            List<MetaMoviePersonDictionaryDomain> moviePersons = getMetaPersonsDictionary(c, metaPersonList);
            for (MetaPerson metaPerson : metaPersonList) {
                if (metaPerson == null) {
                    continue;
                }
                // A person whose profession is unknown or has an empty external id is skipped.
                MetaMovieProfessionDictionaryDomain profession = getProfession(metaPerson.getProfessionId(), professionDictionaryDomains);
                if (profession == null || profession.getMetaMovieProfession() == null
                        || TextUtils.isEmpty(profession.getMetaMovieProfession().getExternalId())) {
                    continue;
                }
                // Names come from the local person dictionary, with a server fallback only when
                // none of the ids are stored; a person still not found is left out.
                String personName = getPersonName(metaPerson.getPersonId(), moviePersons);
                if (!TextUtils.isEmpty(personName)) {
                    // The role is chosen by the profession's external id in lower case, so "Actor"
                    // and "ACTOR" both count as actor; any profession other than actor or director
                    // is ignored.
                    if (profession.getMetaMovieProfession().getExternalId().toLowerCase().equals("actor")) {
                        if (!TextUtils.isEmpty(actorsNames)) {
                            actorsNames.append(", ");
                        }
                        actorsNames.append(personName);
                        // A role is appended after a dash, e.g. "Name - Hero", and each further
                        // actor follows ", ".
                        if (!TextUtils.isEmpty(metaPerson.getRoleName())) {
                            actorsNames.append(" - ").append(metaPerson.getRoleName());
                        }
                    } else if (profession.getMetaMovieProfession().getExternalId().toLowerCase().equals("director")) {
                        if (!TextUtils.isEmpty(directorNames)) {
                            directorNames.append(", ");
                        }
                        directorNames.append(personName);
                    }
                }
            }
        }

        MetaContentDomain metaContentDomain = new MetaContentDomain(metaContent);
        metaContentDomain.setGenresNames(genresStringBuilder.toString());
        metaContentDomain.setActors(actorsNames.toString());
        metaContentDomain.setDirector(directorNames.toString());
        metaContentDomain.setGenresIds(ArrayUtils.listToStringSeparatedByComma(metaContent.getGenres()));

        // Ratings of zero or below are treated as absent and leave the domain's values as they
        // were.
        if (metaContent.getRatings() != null) {
            Double kinopiskRating = metaContent.getRatings().getKinopoisk();
            if (null != kinopiskRating) {
                kinopiskRating = kinopiskRating * 1.0;
                // Narrowed to float before the positivity check, so the stored value is the
                // nearest float to the server's double.
                float rateFloat = kinopiskRating.floatValue();
                if (rateFloat > 0) {
                    metaContentDomain.setKinopoiskRating(rateFloat);
                }
            }

            Double imdbRating = metaContent.getRatings().getImdb();
            if (null != imdbRating) {
                imdbRating = imdbRating * 1.0;
                float float_value = imdbRating.floatValue();
                if (float_value > 0) {
                    metaContentDomain.setImdbRating(float_value);
                }
            }
        }

        // Countries are set last and become the empty string when nothing matched.
        metaContentDomain.setContryNames((countriesStringBuilder.length() > 0) ? countriesStringBuilder.toString() : "");

        // Only sets the flag; false leaves the purchase state as the new domain already had it.
        if (isPurchased) {
            metaContentDomain.setPurchased(true);
        }

        return metaContentDomain;
    }

    // Fetches content categories and saves them; true only when both steps finish without an
    // SdkException.
    public static boolean loadContentCategoriesDictionaryFromUC(Context context) {
        DictionaryDAO dictionaryDAO = (DictionaryDAO) MetaDataManager.Companion.getFactoryDAO().getDictionaryDAO();
        try {
            List<Dictionary> result = dictionaryDAO.getContentCategories();
            MetaCategoriesDictionaryDomain.save(context.getContentResolver(), result);
            return true;
        } catch (SdkException e) {
            e.printStackTrace();
        }

        return false;
    }

    // Returns the server's genre dictionary without storing it; null on failure.
    public static List<Dictionary> getContentGenresDictionaryFromUC() {
        DictionaryDAO dictionaryDAO = (DictionaryDAO) MetaDataManager.Companion.getFactoryDAO().getDictionaryDAO();
        try {
            return dictionaryDAO.getContentGenres();
        } catch (SdkException e) {
            e.printStackTrace();
        }

        return null;
    }

    // Same as above but saves the genres to the local table and reports success as a boolean.
    public static boolean loadContentGenresDictionaryFromUC(Context context) {
        try {
            DictionaryDAO dictionaryDAO = (DictionaryDAO) MetaDataManager.Companion.getFactoryDAO().getDictionaryDAO();
            List<Dictionary> result = dictionaryDAO.getContentGenres();
            MetaGenresDictionaryDomain.save(context.getContentResolver(), result);
            return true;
        } catch (SdkException e) {
            e.printStackTrace();
        }

        return false;
    }

    // Fetches and saves the award dictionary; false when an SdkException interrupts either step.
    public static boolean loadMovieAwardsDictionaryFromUC(Context context) {
        DictionaryDAO dictionaryDAO = (DictionaryDAO) MetaDataManager.Companion.getFactoryDAO().getDictionaryDAO();
        try {
            List<Dictionary> result = dictionaryDAO.getMovieAwards();
            MetaAwardDictionaryDomain.save(context.getContentResolver(), result);
            return true;
        } catch (SdkException e) {
            e.printStackTrace();
        }

        return false;
    }

    // Fetches and saves the rubric dictionary; false on SdkException.
    public static boolean loadContentRubricsDictionaryFromUC(Context context) {
        DictionaryDAO dictionaryDAO = (DictionaryDAO) MetaDataManager.Companion.getFactoryDAO().getDictionaryDAO();
        try {
            List<Dictionary> result = dictionaryDAO.getContentRubrics();
            MetaRubricsDictionaryDomain.save(context.getContentResolver(), result);
            return true;
        } catch (SdkException e) {
            e.printStackTrace();
        }

        return false;
    }

    // The empty string is returned when the request throws; a null from the DAO is passed on as
    // is.
    public static String loadDescriptionFromUC(Long contentId) {
        MetaContentDAO moviesDAO = (MetaContentDAO) MetaDataManager.Companion.getFactoryDAO().getMetaContentDAO();
        String description = "";

        try {
            description = moviesDAO.getDescription(contentId);
        } catch (SdkException e) {
            e.printStackTrace();
        }

        return description;
    }

    // Returns the first offer for this id, or null when the response is empty or the request
    // throws.
    public static PurchaseOffer loadPurchaseOfferFromUC(Long offerId) {
        MetaContentDAO moviesDAO = (MetaContentDAO) MetaDataManager.Companion.getFactoryDAO().getMetaContentDAO();
        try {
            List<PurchaseOffer> purchaseOfferList = moviesDAO.getPurchaseOffer(offerId);
            if (purchaseOfferList.size() > 0) {
                return purchaseOfferList.get(0);
            }
        } catch (SdkException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Loads purchase offers for movie with specified Id.
     *
     * @param contentId Identifier of movie
     *
     * @return List of purchase offers
     */
    public static List<PurchaseOffer> loadPurchaseOffersFromUC(Long contentId) {
        // Passes null for the flag, leaving that option unset in the request.
        return loadPurchaseOffers(contentId, null);
    }

    /**
     * Loads purchase offers for movie with specified Id.
     *
     * @param contentId Identifier of movie
     * @param isTiVo    True if purchase offers for TiVo are needed false otherwise null
     *
     * @return List of purchase offers
     */
    public static List<PurchaseOffer> loadPurchaseOffers(Long contentId, Boolean isTiVo) {
        // Offers are returned straight from the DAO; null on failure.
        MetaContentDAO moviesDAO = (MetaContentDAO) MetaDataManager.Companion.getFactoryDAO().getMetaContentDAO();

        try {
            return moviesDAO.getPurchaseOffer(contentId, isTiVo);
        } catch (SdkException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Purchases cotent.
     *
     * @param contentId Identifier of movie
     * @param offerId   Identifier of selected offer
     */
    public static void purchaseContentFromUC(Long contentId, long offerId) throws SdkException {
        // Failures propagate to the caller instead of being printed, so the caller decides how to
        // report a failed purchase.
        MetaContentDAO moviesDAO = (MetaContentDAO) MetaDataManager.Companion.getFactoryDAO().getMetaContentDAO();
        moviesDAO.purchase(contentId, offerId);
    }

    // Years arrive as strings and are saved as they are.
    public static boolean loadContentYearsDictionaryFromUC(Context context) {
        DictionaryDAO dictionaryDAO = (DictionaryDAO) MetaDataManager.Companion.getFactoryDAO().getDictionaryDAO();
        try {
            List<String> result = dictionaryDAO.getMetaContentYears();
            MetaYearDictionaryDomain.save(context.getContentResolver(), result);
            return true;
        } catch (SdkException e) {
            e.printStackTrace();
        }

        return false;
    }

    // An empty list is returned when the request throws; a null response is returned unchanged.
    public static List<YearRange> loadYearRangeList(Context c) {
        DictionaryDAO dictionaryDAO = (DictionaryDAO) MetaDataManager.Companion.getFactoryDAO().getDictionaryDAO();

        List<YearRange> yearRangeList = new ArrayList<>();

        try {
            yearRangeList = dictionaryDAO.getYearRangeList();
        } catch (SdkException e) {
            e.printStackTrace();
        }

        return yearRangeList;
    }

    // Saves the country dictionary; getMetaCountries keeps serving any list it already cached,
    // since the cache is not reset here.
    public static boolean loadContentCountriesDictionaryFromUC(Context context) {
        DictionaryDAO dictionaryDAO = (DictionaryDAO) MetaDataManager.Companion.getFactoryDAO().getDictionaryDAO();
        try {
            List<Dictionary> result = dictionaryDAO.getCountries();
            MetaCountriesDictionaryDomain.save(context.getContentResolver(), result);
            return true;
        } catch (SdkException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Loads awards nominations types list
     */
    public static boolean loadContenAwardsNominationsTypesDictionaryFromUC(Context context) {
        // Fetches and saves award nomination types; false on SdkException.
        DictionaryDAO dictionaryDAO = (DictionaryDAO) MetaDataManager.Companion.getFactoryDAO().getDictionaryDAO();

        try {
            List<Dictionary> result = dictionaryDAO.getAwardNominationTypes();
            MetaAwardNominationTypeDictDomain.save(context.getContentResolver(), result);
            return true;
        } catch (SdkException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Loads profession types list
     */
    public static boolean loadContentProfessionsTypesDictionaryFromUC(Context context) {
        // Fetches and saves profession types, which getDetailsFromMetaContent needs to classify
        // actors and directors.
        DictionaryDAO dictionaryDAO = (DictionaryDAO) MetaDataManager.Companion.getFactoryDAO().getDictionaryDAO();

        try {
            List<Dictionary> result = dictionaryDAO.getMovieProfessions();
            MetaMovieProfessionDictionaryDomain.save(context.getContentResolver(), result);
            return true;
        } catch (SdkException e) {
            e.printStackTrace();
        }

        return false;
    }

    // Replaces the stored messages with the server list minus entries whose status is 3; the table
    // is cleared only after the fetch succeeds, so a failed request keeps the old messages.
    public static boolean loadMessages(Context context) {
        MessageDAO messageDAO = (MessageDAO) MetaDataManager.Companion.getFactoryDAO().getMessageDAO();
        try {
            List<Message> messageList = messageDAO.loadMessages();
            // The iterator's own remove drops entries while walking, which a for-each loop could
            // not do.
            Iterator<Message> iterator = messageList.iterator();
            while (iterator.hasNext()) {
                Message message = iterator.next();
                if (message.getStatus() == 3) {
                    iterator.remove();
                }
            }

            // Delete-then-save makes the table mirror the filtered response exactly.
            MessageDomain.removeAll(context.getContentResolver());
            MessageDomain.saveList(context.getContentResolver(), messageList);
            return true;
        } catch (SdkException e) {
            e.printStackTrace();
        }

        return false;
    }

    // Requires a service account; saves the access levels and then recomputes sort orders,
    // reporting success as a boolean.
    public static boolean loadAccessLevelDictionary(Context context) {
        try {
            if (MetaDataManager.Companion.getServiceAccount() == null) {
                Logger.e("NO AUTORIZE IN LOAD ACCESS LEVELS");
                return false;
            }
            long t1 = System.currentTimeMillis();
            // The raw list type comes from the DAO interface; its size is logged with the fetch
            // time.
            List accessLevelList = MetaDataManager.Companion.getFactoryDAO().getDictionaryDAO().getAccessLevels();
            Logger.i("SplashLoaderInfo", "loadAccessLevelDictionary " + accessLevelList.size() + " = " + (System.currentTimeMillis() - t1) + " ms");
            t1 = System.currentTimeMillis();
            AccessLevelDictionaryDomain.save(accessLevelList, context.getContentResolver());
            // Runs only after the new levels are saved, so it works from the refreshed table
            // rather than the old one.
            AccessLevelUtils.setupSortOrder(context);
            Logger.i("SplashLoaderInfo", "saveAccessLevelDictionary " + accessLevelList.size() + " = " + (System.currentTimeMillis() - t1) + " ms");
            return true;
        } catch (SdkException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns profile that is active now.
     *
     * @param context Activity context
     *
     * @return Active profile
     */
    public static Profile loadActiveProfile(Context context) {
        // The first account profile wins; when the account has none, the current profile is
        // returned, which may be null.
        List<Profile> profiles = DataCache.getInst().getAccountProfiles();
        if (profiles.size() > 0) {
            return profiles.get(0);
        }

        return DataCache.getInst().getCurProfile();
    }

    /**
     * Loads information about media position.
     *
     * @param context Activity context
     */
    public static boolean loadMediaPositions(Context context) {
        // Requires a service account; replaces the stored positions, then makes sure recent
        // started programmes and videos are stored locally so they can be resumed.
        try {
            if (MetaDataManager.Companion.getServiceAccount() == null) {
                Logger.e("NO AUTORIZE IN LOAD MEDIA POSITIONS");
                return false;
            }
            Profile curProfile = DataCache.getInst().getCurProfile();
            // No current profile counts as success with nothing loaded.
            if (curProfile == null) {
                return true;
            }
            List<MediaPosition> mediaPositions = ((MediaPositionsDAO) MetaDataManager.Companion.getFactoryDAO().getMediaPositionsDAO()).getMediaPosition(curProfile.getId());
            if (mediaPositions == null) {
                mediaPositions = new ArrayList<>();
            }
            ContentResolver cr = context.getContentResolver();
            // Existing positions are deleted before saving, so the table mirrors the latest
            // response; a null response leaves it empty.
            MediaPositionDomain.removeAll(cr);
            ChannelDAO channelDAO = (ChannelDAO) MetaDataManager.Companion.getFactoryDAO().getChannelDAO();

            List<EPG> epgList = new ArrayList<>();
            List<EPGDomain> epgDomainList = new ArrayList<>();
            List<String> epgContentIds = new ArrayList<>();
            List<Long> startedPositionIds = new ArrayList<>();
            // Position dates are divided by 1000 before saving
            updateMediaPositionDate(mediaPositions);
            // Positions are saved with their dates already divided, so the stored date and the
            // date compared below are the same value.
            MediaPositionDomain.save(mediaPositions, "", cr);
            for (MediaPosition mediaPosition : mediaPositions) {
                if (mediaPosition != null) {
                    // A position's age is now minus its stored date; only positions within the
                    // filter window are acted on.
                    long timeFromLaunch = DateTime.now().getMillis() - mediaPosition.getDate().getTime();
                    String action = mediaPosition.getAction();
                    String type = mediaPosition.getType();

                    // The server's startDate is in milliseconds: the division above undoes the parser's
                    // seconds scaling, as getLastValidPosition also reads the stored date.
                    if (timeFromLaunch <= MediaPositionDomain.MEDIA_POSITION_FILTER_TIME) {
                        // A started programme (value set, action not STOP) with no local EPG entry
                        // at the value scaled by 1000 is queued for one batch fetch; e.g. value
                        // 1700 is looked up at 1 700 000.
                        if (type.equals(MediaPositionDomain.ContentType.PROGRAM.name())) {
                            if (mediaPosition.getValue() != null && !action.equals(ActionType.STOP.name())) {
                                // The content id must be a numeric string; Long.parseLong throws
                                // NumberFormatException otherwise, which the SdkException handler
                                // does not catch.
                                if (ChannelWorker.getEpgByDate(cr, Long.parseLong(mediaPosition.getContentId()), mediaPosition.getValue() * 1000L) == null) {
                                    startedPositionIds.add(Long.parseLong(mediaPosition.getContentId()));
                                }
                            }
                        } else if (type.equals(MediaPositionDomain.ContentType.VIDEOMOVIE.name()) && mediaPosition.getValue() != null && !action.equals(ActionType.STOP.name())) {
                            MetaContentDomain metaContentDomain = MetaContentDomain.load(context.getContentResolver(), Long.parseLong(mediaPosition.getContentId()));
                            if (metaContentDomain == null) {
                                metaContentDomain = loadMetaContentDetailsFromUC(Long.parseLong(mediaPosition.getContentId()), context);
                                if (metaContentDomain != null) {
                                    metaContentDomain.saveMetaContent(context);
                                }
                            }
                        }
                    }
                }
            }

            if (!startedPositionIds.isEmpty()) {
                // All missing programmes are requested in a single call.
                epgList.addAll(channelDAO.getEpgByIds(startedPositionIds));
            }
            for (EPG entry : epgList) {
                epgDomainList.add(new EPGDomain(entry));
                // One empty content id per EPG entry keeps the two lists the same length for
                // EPGDomain.save.
                epgContentIds.add("");
            }
            // Called even when nothing was missing, with two empty lists.
            EPGDomain.save(epgDomainList, epgContentIds, cr);

            return true;
        } catch (SdkException e) {
            e.printStackTrace();
        }

        return false;
    }

    // Divides every date by 1000 in place, e.g. a time of 1 700 000 000 000 becomes 1 700 000 000;
    // the objects themselves change, and a null date throws.
    private static void updateMediaPositionDate(final List<MediaPosition> mediaPositions) {
        for (MediaPosition mediaPosition : mediaPositions) {
            mediaPosition.setDate(new Date(mediaPosition.getDate().getTime() / 1000L));
        }
    }

    // Requires a service account; stores the current profile's favourites of one type, counting a
    // missing profile as success.
    public static boolean loadFavorites(String type, Context context) {
        try {
            if (MetaDataManager.Companion.getServiceAccount() == null) {
                Logger.e("NO AUTORIZE IN LOAD FAVORITES");
                return false;
            }

            Profile curProfile = DataCache.getInst().getCurProfile();
            // Without a profile there is nothing to load, so true is returned.
            if (curProfile == null) {
                return true;
            }
            FavoriteItem favoriteItem = ((FavoritesDAO) MetaDataManager.Companion.getFactoryDAO().getFavoritesDAO()).getFavorites(type, curProfile.getId());
            if (favoriteItem != null) {
                // The response is stamped with the requested type before saving so stored rows can
                // be told apart by type.
                favoriteItem.setType(type);
                FavoritesDomain.save(favoriteItem, context.getContentResolver());
            }

            return true;
        } catch (SdkException e) {
            e.printStackTrace();
        }

        return false;
    }

    // Replaces all stored custom languages with the server list; no service account check is made
    // here.
    public static boolean loadCustomLanguages(Context context) {
        ContentResolver cr = null;
        try {
            DictionaryDAO dictionaryDAO = (DictionaryDAO) MetaDataManager.Companion.getFactoryDAO().getDictionaryDAO();
            List customLanguageList = dictionaryDAO.getCustomLanguages();
            if (customLanguageList == null) {
                customLanguageList = new ArrayList<>();
            }

            Logger.d("custom languages.size: " + customLanguageList.size());

            cr = context.getContentResolver();

            // All rows are deleted through the content URI before inserting, so a null or empty
            // response leaves the table empty.
            cr.delete(CustomLanguagesContract.CONTENT_URI, null, null);
            CustomLanguagesDomain.insert(customLanguageList);

            return true;
        } catch (SdkException e) {
            e.printStackTrace();
        }

        return false;
    }

    // Requires a service account; replaces stored audio track preferences for the current profile.
    public static boolean loadContentAudioTracks(Context context) {
        try {
            if (MetaDataManager.Companion.getServiceAccount() == null) {
                Logger.e("Not autorized");
                return false;
            }

            // A null current profile throws here, outside the caught exception type.
            Long profileId = DataCache.getInst().getCurProfile().getId();
            AudioTracksDAO audioTracksDAO = (AudioTracksDAO) MetaDataManager.Companion.getFactoryDAO().getAudioTracksDAO();
            List audioTracksInfos = audioTracksDAO.getAudioTracks(profileId);
            if (audioTracksInfos == null) {
                audioTracksInfos = new ArrayList<>();
            } else {
                Log.d("ContentWorker", "audioTracksInfo: " + audioTracksInfos.toString());
            }
            ContentResolver contentResolver = context.getContentResolver();
            // Rows are deleted first, so a null response empties the table.
            contentResolver.delete(AudioTracksContract.CONTENT_URI, null, null);
            AudioTracksDomain.insert(audioTracksInfos);

            return true;
        } catch (SdkException e) {
            e.printStackTrace();
        }

        return false;
    }

    // Same replace pattern for subtitle languages of the current profile.
    public static boolean loadContentSubtitles(Context context) {
        try {
            if (MetaDataManager.Companion.getServiceAccount() == null) {
                Logger.e("Not autorized");
                return false;
            }
            Long profileId = DataCache.getInst().getCurProfile().getId();
            SubtitlesDAO subtitlesDAO = (SubtitlesDAO) MetaDataManager.Companion.getFactoryDAO().getSubtitlesDAO();
            List subtitlesLanguageList = subtitlesDAO.getSubtitles(profileId);
            if (subtitlesLanguageList == null) {
                subtitlesLanguageList = new ArrayList<>();
            } else {
                Log.d("ContentWorker", "subtitlesList: " + subtitlesLanguageList.toString());
            }
            // Cleared before insert, so a null response leaves the table empty.
            SubtitlesDomain.removeAll(context.getContentResolver());
            SubtitlesDomain.insert(subtitlesLanguageList);

            return true;
        } catch (SdkException e) {
            e.printStackTrace();
        }

        return false;
    }

    // Requires a service account; replaces stored bookmarks of the current profile.
    public static boolean loadContentBookmarks(Context context) {
        ContentResolver cr = null;
        try {
            if (MetaDataManager.Companion.getServiceAccount() == null) {
                Logger.e("Not autorized");
                return false;
            }
            Long profileId = DataCache.getInst().getCurProfile().getId();
            BookmarkDAO bookmarkDAO = (BookmarkDAO) MetaDataManager.Companion.getFactoryDAO().getBookmarkDAO();
            // Null is passed as the second argument, so no extra filter is sent.
            List bookmarks = bookmarkDAO.getBookmarks(profileId, null);
            if (bookmarks == null) {
                bookmarks = new ArrayList<>();
            }

            Logger.d("bookmarks.size: " + bookmarks.size());

            cr = context.getContentResolver();

            // Delete-then-save makes the table match the response exactly.
            BookmarkDomain.removeAll(cr);
            BookmarkDomain.save(bookmarks, cr);

            return true;
        } catch (SdkException e) {
            e.printStackTrace();
        }

        return false;
    }

    // Local read only, no request.
    public static List<AudioTracksDomain> getAudioTracksInfo(Context context) {
        return AudioTracksDomain.loadAll(context.getContentResolver());
    }

    // Local read of the EPG genre dictionary; no request.
    public static List<EpgGenreDictionaryDomain> getEpgGenres(Context context) {
        return EpgGenreDictionaryDomain.loadAll(context.getContentResolver());
    }

    // Local read of the access level dictionary; no request.
    public static List<AccessLevelDictionaryDomain> getAccessLevels(Context context) {
        return AccessLevelDictionaryDomain.loadAll(context.getContentResolver());
    }

    // Unsorted cursor over all movies; the caller owns it and must close it.
    public static Cursor getMoviesCursor(Context context) {
        ContentResolver cr = context.getContentResolver();

        Uri uri = MovieContract.buildByUri();
        String sortOrder = null;

        return cr.query(uri, MovieContract.PROJECTION, null, null, sortOrder);
    }

    // genresIds is spliced into an IN clause unchanged, so it must be a comma-separated list of
    // numbers, e.g. "3,12" gives _id in (3,12).
    public static List<SerialGenreItem> getGenresByIds(Context context, String genresIds) {
        ContentResolver cr = context.getContentResolver();

        Uri uri = SerialGenreContract.buildByUri();
        // An empty string gives "_id in ()", so callers should pass at least one id.
        String selection = "_id in ("
                + genresIds + ")";
        String sortOrder = "content_bundle_genre.name ASC";

        Cursor cursor = cr.query(uri, SerialGenreContract.PROJECTION, selection, null, sortOrder);
        // Prints every row of the cursor to standard output before it is converted.
        DatabaseUtils.dumpCursor(cursor);

        List<SerialGenreItem> genreList = SerialGenreItem.getList(cursor, true);

        if (cursor != null) {
            cursor.close();
        }

        return genreList;
    }

    // Converts the array to a comma-separated string and reuses the string form.
    public static List<SerialGenreItem> getGenresByIds(Context context, long[] genresIds) {
        return getGenresByIds(context, ArrayUtils.listToStringSeparatedByComma(genresIds));
    }

    // Joins names with ", " between items only, e.g. Comedy and Drama give "Comedy, Drama"; no
    // match gives the empty string.
    public static String getGenresNameByIds(Context c, String genresIds) {
        List<SerialGenreItem> seriasGenresList = getGenresByIds(c, genresIds);
        StringBuilder builderGenres = new StringBuilder("");
        for (int i = 0; i < seriasGenresList.size(); i++) {
            SerialGenreItem genre = seriasGenresList.get(i);
            builderGenres.append(genre.getName());
            if (i < seriasGenresList.size() - 1) {
                builderGenres.append(", ");
            }
        }

        return builderGenres.toString();
    }

    // Picks the query by catalog mode, then inserts the all-genres item at index 0 ahead of the
    // found genres.
    public static List<SerialGenreItem> getGenresSerialUnique(Context context) {
        Cursor cursor;
        // UC catalog mode reads the meta content join filtered to series; otherwise the serial
        // genre join is used, sorted by name.
        if (CheckCatalogUtil.isUCCatalog()) {
            String selection = "Meta\u0421ontent.type LIKE \"" + MetaContentType.series.toString() +"\"";
            //noinspection deprecation
            cursor = context.getContentResolver().query(MetaContentJoinMetaGenreDictionaryContract.buildUniqueUri(),
                    MetaContentJoinMetaGenreDictionaryContract.PROJECTION_FOR_GENRE_LIST, selection, null, "movie_and_genre_dictionary_ref.genre_dictionary_id ASC");
        } else {
            cursor = context.getContentResolver().query(SerialJoinSerialGenreContract.buildUniqueUri(),
                    SerialJoinSerialGenreContract.PROJECTION_FOR_GENRE_LIST, null, null, "content_bundle_genre.name ASC");
        }

        // The cursor is closed before the all-genres item is added.
        List<SerialGenreItem> genres = SerialGenreItem.getList(cursor, false);
        if (cursor != null) {
            cursor.close();
        }
        genres.add(0, ContentWorkerMoviesUtils.getSerialAllGenresItem(context));

        return genres;
    }

    // Movie counterpart: video type in UC catalog mode, the movie-genre join otherwise, with the
    // all-genres item put first.
    public static List<GenreItem> getGenresMovieUnique(Context context) {
        Cursor cursor;
        if (CheckCatalogUtil.isUCCatalog()) {
            String selection = "Meta\u0421ontent.type LIKE \"" + MetaContentType.video.toString() +"\"";
            //noinspection deprecation
            cursor = context.getContentResolver().query(MetaContentJoinMetaGenreDictionaryContract.buildUniqueUri(),
                    MetaContentJoinMetaGenreDictionaryContract.PROJECTION_FOR_GENRE_LIST, selection, null, "movie_and_genre_dictionary_ref.genre_dictionary_id ASC");
        } else {
            cursor = context.getContentResolver().query(MovieJoinGenreDictionaryContract.buildUniqueUri(),
                    MovieJoinGenreDictionaryContract.PROJECTION_FOR_GENRE_LIST, null, null, "genre_dictionary.name ASC");
        }

        List<GenreItem> genres = GenreItem.getList(cursor);
        if (cursor != null) {
            cursor.close();
        }
        // Added after closing the cursor, so the list is built entirely from memory.
        genres.add(0, ContentWorkerMoviesUtils.getAllGenresItem(context));

        return genres;
    }

    // Returns a serial cursor limited by the stored maximum access level, optionally by genres.
    public static Cursor getSerialsByGenresCursor(Context context, long[] genresIds, boolean isSortedByName) {
        // When isAllSerialsInArray returns true for the ids, the genre join is dropped and only
        // access level and type filter the content.
        boolean isAllIncluded = ContentWorkerMoviesUtils.isAllSerialsInArray(genresIds);

        String genresIdsStr = ArrayUtils.listToStringSeparatedByComma(genresIds);
        // The stored max level id is turned into a sort order, so content at that level or any
        // level sorting below it passes.
        String selectionStrAddition = "Meta\u0421ontent.accessLevelSortOrder <= " +
                AccessLevelUtils.getSortOrder(PreferenceUtils.getLong("key_max_level_id", AccessLevelDictionaryDomain.INVALID_ACCESS_LEVEL_ID))
                + " AND Meta\u0421ontent.type LIKE \"" + MetaContentType.series.toString() +"\"";
        // The closing and reopening parentheses are arranged so that, once the selection is
        // wrapped in parentheses, a GROUP BY on the content id is spliced into the query,
        // collapsing rows repeated by the genre join.
        String selection = "movie_and_genre_dictionary_ref.genre_dictionary_id in ("
                + genresIdsStr + ")"
                + " AND " + selectionStrAddition + ")) GROUP BY ((Meta\u0421ontent._id";

        if (isAllIncluded) {
            // Alphabetical only on the all-genres path and only when asked; the genre path always
            // sorts by year, newest first.
            String sortingByName = (isSortedByName) ? "Meta\u0421ontent.name  ASC" : null;
            return context.getContentResolver().query(MetaContentContract.buildByUri(), null, selectionStrAddition, null, sortingByName);
        } else {
            String sortOrder = "Meta\u0421ontent.year  DESC";
            return context.getContentResolver().query(MetaContentJoinMetaGenreDictionaryContract.buildByUri(),
                    MetaContentJoinMetaGenreDictionaryContract.PROJECTION, selection,
                    null, sortOrder);
        }
    }

    // Serial variant without the name option: the all-genres path returns rows in the provider's
    // default order.
    public static Cursor getMetaContentSerialsByGenresCursor(Context context, long[] genresIds) {
        boolean isAllIncluded = ContentWorkerMoviesUtils.isAllSerialsInArray(genresIds);

        String genresIdsStr = ArrayUtils.listToStringSeparatedByComma(genresIds);
        String selectionStrAddition = "Meta\u0421ontent.accessLevelSortOrder <= " +
                AccessLevelUtils.getSortOrder(PreferenceUtils.getLong("key_max_level_id", AccessLevelDictionaryDomain.INVALID_ACCESS_LEVEL_ID))
                + " AND Meta\u0421ontent.type LIKE \"" + MetaContentType.series.toString() +"\"";
        String selection = "movie_and_genre_dictionary_ref.genre_dictionary_id in ("
                + genresIdsStr + ")"
                + " AND " + selectionStrAddition + ")) GROUP BY ((Meta\u0421ontent._id";

        if (isAllIncluded) {
            return context.getContentResolver().query(MetaContentContract.buildByUri(),
                    null, selectionStrAddition, null, null);
        } else {
            String sortOrder = "Meta\u0421ontent.year  DESC";
            return context.getContentResolver().query(MetaContentJoinMetaGenreDictionaryContract.buildByUri(),
                    MetaContentJoinMetaGenreDictionaryContract.PROJECTION, selection,
                    null, sortOrder);
        }
    }

    // Like the serial cursor above, but the bound comes from maxLevelId after
    // AccessLevelUtils.checkMaxAccessLevelForContent adjusts it, not from the stored preference.
    public static Cursor getMetaContentSerialsByGenresAndAccessLevelCursor(Context context, long[] genresIds, long maxLevelId) {
        // Adjusted before conversion to a sort order, which is what the selection compares
        // against.
        long maxAccessLevel = AccessLevelUtils.checkMaxAccessLevelForContent(context, maxLevelId);
        boolean isAllIncluded = ContentWorkerMoviesUtils.isAllSerialsInArray(genresIds);

        String genresIdsStr = ArrayUtils.listToStringSeparatedByComma(genresIds);
        String selectionStrAddition = "Meta\u0421ontent.accessLevelSortOrder <= " +
                AccessLevelUtils.getSortOrder(maxAccessLevel) + " AND Meta\u0421ontent.type LIKE \"" + MetaContentType.series.toString() +"\"";

        String selection = "movie_and_genre_dictionary_ref.genre_dictionary_id in ("
                + genresIdsStr + ")"
                + " AND " + selectionStrAddition + ")) GROUP BY ((Meta\u0421ontent._id";

        if (isAllIncluded) {
            return context.getContentResolver().query(MetaContentContract.buildByUri(),
                    null, selectionStrAddition, null, "Meta\u0421ontent.name  ASC");
        } else {
            String sortOrder = "Meta\u0421ontent.year  DESC";
            return context.getContentResolver().query(MetaContentJoinMetaGenreDictionaryContract.buildByUri(),
                    MetaContentJoinMetaGenreDictionaryContract.PROJECTION, selection,
                    null, sortOrder);
        }
    }

    // Loads still-valid purchases, fetches their details and saves them marked purchased and
    // sorted by name.
    public static List<MetaContentDomain> loadPurchasedMovies(Context c) {
        MetaContentDAO moviesDAO = (MetaContentDAO) MetaDataManager.Companion.getFactoryDAO().getMetaContentDAO();

        List<MetaContent> purchasedMovies = new ArrayList<>();
        try {
            List<PurchaseAvailable> purchaseAvailables = loadPurchasedAvailable();
            List<Long> purchasedContentIds = new ArrayList<>();
            for (PurchaseAvailable pa : purchaseAvailables) {
                // A purchase ending exactly now or earlier is skipped, while one without an end
                // time is kept; e.g. an end of 10:00 checked at 10:00 is dropped.
                long currentTime = new Date().getTime();
                Date dateEnd = pa.getEndTime();
                if (dateEnd != null && currentTime >= dateEnd.getTime()) {
                    continue;
                }
                purchasedContentIds.add(pa.getId());
            }

            // One request fetches details for every kept id.
            purchasedMovies.addAll(moviesDAO.getDetails(purchasedContentIds));
        } catch (SdkException e) {
            e.printStackTrace();
        }

        // Runs even after a failure, with whatever was loaded; an empty list is returned without
        // saving.
        return saveMetaContentList(purchasedMovies, c, true, true);
    }

    /**
     * Loads list with all purchases
     *
     * @return List of all purchased Item`s
     */
    public static List<PurchaseAvailable> loadPurchasedAvailable() {
        // Never returns null: a failed or null response gives a new empty list.
        MetaContentDAO moviesDAO = (MetaContentDAO) MetaDataManager.Companion.getFactoryDAO().getMetaContentDAO();
        List<PurchaseAvailable> purchaseAvailables = null;
        try {
            purchaseAvailables = moviesDAO.getAvailablePurchases();
        } catch (SdkException e) {
            e.printStackTrace();

        }
        if (null != purchaseAvailables) {
            return purchaseAvailables;
        }
        return new ArrayList<>();
    }

    /**
     * Checks whether the content with the given id is among UC purchases
     *
     * @return True if the content is purchased
     */
    public static boolean loadPurchasedAvailable(long movieId) {
        // Only checked in UC catalog mode, otherwise false without a request; true when any
        // purchase id equals movieId.
        if (CheckCatalogUtil.isUCCatalog()) {
            MetaContentDAO moviesDAO = (MetaContentDAO) MetaDataManager.Companion.getFactoryDAO().getMetaContentDAO();
            List<PurchaseAvailable> all = null;
            try {
                all = moviesDAO.getAvailablePurchases();
            } catch (SdkException e) {
                e.printStackTrace();
            }
            for (PurchaseAvailable pa : all) {
                if (pa.getId() == movieId) {
                    return true;
                }
            }
        }

        return false;
    }


    // Passes the same one-element id array to whichever movie query matches the catalog mode.
    public static Cursor getPurchasedMoviesCursor(Context c) {
        if (CheckCatalogUtil.isUCCatalog()) {
            return getMetaContentByGenresCursor(c, new long[]{Integer.MAX_VALUE});
        } else {
            return getDefMoviesByGenreCursor(c, new long[]{Integer.MAX_VALUE});
        }
    }

    // ids are joined into an IN clause, and the cursor goes straight to
    // MetaContentDomain.getListContentDomains for conversion.
    public static List<MetaContentDomain> getMetContentListByIds(Context c, List<Long> ids) {
        ContentResolver cr = c.getContentResolver();

        Uri uri = MetaContentContract.CONTENT_URI;
        String sortOrder = null;

        String selection = "Meta\u0421ontent._id in ( " + ArrayUtils.listToStringSeparatedByComma(ids) + ")";

        Cursor cursor =  cr.query(uri, MetaContentContract.PROJECTION, selection, null, sortOrder);

        return MetaContentDomain.getListContentDomains(c, cursor);
    }

    // Video counterpart of the serial genre cursor; the genre path uses a null projection,
    // returning all columns of the join.
    public static Cursor getMoviesByGenresCursor(Context context, long[] genresIds, boolean isSortedByName) {
        boolean isAllIncluded = ContentWorkerMoviesUtils.isAllSerialsInArray(genresIds);
        String genresIdsStr = ArrayUtils.listToStringSeparatedByComma(genresIds);

        String selectionStrAddition = "Meta\u0421ontent.accessLevelSortOrder <= " +
                AccessLevelUtils.getSortOrder(PreferenceUtils.getLong("key_max_level_id", AccessLevelDictionaryDomain.INVALID_ACCESS_LEVEL_ID))
                + " AND Meta\u0421ontent.type LIKE \"" + MetaContentType.video.toString() +"\"";

        String selection = "movie_and_genre_dictionary_ref.genre_dictionary_id in ("
                + genresIdsStr + ")"
                + " AND " + selectionStrAddition + ")) GROUP BY ((Meta\u0421ontent._id";


        // On the all-genres path, name order applies only when isSortedByName is true.
        if (isAllIncluded) {
            String sortingByName = (isSortedByName) ? "Meta\u0421ontent.name  ASC" : null;
            return context.getContentResolver().query(MetaContentContract.buildByUri(), null, selectionStrAddition, null, sortingByName);
        } else {
            String sortOrder = "Meta\u0421ontent.year  DESC";
            return context.getContentResolver().query(MetaContentJoinMetaGenreDictionaryContract.buildByUri(),
                    null, selection,
                    null, sortOrder);
        }
    }

    // Video cursor without a name sort option; the all-genres path returns the provider's default
    // order.
    public static Cursor getMetaContentByGenresCursor(Context context, long[] genresIds) {
        boolean isAllIncluded = ContentWorkerMoviesUtils.isAllSerialsInArray(genresIds);

        String genresIdsStr = ArrayUtils.listToStringSeparatedByComma(genresIds);
        String selectionStrAddition = "Meta\u0421ontent.accessLevelSortOrder <= " +
                AccessLevelUtils.getSortOrder(PreferenceUtils.getLong("key_max_level_id", AccessLevelDictionaryDomain.INVALID_ACCESS_LEVEL_ID))
                + " AND Meta\u0421ontent.type LIKE \"" + MetaContentType.video.toString() +"\"";
        String selection = "movie_and_genre_dictionary_ref.genre_dictionary_id in ("
                + genresIdsStr + ")"
                + " AND " + selectionStrAddition+ ")) GROUP BY ((Meta\u0421ontent._id";

        if (isAllIncluded) {
            return context.getContentResolver().query(MetaContentContract.buildByUri(),
                    null, selectionStrAddition, null, null);
        } else {
            String sortOrder = "Meta\u0421ontent.year  DESC";
            return context.getContentResolver().query(MetaContentJoinMetaGenreDictionaryContract.buildByUri(),
                    null, selection,
                    null, sortOrder);
        }
    }

    // isSerial picks series or video; otherwise the same as the two-argument form.
    public static Cursor getMetaContentByGenresCursor(Context context, long[] genresIds, boolean isSerial) {
        boolean isAllIncluded = ContentWorkerMoviesUtils.isAllSerialsInArray(genresIds);

        String genresIdsStr = ArrayUtils.listToStringSeparatedByComma(genresIds);
        String selectionStrAddition = "Meta\u0421ontent.accessLevelSortOrder <= " +
                AccessLevelUtils.getSortOrder(PreferenceUtils.getLong("key_max_level_id", AccessLevelDictionaryDomain.INVALID_ACCESS_LEVEL_ID))
                + " AND Meta\u0421ontent.type LIKE \"" + (isSerial ? MetaContentType.series.toString():MetaContentType.video.toString()) +"\"";
        String selection = "movie_and_genre_dictionary_ref.genre_dictionary_id in ("
                + genresIdsStr + ")"
                + " AND " + selectionStrAddition+ ")) GROUP BY ((Meta\u0421ontent._id";

        if (isAllIncluded) {
            return context.getContentResolver().query(MetaContentContract.buildByUri(),
                    null, selectionStrAddition, null, null);
        } else {
            String sortOrder = "Meta\u0421ontent.year  DESC";
            return context.getContentResolver().query(MetaContentJoinMetaGenreDictionaryContract.buildByUri(),
                    null, selection,
                    null, sortOrder);
        }
    }

    // Binds both the sort-order bound and the exact type as arguments instead of splicing them
    // into the SQL.
    public static Cursor getMetaContentByAccessLevelCursor(Context context, long maxAccessLevel, String type) {
        ContentResolver cr = context.getContentResolver();

        int maxSortOrder = AccessLevelUtils.getSortOrder(
                AccessLevelUtils.checkMaxAccessLevelForContent(context, maxAccessLevel));

        Uri uri = MetaContentContract.buildByUri();
        String[] projection = MetaContentContract.PROJECTION;
        String selection = "Meta\u0421ontent.accessLevelSortOrder <= ? AND Meta\u0421ontent.type = ? ";
        String[] selectionArgs = {String.valueOf(maxSortOrder), type};
        // Rows come back in rowid order.
        String sortOrder = " rowid ASC";

        return cr.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    // Video cursor bounded by an explicit level and optionally filtered by genres.
    public static Cursor getMetaContentByGenresAndAccessLevelCursor(Context context, long[] genresIds, long maxAccessLevel) {
        // The parameter is reassigned to a sort order, so from here on it no longer holds a level
        // id.
        maxAccessLevel = AccessLevelUtils.getSortOrder(
                AccessLevelUtils.checkMaxAccessLevelForContent(context, maxAccessLevel));

        boolean isAllIncluded = ContentWorkerMoviesUtils.isAllSerialsInArray(genresIds);

        String genresIdsStr = ArrayUtils.listToStringSeparatedByComma(genresIds);
        String selectionStrAddition = "Meta\u0421ontent.accessLevelSortOrder <= "
                + maxAccessLevel
                + " AND Meta\u0421ontent.type LIKE \"" + MetaContentType.video.toString() + "\"";
        String selection = "movie_and_genre_dictionary_ref.genre_dictionary_id in ("
                + genresIdsStr + ")"
                + " AND " + selectionStrAddition + ")) GROUP BY ((Meta\u0421ontent._id";

        Uri uri;
        String sortOrder;
        if (isAllIncluded) {
            uri = MetaContentContract.buildByUri();
            sortOrder = " rowid ASC";
            return context.getContentResolver().query(uri, null, selectionStrAddition, null, sortOrder);
        } else {
            uri = MetaContentJoinMetaGenreDictionaryContract.buildByUri();
            sortOrder = "Meta\u0421ontent.year  DESC";
            return context.getContentResolver().query(uri, null, selection, null, sortOrder);
        }
    }

    // Numeric comparison: every video with a provider id at or below the argument is returned,
    // e.g. 5 matches providers 1 to 5.
    public static Cursor getMetaContentByProviderIdCursor(Context context, long maxProviderId) {

        String selection = "Meta\u0421ontent.provider_id <= "
                + maxProviderId
                + " AND Meta\u0421ontent.type LIKE \"" + MetaContentType.video.toString() +"\"";

        return context.getContentResolver().query(MetaContentContract.buildByUri(),
                null, selection, null, null);
    }

    // Works on the movie table: movie.serial != 1 keeps everything not marked as a serial, and the
    // genre path splices the same GROUP BY, on movie._id.
    public static Cursor getDefMoviesByGenreCursor(Context context, long[] genresIds) {
        boolean isAllIncluded = ContentWorkerMoviesUtils.isAllSerialsInArray(genresIds);
        String genresIdsStr = ArrayUtils.listToStringSeparatedByComma(genresIds);
        String selection = "movie_and_genre_dictionary_ref.genre_dictionary_id in ("
                + genresIdsStr + ")"
                + " AND movie.serial != 1)) GROUP BY ((movie._id";

        if (isAllIncluded) {
            // The all-genres path still excludes serials but skips the join.
            String selectionAll = "movie.serial != 1";
            return context.getContentResolver().query(MovieContract.CONTENT_URI,
                    null, selectionAll, null, null);
        } else {
            return context.getContentResolver().query(MovieJoinGenreDictionaryContract.buildUniqueUriInDifferentGenres(),
                    null, selection, null, null);
        }
    }

    // With search text, queries the search join and optionally restricts by genre; without text,
    // returns all movies or those in the given genres.
    public static Cursor searchMoviesByFilter(Context context, long[] genresIds, String filterParam) {
        ContentResolver cr = context.getContentResolver();
        boolean isAllSelected = ContentWorkerMoviesUtils.isAllSerialsInArray(genresIds);
        String genresIdsStr = ArrayUtils.listToStringSeparatedByComma(genresIds);
        // Matches movies whose stored genre id list contains any of the selected ids.
        String filterByGenres = buildGenresLikeFilter(genresIds);

        if (!TextUtils.isEmpty(filterParam)) {
            // The genre filter applies only when not all genres are selected; selection and
            // arguments are null together.
            String filterStr = (isAllSelected) ? null : filterByGenres;
            String[] filterArgs = (filterStr == null) ? null : buildGenresLikeArgs(genresIds);
            // Search text is lower-cased into the URI, and results are ordered by search.type.
            return cr.query(SearchEntryJoinContract.buildSearchMovieUri(filterParam.toLowerCase()), SearchEntryJoinContract.PROJECTION, filterStr, filterArgs, "search.type ASC");
        } else {
            // Without text, no search table is involved, and the genre path lists the ids directly
            // in an IN clause.
            if (isAllSelected) {
                return cr.query(MovieContract.CONTENT_URI, null, null, null, null);
            } else {
                String selection = "movie_and_genre_dictionary_ref.genre_dictionary_id in ("
                        + genresIdsStr + ")";
                return cr.query(MovieJoinGenreDictionaryContract.buildUniqueUriInDifferentGenres(), null, selection, null, null);
            }
        }
    }

    // Builds one LIKE test per id joined by OR; e.g. two ids give "(test LIKE ? OR test LIKE ?)",
    // matched with buildGenresLikeArgs.
    private static String buildGenresLikeFilter(long[] genresIds) {
        StringBuilder filter = new StringBuilder();
        for (int i = 0; i < genresIds.length; i++) {
            if (i > 0) {
                filter.append(" OR ");
            }
            // Wrapping the list in commas and removing spaces matches each id as a whole token;
            // e.g. "1, 12" becomes ",1,12,", which matches "%,12,%" but not "%,2,%".
            filter.append("(',' || REPLACE(movie.genres_ids, ' ', '') || ',') LIKE ?");
        }
        // An empty array yields null, so no selection is added.
        return filter.length() > 0 ? "(" + filter.toString() + ")" : null;
    }

    // Produces one argument per placeholder in the same order, e.g. ids {3, 12} give "%,3,%" and
    // "%,12,%".
    private static String[] buildGenresLikeArgs(long[] genresIds) {
        String[] args = new String[genresIds.length];
        for (int i = 0; i < genresIds.length; i++) {
            args[i] = "%," + genresIds[i] + ",%";
        }
        return args;
    }

    /* ------------------------------------------------------------------------
	 * Search
	 * ------------------------------------------------------------------------ */

    /**
     * Load movies from server for searching
     *
     * @param c           caller context
     * @param filterParam filtering
     * @return search result
     */
    public static List<? extends ISearchItem> getMoviesForSearching(Context c, String filterParam) {
        // Requests up to 200 items of any type matching the text and wraps them for display
        // without saving; any failure returns an empty list.
        MetaContentDAO moviesDAO = (MetaContentDAO) MetaDataManager.Companion.getFactoryDAO().getMetaContentDAO();
        List<MetaContent> moviesList;
        List<ISearchItem> searchItems = new ArrayList<>();

        try {
            // A null content type leaves the type unfiltered; the window is offset 0, limit 200.
            moviesList = moviesDAO.getContent(null, filterParam, null,	// content type
                    null, null, null, 			// filters
                    null, DataCache.getInst().getCurProfile().getMaxAccessLevelId(), null, null,                                // filters
                    0, 200, null);

            if ((moviesList != null) && (moviesList.size() > 0)) {
                for (MetaContent item : moviesList) {
                    searchItems.add(new MetaContentDomain(item));
                }
                Log.d("SplashLoaderInfo", "search items: " + moviesList.size());
            }

        } catch (SdpException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return searchItems;
    }

    // Returns recommended items stored locally, sorted by name; outside UC catalog mode the list
    // is empty.
    public static List<MovieDomain> getRecommendedMoviesList(Context context) {
        final List<MovieDomain> result = new ArrayList<>();
        Cursor cursor = null;
        // The cursor stays null outside UC mode, which the close check below allows for.
        if (CheckCatalogUtil.isUCCatalog()) {
            ContentResolver cr = context.getContentResolver();

            Uri uri = MetaContentContract.buildByUri();
            String[] projection = MetaContentContract.PROJECTION;
            String selection = "Meta\u0421ontent_recommended > 0 ";
            String[] selectionArgs = null;
            String sortOrder = "Meta\u0421ontent.name  ASC";
            cursor = cr.query(uri, projection, selection, selectionArgs, sortOrder);

            if (cursor != null && cursor.getCount() > 0) {
                result.addAll(MetaContentDomain.getListOfMetaContent(context, cursor));
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    // All stored movies ordered by rating, highest first; an empty or null cursor gives an empty
    // list.
    public static List<MovieDomain> getMoviesList(Context context) {
        List<MovieDomain> result = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();

        Uri uri = MovieContract.buildByUri();
        String[] projection = MovieContract.PROJECTION;
        // Raw SQL order on the movie rating column.
        String sortOrder = "movie.rating  DESC";
        Cursor cursor = cr.query(uri, projection, null, null, sortOrder);

        if (cursor != null && cursor.getCount() > 0) {
            result = MovieDomain.getList(cursor);
        }

        if (cursor != null) {
            cursor.close();
        }

        return result;
    }


    // Fixed ids are resolved from string resources; any other id is looked up in the database.
    public static String getCategoryName(Context context, long categoryId) {
        if (ALL_CATEGORY_ID == categoryId) {
            return context.getString(R.string.title_category_default);
        }

        if (FAVOURITES_CATEGORY_ID == categoryId) {
            return context.getString(R.string.title_category_favourites);
        }

        // Database lookup for any id other than the two fixed ones.
        return ContentWorkerChannelsUtils.getCategoryNameFromDB(context, categoryId);
    }


    // Reads the country dictionary once and then returns the same cached list on every call, even
    // after the table is re-saved.
    public static List<MetaCountriesDictionaryDomain> getMetaCountries(Context context) {
        if (null != metaCountriesDictionaryDomain) {
            return metaCountriesDictionaryDomain;
        }
        metaCountriesDictionaryDomain = MetaCountriesDictionaryDomain.loadByCountriesDictionary(context.getContentResolver());
        return metaCountriesDictionaryDomain;
    }


    // Country cache used by getMetaCountries; null until the first call, and never reset once
    // filled.
    private static List<MetaCountriesDictionaryDomain> metaCountriesDictionaryDomain = null;

    // Re-read from the table on every call; unlike countries it is not cached.
    public static List<MetaMovieProfessionDictionaryDomain> getMetaProfessionsDictionary(Context context) {
        return MetaMovieProfessionDictionaryDomain.loadByMovieProfessionDictionary(context.getContentResolver());
    }

    // Always fetches the given ids, saves them and returns what the table then holds for those
    // ids; an empty list on failure.
    public static List<MetaMoviePersonDictionaryDomain> loadContentPersonsDictionaryFromUC(Context c, List<Long> IDsList) {
        List<MetaMoviePersonDictionaryDomain> result = new ArrayList<>();
        try {
            DictionaryDAO dictionaryDAO = (DictionaryDAO) MetaDataManager.Companion.getFactoryDAO().getDictionaryDAO();
            List<Dictionary> MetaMoviePersonDictionaryList = dictionaryDAO.getMoviePersons(IDsList);
            MetaMoviePersonDictionaryDomain.save(c.getContentResolver(), MetaMoviePersonDictionaryList);
            result = MetaMoviePersonDictionaryDomain.loadByMoviePersonDictionaryByIds(c.getContentResolver(), IDsList);
        } catch (SdkException e) {
            e.printStackTrace();
        }
        return result;
    }

    // Reads the listed persons from the local dictionary, falling back to one server fetch; an
    // empty list on failure.
    public static List<MetaMoviePersonDictionaryDomain> getMetaPersonsDictionary(Context context, List<MetaPerson> metaPersonList) {
        List<MetaMoviePersonDictionaryDomain> result = new ArrayList<>();
        try {
            List<Long> IDs = new ArrayList<>();
            if (metaPersonList != null) {
                for (MetaPerson person : metaPersonList) {
                    IDs.add(person.getPersonId());
                }
            }
            result = MetaMoviePersonDictionaryDomain.loadByMoviePersonDictionaryByIds(context.getContentResolver(), IDs);
            // Goes to the server only when none of the ids are stored; if any are found, the
            // missing ones stay missing.
            if (result.isEmpty()) {
                DictionaryDAO dictionaryDAO = (DictionaryDAO) MetaDataManager.Companion.getFactoryDAO().getDictionaryDAO();
                List<Dictionary> MetaMoviePersonDictionaryList = dictionaryDAO.getMoviePersons(IDs);
                MetaMoviePersonDictionaryDomain.save(context.getContentResolver(), MetaMoviePersonDictionaryList);
                result = MetaMoviePersonDictionaryDomain.loadByMoviePersonDictionaryByIds(context.getContentResolver(), IDs);
            }

        } catch (SdpException e) {
            e.printStackTrace();
        }
        return result;
    }

    // Null without a current profile; otherwise favourites of this type stored for that profile's
    // id string.
    public static List<FavoritesDomain> getFavorites(Context context, String favoriteType) {
        Profile curProfile = DataCache.getInst().getCurProfile();
        if (curProfile != null) {
            return FavoritesDomain.load(context, favoriteType, curProfile.getIdString());
        }

        return null;
    }

    // Null when there is no profile; otherwise a cursor the caller must close.
    public static Cursor getFavoritesCursor(Context context, String favoriteType) {
        Cursor result = null;
        List<FavoritesDomain> favorites = getFavorites(context, favoriteType);
        if (favorites == null) {
            return null;
        }
        long[] favoritesIds = ContentWorkerChannelsUtils.getFavoritesIds(favorites);

        // "Channels" is the only type filtered by the favourite ids; it also hides channels
        // flagged for the current profile and those above the stored maximum access level.
        if ("Channels".equals(favoriteType)) {
            String selection = "cur_profile_accessory = 0"
                    + " AND access_level_sort_order <= " +
                    AccessLevelUtils.getSortOrder(PreferenceUtils.getLong("key_max_level_id", AccessLevelDictionaryDomain.INVALID_ACCESS_LEVEL_ID)) +
                    " AND _id in ("
                    + ArrayUtils.listToStringSeparatedByComma(favoritesIds) + ") ";
            String sortOrder = ContentWorkerChannelsUtils.getSortingForChannels();
            result = context.getContentResolver().query(ChannelContract.buildByUri(),
                    ChannelContract.PROJECTION, selection,
                    null, sortOrder);
        } else {
            // Any other type returns the whole favourites join, ordered by the favourites' own
            // sort order.
            ContentResolver cr = context.getContentResolver();
            String sortOrder = "favorites.sort_order ASC";

            Uri uri = FavoritesMoviesJoinContract.buildByUri();
            String[] projection = FavoritesMoviesJoinContract.PROJECTION;
            String selection = null;
            String[] selectionArgs = null;
            result = cr.query(uri, projection, selection, selectionArgs, sortOrder);
        }

        return result;

    }

    // Always queries channels, whatever favoriteType is; a missing profile gives a null cursor.
    public static Cursor getFavoritesCursorForSearch(Context context, String favoriteType, String searchText) {
        Cursor result = null;
        List<FavoritesDomain> favorites = getFavorites(context, favoriteType);
        if (favorites == null) {
            return null;
        }
        long[] favoritesIds = ContentWorkerChannelsUtils.getFavoritesIds(favorites);

        String selection = "cur_profile_accessory = 0"
                + " AND access_level_sort_order <= " +
                AccessLevelUtils.getSortOrder(PreferenceUtils.getLong("key_max_level_id", AccessLevelDictionaryDomain.INVALID_ACCESS_LEVEL_ID)) +
                " AND _id in ("
                + ArrayUtils.listToStringSeparatedByComma(favoritesIds) + ") ";
        String[] selectionArgs = null;

        // Search text is bound as a LIKE argument with wildcards on both sides, e.g. "news"
        // matches "World News"; a null searchText throws here.
        if (!searchText.equals("")) {
            selection += " AND channel_name LIKE ?";
            selectionArgs = new String[]{"%" + searchText + "%"};
        }

        String sortOrder = ContentWorkerChannelsUtils.getSortingForChannels();
        result = context.getContentResolver().query(ChannelContract.buildByUri(),
                ChannelContract.PROJECTION, selection,
                selectionArgs, sortOrder);

        return result;

    }
    /* ------------------------------------------------------------------------
	 * Notification
	 * ------------------------------------------------------------------------ */

    public static Cursor getNotificationsCursor(Context context) {
        // Cursor over stored notifications; the caller owns and closes it.
        ContentResolver cr = context.getContentResolver();
        return NotificationDomain.loadCursor(cr);
    }

    // Attaches channel logos, keeps future notifications for visible channels and deletes past
    // ones from the table.
    public static List<NotificationDomain> getNotifications(Context context) {
        LongSparseArray<String> logos = ChannelWorker.getLogosForChannels(context);
        // load notifications
        List<NotificationDomain> allNotificationList = NotificationDomain.load(context.getContentResolver());

		/*
		 * add logos to the notifications
		 */
        for (Iterator<NotificationDomain> iterator = allNotificationList.iterator(); iterator
                .hasNext(); ) {
            NotificationDomain notificationDomain = iterator.next();
            // A channel without a logo gets null from the sparse array.
            notificationDomain.setChannelLogo(logos.get(notificationDomain
                    .getChannelId()));
        }

        List<NotificationDomain> notificationList = new ArrayList<>();
        List<NotificationDomain> pastNotifications = new ArrayList<>();

        // filter notifications
        for (NotificationDomain notification : allNotificationList) {
            // A future notification is kept only when its channel is stored and not flagged for
            // the current profile; one with a missing channel is neither returned nor deleted.
            if (notification.getNotificationTime() > System.currentTimeMillis()) {
                ChannelDomain channel = ChannelDomain.load(context.getContentResolver(),
                        notification.getChannelId());
                if (channel != null && !channel.getCurProfileAccessory()) {
                    notificationList.add(notification);
                }
            } else {
                // A notification due now or earlier counts as past.
                pastNotifications.add(notification);
            }
        }

        // and remove past
        for (NotificationDomain notification : pastNotifications) {
            // Past ones are removed after the walk, not during it, so the list being iterated is
            // never modified.
            notification.remove(context.getContentResolver());
        }

        return notificationList;
    }

    // Local read of all stored messages.
    public static List<MessageDomain> getMessages(Context context) {
        ContentResolver cr = context.getContentResolver();
        return MessageDomain.loadAllMessages(cr);
    }

    /* ------------------------------------------------------------------------
	 * Common functions
	 * ------------------------------------------------------------------------ */

	/*
     * count query result and close cursor
	 */
    public static int getCountAndClose(Cursor cursor) {
        // Returns the row count and closes the cursor in finally, so it is closed even if getCount
        // throws; a null or already closed cursor gives 0.
        if (cursor != null && !cursor.isClosed()) {
            try {
                return cursor.getCount();
            } finally {
                cursor.close();
            }
        } else {
            return 0;
        }
    }

    /**
     * Subscribes on srvice
     *
     * @param subscribeService all info
     * @throws SdpException
     */
    public static void subscribeServise(SubscribeServiceWebAction subscribeService) throws SdpException {
        // Sends one subscribe or unsubscribe request; the service id is narrowed to int and
        // failures propagate.
        UserServicesDAO serviceDAO = (UserServicesDAO) MetaDataManager.Companion.getFactoryDAO().getUserServicesDAO();
        // true sends unsubscribe, false sends subscribe.
        if (subscribeService.isSubscribe) {
            serviceDAO.unsubscribe((int) subscribeService.serviceId, subscribeService.subscribeOptionId, true);
        } else {
            serviceDAO.subscribe((int) subscribeService.serviceId, subscribeService.subscribeOptionId, true);
        }
    }

    /**
     * Load active banners
     *
     * @param context caller context
     * @return List of active banners - RecomContent objects
     */
    public static List<RecomContent> loadBannersContent(Context context) {
        // -1 means no slot limit.
        return loadBannersContent(context, -1);
    }

    /**
     * Load active banners
     *
     * @param context      caller context
     * @param bannerSlots banners quantity
     * @return List of active banners - RecomContent objects
     */
    public static List<RecomContent> loadBannersContent(Context context, int bannerSlots) {
        // An empty list is returned when the request throws.
        List<RecomContent> selectedRecomContent = new ArrayList<>();
        try {

            RecommenderDAO recommenderDAO = (RecommenderDAO) MetaDataManager.Companion.getFactoryDAO().getRecommenderDAO();

            List<RecomContent> bannersList;
            // The stored max level id (default 0) is adjusted by
            // AccessLevelUtils.checkMaxAccessLevelForContent; a result of 0 is sent as null, so no
            // level filter is applied.
            long maxAccessLevel = AccessLevelUtils.checkMaxAccessLevelForContent(context, PreferenceUtils.getLong("key_max_level_id", 0));
            bannersList = new ArrayList<>();
            bannersList.addAll(recommenderDAO.getBanners(maxAccessLevel != 0 ? maxAccessLevel : null));

            // Truncation happens before existence checks, so fewer banners than slots may remain;
            // e.g. 3 slots with 5 banners checks only the first 3, and if one is missing 2 are
            // returned.
            if (bannerSlots != -1 && bannerSlots < bannersList.size()) {
                selectedRecomContent = selectRecomContent(context, bannersList.subList(0, bannerSlots));
            } else {
                selectedRecomContent = selectRecomContent(context, bannersList);
            }

        } catch (SdkException e) {
            e.printStackTrace();
        }

        return selectedRecomContent;
    }

    // Same level rule as banners, without truncation, for recommendation items.
    public static List<RecomContent> loadRecommendationsContent(Context context) {
        List<RecomContent> selectedRecomContent = new ArrayList<>();
        try {

            RecommenderDAO recommenderDAO = (RecommenderDAO) MetaDataManager.Companion.getFactoryDAO().getRecommenderDAO();

            List<RecomContent> recommendationsList;
            long maxAccessLevel = AccessLevelUtils.checkMaxAccessLevelForContent(context, PreferenceUtils.getLong("key_max_level_id", 0));
            recommendationsList = new ArrayList<>();
            recommendationsList.addAll(recommenderDAO.getItems(maxAccessLevel != 0 ? maxAccessLevel : null));
            selectedRecomContent = selectRecomContent(context, recommendationsList);
        } catch (SdkException e) {
            e.printStackTrace();
        }

        return selectedRecomContent;
    }


    // Keeps each item whose target exists locally or on the server, in the original order; items
    // of an unknown type are dropped.
    private static List<RecomContent> selectRecomContent(Context context, List<RecomContent> recomContentList) {
        List<RecomContent> selectedRecomContent = new ArrayList<>();
        // Each item is handled by its type string: "meta", "channel", "program" or "service".
        for (RecomContent content : recomContentList) {
            Long extId = content.getId();
            String extType = content.getType();

            //if content points to nothing, just add it as if it exsists
            if (extId == null || extType == null) {
                selectedRecomContent.add(content);
                continue;
            }

            //try to obtain corresponding object from local db
            if (extType.equals("meta")) {
                Cursor cursor;
                List<MetaContentDomain> movies = new ArrayList<>();

                cursor = getMetaContentByIdCursor(context, extId);

                movies.addAll(MetaContentDomain.getListContentDomains(context, cursor));
                if (movies.size() < 1 || movies.get(0) == null) {//if there are no such object in local db, try to load from UC
                    // Loaded from the server only to prove the item exists; it is not saved.
                    MetaContent serial = loadMetaContentById(context, extId);
                    if (serial != null) {
                        movies.add(new MetaContentDomain(serial));
                    } else {
                        // if nothing is found, then do not add to list of banners
                        continue;
                    }
                }

                if (movies.size() > 0 && movies.get(0) != null) {
                    selectedRecomContent.add(content);
                }

            } else if (extType.equals("channel")) {
                // Checks the local table first and falls back to one server load.
                Cursor cursor = ChannelWorker.getChannelByIdCursor(context, extId);
                List<ChannelDomain> channels = ChannelDomain.getList(cursor);
                // Local matches are sorted by number id before the first is taken.
                ChannelDomain.sortByNumId(channels);
                ChannelDomain channel = null;
                if (channels != null && channels.size() > 0) {
                    channel = channels.get(0);
                } else {
                    channel = ChannelWorker.loadChannelById(context, extId.longValue());
                }

                if (channel != null) {
                    selectedRecomContent.add(content);
                }

            } else if (extType.equals("program")) {
                // Same local-then-server check for programmes.
                Cursor cursor = ChannelWorker.getEPGByIdCursor(context, extId);
                List<EPGDomain> epgList = EPGDomain.getList(cursor);

                EPGDomain epg = null;
                if (epgList != null && epgList.size() > 0) {
                    epg = epgList.get(0);
                } else {
                    epg = ChannelWorker.loadEPGById(context, extId.longValue());
                }

                if (epg != null) {
                    selectedRecomContent.add(content);
                }

            } else if (extType.equals("service")) {
                // Services are checked only through ServicesWorker, with no separate server
                // fallback here.
                if (ServicesWorker.getServiceById(context, extId) != null) {
                    selectedRecomContent.add(content);
                }
            }
        }

        return selectedRecomContent;
    }

    // The id is spliced into the selection directly; a long has no quoting concerns.
    public static Cursor getMetaContentByIdCursor(Context context, long movieId) {
        ContentResolver cr = context.getContentResolver();

        Uri uri = MetaContentContract.buildByUri();
        String[] projection = null;
        String selection = "Meta\u0421ontent._id = " + movieId;
        String[] selectionArgs = null;
        String sortOrder = "Meta\u0421ontent.year  DESC";

        return cr.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    // Returns the stored item, or wraps the server's details when none is stored; null on
    // SdkException.
    public static MetaContentDomain getMetaContentDomainById(Context context, long contentId) {
        try {
            MetaContentDomain metaContent = MetaContentDomain.load(context.getContentResolver(), contentId);
            if (metaContent == null) {
                MetaContentDAO contentDAO = (MetaContentDAO) MetaDataManager.Companion.getFactoryDAO().getMetaContentDAO();
                // The server copy is wrapped but not saved.
                metaContent = new MetaContentDomain(contentDAO.getDetails(contentId));
            }
            return metaContent;
        } catch (SdkException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Loads new MetaContent that corresponds to UC model.
     *
     * @param id movie id
     */
    public static MetaContent loadMetaContentById(Context c, long id) {
        // Returns the server's details, or null when the request throws.
        try {
            MetaContentDAO moviesDAO = (MetaContentDAO) MetaDataManager.Companion.getFactoryDAO().getMetaContentDAO();
            return moviesDAO.getDetails(id);
        } catch (SdkException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Batch form of the single-id loader; null on failure.
    public static List<MetaContent> loadMetaContentByIds(Context c, List<Long> ids) {
        try {
            MetaContentDAO moviesDAO = (MetaContentDAO) MetaDataManager.Companion.getFactoryDAO().getMetaContentDAO();
            return moviesDAO.getDetails(ids);
        } catch (SdkException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Fetches details, saves them without any dictionary text and returns the saved domains; null
    // on failure.
    public static List<MetaContentDomain> loadAndSaveMetaContentByIds(Context c, List<Long> ids) {
        try {
            MetaContentDAO moviesDAO = (MetaContentDAO) MetaDataManager.Companion.getFactoryDAO().getMetaContentDAO();
            List<MetaContent> metaContentList = moviesDAO.getDetails(ids);
            List<MetaContentDomain> metaContentDomainList = new ArrayList<>();
            for (MetaContent metaContent : metaContentList) {
                MetaContentDomain metaContentDomain = new MetaContentDomain(metaContent);
                metaContentDomainList.add(metaContentDomain);
            }
            MetaContentDomain.saveMetaContentList(c, metaContentDomainList);
            return metaContentDomainList;
        } catch (SdkException e) {
            e.printStackTrace();
            return null;
        }
    }


    // Wraps the id in a one-element list; null when the batch load fails or returns nothing.
    public static MetaContentDomain loadAndSaveMetaContentById(Context c, Long movieId) {
        List<MetaContentDomain> list = loadAndSaveMetaContentByIds(c, Arrays.asList(movieId));
        if (list == null || list.isEmpty()) {
            return null;
        }
        // An empty server result returns null above.
        return list.get(0);
    }

    /**
     * Gets DRM token.
     *
     * @param accountId  Account id
     * @param profileId  Profile id
     * @param resourceId Resource id
     * @return DRM token
     */
    public static DRMToken loadDRMToken(Context c, String transc, String accountId, Long profileId, Long resourceId, String userId) throws SdkException {
        // Delegates with a null access level id.
        return loadDRMToken(c, null, transc, accountId, profileId, resourceId, userId);
    }

    /**
     * Gets DRM token.
     *
     * @param accountId  Account id
     * @param profileId  Profile id
     * @param resourceId Resource id
     * @return DRM token
     */

    public static DRMToken loadDRMToken(Context c, Long accessLevelId, String transc, String accountId, Long profileId, Long resourceId, String userId) throws SdkException {
        DRMToken drmToken;
        // The formatter only shapes the log line.
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss, SSS");

        long startLoadToken = System.currentTimeMillis();
        Log.d("ControlPlayerData", "Запросили токен: " + formatTime.format(startLoadToken) + " ms");
        DRMDAO drmDAO = (DRMDAO) MetaDataManager.Companion.getFactoryDAO().getDRMDAO();
        // Only this call is timed; failures propagate to the caller.
        drmToken = drmDAO.getToken(accessLevelId, transc, accountId, profileId, resourceId, userId);
        long loadedToken = System.currentTimeMillis();
        Log.d("ControlPlayerData", "Получили токен: " + (loadedToken - startLoadToken) + " ms");

        return drmToken;
    }

    // Returns the shared list itself, which loadDrmList replaces rather than refills.
    public static List<Dictionary> getDrmList() {
        return sDrmList;
    }

    // Replaces the cached list on success; false leaves the previous list in place.
    public static boolean loadDrmList() {
        DictionaryDAO dictionaryDAO = (DictionaryDAO) MetaDataManager.Companion.getFactoryDAO().getDictionaryDAO();
        try {
            sDrmList = dictionaryDAO.getDrms();
            return true;
        } catch (SdkException e) {
            e.printStackTrace();
        }

        return false;
    }


    // Null in gives null out; otherwise the first DRM entry whose id equals providerId.
    public static Dictionary getDrmResourceById(Long providerId) {
        if (providerId == null) {
            return null;
        }

        if (sDrmList != null && !sDrmList.isEmpty()) {
            for (Dictionary drm : sDrmList) {
                // Long.equals compares values, so boxed ids outside the cache range still match.
                if (drm.getId().equals(providerId)) {
                    return drm;
                }
            }
        }
        return null;
    }

    // First DRM entry whose external id equals the argument, or null.
    public static Dictionary getDrmResourceByExternalId(String externalId) {
        if (sDrmList != null && !sDrmList.isEmpty()) {
            for (Dictionary drm : sDrmList) {
                // A null argument matches nothing, since equals with null returns false.
                if (drm.getExternalId().equals(externalId)) {
                    return drm;
                }
            }
        }

        return null;
    }

    /**
     * Returns a fixed placeholder description.
     */
    public static String getDescription(Context context, List<Long> descriptionIdList) {
        return "HARDCODED DESCRIPTION";
    }
}

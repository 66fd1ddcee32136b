/*
 * Maps a catalogue item held as an SDK MetaContent to and from rows of a local ContentProvider
 * table, and serves it through the MovieDomain accessors. An object is built either from a fetched
 * MetaContent, which picks the first provider and its preferred asset for the play URL, or from a
 * cursor row. In the cursor case, trailers and images are reloaded by extra queries keyed on the
 * row id. toContentValues flattens the object into column values. The save methods update by id
 * first and insert the row and its side tables only when no row was updated. The flags recommended
 * and purchased are stored inverted, so 0 means true.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.caldalin.android.lime.mobile.BuildConfig;
import tv.caldalin.android.lime.mobile.db.domen.ISearchItem;
import tv.caldalin.android.lime.mobile.db.domen.MovieDomain;
import tv.caldalin.android.lime.mobile.db.domen.SearchEntryDomain;
import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.SearchEntryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaContentContract;
import tv.caldalin.android.lime.mobile.utils.AccessLevelUtils;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.lime.mobile.utils.generics.ArrayUtils;
import tv.caldalin.android.sdk.sdp.objects.MetaAsset;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;
import tv.caldalin.android.sdk.sdp.objects.MetaImage;
import tv.caldalin.android.sdk.sdp.objects.MetaProvider;
import tv.caldalin.android.sdk.sdp.objects.MetaTrailer;

/**
 * Wraps one MetaContent. Duration and description are kept both in the wrapped object and in
 * fields of this class. Genres, countries, actors, director and logo live only in fields, and
 * toContentValues writes them from those fields.
 */
public class MetaContentDomain extends MovieDomain {

    /**
     * Parcelable factory; both methods hand off to the Parcel constructor or a plain array of the
     * requested size.
     */
    public static final Parcelable.Creator<MetaContentDomain> CREATOR = new Parcelable.Creator<MetaContentDomain>() {

        @Override
        public MetaContentDomain createFromParcel(Parcel source) {
            return new MetaContentDomain(source);
        }

        @Override
        public MetaContentDomain[] newArray(int size) {
            return new MetaContentDomain[size];
        }
    };
    static final String TAG = MetaContentDomain.class.getSimpleName();
    protected static final String SUFFIX_M3U8 = "/variant.m3u8";
    protected static final String SUFFIX_WVM = ".wvm";
    /**
     * Wrapped SDK object; most getters dereference it directly, so it must be set before they are
     * called.
     */
    public MetaContent metaContent;
    /**
     * Provider whose asset supplies filmUrl: the first listed provider when built from a
     * MetaContent, the provider_id column (NULL becomes 0) when read from a cursor.
     */
    protected long providerId;
    /**
     * Default "" can be replaced by null from the cursor constructor; getDescription turns null
     * back into "".
     */
    protected String description = "";
    protected String contryNames = "";
    protected String logo;
    protected float kinopoiskRating;

    public MetaContentDomain() {
    }

    /**
     * Uses only the first provider. For example, with providers [7, 9], providerId becomes 7 and
     * the URL comes from an asset of provider 7 chosen by getAssetForProvider. With no providers,
     * providerId and filmUrl keep their defaults.
     */
    public MetaContentDomain(MetaContent content) {
        this.metaContent = content;
        List<MetaProvider> providers =(metaContent!=null && metaContent.getProviders()!=null)?metaContent.getProviders():null;
        if (providers != null && providers.size() > 0) {
            MetaProvider mProvider = providers.get(0);
            providerId = mProvider.getProviderId();
            MetaAsset asset = getAssetForProvider(metaContent, providerId);
            filmUrl = asset != null ? asset.getPlayURL() : null;
        }
        // A null duration on the content becomes 0.
        this.filmDuration = metaContent.getDuration() != null ? metaContent.getDuration() : 0;
    }

    /**
     * Expects a cursor already on a row with every column below. getColumnIndexOrThrow throws
     * IllegalArgumentException for any missing one, so the projection must include them all. Each
     * call also issues two more resolver queries, for trailers and images, so building a list
     * costs extra queries per row.
     */
    public MetaContentDomain(ContentResolver mContentResolver, Cursor cursor) {
        long mId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        int providerIdIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_provider_id");
        int metaContentTypeIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_type");
        int seasonIdIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_seasonId");
        int seriesIdIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_seriesId");
        int seasonNumberIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_seasonNumber");
        int episodeNumberIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_episodeNumber");
        int episodeNameIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_episodeName");
        int nameIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_name");
        int originalNameIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_originalName");
        int yearIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_year");
        int seriesUniqueIdIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_seriesUniqueId");
        int accessLevelIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_accessLevel");
        int recommendedIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_recommended");
        int startDateIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_startDate");
        int endDateIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_endDate");
        int versionIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_version");
        int filmDurationIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_duration");
        int parentIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_parent");
        int filmUrlIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_film_url");
        int genresIdsIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_genres_ids");
        int genresNamesIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_genres_names");
        int countryNameIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_country");
        int actorsIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_actors");
        int directorsIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_directors");
        int purchasedIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_purchased");
        int mDescription = cursor.getColumnIndexOrThrow("Meta\u0421ontent_description");
        int mLogo = cursor.getColumnIndexOrThrow("Meta\u0421ontent_logo");
        int kinopRating = cursor.getColumnIndexOrThrow("Meta\u0421ontent_kinop_r");
        int imbdRating = cursor.getColumnIndexOrThrow("Meta\u0421ontent_imdb_r");
        // only checks that the column is present
        cursor.getColumnIndexOrThrow("Meta\u0421ontent_dvr_drm_type");
        int mDrmType = cursor.getColumnIndexOrThrow("Meta\u0421ontent_drm_type");
        int servicesIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_services");

        metaContent = new MetaContent();
        metaContent.setId(mId);
        // valueOf throws IllegalArgumentException if the stored text is not an enum constant name;
        // toContentValues stores name(), so values it wrote read back.
        metaContent.setType(cursor.isNull(metaContentTypeIndex) ? null : MetaContentType.valueOf(cursor.getString(metaContentTypeIndex)));
        metaContent.setSeasonId(cursor.isNull(seasonIdIndex) ? null : cursor.getLong(seasonIdIndex));
        metaContent.setSeriesId(cursor.isNull(seriesIdIndex) ? null : cursor.getLong(seriesIdIndex));
        metaContent.setSeasonNumber(cursor.isNull(seasonNumberIndex) ? null : cursor.getInt(seasonNumberIndex));
        metaContent.setEpisodeNumber(cursor.isNull(episodeNumberIndex) ? null : cursor.getInt(episodeNumberIndex));
        metaContent.setEpisodeName(cursor.isNull(episodeNameIndex) ? null : cursor.getString(episodeNameIndex));
        metaContent.setName(cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex));
        metaContent.setDrmType(cursor.isNull(mDrmType) ? null: cursor.getString(mDrmType));
        metaContent.setOriginalName(cursor.isNull(originalNameIndex) ? null : cursor.getString(originalNameIndex));
        metaContent.setYear(cursor.isNull(yearIndex) ? null : cursor.getString(yearIndex));
        metaContent.setSeriesUniqueId(cursor.isNull(seriesUniqueIdIndex) ? null : cursor.getString(seriesUniqueIdIndex));
        metaContent.setAccessLevel(cursor.isNull(accessLevelIndex) ? null : cursor.getLong(accessLevelIndex));
        // Read without the NULL check the neighbouring columns get.
        setAccessLevelSortOrder(cursor.getInt(cursor.getColumnIndexOrThrow("Meta\u0421ontent_accessLevelSortOrder")));
        // Same inversion as toContentValues: stored 0 reads as true, any other number as false,
        // NULL as null.
        metaContent.setRecommended(cursor.isNull(recommendedIndex) ? null : (cursor.getInt(recommendedIndex) == 0));
        // Dates are stored as epoch milliseconds, matching getTime() in toContentValues.
        metaContent.setStartDate(cursor.isNull(startDateIndex) ? null : new Date(cursor.getLong(startDateIndex)));
        metaContent.setEndDate(cursor.isNull(endDateIndex) ? null : new Date(cursor.getLong(endDateIndex)));
        metaContent.setVersion(cursor.isNull(versionIndex) ? null : cursor.getLong(versionIndex));
        // Duration is kept in both filmDuration and the wrapped content; NULL becomes 0 in both.
        filmDuration = cursor.isNull(filmDurationIndex) ? 0 : cursor.getInt(filmDurationIndex);
        metaContent.setDuration(filmDuration);

        metaContent.setParent(cursor.isNull(parentIndex) ? null : cursor.getLong(parentIndex));
        // The URL comes from the stored column rather than from assets, because providers and
        // assets are not rebuilt from the row.
        filmUrl = cursor.isNull(filmUrlIndex) ? null : cursor.getString(filmUrlIndex);
        setGenresIds(cursor.isNull(genresIdsIndex) ? null : cursor.getString(genresIdsIndex));
        setGenresNames(cursor.isNull(genresNamesIndex) ? null : cursor.getString(genresNamesIndex));
        setContryNames(cursor.isNull(countryNameIndex) ? null : cursor.getString(countryNameIndex));
        setActors(cursor.isNull(actorsIndex) ? null : cursor.getString(actorsIndex));
        setDirector(cursor.isNull(directorsIndex) ? null : cursor.getString(directorsIndex));
        setDescription(cursor.isNull(mDescription) ? null : cursor.getString(mDescription));
        // Copies the possibly null description into the wrapped content so both hold the same
        // value.
        metaContent.setDescription(description);
        setLogo(cursor.isNull(mLogo) ? null : cursor.getString(mLogo));
        // Ratings go only into this object's fields, with NULL as 0; the wrapped content's ratings
        // are not rebuilt here.
        setImdbRating(cursor.isNull(imbdRating) ? 0 : cursor.getFloat(imbdRating));
        setKinopoiskRating(cursor.isNull(kinopRating) ? 0 : cursor.getFloat(kinopRating));
        setProviderId(cursor.isNull(providerIdIndex) ? 0 : cursor.getLong(providerIdIndex));

        // stored flag 0 means purchased
        this.setPurchased(cursor.isNull(purchasedIndex) ? false : ((cursor.getInt(purchasedIndex) == 0) ? true : false));

        // When the loader returns null, the trailers on the content stay unset, and getTrailerUrl
        // then yields "".
        List<MetaTrailerDomain> metaTrailerDomains = MetaTrailerDomain.loadByMeta(mContentResolver, mId);
        List<MetaTrailer> metaTrailerList = new ArrayList<>();
        if (metaTrailerDomains != null) {
            for (int i = 0, length = metaTrailerDomains.size(); i < length; i++) {
                metaTrailerList.add(metaTrailerDomains.get(i).getMetaTrailer());
            }
            metaContent.setTrailers(metaTrailerList);
        }

        // With no image row, getLogo and getFirstScreenshotOrLogo fall back to the logo field.
        MetaImageDomain metaImages = MetaImageDomain.loadByMeta(mContentResolver, mId);
        if (metaImages != null) {
            metaContent.setImages(metaImages.getMetaImage());
        }

        // Services are stored as a comma-separated list of ids, for example "12,40" becomes [12,
        // 40]. A NULL column leaves the list null, an empty one gives an empty list.
        String servicesString = cursor.getString(servicesIndex);
        ArrayList serviceList = null;
        if (servicesString != null) {
            String[] servicesIds = servicesString.isEmpty() ? new String[0] : servicesString.split(",");
            serviceList = new ArrayList<Long>();
            for (String s : servicesIds) {
                // Each piece must be a bare number; Long.parseLong throws NumberFormatException on
                // anything else, such as " 40" with a leading space.
                serviceList.add(Long.parseLong(s));
            }
        }
        metaContent.setServices(serviceList);
    }

    public MetaContentDomain(Parcel source) {

    }

    /**
     * An id of 0 or below returns null without querying. No matching row also gives null. The
     * cursor is closed in every case.
     */
    public static MetaContentDomain load(ContentResolver resolver, long id) {
        MetaContentDomain result = null;
        if (id > 0) {
            Cursor c = null;
            try {
                Uri uri = MetaContentContract.buildUri(id);
                c = resolver.query(uri, MetaContentContract.PROJECTION, null, null, null);
                if (null != c && c.moveToFirst()) {
                    result = new MetaContentDomain(resolver, c);
                }
            } finally {
                if (null != c) {
                    c.close();
                }
            }

        }
        return result;
    }

    /**
     * Builds one object per row of the given type. Each row also costs the trailer and image
     * queries of the cursor constructor.
     */
    public static List<MetaContentDomain> load(ContentResolver resolver, MetaContentType type) {
        List<MetaContentDomain> list = new ArrayList<MetaContentDomain>();
        Cursor cursor = null;
        try {
            Uri uri = MetaContentContract.buildUriByType(type.toString());
            cursor = resolver.query(uri, MetaContentContract.PROJECTION, null, null, null);
            if (cursor != null) {
                // For an empty cursor the position stays before the first row, and isAfterLast
                // reports true when the count is 0, so the loop body never runs.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                }
                while (!cursor.isAfterLast()) {
                    MetaContentDomain metaContent = new MetaContentDomain(resolver, cursor);
                    list.add(metaContent);
                    cursor.moveToNext();
                }
            }
        } catch (Throwable e) {
            // on a failed read the entries loaded so far are returned
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns the duration of the first non-null asset, with a null duration read as 0. A null or
     * empty list, or one holding only nulls, gives 0. For example, [null, asset with 120] gives
     * 120.
     */
    protected static int getVideoDuration(List<MetaAsset> assetList) {
        int videoDuration = 0;
        if (assetList != null) {
            for (int i = 0; i < assetList.size(); i++) {
                MetaAsset asset = assetList.get(i);
                if (asset != null) {
                    Integer assetDuration = asset.getDuration();
                    videoDuration = (assetDuration != null) ? assetDuration : 0;
                    break;
                } else {
                    videoDuration = 0;
                }
            }
        }
        return videoDuration;
    }

    /**
     * Returns the play URL of the first non-null asset, which may itself be null. defaultURL is
     * returned only when the list is null, empty or holds only nulls.
     */
    protected static String fillVideoURL(List<MetaAsset> assetList, String defaultURL) {
        String filmURL = defaultURL;
        if (assetList != null) {
            for (int i = 0; i < assetList.size(); i++) {
                MetaAsset asset = assetList.get(i);
                if (asset != null) {
                    filmURL = asset.getPlayURL();
                    break;
                } else {
                    filmURL = defaultURL;
                }
            }
        }
        return filmURL;
    }

    /**
     * Returns the DRM type of the first non-null asset, or "" when there is none.
     */
    protected static String getAssetDrmType(List<MetaAsset> assetList) {
        String assetDrmType = "";
        if (assetList != null) {
            for (int i = 0; i < assetList.size(); i++) {
                MetaAsset asset = assetList.get(i);
                if (asset != null) {
                    assetDrmType = asset.getDrmType();
                    break;
                } else {
                    assetDrmType = "";
                }
            }
        }
        return assetDrmType;
    }

    /**
     * Collects the assets of every provider entry whose id matches, in list order, then scans
     * BuildConfig.SUPPORTED_DRM_TYPES in order. The first asset with a positive drmId and that
     * exact DRM type wins, so the array order sets priority. For example, with types [A, B] and
     * assets [x: B, drm 5; y: A, drm 3], y is returned. With no DRM match, the first collected
     * asset is returned; a null content or no matching provider gives null.
     */
    public static MetaAsset getAssetForProvider(MetaContent meta, long providerId) {
        MetaAsset resultAsset = null;
        if (meta == null) {
            return resultAsset;
        }
        String[] drmTypes = BuildConfig.SUPPORTED_DRM_TYPES;
        List<MetaAsset> allProviderAssets = new ArrayList<>();
        List<MetaProvider> providers = meta.getProviders();
        for (MetaProvider provider : providers) {
            if (provider.getProviderId() == providerId) {
                allProviderAssets.addAll(provider.getAssets());
            }
        }

        if (allProviderAssets.size() == 0) {
            return resultAsset;
        }

        for (String drmType : drmTypes) {
            for (MetaAsset asset : allProviderAssets) {
                if (asset.getDrmId() != null && asset.getDrmId() > 0 && asset.getDrmType().equals(drmType)) {
                    // assets with drm are preferable
                    return asset;
                }
            }
        }

        return allProviderAssets.get(0);
    }

    public long getProviderId() {
        return providerId;
    }

    public void setProviderId(long providerId) {
        this.providerId = providerId;
    }

    /**
     * Delegates unchanged to MovieDomain.
     */
    @Override
    public Uri buildUri() {
        return super.buildUri();
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only what MovieDomain parcels; none of this class's own fields are added.
        super.writeToParcel(dest, flags);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public ISearchItem.SearchItem getSearchItem() {
        return super.getSearchItem();
    }

    @Override
    public int getFilmDuration() {
        return super.getFilmDuration();
    }

    public void setFilmDuration(int filmDuration) {
        this.filmDuration = filmDuration;
    }

    /**
     * Returns the stored field, set from the preferred asset or from the film_url column.
     */
    @Override
    public String getFilmUrl() {
        return filmUrl;
    }

    /**
     * Returns the first trailer's URL, or "" when the list is null or empty; setTrailerUrl is a
     * no-op, so this is always derived.
     */
    @Override
    public String getTrailerUrl() {
        if (metaContent.getTrailers() != null && metaContent.getTrailers().size() > 0) {
            return metaContent.getTrailers().get(0).getUrl();
        }
        return "";
    }

    public List<MetaTrailer> getTrailers() {
        return metaContent.getTrailers();
    }

    /**
     * Requires the content type to be set, since it is dereferenced here and in isEpisode.
     */
    @Override
    public boolean isSerial() {
        return metaContent.getType().equals(MetaContentType.series);
    }

    @Override
    public boolean isEpisode() {
        return metaContent.getType().equals(MetaContentType.episode);
    }

    public void setContentType(MetaContentType type) {
        metaContent.setType(type);
    }

    /**
     * Filled from the cursor; toContentValues does not write this field but recomputes the order
     * from the access level.
     */
    public int getAccessLevelSortOrder() {
        return accessLevelSortOrder;
    }

    public void setAccessLevelSortOrder(int accessLevelSortOrder) {
        this.accessLevelSortOrder = accessLevelSortOrder;
    }

    public String getContryNames() {
        return contryNames;
    }

    public void setContryNames(String contryNames) {
        this.contryNames = contryNames;
    }

    protected int accessLevelSortOrder;


    public void setKinopoiskRating(float kinopoiskRating) {
        this.kinopoiskRating = kinopoiskRating;
    }

    protected float imdbRating;

    public void setImdbRating(float imdbRating) {
        this.imdbRating = imdbRating;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * Prefers the logo from the wrapped images; the logo field is used only when there are no
     * images or their logo is null.
     */
    public String getLogo() {
        String imageLogo = null;
        MetaImage metaImage = metaContent.getImages();
        if (metaImage != null) {
            imageLogo = metaImage.getLogo();
        }
        return (imageLogo == null ? logo : imageLogo);
    }

    /**
     * Fallback order: no images gives the logo field. No screenshots gives the image logo, or the
     * logo field if that is empty. Otherwise the first screenshot is used, or the logo field if it
     * is empty. Only index 0 is checked, so ["", "b.jpg"] returns the logo field, not "b.jpg".
     */
    public String getFirstScreenshotOrLogo() {
        MetaImage metaImage = metaContent.getImages();
        if (metaImage == null)
            return logo;
        List<String> metaImages = metaImage.getScreenshots();

        if (metaImages == null || metaImages.isEmpty())
        {
            String firstAvailableServiceLogo = metaImage.getLogo();
            if (TextUtils.isEmpty(firstAvailableServiceLogo)) {
                firstAvailableServiceLogo = logo;
            }
            return firstAvailableServiceLogo;
        }

        String firstAvailableScreenShot = "";

        if (!TextUtils.isEmpty(metaImages.get(0)))
        {
            firstAvailableScreenShot = metaImages.get(0);
        }

        if (TextUtils.isEmpty(firstAvailableScreenShot)) {
            firstAvailableScreenShot = logo;
        }

        return firstAvailableScreenShot;
    }


    @Override
    public boolean isPurchased() {
        return purchased;
    }

    @Override
    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    /**
     * Single display string; it also goes into the search entry text written by saveMetaContent.
     */
    protected String director = "";

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    protected String actors = "";

    public String getActors() {
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    @Override
    public long getPurchaseTime() {
        return super.getPurchaseTime();
    }

    @Override
    public void setPurchaseTime(long purchaseTime) {
        super.setPurchaseTime(purchaseTime);
    }

    @Override
    public long getPeriodStart() {
        return super.getPeriodStart();
    }

    @Override
    public void setPeriodStart(long periodStart) {
        super.setPeriodStart(periodStart);
    }

    @Override
    public long getPeriodEnd() {
        return super.getPeriodEnd();
    }

    @Override
    public void setPeriodEnd(long periodEnd) {
        super.setPeriodEnd(periodEnd);
    }

    @Override
    public long getAbonementId() {
        return super.getAbonementId();
    }

    @Override
    public void setAbonementId(long abonementId) {
        super.setAbonementId(abonementId);
    }

    /**
     * An empty stored string means "not set" here. The ids are then rebuilt from the MetaContent
     * genre list, for example [3, 7] becomes the comma-joined text from ArrayUtils. A null field
     * is treated the same as an empty one.
     */
    @Override
    public String getGenresIds() {
        if (TextUtils.isEmpty(genresIds)) {
            List<Long> genres = metaContent.getGenres();
            if (genres != null) {
                return ArrayUtils.listToStringSeparatedByComma(genres);
            }
            return "";
        }
        return genresIds;
    }

    @Override
    public void setGenresIds(String genresIds) {
        this.genresIds = genresIds;
    }

    @Override
    public String getGenresNames() {
        return genresNames;
    }

    @Override
    public void setGenresNames(String genresNames) {
        this.genresNames = genresNames;
    }

    @Override
    public Float getKinopoiskRating() {
        return kinopoiskRating;
    }

    @Override
    public Float getImdbRating() {
        return imdbRating;
    }

    @Override
    public Float getRating() {
        return 0.0f;
    }

    @Override
    public String getCountry() {
        return contryNames;
    }

    @Override
    public String getYear() {
        return metaContent.getYear();
    }

    /**
     * Counts whole days since the start date, truncated toward zero. A start 36 hours ago gives 1.
     * A start 10 hours ahead gives 0, because -10 hours truncates to 0 days. Only a start at least
     * a full day ahead gives -1. The start date must be set.
     */
    @Override
    public Integer getNewDays() {
        long startTime = metaContent.getStartDate().getTime();
        int days = (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - startTime);
        return days < 0 ? -1 : days;
    }

    /**
     * Rewinds to before the first row so every row is read whatever the incoming position. The
     * cursor is closed here, so the caller must not use it afterwards.
     */
    public static List<MetaContentDomain> getListContentDomains(Context context, Cursor cursor) {
        List<MetaContentDomain> contentDomainList = new ArrayList<>();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            contentDomainList.add(new MetaContentDomain(context.getContentResolver(), cursor));
        }
        cursor.close();
        return contentDomainList;
    }


    /**
     * Keys are bare column names, while the cursor constructor reads the same columns under the
     * table-prefixed names of the projection. Several columns are omitted when their source is
     * null, so an update leaves their stored values in place.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // An id of 0 is stored as NULL rather than 0.
        values.put("_id", metaContent.getId() == 0 ? null : metaContent.getId());
        // The content type must be set, as name() is called on it.
        values.put("type", metaContent.getType().name());
        if (metaContent.getSeasonId() != null) {
            values.put("seasonId", metaContent.getSeasonId());
        }
        if (metaContent.getSeriesId() != null) {
            values.put("seriesId", metaContent.getSeriesId());
        }
        // Season and episode numbers are put even when null, which stores NULL.
        values.put("seasonNumber", metaContent.getSeasonNumber());
        values.put("episodeNumber", metaContent.getEpisodeNumber());
        values.put("episodeName", metaContent.getEpisodeName());
        // A null name or original name is stored as "" instead of NULL.
        values.put("name", metaContent.getName() == null ? "" : this.metaContent.getName());
        values.put("originalName", metaContent.getOriginalName() == null ? "" : this.metaContent.getOriginalName());
        values.put("year", metaContent.getYear());
        if (metaContent.getSeasonId() != null) {
            values.put("seriesUniqueId", metaContent.getSeriesUniqueId());
        }
        values.put("accessLevel", metaContent.getAccessLevel());
        // The sort order is derived from the access level by AccessLevelUtils, not taken from
        // accessLevelSortOrder.
        values.put("accessLevelSortOrder", AccessLevelUtils.getSortOrder(metaContent.getAccessLevel()));
        values.put("drm_type", metaContent.getDrmType());
        values.put("recommended", metaContent.getRecommended() ? 0 : 1); // if Recommended == true => flag = 0
        // Dates become epoch milliseconds; null dates are stored as NULL.
        values.put("startDate", metaContent.getStartDate() == null ? null : metaContent.getStartDate().getTime());
        values.put("endDate", metaContent.getEndDate() == null ? null : metaContent.getEndDate().getTime());
        values.put("version", metaContent.getVersion());
        if (metaContent.getParent() != null) {
            values.put("parent", metaContent.getParent());
        }
        // film_url is the play URL of the first non-null asset of the first provider, or "" when
        // it has none. With no providers, neither film_url nor provider_id is written.
        if (this.metaContent.getProviders() != null && this.metaContent.getProviders().size() > 0) {
            values.put("film_url", fillVideoURL(this.metaContent.getProviders().get(0).getAssets(), ""));
            values.put("provider_id", this.metaContent.getProviders().get(0).getProviderId());
        }
        values.put("duration", metaContent.getDuration());
        // Genres, countries, actors and directors come from this object's fields. genresIds is
        // written raw, without the fallback that getGenresIds applies.
        values.put("genres_ids", genresIds);
        values.put("genres_names", genresNames);
        values.put("country", contryNames);
        values.put("actors", actors);
        values.put("directors", director);
        values.put("purchased", purchased ? 0 : 1); // if Purchased == true => flag = 0
        // Logo and ratings come from the wrapped content, not from the logo and rating fields that
        // the cursor constructor fills.
        values.put("logo", metaContent.getImages() == null ? null : metaContent.getImages().getLogo());
        values.put("imdb_r", metaContent.getRatings() == null ? null : metaContent.getRatings().getImdb());
        values.put("kinop_r", metaContent.getRatings() == null ? null : metaContent.getRatings().getKinopoisk());
        // Joined by ArrayUtils; the cursor constructor splits this on commas and parses each piece
        // as a long, so the two must agree on format.
        values.put("services", metaContent.getServices() == null ? null : ArrayUtils.listToStringSeparatedByComma(metaContent.getServices()));

        return values;
    }


    /**
     * Tries an update by id first. Only when no row was updated does it insert the row, a search
     * entry and all side tables. An update therefore leaves existing genres, images, trailers and
     * other side rows unchanged.
     */
    public void saveMetaContent(Context context) {
        long begin = System.currentTimeMillis();
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = toContentValues();
        Uri contentUri = MetaContentContract.CONTENT_URI;

        int count = contentResolver.update(MetaContentContract.buildUri(this.metaContent.getId()), values, null, null);
        if (count == 0) {
            Uri rezultUri = contentResolver.insert(contentUri, values);
            // The search entry is typed serial for series and movie otherwise. Its text is name,
            // actors and director joined by " ; ", for example "X ; A ; D".
            contentResolver.insert(SearchEntryContract.CONTENT_URI, SearchEntryDomain.toContentValues(metaContent.getType().equals(MetaContentType.series) ? SearchEntryContract.TYPE_SERIAL : SearchEntryContract.TYPE_MOVIE, this.metaContent.getId(), this.metaContent.getName() + " ; " + actors + " ; " + director));
            Log.d(MetaContentDomain.class.getName(), "saveMetaContent() called with: rezultUri:" + rezultUri + "\nvalues:" + values.toString());
            // Genres, countries, groups, persons and awards are saved unconditionally; rubrics,
            // images and trailers only when present.
            MetaGenreDomain.save(contentResolver, this.metaContent.getId(), this.metaContent.getGenres());
            MetaCountriesDomain.save(contentResolver, this.metaContent.getId(), this.metaContent.getCountries());
            MetaGroupsDomain.save(contentResolver, this.metaContent.getId(), this.metaContent.getGroups());
            MetaPersonsDomain.save(contentResolver, this.metaContent.getId(), this.metaContent.getPersons());
            MetaAwardDomain.save(contentResolver, this.metaContent.getId(), this.metaContent.getAwards());
            if (metaContent.getRubrics() != null) {
                MetaRubricsDomain.save(contentResolver, this.metaContent.getId(), this.metaContent.getRubrics());
            }
            if (metaContent.getImages() != null) {
                MetaImageDomain.save(contentResolver, this.metaContent.getId(), this.metaContent.getImages());
            }
            if (metaContent.getTrailers() != null) {
                MetaTrailerDomain.save(contentResolver, this.metaContent.getId(), this.metaContent.getTrailers());
            }
            Logger.i("TIMING metaContent", "save to db(ms): " + ((System.currentTimeMillis() - begin)));
        }
    }

    /**
     * Runs one update per item, then inserts all new rows in a single BaseDbProvider.bulkInsert by
     * table name. Every side-table saver then receives the whole insert list. Items that were
     * updated get no side-table writes. An empty list does nothing but log.
     */
    public static void saveMetaContentList(Context context, List<MetaContentDomain> metaContentList) {
        ArrayList<MetaContentDomain> insertList = new ArrayList<MetaContentDomain>();
        ContentResolver contentResolver = context.getContentResolver();
        int size = metaContentList.size();
        ArrayList<ContentValues> insertValues = new ArrayList<ContentValues>();
        long startTime = System.currentTimeMillis();
        for (int i = 0; i < size; i++) {
            MetaContentDomain metaContent = metaContentList.get(i);
            ContentValues values = metaContent.toContentValues();
            int count = contentResolver.update(MetaContentContract.buildUri(metaContent.metaContent.getId()), values, null, null);
            if (count == 0) {
                // insertValues and insertList grow together, so index i of each refers to the same
                // item.
                insertValues.add(values);
                insertList.add(metaContent);
            }
        }
        Logger.i("TIMING metaContent", "update to db(ms): " + (System.currentTimeMillis() - startTime));
        if (insertList.size() > 0) {
            startTime = System.currentTimeMillis();
            BaseDbProvider.bulkInsert("Meta\u0421ontent", insertValues);
            Logger.i("TIMING metaContent", "bulkInsert to db(ms): " + (System.currentTimeMillis() - startTime));

            startTime = System.currentTimeMillis();

            SearchEntryDomain.saveList(contentResolver, insertList);
            MetaGenreDomain.saveList(contentResolver, insertList);
            MetaCountriesDomain.saveList(contentResolver, insertList);
            MetaGroupsDomain.saveList(contentResolver, insertList);
            MetaPersonsDomain.saveList(contentResolver, insertList);
            MetaAwardDomain.saveList(contentResolver, insertList);
            MetaRubricsDomain.saveList(contentResolver, insertList);
            MetaImageDomain.saveList(contentResolver, insertList);
            MetaTrailerDomain.saveList(contentResolver, insertList);
            Logger.i("TIMING metaContent", "save to db(ms): " + (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * Deletes every row whose type column equals the given text; pass the enum name, since
     * toContentValues stores name().
     */
    public static void removeMetaContentList(Context context, String metaContentType) {
        context.getContentResolver().delete(MetaContentContract.CONTENT_URI, "type = ? " , new String[] {metaContentType});

    }

    /**
     * Same update-then-bulk-insert flow as saveMetaContentList. New items only get genres,
     * countries, awards and images; no search entries, groups, persons, rubrics or trailers are
     * written.
     */
    public static void saveShortMetaContentList(Context context, List<MetaContentDomain> metaContentList) {
        ArrayList<MetaContentDomain> insertList = new ArrayList<MetaContentDomain>();
        ContentResolver contentResolver = context.getContentResolver();
        int size = metaContentList.size();
        ArrayList<ContentValues> insertValues = new ArrayList<ContentValues>();
        long startTime = System.currentTimeMillis();
        for (int i = 0; i < size; i++) {
            MetaContentDomain metaContent = metaContentList.get(i);
            ContentValues values = metaContent.toContentValues();
            int count = contentResolver.update(MetaContentContract.buildUri(metaContent.metaContent.getId()), values, null, null);
            if (count == 0) {
                insertValues.add(values);
                insertList.add(metaContent);
            }
        }
        Logger.i("TIMING metaContent", "update to db(ms): " + (System.currentTimeMillis() - startTime));
        if (insertList.size() > 0) {
            startTime = System.currentTimeMillis();
            BaseDbProvider.bulkInsert("Meta\u0421ontent", insertValues);
            Logger.i("TIMING metaContent", "bulkInsert to db(ms): " + (System.currentTimeMillis() - startTime));

            startTime = System.currentTimeMillis();

            MetaGenreDomain.saveList(contentResolver, insertList);
            MetaCountriesDomain.saveList(contentResolver, insertList);
            MetaAwardDomain.saveList(contentResolver, insertList);
            MetaImageDomain.saveList(contentResolver, insertList);
            Logger.i("TIMING metaContent", "save to db(ms): " + (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * Updates the description column of the MetaContent row with the given id.
     */
    public static void updateMetaDescription(Long id, String description, ContentResolver resolver) {
        final ContentValues values = new ContentValues();

        // The row id is also put into the values; the in-memory description of any loaded object
        // is not changed.
        values.put("_id", id);
        values.put("description", description);
        resolver.update(MetaContentContract.buildUri(id), values, null, null);
    }


    /**
     * Maps a null description to "".
     */
    public String getDescription() {
        return description == null ? "" : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public static List<MetaContentDomain> getListOfMetaContent(Context context, Cursor cursor) {
        List<MetaContentDomain> contentDomainList = new ArrayList<>();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            contentDomainList.add(new MetaContentDomain(context.getContentResolver(), cursor));
        }
        cursor.close();
        return contentDomainList;
    }

    /**
     * Prefixes season and episode only when both are positive. For example, season 2, episode 5
     * and "Pilot" give "S2E5. Pilot". Season 0 gives just the episode name, which may be null.
     */
    public String getFormatterEpisodeName() {
        Integer seasonNum = metaContent.getSeasonNumber() != null && metaContent.getSeasonNumber() > 0 ? metaContent.getSeasonNumber() : null;
        Integer episodeNum = metaContent.getEpisodeNumber() != null && metaContent.getEpisodeNumber() > 0 ? metaContent.getEpisodeNumber() : null;
        String result = "";
        if (seasonNum != null && episodeNum != null) {
            result = "S" + seasonNum + "E" + episodeNum + ". " + metaContent.getEpisodeName();

        } else {
            result = metaContent.getEpisodeName();
        }
        return result;
    }


    /**
     * These MovieDomain hooks discard their input here, and the matching getters return fixed
     * values of 0 or false.
     */
    @Override
    public void setPurchasedWithAbonement(boolean isPurchasedWithAbonement) {

    }

    @Override
    public void setContentPackageId(long contentPackageId) {

    }

    @Override
    public long getContentPackageId() {
        return 0;
    }

    @Override
    public boolean isPurchasedWithAbonement() {
        return false;
    }

    @Override
    public void setTrailerUrl(String trailerUrl) {

    }

    @Override
    public void setAssetType(long type) {

    }

    @Override
    public long getAssetType() {
        return 0;
    }

    /**
     * Does nothing; rows are written by saveMetaContent and the list savers.
     */
    @Override
    public void save(ContentResolver contentResolver) {

    }

}

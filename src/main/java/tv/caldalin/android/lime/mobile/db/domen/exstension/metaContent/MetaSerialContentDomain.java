/*
 * Rebuilds a series entry from the metaContent provider. The cursor constructor reads one row into
 * a MetaContent plus the fields kept only in the DB, then fetches that id's trailers, ratings and
 * image through their own domain classes. The static load methods open and close their own cursor
 * for one id or for every series row, while getListContentDomains walks a cursor the caller passes
 * in and then closes it. Most getters read through metaContent, falling back to the stored fields
 * for logo and genre ids, so metaContent must be set before they are called. Parcelling carries
 * only what the superclass writes.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.SerialDomain;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaContentContract;
import tv.caldalin.android.sdk.sdp.objects.MetaAsset;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;
import tv.caldalin.android.sdk.sdp.objects.MetaImage;
import tv.caldalin.android.sdk.sdp.objects.MetaProvider;
import tv.caldalin.android.sdk.sdp.objects.MetaTrailer;

public class MetaSerialContentDomain extends SerialDomain {
    private static final String SUFFIX_M3U8 = "/variant.m3u8";
    private static final String SUFFIX_WVM = ".wvm";
    /**
     * Set by the cursor constructor or by the MetaContent constructor; the no-argument constructor
     * leaves it null, and most getters below dereference it.
     */
    public MetaContent metaContent;

    // Restore this data from DB
    public String description = "";
    /**
     * These empty-string defaults hold only until the cursor constructor runs; a SQL NULL in the
     * matching column replaces them with null through the setters.
     */
    protected String contryNames = "";
    protected String genresIds = "";
    protected String genresNames = "";
    protected int filmDuration = 0;
    protected String filmUrl = "";
    protected String director  = "";
    protected String actors  = "";
    protected String logo = "";
    protected long providerId;

    /**
     * Rebuilds instances through the Parcel constructor, so only the superclass's parcelled data
     * comes back.
     */
    public static final Parcelable.Creator<MetaSerialContentDomain> CREATOR = new Parcelable.Creator<MetaSerialContentDomain>() {

        @Override
        public MetaSerialContentDomain createFromParcel(Parcel source) {
            return new MetaSerialContentDomain(source);
        }

        @Override
        public MetaSerialContentDomain[] newArray(int size) {
            return new MetaSerialContentDomain[size];
        }
    };

    public MetaSerialContentDomain() {
    }

    /**
     * Only the superclass defaults and metaContent are set here; the DB-side fields such as logo,
     * actors and providerId keep their declared defaults.
     */
    public MetaSerialContentDomain(MetaContent metaContent) {
        super();
        this.metaContent = metaContent;

        List<MetaProvider> metaProviderList = metaContent.getProviders();
        if (metaProviderList != null && metaProviderList.size() > 0) {
            MetaProvider metaProvider = metaProviderList.get(0);
            List<MetaAsset> metaAssetList = metaProvider.getAssets();
        }

    }

    /**
     * Reads back exactly what super.writeToParcel wrote, so the parcel layout is owned by
     * SerialDomain.
     */
    public MetaSerialContentDomain(Parcel source) {
        super(source);
    }

    /**
     * The cursor must already be on a row, and its projection must hold every column looked up
     * below, or getColumnIndexOrThrow throws IllegalArgumentException. Trailers, ratings and
     * images are then queried through cr using this row's _id.
     */
    public MetaSerialContentDomain(ContentResolver cr, Cursor cursor) {
        super();

        long contentId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));

        int typeColumnIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_type");
        int seasonIdColumnIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_seasonId");
        int seriesIdColumnIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_seriesId");
        int nameColumnIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_name");
        int origanalNameColumnIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_originalName");
        int yearColumnIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_year");
        int seriesUniqueIdColumnIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_seriesUniqueId");
        int accessLevelColumnIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_accessLevel");
        int recommendedColumnIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_recommended");
        int startDateColumnIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_startDate");
        int endDateColumnIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_endDate");
        int versionColumnIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_version");
        int durationColumnIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_duration");
        int parentColumnIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_parent");
        int filmUrlColumnIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_film_url");
        int genrIdsColumnIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_genres_ids");
        int genrNamesColumnIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_genres_names");
        int countryColumnIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_country");
        int actorsColumnIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_actors");
        int directorsColumnIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_directors");
        int logoColumnIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_logo");
        int providerIdColumnIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_provider_id");
        int servicesColumnIndex = cursor.getColumnIndexOrThrow("Meta\u0421ontent_services");

        metaContent = new MetaContent();
        metaContent.setId(contentId);
        // valueOf throws IllegalArgumentException when the stored text matches no MetaContentType
        // constant, and that exception escapes the constructor.
        metaContent.setType(cursor.isNull(typeColumnIndex) ? null : MetaContentType.valueOf(cursor.getString(typeColumnIndex)));
        metaContent.setSeasonId(cursor.isNull(seasonIdColumnIndex) ? null : cursor.getLong(seasonIdColumnIndex));
        metaContent.setSeriesId(cursor.isNull(seriesIdColumnIndex) ? null : cursor.getLong(seriesIdColumnIndex));
        metaContent.setName(cursor.isNull(nameColumnIndex) ? null : cursor.getString(nameColumnIndex));
        metaContent.setOriginalName(cursor.isNull(origanalNameColumnIndex) ? null : cursor.getString(origanalNameColumnIndex));
        metaContent.setYear(cursor.isNull(yearColumnIndex) ? null : cursor.getString(yearColumnIndex));
        metaContent.setSeriesUniqueId(cursor.isNull(seriesUniqueIdColumnIndex) ? null : cursor.getString(seriesUniqueIdColumnIndex));
        metaContent.setAccessLevel(cursor.isNull(accessLevelColumnIndex) ? null : cursor.getLong(accessLevelColumnIndex));
        metaContent.setRecommended(cursor.isNull(recommendedColumnIndex) ? null : cursor.getInt(recommendedColumnIndex) == 0);
        // Dates are stored as epoch milliseconds, so only SQL NULL yields a null date; a stored 0
        // yields the epoch itself.
        metaContent.setStartDate(cursor.isNull(startDateColumnIndex) ? null : new Date(cursor.getLong(startDateColumnIndex)));
        metaContent.setEndDate(cursor.isNull(endDateColumnIndex) ? null : new Date(cursor.getLong(endDateColumnIndex)));
        metaContent.setVersion(cursor.isNull(versionColumnIndex) ? null : cursor.getLong(versionColumnIndex));


        // Missing duration and provider id fall back to 0, while the text columns below fall back
        // to null rather than the empty-string defaults.
        filmDuration = cursor.isNull(durationColumnIndex) ? 0 : cursor.getInt(durationColumnIndex);
        metaContent.setParent(cursor.isNull(parentColumnIndex) ? null : cursor.getLong(parentColumnIndex));
        filmUrl = cursor.isNull(filmUrlColumnIndex) ? null : cursor.getString(filmUrlColumnIndex);
        this.setGenresIds(cursor.isNull(genrIdsColumnIndex) ? null : cursor.getString(genrIdsColumnIndex));
        this.setGenresNames(cursor.isNull(genrNamesColumnIndex) ? null : cursor.getString(genrNamesColumnIndex));
        this.setContryNames(cursor.isNull(countryColumnIndex) ? null : cursor.getString(countryColumnIndex));
        this.setActors(cursor.isNull(actorsColumnIndex) ? null : cursor.getString(actorsColumnIndex));
        this.setDirector(cursor.isNull(directorsColumnIndex) ? null : cursor.getString(directorsColumnIndex));
        this.setLogo(cursor.isNull(logoColumnIndex) ? null : cursor.getString(logoColumnIndex));
        this.providerId = cursor.isNull(providerIdColumnIndex) ? 0 : cursor.getLong(providerIdColumnIndex);

        // Trailers
        List<MetaTrailerDomain> trailerDomainList = MetaTrailerDomain.loadByMeta(cr, contentId);
        // Trailers are set only when loadByMeta returns a list, which it does for any positive id;
        // a positive id with no trailer rows stores an empty list, while a non-positive id leaves
        // trailers untouched.
        List<MetaTrailer> trailerList = new ArrayList();
        if (trailerDomainList != null) {
            int count = trailerDomainList.size();
            for (int i = 0; i < count; i++) {
                MetaTrailerDomain trailerDomain = trailerDomainList.get(i);
                trailerList.add(trailerDomain.getMetaTrailer());
            }
            metaContent.setTrailers(trailerList);
        }

        // Ratings
        MetaRatingsDomain ratingsDomain = MetaRatingsDomain.loadByMeta(cr, contentId);
        // A missing ratings or image row leaves metaContent's value unset, which the rating
        // getters turn into 0f and getLogo into the stored logo field.
        if (ratingsDomain != null) {
            metaContent.setRatings(ratingsDomain.getMetaRating());
        }

        //Image
        MetaImageDomain imageDomain = MetaImageDomain.loadByMeta(cr, contentId);
        if(imageDomain != null)
            metaContent.setImages(imageDomain.getMetaImage());

        //Parsing service ids
        String serviceIds = cursor.getString(servicesColumnIndex);
        // Services are a comma-separated id list: "3,17" becomes [3, 17]. A NULL column leaves
        // services null, and any item that is not a plain long, including the empty item from an
        // empty string, makes parseLong throw NumberFormatException out of the constructor.
        ArrayList<Long> servicesIds = null;
        if (serviceIds != null) {
            String[] items = serviceIds.split(",");
            servicesIds = new ArrayList<>();
            for (String item : items) {
                servicesIds.add(Long.parseLong(item));
            }
        }
        metaContent.setServices(servicesIds);
    }

    /**
     * Load metaContent from DB.
     * @param cr ContentResolver
     * @param metaContentId MetaContent ID
     * @return MetaSerialContentDomain object, or null if not found
     */
    public static MetaSerialContentDomain load(ContentResolver cr, long metaContentId) {
        // Non-positive ids skip the query and return null. The finally block closes the cursor
        // even on the return path, after the constructor has already read the row.
        if (metaContentId > 0) {
            Cursor cursor = null;
            try {
                Uri uri = MetaContentContract.buildUri(metaContentId);
                cursor = cr.query(uri, MetaContentContract.PROJECTION, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return new MetaSerialContentDomain(cr, cursor);
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return null;

    }

    /**
     * Load list of serials.
     *
     * @param cr ContentResolver
     * @return List of metaContent
     */
    public static List<MetaSerialContentDomain> load(ContentResolver cr) {
        // Unlike the single-id load, any Throwable while querying or building a row is swallowed
        // here, and the rows built up to that point are returned.
        List<MetaSerialContentDomain> recordsArray = new ArrayList<>();

        Cursor cursor = null;
        try {
            Uri uri = MetaContentContract.buildUriByType(MetaContentType.series.toString());
            cursor = cr.query(uri, MetaContentContract.PROJECTION, null, null, null);
            if (cursor != null) {
                // An empty cursor reports isAfterLast, so the loop below is skipped; otherwise the
                // loop starts on the first row and builds one object per row.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                }

                while (!cursor.isAfterLast()) {
                    MetaSerialContentDomain metaContentDomain = new MetaSerialContentDomain(cr, cursor);
                    recordsArray.add(metaContentDomain);
                    cursor.moveToNext();
                }
            }

        } catch (Throwable e) {
            // On any failure return what has been read so far
            return recordsArray;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return recordsArray;

    }


    /**
     * Takes the duration of the first non-null asset and maps null to 0; a null list, an empty
     * list or a list of only nulls also gives 0. Example: [null, asset with duration 95] returns
     * 95.
     */
    private static int getVideoDuration(List<MetaAsset> metaAssetList) {
        if (metaAssetList != null) {
            int count = metaAssetList.size();
            for (int i = 0; i < count; i++) {
                MetaAsset asset = metaAssetList.get(i);
                if (asset != null) {
                    // get first; abandon others
                    Integer value = asset.getDuration();
                    return (value == null) ? 0 : value;

                }
            }
        }

        return 0;
    }

    /**
     * Returns the play URL of the first non-null asset, even when that URL is null, and falls back
     * to value only when no non-null asset exists.
     */
    private static String fillVideoURL(List<MetaAsset> metaAssetList, String value) {
        if (metaAssetList != null) {
            int count = metaAssetList.size();
            for (int i = 0; i < count; i++) {
                MetaAsset asset = metaAssetList.get(i);
                if (asset != null) {
                    // get first; abandon others
                    return asset.getPlayURL();
                }
            }
        }

        return value;
    }

    public String getLogo() {
        // The image logo takes priority; the stored logo field is used only when there is no image
        // or the image's logo is null.
        MetaImage metaImage = metaContent.getImages();
        String logoRef = (metaImage!=null ? metaImage.getLogo() : null);
        return (logoRef == null) ? logo : logoRef;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getActors() {
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    @Override
    public void save(ContentResolver cr) {
    }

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
        super.writeToParcel(dest, flags);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public List<MetaTrailer> getTrailers() {
        return metaContent.getTrailers();
    }

    public void setContentType(MetaContentType type){
        metaContent.setType(type);
    }

    @Override
    public String getGenresIds(){
        // A null or empty superclass value falls back to the genre ids read from the DB row.
        String ids = super.getGenresIds();
        return TextUtils.isEmpty(ids) ? genresIds : ids;
    }

    @Override
    public Float getKinopoiskRating() {
        // Converts the Double rating to float, giving 0f when ratings or the Kinopoisk value is
        // missing; getImdbRating below does the same for IMDb.
        return metaContent.getRatings()!=null&&metaContent.getRatings().getKinopoisk()!=null ? (float)metaContent.getRatings().getKinopoisk().doubleValue() : 0f;
    }

    @Override
    public Float getImdbRating() {
        return metaContent.getRatings()!=null&&metaContent.getRatings().getImdb()!=null ? (float)metaContent.getRatings().getImdb().doubleValue() : 0f;
    }

    @Override
    public Float getRating() {
        return 0f;
    }

    @Override
    public String getCountry() {
        return contryNames;
    }

    @Override
    public String getYear() {
        return metaContent.getYear();
    }

    @Override
    public Integer getNewDays() {
        // Requires metaContent to have a start date. The result counts whole days since that date,
        // truncated toward zero, so a start 36 hours ago gives 1. A start less than a day in the
        // future gives 0, and only a start a full day or more ahead gives a negative count, which
        // is reported as -1.
        long curTime = System.currentTimeMillis();
        long startDate = metaContent.getStartDate().getTime();
        int days = (int) TimeUnit.MILLISECONDS.toDays(curTime - startDate);
        return days < 0 ? -1 : days;
    }

    public static List<MetaSerialContentDomain> getListContentDomains(Context context, Cursor cursor) {
        List<MetaSerialContentDomain> list = new ArrayList<>();
        // Rewinds to before the first row so every row is read, whatever position the caller left.
        // The cursor is closed afterwards, so callers must not use it again.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            list.add(new MetaSerialContentDomain(context.getContentResolver(), cursor));
        }
        cursor.close();

        return list;
    }

    public long getProviderId() {
        return providerId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContryNames() {
        return contryNames;
    }

    public void setContryNames(String contryNames) {
        this.contryNames = contryNames;
    }

    public void setGenresIds(String genresIds) {
        this.genresIds = genresIds;
    }

    public String getGenresNames() {
        return genresNames;
    }

    public void setGenresNames(String genresNames) {
        this.genresNames = genresNames;
    }

    /**
     * Holds the duration column as it was read, or 0 when that column was NULL.
     */
    public int getFilmDuration() {
        return filmDuration;
    }

    public void setFilmDuration(int filmDuration) {
        this.filmDuration = filmDuration;
    }

    public String getFilmUrl() {
        return filmUrl;
    }

    public void setFilmUrl(String filmUrl) {
        this.filmUrl = filmUrl;
    }

}

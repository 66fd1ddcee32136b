/*
 * Describes the local SQLite channel table for a content provider, giving each column under three
 * names: the raw column name, a name prefixed with the table, and an alias starting with
 * "channel_" under which results return it. PROJECTION_MAP turns each alias into a "channel.column
 * AS alias" expression, so a query that asks for PROJECTION or PROJECTION_SMALL reads every column
 * back under its alias. getCreateSql produces the drop-and-create script built from the raw names.
 * CONTENT_URI, the two MIME types and the build methods give the addresses and types for the table
 * under the BaseDbProvider authority.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Defines the data schema of the channel table.
 */
public final class ChannelContract {

    /**
     * Raw column names, as they appear in the CREATE statement from getCreateSql; _ID is inherited
     * from BaseColumns as "_id". A new column has to be added here, in Qualified, in Names, in
     * getCreateSql's type map and in PROJECTION_MAP before it is both created and readable through
     * the alias projections. Some constant names differ from their strings: URL_DVR holds
     * "ott_dvr", and the DRM and TSTV columns use camel-case strings.
     */
    public interface Columns extends BaseColumns {

        String VERSION = "version";
        String NAME = "name";
        String IS_ACTIVE = "active";
        String DESCRIPTION = "description";
        String LOGO = "logo";
        String LOGO_2 = "logo_2";
        String ACCESS_LEVEL_ID = "access_level_id";
        String ACCESS_LEVEL_SORT_ORDER = "access_level_sort_order";
        String NUM = "num";
        /**
         * Read back under the alias Names.EXTERNAL_ID rather than a name built from BCEID.
         */
        String BCEID = "bceid";
        String URL = "url";
        /**
         * The column string is "ott_dvr", which is why Qualified and Names call this column
         * OTT_DVR instead of URL_DVR.
         */
        String URL_DVR = "ott_dvr";
        String PLAY_LIST_URL = "play_list_url";
        String SML_URL = "sml_url";
        String PROMO_URL = "promo_url";
        String SOUND_VOLUME = "sound_volume";
        String POSTER = "poster";
        String SERVICE_ID = "service_id";
        String AVAILABLE = "available";
        String CUR_PROGRAM_ID = "cur_program_id";
        String CUR_PROGRAM_URL = "cur_program_url";
        String CUR_PROGRAM_NAME = "cur_program_name";
        String CUR_PROGRAM_TIME = "cur_program_time";
        String ACCESS_BY_BLOCK = "access_by_block";
        String START_TIME_RESTRICT_UTC_SEC = "start_time_restrict_utc_sec";
        String END_TIME_RESTRICT_UTC_SEC = "end_time_restrict_utc_sec";
        String ACCESS_PAUSE = "access_pause";
        String ACCESS_PREVIOUS = "access_previous";
        String ACCESS_RECORD = "access_records";
        String CUR_PROFILE_ACCESSORY = "cur_profile_accessory";
        String NPRV_ID = "nprv_id";
        String DRM_ID = "drmId";
        String DRM_TYPE = "drmType";
        String DVR_DRM_ID = "dvrDrmId";
        String DVR_DRM_TYPE = "dvrDrmType";
        String DURATION = "duration";
        String SORT_FIELD = "sort_field";
        String TSTV_DURATION = "tstvDuration";
        String START_BAN_TIME = "start_ban_time";
        String END_BAN_TIME = "end_ban_time";
        String NPVR_PACKAGES = "npvr_packages";
        String TSTV_PACKAGES = "tstv_packages";
        String PL_PACKAGES = "pl_packages";
        String ALLOW_CURRENT_NPVR = "allow_current_npvr";
        String ALLOW_PAST_NPVR = "allow_past_npvr";
        String NPVR_DURATION = "npvr_duration";
        String IS_CRYPTED = "is_crypted";
        String NON_SKIP_ADV = "non_skip_adv";
        String SKIP_ADV_SEC_TIMEOUT = "skip_adv_sec_timeout";
    }

    /**
     * Each column prefixed with the table name, for example Qualified.NUM is "channel.num", so it
     * stays unambiguous when the channel table is joined with tables that have columns of the same
     * name, such as _id. The sort orders and PROJECTION_MAP below are built from these.
     */
    public interface Qualified {

        /**
         * Built from BaseColumns._ID, giving "channel._id"; the join contract uses it as the
         * channel side of its ON condition.
         */
        String _ID = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns._ID;
        String VERSION = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.VERSION;
        String NAME = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.NAME;
        String IS_ACTIVE = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.IS_ACTIVE;
        String DESCRIPTION = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.DESCRIPTION;
        String LOGO = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.LOGO;
        String LOGO_2 = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.LOGO_2;
        String ACCESS_LEVEL_ID = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.ACCESS_LEVEL_ID;
        String ACCESS_LEVEL_SORT_ORDER = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.ACCESS_LEVEL_SORT_ORDER;
        String NUM = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.NUM;
        String BCEID = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.BCEID;
        String URL = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.URL;
        String OTT_DVR = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.URL_DVR;
        String PLAY_LIST_URL = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.PLAY_LIST_URL;
        String SML_URL = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.SML_URL;
        String PROMO_URL = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.PROMO_URL;
        String SOUND_VOLUME = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.SOUND_VOLUME;
        String POSTER = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.POSTER;
        String SERVICE_ID = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.SERVICE_ID;
        String AVAILABLE = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.AVAILABLE;
        String CUR_PROGRAM_ID = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.CUR_PROGRAM_ID;
        String CUR_PROGRAM_URL = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.CUR_PROGRAM_URL;
        String CUR_PROGRAM_NAME = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.CUR_PROGRAM_NAME;
        String CUR_PROGRAM_TIME = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.CUR_PROGRAM_TIME;
        String ACCESS_BY_BLOCK = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.ACCESS_BY_BLOCK;
        String SORT_FIELD = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.SORT_FIELD;
        String START_TIME_RESTRICT_UTC_SEC = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.START_TIME_RESTRICT_UTC_SEC;
        String END_TIME_RESTRICT_UTC_SEC = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.END_TIME_RESTRICT_UTC_SEC;
        String ACCESS_PAUSE = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.ACCESS_PAUSE;
        String ACCESS_PREVIOUS = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.ACCESS_PREVIOUS;
        String CUR_PROFILE_ACCESSORY = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.CUR_PROFILE_ACCESSORY;
        String NPRV_ID = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.NPRV_ID;
        String ACCESS_RECORD = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.ACCESS_RECORD;
        String DRM_ID = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.DRM_ID;
        String DRM_TYPE = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.DRM_TYPE;
        String DVR_DRM_ID = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.DVR_DRM_ID;
        String DVR_DRM_TYPE = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.DVR_DRM_TYPE;
        String DURATION = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.DURATION;
        String TSTV_DURATION = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.TSTV_DURATION;
        String START_BAN_TIME = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.START_BAN_TIME;
        String END_BAN_TIME = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.END_BAN_TIME;
        String NPVR_PACKAGES = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.NPVR_PACKAGES;
        String TSTV_PACKAGES = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.TSTV_PACKAGES;
        String PL_PACKAGES = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.PL_PACKAGES;
        String ALLOW_CURRENT_NPVR = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.ALLOW_CURRENT_NPVR;
        String ALLOW_PAST_NPVR = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.ALLOW_PAST_NPVR;
        String NPVR_DURATION = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.NPVR_DURATION;
        String IS_CRYPTED = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.IS_CRYPTED;
        String NON_SKIP_ADV = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.NON_SKIP_ADV;
        String SKIP_ADV_SEC_TIMEOUT = ChannelContract.TABLE_NAME + "." + ChannelContract.Columns.SKIP_ADV_SEC_TIMEOUT;
    }

    /**
     * Result-column aliases, each "channel_" followed by the raw column string, so a cursor over a
     * join can carry channel columns next to another table's columns without clashes. _ID becomes
     * "channel__id" with two underscores because the raw name already starts with one. These are
     * literal strings, so renaming TABLE_NAME or a column leaves them unchanged.
     */
    public interface Names {

        String _ID = "channel__id";
        String VERSION = "channel_version";
        String NAME = "channel_name";
        String IS_ACTIVE = "channel_active";
        String DESCRIPTION = "channel_description";
        String LOGO = "channel_logo";
        String LOGO_2 = "channel_logo_2";
        String ACCESS_LEVEL_ID = "channel_access_level_id";
        String ACCESS_LEVEL_SORT_ORDER = "channel_access_level_sort_order";
        String NUM = "channel_num";
        /**
         * The alias is built from the column string "bceid", while the constant is named
         * EXTERNAL_ID.
         */
        String EXTERNAL_ID = "channel_bceid";
        String URL = "channel_url";
        String PLAY_LIST_URL = "channel_play_list_url";
        String SML_URL = "channel_sml_url";
        String PROMO_URL = "channel_promo_url";
        String SOUND_VOLUME = "channel_sound_volume";
        String POSTER = "channel_poster";
        String SERVICE_ID = "channel_service_id";
        String AVAILABLE = "channel_available";
        String CUR_PROGRAM_ID = "channel_cur_program_id";
        String CUR_PROGRAM_URL = "channel_cur_program_url";
        String CUR_PROGRAM_NAME = "channel_cur_program_name";
        String CUR_PROGRAM_TIME = "channel_cur_program_time";
        String ACCESS_BY_BLOCK = "channel_access_by_block";
        String SORT_FIELD = "channel_sort_field";
        String START_TIME_RESTRICT_UTC_SEC = "channel_start_time_restrict_utc_sec";
        String END_TIME_RESTRICT_UTC_SEC = "channel_end_time_restrict_utc_sec";
        String ACCESS_PAUSE = "channel_access_pause";
        String ACCESS_PREVIOUS = "channel_access_previous";
        String ACCESS_RECORD = "channel_access_records";
        String CUR_PROFILE_ACCESSORY = "channel_cur_profile_accessory";
        String NPRV_ID = "channel_nprv_id";
        String DRM_ID = "channel_drmId";
        String DRM_TYPE = "channel_drmType";
        String DVR_DRM_ID = "channel_dvrDrmId";
        String DVR_DRM_TYPE = "channel_dvrDrmType";
        String DURATION = "channel_duration";
        String TSTV_DURATION = "channel_tstvDuration";
        String START_BAN_TIME = "channel_start_ban_time";
        String END_BAN_TIME = "channel_end_ban_time";
        String NPVR_PACKAGES = "channel_npvr_packages";
        String TSTV_PACKAGES = "channel_tstv_packages";
        String PL_PACKAGES = "channel_pl_packages";
        String ALLOW_CURRENT_NPVR = "channel_allow_current_npvr";
        String ALLOW_PAST_NPVR = "channel_allow_past_npvr";
        String NPVR_DURATION = "channel_npvr_duration";
        String IS_CRYPTED = "channel_is_crypted";
        String NON_SKIP_ADV = "channel_non_skip_adv";
        String SKIP_ADV_SEC_TIMEOUT = "channel_skip_adv_sec_timeout";
        /**
         * Alias for the column held in Columns.URL_DVR, whose string is "ott_dvr".
         */
        String OTT_DVR = "channel_ott_dvr";
    }


    /**
     * Used as the prefix of every Qualified name and in the DROP and CREATE statements; URI_PATH
     * holds the same text but is a separate constant, so changing one does not change the other.
     */
    public static final String TABLE_NAME = "channel";
    public static final String URI_PATH = "channel";
    public static final int SORTING_STEP = 10000000;

    /**
     * Shorter projection with the ids, DRM fields, number, logo, name, activity flag, timing and
     * ad-skip fields. Every entry is a key of PROJECTION_MAP, and the first is the raw "_id",
     * which the map resolves to the qualified column without an alias.
     */
    public static final String[] PROJECTION_SMALL = new String[] {
            ChannelContract.Columns._ID,
            ChannelContract.Names._ID,
            ChannelContract.Names.DRM_ID,
            ChannelContract.Names.DVR_DRM_ID,
            ChannelContract.Names.DVR_DRM_TYPE,
            ChannelContract.Names.DRM_TYPE,
            ChannelContract.Names.NUM,
            ChannelContract.Names.LOGO,
            ChannelContract.Names.NAME,
            ChannelContract.Names.IS_ACTIVE,
            ChannelContract.Names.DURATION,
            ChannelContract.Names.CUR_PROFILE_ACCESSORY,
            ChannelContract.Names.OTT_DVR,
            ChannelContract.Names.NON_SKIP_ADV,
            ChannelContract.Names.SKIP_ADV_SEC_TIMEOUT,
            ChannelContract.Names.TSTV_DURATION,
            ChannelContract.Names.START_BAN_TIME,
            ChannelContract.Names.END_BAN_TIME,
    };


    /**
     * Full projection: the raw "_id" followed by every alias defined in Names. As with
     * PROJECTION_SMALL, each entry is a key of PROJECTION_MAP, so adding an entry here without a
     * matching map key leaves the map no expression for it.
     */
    public static final String[] PROJECTION = new String[] {
            ChannelContract.Columns._ID,
            ChannelContract.Names._ID,
            ChannelContract.Names.DRM_ID,
            ChannelContract.Names.DVR_DRM_ID,
            ChannelContract.Names.DVR_DRM_TYPE,
            ChannelContract.Names.DRM_TYPE,
            ChannelContract.Names.VERSION,
            ChannelContract.Names.NAME,
            ChannelContract.Names.IS_ACTIVE,
            ChannelContract.Names.DESCRIPTION,
            ChannelContract.Names.LOGO,
            ChannelContract.Names.LOGO_2,
            ChannelContract.Names.ACCESS_LEVEL_ID,
            ChannelContract.Names.ACCESS_LEVEL_SORT_ORDER,
            ChannelContract.Names.NUM,
            ChannelContract.Names.EXTERNAL_ID,
            ChannelContract.Names.IS_CRYPTED,
            ChannelContract.Names.URL,
            ChannelContract.Names.NUM,
            ChannelContract.Names.PLAY_LIST_URL,
            ChannelContract.Names.SML_URL,
            ChannelContract.Names.PROMO_URL,
            ChannelContract.Names.PROMO_URL,
            ChannelContract.Names.SOUND_VOLUME,
            ChannelContract.Names.OTT_DVR,
            ChannelContract.Names.POSTER,
            ChannelContract.Names.SERVICE_ID,
            ChannelContract.Names.AVAILABLE,
            ChannelContract.Names.CUR_PROGRAM_ID,
            ChannelContract.Names.CUR_PROGRAM_URL,
            ChannelContract.Names.CUR_PROGRAM_NAME,
            ChannelContract.Names.CUR_PROGRAM_TIME,
            ChannelContract.Names.ACCESS_BY_BLOCK,
            ChannelContract.Names.SORT_FIELD,
            ChannelContract.Names.START_TIME_RESTRICT_UTC_SEC,
            ChannelContract.Names.END_TIME_RESTRICT_UTC_SEC,
            ChannelContract.Names.ACCESS_PAUSE,
            ChannelContract.Names.ACCESS_PREVIOUS,
            ChannelContract.Names.CUR_PROFILE_ACCESSORY,
            ChannelContract.Names.NPRV_ID,
            ChannelContract.Names.ACCESS_RECORD,
            ChannelContract.Names.DURATION,
            ChannelContract.Names.NON_SKIP_ADV,
            ChannelContract.Names.SKIP_ADV_SEC_TIMEOUT,
            ChannelContract.Names.TSTV_DURATION,
            ChannelContract.Names.START_BAN_TIME,
            ChannelContract.Names.END_BAN_TIME,
            ChannelContract.Names.NPVR_PACKAGES,
            ChannelContract.Names.TSTV_PACKAGES,
            ChannelContract.Names.PL_PACKAGES,
            ChannelContract.Names.ALLOW_CURRENT_NPVR,
            ChannelContract.Names.ALLOW_PAST_NPVR,
            ChannelContract.Names.NPVR_DURATION
    };

    /**
     * ORDER BY clauses built on qualified names, so they stay valid when the channel table is
     * joined; SORT_NAME gives "channel.name ASC", and SORT_BY_SORT_FIELD orders by the INTEGER
     * sort_field column.
     */
    public static final String SORT_NAME = Qualified.NAME + " ASC";
    public static final String SORT_NUM = Qualified.NUM + " ASC";
    public static final String SORT_BY_SORT_FIELD = Qualified.SORT_FIELD + " ASC";
    public static final String SORT_ID = Qualified._ID + " ASC";


    /**
     * Keys are the names a caller puts in a projection, and values are the SQL expressions that
     * produce them, the key-to-expression form SQLiteQueryBuilder takes as a projection map. The
     * join contract copies this map, so entries added here also reach that view.
     */
    public static final Map<String, String> PROJECTION_MAP;

    static {
        // Filled once while the class is initialised; the same map instance is shared by every
        // caller rather than rebuilt per query.
        PROJECTION_MAP = new HashMap<String, String>();

        // Only this entry has no AS clause: the raw "_id" key yields the bare qualified column
        // "channel._id", while every other key yields "channel.column AS channel_column", for
        // example "channel.num AS channel_num".
        PROJECTION_MAP.put(Columns._ID, Qualified._ID);
        PROJECTION_MAP.put(Names._ID, Qualified._ID + " AS " + Names._ID);
        PROJECTION_MAP.put(Names.VERSION, Qualified.VERSION + " AS " + Names.VERSION);
        PROJECTION_MAP.put(Names.NAME, Qualified.NAME + " AS " + Names.NAME);
        PROJECTION_MAP.put(Names.IS_ACTIVE, Qualified.IS_ACTIVE + " AS " + Names.IS_ACTIVE);
        PROJECTION_MAP.put(Names.DESCRIPTION, Qualified.DESCRIPTION + " AS " + Names.DESCRIPTION);
        PROJECTION_MAP.put(Names.LOGO, Qualified.LOGO + " AS " + Names.LOGO);
        PROJECTION_MAP.put(Names.DRM_ID, Qualified.DRM_ID + " AS " + Names.DRM_ID);
        PROJECTION_MAP.put(Names.DVR_DRM_ID, Qualified.DVR_DRM_ID + " AS " + Names.DVR_DRM_ID);
        PROJECTION_MAP.put(Names.DVR_DRM_TYPE, Qualified.DVR_DRM_TYPE + " AS " + Names.DVR_DRM_TYPE);
        PROJECTION_MAP.put(Names.DRM_TYPE, Qualified.DRM_TYPE + " AS " + Names.DRM_TYPE);
        PROJECTION_MAP.put(Names.LOGO_2, Qualified.LOGO_2 + " AS " + Names.LOGO_2);
        PROJECTION_MAP.put(Names.ACCESS_LEVEL_ID, Qualified.ACCESS_LEVEL_ID + " AS " + Names.ACCESS_LEVEL_ID);
        PROJECTION_MAP.put(Names.ACCESS_LEVEL_SORT_ORDER, Qualified.ACCESS_LEVEL_SORT_ORDER + " AS " + Names.ACCESS_LEVEL_SORT_ORDER);
        PROJECTION_MAP.put(Names.NUM, Qualified.NUM + " AS " + Names.NUM);
        // Reads the bceid column back under the EXTERNAL_ID alias "channel_bceid".
        PROJECTION_MAP.put(Names.EXTERNAL_ID, Qualified.BCEID + " AS " + Names.EXTERNAL_ID);
        PROJECTION_MAP.put(Names.IS_CRYPTED, Qualified.IS_CRYPTED + " AS " + Names.IS_CRYPTED);
        PROJECTION_MAP.put(Names.URL, Qualified.URL + " AS " + Names.URL);
        PROJECTION_MAP.put(Names.PLAY_LIST_URL, Qualified.PLAY_LIST_URL + " AS " + Names.PLAY_LIST_URL);
        PROJECTION_MAP.put(Names.SML_URL, Qualified.SML_URL + " AS " + Names.SML_URL);
        PROJECTION_MAP.put(Names.PROMO_URL, Qualified.PROMO_URL + " AS " + Names.PROMO_URL);
        PROJECTION_MAP.put(Names.SOUND_VOLUME, Qualified.SOUND_VOLUME + " AS " + Names.SOUND_VOLUME);
        // Reads the "ott_dvr" column, declared as Columns.URL_DVR, back under "channel_ott_dvr".
        PROJECTION_MAP.put(Names.OTT_DVR, Qualified.OTT_DVR + " AS " + Names.OTT_DVR);
        PROJECTION_MAP.put(Names.POSTER, Qualified.POSTER + " AS " + Names.POSTER);
        PROJECTION_MAP.put(Names.SERVICE_ID, Qualified.SERVICE_ID + " AS " + Names.SERVICE_ID);
        PROJECTION_MAP.put(Names.AVAILABLE, Qualified.AVAILABLE + " AS " + Names.AVAILABLE);
        PROJECTION_MAP.put(Names.CUR_PROGRAM_ID, Qualified.CUR_PROGRAM_ID + " AS " + Names.CUR_PROGRAM_ID);
        PROJECTION_MAP.put(Names.CUR_PROGRAM_URL, Qualified.CUR_PROGRAM_URL + " AS " + Names.CUR_PROGRAM_URL);
        PROJECTION_MAP.put(Names.CUR_PROGRAM_NAME, Qualified.CUR_PROGRAM_NAME + " AS " + Names.CUR_PROGRAM_NAME);
        PROJECTION_MAP.put(Names.CUR_PROGRAM_TIME, Qualified.CUR_PROGRAM_TIME + " AS " + Names.CUR_PROGRAM_TIME);
        PROJECTION_MAP.put(Names.ACCESS_BY_BLOCK, Qualified.ACCESS_BY_BLOCK + " AS " + Names.ACCESS_BY_BLOCK);
        PROJECTION_MAP.put(Names.SORT_FIELD, Qualified.SORT_FIELD + " AS " + Names.SORT_FIELD);
        PROJECTION_MAP.put(Names.START_TIME_RESTRICT_UTC_SEC, Qualified.START_TIME_RESTRICT_UTC_SEC + " AS " + Names.START_TIME_RESTRICT_UTC_SEC);
        PROJECTION_MAP.put(Names.END_TIME_RESTRICT_UTC_SEC, Qualified.END_TIME_RESTRICT_UTC_SEC + " AS " + Names.END_TIME_RESTRICT_UTC_SEC);
        PROJECTION_MAP.put(Names.ACCESS_PAUSE, Qualified.ACCESS_PAUSE + " AS " + Names.ACCESS_PAUSE);
        PROJECTION_MAP.put(Names.ACCESS_PREVIOUS, Qualified.ACCESS_PREVIOUS + " AS " + Names.ACCESS_PREVIOUS);
        PROJECTION_MAP.put(Names.CUR_PROFILE_ACCESSORY, Qualified.CUR_PROFILE_ACCESSORY + " AS " + Names.CUR_PROFILE_ACCESSORY);
        PROJECTION_MAP.put(Names.NPRV_ID, Qualified.NPRV_ID + " AS " + Names.NPRV_ID);
        PROJECTION_MAP.put(Names.ACCESS_RECORD, Qualified.ACCESS_RECORD + " AS " + Names.ACCESS_RECORD);
        PROJECTION_MAP.put(Names.DURATION, Qualified.DURATION + " AS " + Names.DURATION);
        PROJECTION_MAP.put(Names.NON_SKIP_ADV, Qualified.NON_SKIP_ADV + " AS " + Names.NON_SKIP_ADV);
        PROJECTION_MAP.put(Names.SKIP_ADV_SEC_TIMEOUT, Qualified.SKIP_ADV_SEC_TIMEOUT + " AS " + Names.SKIP_ADV_SEC_TIMEOUT);
        PROJECTION_MAP.put(Names.TSTV_DURATION, Qualified.TSTV_DURATION + " AS " + Names.TSTV_DURATION);
        PROJECTION_MAP.put(Names.START_BAN_TIME, Qualified.START_BAN_TIME + " AS " + Names.START_BAN_TIME);
        PROJECTION_MAP.put(Names.END_BAN_TIME, Qualified.END_BAN_TIME + " AS " + Names.END_BAN_TIME);
        PROJECTION_MAP.put(Names.NPVR_PACKAGES, Qualified.NPVR_PACKAGES + " AS " + Names.NPVR_PACKAGES);
        PROJECTION_MAP.put(Names.PL_PACKAGES, Qualified.PL_PACKAGES + " AS " + Names.PL_PACKAGES);
        PROJECTION_MAP.put(Names.TSTV_PACKAGES, Qualified.TSTV_PACKAGES + " AS " + Names.TSTV_PACKAGES);
        PROJECTION_MAP.put(Names.ALLOW_CURRENT_NPVR, Qualified.ALLOW_CURRENT_NPVR + " AS " + Names.ALLOW_CURRENT_NPVR);
        PROJECTION_MAP.put(Names.ALLOW_PAST_NPVR, Qualified.ALLOW_PAST_NPVR + " AS " + Names.ALLOW_PAST_NPVR);
        PROJECTION_MAP.put(Names.NPVR_DURATION, Qualified.NPVR_DURATION + " AS " + Names.NPVR_DURATION);
    }


    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + TABLE_NAME);

    /**
     * "vnd." + authority + ".channel", the subtype shared by both content types below.
     */
    private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + TABLE_NAME;
    /**
     * The "vnd.android.cursor.dir/" prefix is Android's type for a set of rows and
     * "vnd.android.cursor.item/" its type for one row, so a provider can answer getType for the
     * table URI and for an id URI.
     */
    public static final String CONTENT_TYPE_LIST = "vnd.android.cursor.dir/" + MIME_TYPE;
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/" + MIME_TYPE;

    private ChannelContract() {
    }

    /**
     * Returns two statements in one string, "DROP TABLE IF EXISTS channel" and then "CREATE TABLE
     * channel (...)", separated by the marker "//", so a caller has to split on the marker and run
     * each part. When run, the drop discards every existing channel row before the table is
     * recreated empty. The result has the shape "DROP TABLE IF EXISTS channel//CREATE TABLE
     * channel (_id LONG PRIMARY KEY ON CONFLICT IGNORE,version LONG, name TEXT, ...)". Types are
     * SQLite declared types; "LONG" contains none of the substrings INT, CHAR, CLOB, TEXT, BLOB,
     * REAL, FLOA or DOUB, so under SQLite's affinity rules those columns get NUMERIC affinity.
     */
    public static String getCreateSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE IF EXISTS ").append(ChannelContract.TABLE_NAME).append("//");
        sb.append("CREATE TABLE ").append(ChannelContract.TABLE_NAME);
        sb.append(" (");
        // The declared type is LONG rather than exactly INTEGER, so by SQLite's rules this key is
        // not an alias for the rowid. ON CONFLICT IGNORE makes an insert whose _id already exists
        // be skipped silently, keeping the older row instead of replacing it. The trailing comma
        // relies on the map below holding at least one column.
        sb.append(ChannelContract.Columns._ID).append(" LONG PRIMARY KEY ON CONFLICT IGNORE,");

        // A HashMap, so the order of columns in the CREATE statement follows hash iteration, not
        // the order of the put calls. Putting the same column twice keeps only the last type
        // given.
        Map<String, String> columnMap = new HashMap<String, String>();
        columnMap.put(ChannelContract.Columns.VERSION, "LONG");
        columnMap.put(ChannelContract.Columns.NAME, "TEXT");
        columnMap.put(ChannelContract.Columns.IS_ACTIVE, "TEXT");
        columnMap.put(ChannelContract.Columns.DESCRIPTION, "TEXT");
        columnMap.put(ChannelContract.Columns.LOGO, "TEXT");
        columnMap.put(ChannelContract.Columns.LOGO_2, "TEXT");
        columnMap.put(ChannelContract.Columns.DRM_ID, "LONG");
        columnMap.put(ChannelContract.Columns.DVR_DRM_ID, "LONG");
        columnMap.put(ChannelContract.Columns.DVR_DRM_TYPE, "TEXT");
        columnMap.put(ChannelContract.Columns.DRM_TYPE, "TEXT");
        columnMap.put(ChannelContract.Columns.ACCESS_LEVEL_ID, "LONG");
        columnMap.put(ChannelContract.Columns.ACCESS_LEVEL_SORT_ORDER, "INTEGER");
        columnMap.put(ChannelContract.Columns.NUM, "INTEGER");
        columnMap.put(ChannelContract.Columns.BCEID, "TEXT");
        columnMap.put(ChannelContract.Columns.IS_CRYPTED, "INTEGER");
        columnMap.put(ChannelContract.Columns.URL, "TEXT");
        columnMap.put(ChannelContract.Columns.PLAY_LIST_URL, "TEXT");
        columnMap.put(ChannelContract.Columns.SML_URL, "TEXT");
        columnMap.put(ChannelContract.Columns.PROMO_URL, "TEXT");
        columnMap.put(ChannelContract.Columns.SOUND_VOLUME, "INTEGER");
        columnMap.put(ChannelContract.Columns.URL_DVR, "TEXT");
        columnMap.put(ChannelContract.Columns.POSTER, "TEXT");
        columnMap.put(ChannelContract.Columns.SERVICE_ID, "INTEGER");
        columnMap.put(ChannelContract.Columns.AVAILABLE, "INTEGER");
        columnMap.put(ChannelContract.Columns.CUR_PROGRAM_ID, "INTEGER");
        columnMap.put(ChannelContract.Columns.CUR_PROGRAM_URL, "TEXT");
        columnMap.put(ChannelContract.Columns.CUR_PROGRAM_NAME, "TEXT");
        columnMap.put(ChannelContract.Columns.CUR_PROGRAM_TIME, "LONG");
        columnMap.put(ChannelContract.Columns.ACCESS_BY_BLOCK, "INTEGER");
        columnMap.put(ChannelContract.Columns.START_TIME_RESTRICT_UTC_SEC, "LONG");
        columnMap.put(ChannelContract.Columns.END_TIME_RESTRICT_UTC_SEC, "LONG");
        columnMap.put(ChannelContract.Columns.ACCESS_PAUSE, "INTEGER");
        columnMap.put(ChannelContract.Columns.ACCESS_PREVIOUS, "INTEGER");
        columnMap.put(ChannelContract.Columns.ACCESS_RECORD, "INTEGER");
        columnMap.put(ChannelContract.Columns.CUR_PROFILE_ACCESSORY, "INTEGER");
        columnMap.put(ChannelContract.Columns.NPRV_ID, "TEXT");
        columnMap.put(ChannelContract.Columns.DURATION, "INTEGER");
        columnMap.put(ChannelContract.Columns.SORT_FIELD, "INTEGER");
        columnMap.put(ChannelContract.Columns.NON_SKIP_ADV, "TEXT");
        columnMap.put(ChannelContract.Columns.SKIP_ADV_SEC_TIMEOUT, "INTEGER");
        columnMap.put(ChannelContract.Columns.TSTV_DURATION, "INTEGER");
        columnMap.put(ChannelContract.Columns.START_BAN_TIME, "LONG");
        columnMap.put(ChannelContract.Columns.END_BAN_TIME, "LONG");
        columnMap.put(ChannelContract.Columns.NPVR_PACKAGES, "TEXT");
        columnMap.put(ChannelContract.Columns.TSTV_PACKAGES, "TEXT");
        columnMap.put(ChannelContract.Columns.PL_PACKAGES, "TEXT");
        columnMap.put(ChannelContract.Columns.ALLOW_CURRENT_NPVR, "INTEGER");
        columnMap.put(ChannelContract.Columns.ALLOW_PAST_NPVR , "INTEGER");
        columnMap.put(ChannelContract.Columns.NPVR_DURATION , "INTEGER");

        // Each key is written as "name TYPE", and the comma is added only when hasNext is still
        // true after the current key was taken, so no comma follows the last column. With two
        // entries, version LONG and name TEXT, the loop writes "version LONG, name TEXT", and the
        // closing parenthesis is appended after it.
        Iterator<String> keys = columnMap.keySet().iterator();
        while(keys.hasNext()) {
            String key = keys.next();
            sb.append(key);
            sb.append(" ").append(columnMap.get(key));
            if(keys.hasNext()) {
                sb.append(", ");
            }
        }

        sb.append(")");

        return sb.toString();
    }

    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    /**
     * Rebuilds CONTENT_URI without changes, so the result is a new Uri equal to CONTENT_URI.
     */
    public static Uri buildByUri() {
        return CONTENT_URI.buildUpon().build();
    }

    /**
     * Adds a query parameter named "limit" whose value is the two arguments joined by a comma
     * exactly as given; pageIndex is not multiplied by pageSize. For 2 and 20 the value is "2,20",
     * and the Uri builder encodes the comma as %2C in the URI string, which getQueryParameter
     * decodes back to "2,20".
     */
    public static Uri buildLimitUri(int pageIndex, int pageSize) {
        return CONTENT_URI.buildUpon().appendQueryParameter("limit",
                String.valueOf(pageIndex + "," + pageSize)).build();
    }
}

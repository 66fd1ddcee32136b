/*
 * Describes the SQLite table of service entries and how the content provider exposes it. Each
 * column has a bare name in Columns, a table-qualified form in Qualified such as "service.name",
 * and a prefixed result alias in Names such as "service_name". PROJECTION fixes a column order,
 * which the index comments beside it number from 0 to 33, and PROJECTION_MAP turns each alias into
 * a "qualified AS alias" expression. getCreateSql builds the table from the bare names while reads
 * go through the aliases, so a new column has to be added to Columns, Qualified, Names,
 * PROJECTION_MAP and getCreateSql together. The URI and MIME constants are built on the provider
 * authority.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public final class ServiceContract {

    public static final int REQUEST_TYPE_PRODUCT_OFFER = 0;

    public static final int REQUEST_TYPE_SERVICE_ACCOUNT = 1;

    /**
     * SQL table name.
     */
    public static final String TABLE_NAME = "service";

    /**
     * The URI path segment is the table name, so CONTENT_URI ends in "/service", and renaming
     * TABLE_NAME changes both the SQL table and the URI.
     */
    public static final String URI_PATH = TABLE_NAME;

    /**
     * Qualified with the table name so the ordering stays unambiguous when this table is joined
     * with another that also has an _id; it expands to "service._id ASC".
     */
    public static final String SORT_ORDER = TABLE_NAME + "." + Columns._ID + " ASC";

    /**
     * SQL columns definition.
     */
    public interface Columns extends BaseColumns {

    	/**
    	 * The interface inherits _ID ("_id") from BaseColumns. These bare names are what
    	 * getCreateSql declares, and the Qualified and Names forms are derived from them.
    	 */
    	public static final String SERVICE_TYPE = "service_type";

    	// Service name
    	public static final String NAME = "name";

        /**
         * The constant name and the stored name differ: the column is "dprice", so its qualified
         * form is "service.dprice" and its alias is "service_dprice".
         */
        public static final String DAILYPRICE = "dprice";

    	public static final String LOGO = "logo";

        /**
         * Unlike LOGO, this column is not listed in PROJECTION, so a query returns it only if it
         * names Names.LOGO2 in its own projection; PROJECTION_MAP does have an entry for that key.
         */
        public static final String LOGO2 = "logo2";

    	public static final String PROMO = "promo";

        public static final String PORTAL_ID = "portal_id";

        public static final String DESCRIPTION = "description";

        public static final String MANDATORY = "mandatory";

        public static final String EXTERNAL_ID = "external_id";

        public static final String PACKAGE_ID = "package_id";

        // Allowed purchases count
        public static final String ALLOWED_PURCHASES = "allowed_purchases";

        public static final String UNLIMITED = "unlimited";

        public static final String START_DATE = "start_date";

        public static final String END_DATE = "end_date";

        public static final String ONE_TIME = "one_time";

        public static final String PRICE = "price";

        public static final String SERVICE_STATE = "service_state";

        // Метка типа запроса подтверждения покупки
        public static final String REQUEST_TYPE = "request_type";

        public static final String ANDROID_ID = "android_id";

        public static final String ANDROID_ID_PRESENT = "android_id_present";

        public static final String FROM_ABONEMENT = "from_abonement";

        public static final String IS_INVISIBLE = "is_invisible";

        public static final String SHOW_IF_INVISIBLE_AND_DEPENDS = "show_if_invisible_and_depends";

        public static final String IS_DEPENDS = "is_depends";

        public static final String IS_PARENT = "is_parent";

        public static final String SUBSCRIBE_MODE = "subscribe_mode";

        public static final String ABONEMENT_ID = "abonement_id";

        public static final String IS_ACCESS_BY_LOCK = "is_access_by_lock";

        public static final String CAN_BE_SUBSCRIBE = "can_be_subscribe";

        public static final String PARENTS = "parents";

        public static final String CONTENT_DELIVERY_RULE = "content_delivery_rule";

    }

    /**
     * SQL columns usable for tables or views with prefix {@link #TABLE_NAME}.
     */
    public interface Qualified {

        /**
         * Prefixes each bare name with "service.", e.g. "service._id", which is needed wherever a
         * join brings in a second _id or name column.
         */
        public static final String _ID = TABLE_NAME + "." + Columns._ID;

        public static final String SERVICE_TYPE = TABLE_NAME + "." + Columns.SERVICE_TYPE;

        public static final String NAME = TABLE_NAME + "." + Columns.NAME;

        public static final String DAILYPRICE = TABLE_NAME + "." + Columns.DAILYPRICE;

        public static final String LOGO = TABLE_NAME + "." + Columns.LOGO;

        public static final String LOGO2 = TABLE_NAME + "." + Columns.LOGO2;

        public static final String PROMO = TABLE_NAME + "." + Columns.PROMO;

        public static final String PORTAL_ID = TABLE_NAME + "." + Columns.PORTAL_ID;

        public static final String DESCRIPTION = TABLE_NAME + "." + Columns.DESCRIPTION;

        public static final String MANDATORY = TABLE_NAME + "." + Columns.MANDATORY;

        public static final String EXTERNAL_ID = TABLE_NAME + "." + Columns.EXTERNAL_ID;

        public static final String PACKAGE_ID = TABLE_NAME + "." + Columns.PACKAGE_ID;

        public static final String ALLOWED_PURCHASES = TABLE_NAME + "." + Columns.ALLOWED_PURCHASES;

        public static final String UNLIMITED = TABLE_NAME + "." + Columns.UNLIMITED;

        public static final String START_DATE = TABLE_NAME + "." + Columns.START_DATE;

        public static final String END_DATE = TABLE_NAME + "." + Columns.END_DATE;

        public static final String ONE_TIME = TABLE_NAME + "." + Columns.ONE_TIME;

        public static final String PRICE = TABLE_NAME + "." + Columns.PRICE;

        public static final String SERVICE_STATE = TABLE_NAME + "." + Columns.SERVICE_STATE;

        public static final String REQUEST_TYPE = TABLE_NAME + "." + Columns.REQUEST_TYPE;

        public static final String ANDROID_ID = TABLE_NAME + "." + Columns.ANDROID_ID;

        public static final String ANDROID_ID_PRESENT = TABLE_NAME + "." + Columns.ANDROID_ID_PRESENT;

        public static final String FROM_ABONEMENT = TABLE_NAME + "." + Columns.FROM_ABONEMENT;

        public static final String IS_INVISIBLE = TABLE_NAME + "." + Columns.IS_INVISIBLE;

        /**
         * The split concatenation still yields the single string
         * "service.show_if_invisible_and_depends".
         */
        public static final String SHOW_IF_INVISIBLE_AND_DEPENDS = TABLE_NAME + "."
                + Columns.SHOW_IF_INVISIBLE_AND_DEPENDS;

        public static final String IS_DEPENDS = TABLE_NAME + "." + Columns.IS_DEPENDS;

        public static final String IS_PARENT = TABLE_NAME + "." + Columns.IS_PARENT;

        public static final String SUBSCRIBE_MODE = TABLE_NAME + "." + Columns.SUBSCRIBE_MODE;

        public static final String ABONEMENT_ID = TABLE_NAME + "." + Columns.ABONEMENT_ID;

        public static final String IS_ACCESS_BY_LOCK = TABLE_NAME + "." + Columns.IS_ACCESS_BY_LOCK;

        public static final String CAN_BE_SUBSCRIBE = TABLE_NAME + "." + Columns.CAN_BE_SUBSCRIBE;

        public static final String PARENTS = TABLE_NAME + "." + Columns.PARENTS;

        public static final String CONTENT_DELIVERY_RULE = TABLE_NAME + "." + Columns.CONTENT_DELIVERY_RULE;

    }

    /**
     * SQL columns aliases usable for views.
     */
    public interface Names {

        /**
         * Joins the table name and the column with "_", so "_id" becomes "service__id" with a
         * double underscore, because the bare name already starts with one.
         */
        public static final String _ID = TABLE_NAME + "_" + Columns._ID;

        public static final String SERVICE_TYPE = TABLE_NAME + "_" + Columns.SERVICE_TYPE;

        public static final String NAME = TABLE_NAME + "_" + Columns.NAME;

        /**
         * Built from the stored name, not the constant name, so this is "service_dprice".
         */
        public static final String DAILYPRICE = TABLE_NAME + "_" + Columns.DAILYPRICE;

        public static final String LOGO = TABLE_NAME + "_" + Columns.LOGO;

        public static final String LOGO2 = TABLE_NAME + "_" + Columns.LOGO2;

        public static final String PROMO = TABLE_NAME + "_" + Columns.PROMO;

        public static final String PORTAL_ID = TABLE_NAME + "_" + Columns.PORTAL_ID;

        public static final String DESCRIPTION = TABLE_NAME + "_" + Columns.DESCRIPTION;

        public static final String MANDATORY = TABLE_NAME + "_" + Columns.MANDATORY;

        public static final String EXTERNAL_ID = TABLE_NAME + "_" + Columns.EXTERNAL_ID;

        public static final String PACKAGE_ID = TABLE_NAME + "_" + Columns.PACKAGE_ID;

        public static final String ALLOWED_PURCHASES = TABLE_NAME + "_" + Columns.ALLOWED_PURCHASES;

        public static final String UNLIMITED = TABLE_NAME + "_" + Columns.UNLIMITED;

        public static final String START_DATE = TABLE_NAME + "_" + Columns.START_DATE;

        public static final String END_DATE = TABLE_NAME + "_" + Columns.END_DATE;

        public static final String ONE_TIME = TABLE_NAME + "_" + Columns.ONE_TIME;

        public static final String PRICE = TABLE_NAME + "_" + Columns.PRICE;

        public static final String SERVICE_STATE = TABLE_NAME + "_" + Columns.SERVICE_STATE;

        public static final String REQUEST_TYPE = TABLE_NAME + "_" + Columns.REQUEST_TYPE;

        public static final String ANDROID_ID = TABLE_NAME + "_" + Columns.ANDROID_ID;

        public static final String ANDROID_ID_PRESENT = TABLE_NAME + "_" + Columns.ANDROID_ID_PRESENT;

        public static final String FROM_ABONEMENT = TABLE_NAME + "_" + Columns.FROM_ABONEMENT;

        public static final String IS_INVISIBLE = TABLE_NAME + "_" + Columns.IS_INVISIBLE;

        public static final String SHOW_IF_INVISIBLE_AND_DEPENDS = TABLE_NAME + "_"
                + Columns.SHOW_IF_INVISIBLE_AND_DEPENDS;

        public static final String IS_DEPENDS = TABLE_NAME + "_" + Columns.IS_DEPENDS;

        public static final String IS_PARENT = TABLE_NAME + "_" + Columns.IS_PARENT;

        public static final String SUBSCRIBE_MODE = TABLE_NAME + "_" + Columns.SUBSCRIBE_MODE;

        public static final String ABONEMENT_ID = TABLE_NAME + "_" + Columns.ABONEMENT_ID;

        public static final String IS_ACCESS_BY_LOCK = TABLE_NAME + "_" + Columns.IS_ACCESS_BY_LOCK;

        public static final String CAN_BE_SUBSCRIBE = TABLE_NAME + "_" + Columns.CAN_BE_SUBSCRIBE;

        public static final String PARENTS = TABLE_NAME + "_" + Columns.PARENTS;

        public static final String CONTENT_DELIVERY_RULE = TABLE_NAME + "_" + Columns.CONTENT_DELIVERY_RULE;

    }

    /**
     * All DB columns.
     */
    public static final String[] PROJECTION = { // 
            Columns._ID, // 0

            Names._ID, // 1
            Names.SERVICE_TYPE, // 2
            Names.PORTAL_ID, // 3
            Names.NAME, // 4
            Names.DAILYPRICE, // 5
            Names.LOGO, // 6
            Names.PROMO, // 7
            Names.DESCRIPTION, // 8
            Names.MANDATORY, // 9
            Names.EXTERNAL_ID, // 10
            Names.PACKAGE_ID, // 11
            Names.ALLOWED_PURCHASES, // 12
            Names.UNLIMITED, // 13
            Names.START_DATE, // 14
            Names.END_DATE, // 15
            Names.ONE_TIME, // 16
            Names.PRICE, // 17
            Names.SERVICE_STATE, // 18
            Names.PORTAL_ID, // 19
            Names.REQUEST_TYPE, // 20
            Names.ANDROID_ID, // 21
            Names.ANDROID_ID_PRESENT, // 22
            Names.IS_INVISIBLE, //23
            Names.SHOW_IF_INVISIBLE_AND_DEPENDS, // 24
            Names.IS_DEPENDS, // 25
            Names.IS_PARENT, // 26
            Names.SUBSCRIBE_MODE, // 27
            Names.FROM_ABONEMENT, // 28
            Names.ABONEMENT_ID, // 29
            Names.IS_ACCESS_BY_LOCK, // 30
            Names.CAN_BE_SUBSCRIBE, // 31
            Names.PARENTS, // 32
            Names.CONTENT_DELIVERY_RULE // 33

    };

    /**
     * Mapping from all DB columns to their aliases.
     */
    public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();
    static {
        // The bare _id key is entry 0 of PROJECTION and maps to "service._id" with no alias. Every
        // other entry below has an AS alias, and the table qualifier keeps this one unambiguous
        // inside a join.
        PROJECTION_MAP.put(Columns._ID, Qualified._ID);

        // Each alias key maps to an expression such as "service._id AS service__id", so the result
        // column comes back under the prefixed name that Names defines.
        PROJECTION_MAP.put(Names._ID, Qualified._ID + " AS " + Names._ID);
        PROJECTION_MAP.put(Names.SERVICE_TYPE, Qualified.SERVICE_TYPE + " AS " + Names.SERVICE_TYPE);
        PROJECTION_MAP.put(Names.NAME, Qualified.NAME + " AS " + Names.NAME);
        // Expands to "service.dprice AS service_dprice".
        PROJECTION_MAP.put(Names.DAILYPRICE, Qualified.DAILYPRICE + " AS " + Names.DAILYPRICE);
        PROJECTION_MAP.put(Names.LOGO, Qualified.LOGO + " AS " + Names.LOGO);
        PROJECTION_MAP.put(Names.LOGO2, Qualified.LOGO2 + " AS " + Names.LOGO2);
        PROJECTION_MAP.put(Names.PROMO, Qualified.PROMO + " AS " + Names.PROMO);
        PROJECTION_MAP.put(Names.PORTAL_ID, Qualified.PORTAL_ID + " AS " + Names.PORTAL_ID);
        PROJECTION_MAP.put(Names.DESCRIPTION, Qualified.DESCRIPTION + " AS " + Names.DESCRIPTION);
        PROJECTION_MAP.put(Names.MANDATORY, Qualified.MANDATORY + " AS " + Names.MANDATORY);
        PROJECTION_MAP.put(Names.EXTERNAL_ID, Qualified.EXTERNAL_ID + " AS " + Names.EXTERNAL_ID);
        PROJECTION_MAP.put(Names.PACKAGE_ID, Qualified.PACKAGE_ID + " AS " + Names.PACKAGE_ID);
        PROJECTION_MAP.put(Names.ALLOWED_PURCHASES, Qualified.ALLOWED_PURCHASES + " AS " + Names.ALLOWED_PURCHASES);
        PROJECTION_MAP.put(Names.UNLIMITED, Qualified.UNLIMITED + " AS " + Names.UNLIMITED);
        PROJECTION_MAP.put(Names.START_DATE, Qualified.START_DATE + " AS " + Names.START_DATE);
        PROJECTION_MAP.put(Names.END_DATE, Qualified.END_DATE + " AS " + Names.END_DATE);
        PROJECTION_MAP.put(Names.ONE_TIME, Qualified.ONE_TIME + " AS " + Names.ONE_TIME);
        PROJECTION_MAP.put(Names.PRICE, Qualified.PRICE + " AS " + Names.PRICE);
        PROJECTION_MAP.put(Names.SERVICE_STATE, Qualified.SERVICE_STATE + " AS " + Names.SERVICE_STATE);
        PROJECTION_MAP.put(Names.REQUEST_TYPE, Qualified.REQUEST_TYPE + " AS " + Names.REQUEST_TYPE);
        PROJECTION_MAP.put(Names.PORTAL_ID, Qualified.PORTAL_ID + " AS " + Names.PORTAL_ID);
        PROJECTION_MAP.put(Names.ANDROID_ID, Qualified.ANDROID_ID + " AS " + Names.ANDROID_ID);
        PROJECTION_MAP.put(Names.ANDROID_ID_PRESENT, Qualified.ANDROID_ID_PRESENT + " AS " + Names.ANDROID_ID_PRESENT);
        PROJECTION_MAP.put(Names.FROM_ABONEMENT, Qualified.FROM_ABONEMENT + " AS " + Names.FROM_ABONEMENT);
        PROJECTION_MAP.put(Names.IS_INVISIBLE, Qualified.IS_INVISIBLE + " AS " + Names.IS_INVISIBLE);
        PROJECTION_MAP.put(Names.SHOW_IF_INVISIBLE_AND_DEPENDS, Qualified.SHOW_IF_INVISIBLE_AND_DEPENDS + " AS "
                + Names.SHOW_IF_INVISIBLE_AND_DEPENDS);
        PROJECTION_MAP.put(Names.IS_DEPENDS, Qualified.IS_DEPENDS + " AS " + Names.IS_DEPENDS);
        PROJECTION_MAP.put(Names.IS_PARENT, Qualified.IS_PARENT + " AS " + Names.IS_PARENT);
        PROJECTION_MAP.put(Names.SUBSCRIBE_MODE, Qualified.SUBSCRIBE_MODE + " AS " + Names.SUBSCRIBE_MODE);
        PROJECTION_MAP.put(Names.ABONEMENT_ID, Qualified.ABONEMENT_ID + " AS " + Names.ABONEMENT_ID);
        PROJECTION_MAP.put(Names.CAN_BE_SUBSCRIBE, Qualified.CAN_BE_SUBSCRIBE + " AS " + Names.CAN_BE_SUBSCRIBE);
        PROJECTION_MAP.put(Names.IS_ACCESS_BY_LOCK, Qualified.IS_ACCESS_BY_LOCK + " AS " + Names.IS_ACCESS_BY_LOCK);
        PROJECTION_MAP.put(Names.PARENTS, Qualified.PARENTS + " AS " + Names.PARENTS);
        PROJECTION_MAP.put(Names.CONTENT_DELIVERY_RULE, Qualified.CONTENT_DELIVERY_RULE + " AS "
                + Names.CONTENT_DELIVERY_RULE);

    }

    // --------------------------------------------------------------------------------------------------------------
    // Content provider
    // --------------------------------------------------------------------------------------------------------------

    /**
     * Content URI for this table.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/"
            + URI_PATH);

    /**
     * MIME type used to build table's list URIs.
     */
    private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + TABLE_NAME;

    /**
     * MIME type for lists of service entries.
     */
    public static final String CONTENT_TYPE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;

    /**
     * MIME type for specific service entries.
     */
    public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;

    // --------------------------------------------------------------------------------------------------------------
    // SQL generation
    // --------------------------------------------------------------------------------------------------------------

    public static String getCreateSql() {
        // Returns two statements in one string, a DROP TABLE IF EXISTS and a CREATE TABLE, joined
        // by "//" with no semicolon. A caller must split on "//" and run each part on its own.
        // Because of the drop, every stored row is lost each time the script runs.
        final StringBuilder sb = new StringBuilder();
        // DROP TABLE
        sb.append("DROP TABLE IF EXISTS ");
        sb.append(TABLE_NAME);
        // Separator between commands
        sb.append("//");
        // CREATE TABLE
        sb.append("CREATE TABLE ");
        sb.append(TABLE_NAME);
        sb.append(" (");
        sb.append(Columns._ID);
        // In SQLite the type name LONG gives NUMERIC affinity and is not the exact "INTEGER
        // PRIMARY KEY" that aliases the rowid. ON CONFLICT IGNORE makes an insert whose _id
        // already exists be skipped without error, leaving the stored row unchanged.
        sb.append(" LONG PRIMARY KEY ON CONFLICT IGNORE,");
        sb.append(Columns.SERVICE_TYPE);
        // Every column after _id has TEXT affinity, so SQLite stores numbers written to them as
        // text. For example, a price of 10 comes back as "10" and compares and sorts as a string
        // in SQL.
        sb.append(" TEXT,");
        sb.append(Columns.NAME);
        sb.append(" TEXT,");
        sb.append(Columns.DAILYPRICE);
        sb.append(" TEXT,");
        sb.append(Columns.LOGO);
        sb.append(" TEXT,");
        sb.append(Columns.LOGO2);
        sb.append(" TEXT,");
        sb.append(Columns.PROMO);
        sb.append(" TEXT,");
        sb.append(Columns.DESCRIPTION);
        sb.append(" TEXT,");
        sb.append(Columns.MANDATORY);
        sb.append(" TEXT,");
        sb.append(Columns.EXTERNAL_ID);
        sb.append(" TEXT,");
        sb.append(Columns.PACKAGE_ID);
        sb.append(" TEXT,");
        sb.append(Columns.ALLOWED_PURCHASES);
        sb.append(" TEXT,");
        sb.append(Columns.UNLIMITED);
        sb.append(" TEXT,");
        sb.append(Columns.START_DATE);
        sb.append(" TEXT,");
        sb.append(Columns.END_DATE);
        sb.append(" TEXT,");
        sb.append(Columns.ONE_TIME);
        sb.append(" TEXT,");
        sb.append(Columns.PRICE);
        sb.append(" TEXT,");
        sb.append(Columns.SERVICE_STATE);
        sb.append(" TEXT,");
        sb.append(Columns.REQUEST_TYPE);
        sb.append(" TEXT,");
        // The extra space after the comma here and at the few other spots below is ignored by SQL
        // and does not change the columns.
        sb.append(Columns.PORTAL_ID);
        sb.append(" TEXT, ");
        sb.append(Columns.ANDROID_ID);
        sb.append(" TEXT, ");
        sb.append(Columns.FROM_ABONEMENT);
        sb.append(" TEXT,");
        sb.append(Columns.ANDROID_ID_PRESENT);
        sb.append(" TEXT,");
        sb.append(Columns.IS_INVISIBLE);
        sb.append(" TEXT,");
        sb.append(Columns.SHOW_IF_INVISIBLE_AND_DEPENDS);
        sb.append(" TEXT,");
        sb.append(Columns.IS_DEPENDS);
        sb.append(" TEXT,");
        sb.append(Columns.IS_PARENT);
        sb.append(" TEXT,");
        sb.append(Columns.SUBSCRIBE_MODE);
        sb.append(" TEXT,");
        sb.append(Columns.CAN_BE_SUBSCRIBE);
        sb.append(" TEXT,");
        sb.append(Columns.ABONEMENT_ID);
        sb.append(" TEXT, ");
        sb.append(Columns.IS_ACCESS_BY_LOCK);
        sb.append(" TEXT,");
        sb.append(Columns.PARENTS);
        sb.append(" TEXT, ");
        sb.append(Columns.CONTENT_DELIVERY_RULE);
        // The last column has no trailing comma before the closing parenthesis, so a column
        // appended after it needs a comma added here.
        sb.append(" TEXT");
        sb.append(" )");
        return sb.toString();
    }

    /**
     * The class holds only static members, and the private constructor keeps it from being
     * instantiated.
     */
    private ServiceContract() {
    }

    /**
     * Builds an URI representing a given service.
     * 
     * @param serviceId
     *            ID of the service to represent.
     * @return the new URI.
     */
    public static Uri buildUri(long serviceId) {
        return ContentUris.withAppendedId(CONTENT_URI, serviceId);
    }

    /**
     * Builds an URI to the list of all services.
     * 
     * @return the new URI.
     */
    public static Uri buildByUri() {
        // Rebuilds CONTENT_URI with nothing added, so the result equals CONTENT_URI, the list URI
        // for the whole table.
        final Uri.Builder b = CONTENT_URI.buildUpon();
        return b.build();
    }
}

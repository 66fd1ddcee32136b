/*
 * Describes a read view that joins channels to their subjects through the
 * channel_and_channel_subject_ref link table, under its own URI path and MIME types on the
 * BaseDbProvider authority. Its projection and projection map are merged from the channel
 * contract, the subject contract and the link contract, with raw "_id" entries dropped from the
 * first two.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ChannelJoinChannelSubjectContract {

    /**
     * A join expression used in place of a table name; both joins are inner joins, so a link row
     * whose subject or channel is absent yields no result row.
     */
    public static final String TABLE_NAME = "channel_and_channel_subject_ref"
            + " JOIN " + "channel_subject" + " ON ("
            + "channel_and_channel_subject_ref.subject_id" + " = "
            + "channel_subject._id" + " )"
            + " JOIN " + ChannelContract.TABLE_NAME + " ON ("
            + "channel_and_channel_subject_ref.channel_id" + " = "
            + ChannelContract.Qualified._ID + " )";



    /**
     * Declared before the static block, so it already exists when the block fills it.
     * ArrayList.remove(Object) deletes only the first "_id" left in the list, so each call removes
     * one raw "_id" after the channel list and one after the subject list, and an "_id" from the
     * link contract's projection stays.
     */
    private static final ArrayList<String> PROJECTIONS = new ArrayList<>();
    public static final String[] PROJECTION;
    static {
        PROJECTIONS.addAll(Arrays.asList(ChannelContract.PROJECTION));
        PROJECTIONS.remove(BaseColumns._ID);
        PROJECTIONS.addAll(Arrays.asList(ChannelSubjectContract.PROJECTION));
        PROJECTIONS.remove(BaseColumns._ID);
        PROJECTIONS.addAll(Arrays.asList(ChannelAndChannelSubjectContract.PROJECTION));
        PROJECTION = PROJECTIONS.toArray(new String[PROJECTIONS.size()]);
    }

    /**
     * Later putAll calls overwrite keys that are already present. Since "_id" is removed after the
     * channel and subject maps, any "_id" mapping comes only from
     * ChannelAndChannelSubjectContract.
     */
    public static final Map<String, String> PROJECTION_MAP;
    static {
        PROJECTION_MAP = new HashMap<>();
        PROJECTION_MAP.putAll(ChannelContract.PROJECTION_MAP);
        PROJECTION_MAP.remove(BaseColumns._ID);
        PROJECTION_MAP.putAll(ChannelSubjectContract.PROJECTION_MAP);
        PROJECTION_MAP.remove(BaseColumns._ID);
        PROJECTION_MAP.putAll(ChannelAndChannelSubjectContract.PROJECTION_MAP);
    }


    public static final String SORT_ORDER_BY_NUM = ChannelContract.Qualified.NUM + " ASC ";
    /**
     * Orders rows by subject name first, then by channel number within each subject.
     */
    public static final String SORT_ORDER = "channel_subject.name" + " ASC , " + ChannelContract.Qualified.NUM + " ASC ";


    public static final String URI_PATH = "channel_and_channel_subject_ref-join-channel";
    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + URI_PATH;
    public static final String CONTENT_TYPE_LIST = "vnd.android.cursor.dir/" + MIME_TYPE;
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/" + MIME_TYPE;

    private ChannelJoinChannelSubjectContract() {
    }

    public static Uri buildByUri() {
        return CONTENT_URI.buildUpon().build();
    }

    /**
     * Same limit format as ChannelContract.buildLimitUri: for 2 and 20 the "limit" parameter holds
     * "2,20".
     */
    public static Uri buildLimitUri(int pageIndex, int pageSize) {
        return CONTENT_URI.buildUpon().appendQueryParameter("limit",
                String.valueOf(pageIndex + "," + pageSize)).build();
    }
}

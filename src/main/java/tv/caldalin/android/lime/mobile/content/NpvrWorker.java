/*
 * Keeps the local table of recorded programs in step with the NPVR records on the server, and
 * reads those records back. The create, cancel and series methods call the NPVR DAO and then run
 * loadRecords. loadRecords fetches the whole server list, clears the local table, and saves the
 * records, their EPG entries and a preference flag. The by-id server lookups scan the server list
 * without touching local storage, and loadRecordByEpgId runs one of them on the app's thread pool
 * before handing the outcome back through the scheduler. The other methods read the local table
 * through the content resolver.
 */
package tv.caldalin.android.lime.mobile.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain;
import tv.caldalin.android.lime.mobile.db.provider.RecordedProgramContract;
import tv.caldalin.android.lime.mobile.exeptions.EmptyResultException;
import tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.dao.NPVRDAO;
import tv.caldalin.android.sdk.sdp.objects.EPG;
import tv.caldalin.android.sdk.sdp.objects.NPVRRecord;
import tv.caldalin.android.sdk.sdp.objects.QuotaStatus;

/**
 * The type Npvr worker.
 */
public class NpvrWorker {

    private static String TAG = "NpvrWorker";

    /**
     * Create record quota status.
     *
     * @param epgId the epg id
     * @return the quota status
     */
    public static QuotaStatus createRecord(Long epgId) {
        // The DAO is taken from the metadata factory on each call, and this class keeps no
        // reference to it between calls.
        NPVRDAO npvrdao = (NPVRDAO) MetaDataManager.Companion.getFactoryDAO().getNPVRDAO();
        try {
            QuotaStatus quotaStatus = npvrdao.create(epgId);
            // The refresh runs only after create succeeded, synchronously on the caller's thread.
            // loadRecords catches its own SdkException, so a failed refresh still returns the
            // quota status; null means create itself threw.
            loadRecords();
            return quotaStatus;
        } catch (SdkException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Remove record boolean.
     *
     * @param epgId the epg id
     * @return the boolean
     */
    public static boolean removeRecord(Long epgId) {
        NPVRDAO npvrdao = (NPVRDAO) MetaDataManager.Companion.getFactoryDAO().getNPVRDAO();
        try {
            npvrdao.cancel(epgId);
            // True is returned once cancel succeeded, even if the refresh that follows fails;
            // false only when cancel throws.
            loadRecords();
            return true;
        } catch (SdkException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Create record series object.
     *
     * @param epgId the epg id
     * @param quotaStatus the series argument passed to the DAO
     * @return the object
     */
    public static Object createRecordSeries(long epgId, String quotaStatus) {
        NPVRDAO npvrdao = (NPVRDAO) MetaDataManager.Companion.getFactoryDAO().getNPVRDAO();
        try {
            // The DAO result is passed back untyped as Object, and the local table is refreshed
            // before it is returned; null means createSeries threw.
            Object quotaStatusObj = npvrdao.createSeries(epgId, quotaStatus);
            loadRecords();
            return quotaStatusObj;
        } catch (SdkException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Cancel record series boolean.
     *
     * @param npvrSeriesId npvr series id
     * @return the boolean
     */
    public static boolean cancelRecordSeries(String npvrSeriesId) {
        NPVRDAO npvrdao = (NPVRDAO) MetaDataManager.Companion.getFactoryDAO().getNPVRDAO();
        try {
            npvrdao.cancelSeries(npvrSeriesId);
            // As with removeRecord, a failure in the refresh does not change the true result; only
            // a throwing cancelSeries gives false.
            loadRecords();
            return true;
        } catch (SdkException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Load record list.
     *
     * @return the list
     */
    public static List<RecordedProgramDomain> loadRecords() {
        // The three lists grow in step. For each kept record, the same index holds its domain, its
        // EPG and its channel's logo, and saveNew receives the last two as parallel lists.
        List<RecordedProgramDomain> recordedProgramDomains = new ArrayList<>();
        List<EPGDomain> epgDomains = new ArrayList<>();
        List<String> epgLogoIds = new ArrayList<>();
        NPVRDAO npvrdao = (NPVRDAO) MetaDataManager.Companion.getFactoryDAO().getNPVRDAO();
        try {
            long loadStart = System.currentTimeMillis();
            Context context = BaseApp.getInstance();

            final List<NPVRRecord> records = npvrdao.list();
            // The local table is cleared only once the server list has arrived, so a failed list()
            // keeps it. On an empty server list the "key_recorded_content" flag is not rewritten
            // and nothing is saved; the clear is the only effect.
            RecordedProgramDomain.removeAll(context.getContentResolver());
            if (!records.isEmpty()) {

                Log.i("SplashLoaderInfo", "npvrdao load records " + records.size() + " time = " + (System.currentTimeMillis() - loadStart) + " ms");

                RecordedProgramDomain recordedProgramDomain;
                ChannelDomain channelDomain;

                // Channels are indexed by id once, so each record's channel is found in memory
                // rather than by a query per record.
                LongSparseArray<ChannelDomain> channelDomainLongSparseArray = ChannelWorker.getChannelsInMap(context);
                for (NPVRRecord record : records) {
                    channelDomain = channelDomainLongSparseArray.get(record.getEpg().getChannelId());
                    recordedProgramDomain = new RecordedProgramDomain(record);
                    // A record is kept only when its channel is known locally,
                    // getCurProfileAccessory() is false and the channel object is present. Other
                    // records are left out of the returned list and the EPG save.
                    if (channelDomain != null && !channelDomain.getCurProfileAccessory() && channelDomain.channel != null) {
                        recordedProgramDomain.setChannelName(channelDomain.channel.getName());
                        recordedProgramDomain.setChannelLogo(channelDomain.channel.getLogo());
                        recordedProgramDomain.setRecSeries(record.getEpg().getRecSeries());
                        // Each kept record is marked recordable on its EPG before it is returned.
                        recordedProgramDomain.getNpvrRecord().getEpg().setRecordable(true);
                        recordedProgramDomains.add(recordedProgramDomain);
                        epgLogoIds.add(channelDomain.channel.getLogo());
                        EPGDomain epgDomain = new EPGDomain(record.getEpg());
                        epgDomains.add(epgDomain);
                    }
                }

                long saveStart = System.currentTimeMillis();
                // The flag is true only if at least one record passed the channel filter. With ten
                // server records and none on a kept channel, it is written as false.
                PreferenceUtils.putBoolean("key_recorded_content", recordedProgramDomains.size() > 0);
                // save receives the full server list, not only the filtered records, so the local
                // table can hold records that the returned list omits.
                RecordedProgramDomain.save(records, context.getContentResolver());
                EPGDomain.saveNew(epgDomains, epgLogoIds, context.getContentResolver());
                Log.i(TAG, "saveRecords " + records.size() + " time = " + (System.currentTimeMillis() - saveStart) + " ms");
                Log.i("SplashLoaderInfo", "saveRecords " + records.size() + " time = " + (System.currentTimeMillis() - saveStart) + " ms");

                return recordedProgramDomains;
            }
        } catch (SdkException e) {
            e.printStackTrace();
        }

        // Reached on an empty server list or when list() throws; a fresh empty list is returned in
        // both cases.
        return new ArrayList<>();
    }


    /**
     * Fetches the complete server list and returns the first record whose EPG id equals id, marked
     * recordable. Null is returned when none matches or the DAO throws, and local storage is
     * neither read nor written.
     */
    public static RecordedProgramDomain loadRecordById(long id) {

        NPVRDAO npvrdao = (NPVRDAO) MetaDataManager.Companion.getFactoryDAO().getNPVRDAO();
        try {
            List<NPVRRecord> npvrRecords = npvrdao.list();
            for (NPVRRecord npvrRecord : npvrRecords) {
                if (npvrRecord.getEpg().getId() == id) {
                    RecordedProgramDomain recordedProgramDomain = new RecordedProgramDomain(npvrRecord);
                    recordedProgramDomain.getNpvrRecord().getEpg().setRecordable(true);
                    return recordedProgramDomain;
                }
            }
        } catch (SdkException e) {

        }
        return null;
    }

    public static void loadRecordByEpgId(long epgId, NpvrManager.ICallback<RecordedProgramDomain> iCallback) {

        // The server scan runs on the thread pool, and its outcome, found or not, is always passed
        // to the callback through handleResult.
        BaseApp.getThreadPoolScheduler().execute(new Runnable() {
            @Override
            public void run() {
                RecordedProgramDomain loadRecord = loadRecordById(epgId);
                if (loadRecord != null) {
                    returnRecord(loadRecord, iCallback);
                } else {
                    // A DAO failure and a missing record both reach the callback as
                    // EmptyResultException, so the caller cannot tell them apart.
                    returnEmptyResult(iCallback);
                }
            }
        });
    }

    /**
     * Delivery goes through the scheduler's handleResult rather than invoking the callback from
     * the pool thread; returnEmptyResult follows the same path for onError.
     */
    private static void returnRecord(final RecordedProgramDomain record, final NpvrManager.ICallback<RecordedProgramDomain> iCallback) {
        BaseApp.getThreadPoolScheduler().handleResult(new Runnable() {
            @Override
            public void run() {
                iCallback.onSuccess(record);
            }
        });
    }

    private static void returnEmptyResult(final NpvrManager.ICallback<RecordedProgramDomain> iCallback) {
        BaseApp.getThreadPoolScheduler().handleResult(new Runnable() {
            @Override
            public void run() {
                iCallback.onError(new EmptyResultException());
            }
        });
    }


    /**
     * @return program domain by id
     */
    public static RecordedProgramDomain getProgramById(ContentResolver resolver, long programId) {
        RecordedProgramDomain result = null;
        Cursor cursor = null;

        try {
            // Ids of zero or below skip the query entirely and yield null.
            if (programId > 0) {
                Uri uri = RecordedProgramContract.buildUri(programId);
                cursor = resolver.query(uri, RecordedProgramContract.PROJECTION, null, null, null);
                // Only the first row is read, and the finally block closes the cursor even if
                // building the domain throws.
                if (cursor != null && cursor.moveToFirst()) {
                    result = new RecordedProgramDomain(cursor);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }


    public static Cursor loadCursor(Context context) {
        // Rows come ordered by usageDate ascending. The caller owns the returned cursor, which may
        // be null, and must close it.
        return context.getContentResolver().query(RecordedProgramContract.CONTENT_URI, RecordedProgramContract.PROJECTION, null, null, "usageDate  ASC");

    }

    public static List<RecordedProgramDomain> load(Context context) {
        List<RecordedProgramDomain> list = new ArrayList<>();
        Cursor cursor = loadCursor(context);

        // A null cursor or one with no rows gives an empty list, and the cursor is closed on both
        // non-null paths.
        if (cursor != null && cursor.getCount() > 0) {
            list = RecordedProgramDomain.getList(cursor);
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return list;
    }

    /**
     * * @return null or RecordedProgramDomain
     *  get record by ProgramId is equal EpgId*/
    public static RecordedProgramDomain getByEpgId(Context context, long epgId) {
        String selection = "programId = ? ";
        String[] selectionArgs = {String.valueOf(epgId)};

        Cursor cursor = null;
        try {
            // Only the first matching row is used, and the cursor is closed in finally on both the
            // found and not-found paths.
            cursor = context.getContentResolver().query(RecordedProgramContract.CONTENT_URI, RecordedProgramContract.PROJECTION, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return new RecordedProgramDomain(cursor);
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Uses the same server scan as loadRecordById, but returns the EPG wrapped as an EPGDomain
     * marked recordable. Records with no EPG are skipped, and null is returned when nothing
     * matches or SdkException is thrown.
     */
    public static EPGDomain loadByEpgId(long epgId) {

        NPVRDAO npvrdao = (NPVRDAO) MetaDataManager.Companion.getFactoryDAO().getNPVRDAO();
        try {
            List<NPVRRecord> npvrRecords = npvrdao.list();
            for (NPVRRecord npvrRecord : npvrRecords) {
                EPG epg = npvrRecord.getEpg();
                if (epg != null && epg.getId() == epgId) {
                    EPGDomain epgDomain = new EPGDomain(epg);
                    epgDomain.epg.setRecordable(true);
                    return epgDomain;
                }
            }
        } catch (SdkException ignored) {

        }
        return null;
    }
}

/*
 * Saves or deletes a subtitle choice for a piece of content, first on the server through the SDK
 * DAOs and then in the local content provider. Each public method fires a one-off AsyncTask that
 * does the work off the main thread and returns nothing to the caller. Both tasks fetch the
 * service account before calling the subtitles DAO. An SdkException from any step is printed and
 * skips the remaining steps, including the local write.
 */
package tv.caldalin.android.lime.mobile.managers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Date;

import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.exstension.SubtitlesDomain;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.dao.AuthorizationDAO;
import tv.caldalin.android.sdk.sdp.dao.SubtitlesDAO;
import tv.caldalin.android.sdk.sdp.objects.Profile;
import tv.caldalin.android.sdk.sdp.objects.Subtitles;

public class SubtitlesManager {
    public static String TAG = "SubtitlesManager";

    private Context context;

    public SubtitlesManager(Context context) {
        this.context = context;
    }


    /**
     * Returns at once; success or failure is not reported back.
     */
    public void saveSubtitles(Long contentId, String type, Long profileId, String isoLang, String name, String extra) {
        Log.d(TAG, "saveSubtitles, lang: " + isoLang);
        new SaveSubtitlesTask(context, contentId, type, profileId, isoLang, name, extra).execute();
    }

    public void deleteSubtitles(long profileId, long contentId, String type) {
        new DeleteSubtitlesTask(context, contentId, type, profileId).execute();
    }



    private static class SaveSubtitlesTask extends AsyncTask<Void, Void, Void> {
        String type;
        Long profileId;
        Long contentId;
        String extra;
        String name;
        String isoLang;

        Context context;

        public SaveSubtitlesTask(Context appContext, Long contentId, String type, Long profileId, String isoLang, String name, String extra) {
            this.context = appContext;
            this.contentId = contentId;
            this.type = type;
            this.profileId = profileId;
            this.isoLang = isoLang;
            this.name = name;
            this.extra = extra;
        }

        @Override
        protected Void doInBackground(Void... nothing) {

            // The service account call comes first and its result is unused. The server write
            // follows, and the local save runs only if neither call threw.
            try {
                ((AuthorizationDAO)MetaDataManager.Companion.getFactoryDAO().getAuthorizationDAO()).getServiceAccount();

                ((SubtitlesDAO)MetaDataManager.Companion.getFactoryDAO().getSubtitlesDAO()).setSubtitles(profileId,contentId,type,isoLang, name, extra);
                //save to local db
                String uuid = MetaDataManager.Companion.getInst().getUID();
                Profile profile = DataCache.getInst().getCurProfile();
                // The local record uses the id of the cached current profile, or 0 when none is
                // set, not the profileId sent to the server.
                long pid = profile != null ? profile.getId() : 0;

                // The timestamp is in whole seconds: milliseconds divided by 1000, so 12345678 ms
                // becomes 12345.
                SubtitlesDomain.save(new Subtitles(contentId,type,0,uuid,
                        pid, isoLang, name, extra, (new Date()).getTime()/1000),context.getContentResolver());

            }
            catch (SdkException e) {
                // Errors only reach the log, and the task still finishes normally with null.
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    private static class DeleteSubtitlesTask extends AsyncTask<Void, Void, Void> {
        Long contentId;
        String type;
        Long profileId;
        Context context;

        public DeleteSubtitlesTask(Context appContext, Long contentId, String type, Long profileId) {
            this.context = appContext;
            this.contentId = contentId;
            this.type = type;
            this.profileId = profileId;
        }

        @Override
        protected Void doInBackground(Void... nothing) {

            // The server delete sends the content id as a string, together with the profileId
            // argument.
            try {
                ((AuthorizationDAO)MetaDataManager.Companion.getFactoryDAO().getAuthorizationDAO()).getServiceAccount();

                ((SubtitlesDAO)MetaDataManager.Companion.getFactoryDAO().getSubtitlesDAO()).deleteSubtitles(Long.toString(contentId), profileId);
                String uuid = MetaDataManager.Companion.getInst().getUID();
                Profile profile = DataCache.getInst().getCurProfile();
                // The record passed to remove carries empty language, name and extra. It is built
                // from the same contentId, type, UID and current-profile id that a save would use.
                long pid = profile != null ? profile.getId() : 0;

                //remove from local db
                new SubtitlesDomain(new Subtitles(contentId,type,0,uuid, pid, "", "", "", (new Date()).getTime() / 1000))
                .remove(context.getContentResolver());

            }
            catch (SdkException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}

/*
 * Remembers the chosen audio track for each playable item and reports that choice to the server.
 * Local choices live in two private SharedPreferences files, one for channels and one for every
 * other type. Each entry is keyed by the item id as a string, and -1 on read means nothing is
 * stored. The server path starts a background task that calls the SDK and then mirrors the same
 * choice into a local content-provider table, along with the current profile and a timestamp. The
 * preference store and the server record are written by separate calls, so a caller that wants
 * both must make both calls.
 */
package tv.caldalin.android.lime.mobile.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Date;

import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.exstension.AudioTracksDomain;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.dao.AudioTracksDAO;
import tv.caldalin.android.sdk.sdp.dao.AuthorizationDAO;
import tv.caldalin.android.sdk.sdp.objects.AudioTrackInfo;
import tv.caldalin.android.sdk.sdp.objects.Profile;

public class AudioTrackManager {

    public static final long CHANNEL = 0;
    public static final long VIDEO   = 1;

    private SharedPreferences videoPrefs;
    private SharedPreferences chanPrefs;
    private Context           context;
    public static String TAG = AudioTrackManager.class.getSimpleName();

    /**
     * With a null context no preference file is opened, so later saves are dropped and every
     * lookup returns -1. The stored context is also what the server task uses for its local save.
     */
    public AudioTrackManager(Context context) {
        if (context != null) {
            videoPrefs = context.getSharedPreferences("videoPrefs", Context.MODE_PRIVATE);
            chanPrefs = context.getSharedPreferences("chanPrefs", Context.MODE_PRIVATE);
            this.context = context;
        }
    }

    /**
     * Only CHANNEL selects the channel file; VIDEO and any other type value go to the video file.
     * apply() writes asynchronously, and a second save for the same id overwrites the first.
     */
    public void saveAudioTrack(long playableID, long type, int audioTrackId) {
        if (type == CHANNEL) {
            if (chanPrefs != null) {
                chanPrefs.edit().putInt(String.valueOf(playableID), audioTrackId).apply();
            }
        } else {
            if (videoPrefs != null) {
                videoPrefs.edit().putInt(String.valueOf(playableID), audioTrackId).apply();
            }
        }
    }

    /**
     * Returns at once. All network and database work runs on the AsyncTask's background thread,
     * and its outcome is not reported back to the caller.
     */
    public void saveAudioTrackOnServer(Long contentID, String mediaId, Long userID,
                                       String lang, String codec, String number, String name, String extra) {
        Log.d(TAG, "saveAudioTrackOnServer, lang: " + lang);
        SaveAudioTrackInfoOnServerTask task = new SaveAudioTrackInfoOnServerTask(
                context, contentID, mediaId, userID, lang, codec, number, name, extra
        );
        task.execute();
    }

    private static class SaveAudioTrackInfoOnServerTask extends AsyncTask<Void, Void, Void> {

        Context context;
        Long contentID;
        String mediaId;
        Long userID;
        String lang;
        String codec;
        String number;
        String name;
        String extra;

        public SaveAudioTrackInfoOnServerTask(Context context, Long contentID, String mediaId, Long userID,
                                              String lang, String codec, String number, String name, String extra) {
            this.context = context;
            this.contentID = contentID;
            this.mediaId = mediaId;
            this.userID = userID;
            this.lang = lang;
            this.codec = codec;
            this.number = number;
            this.name = name;
            this.extra = extra;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // An SdkException from any of these steps skips the steps after it, so a failed server
            // call leaves no local copy; the exception is only printed.
            try {
                ((AuthorizationDAO) MetaDataManager.Companion.getFactoryDAO().getAuthorizationDAO()).getServiceAccount();

                ((AudioTracksDAO) MetaDataManager.Companion.getFactoryDAO().getAudioTracksDAO()).setAudioTrack(userID, contentID, mediaId, lang, codec, number, name, extra);

                String uid = MetaDataManager.Companion.getInst().getUID();
                // Stays 0 when no profile is current.
                long profileID = 0;
                Profile curProfile = DataCache.getInst().getCurProfile();
                if (curProfile != null)
                    profileID = curProfile.getId();

                // The timestamp is milliseconds divided down to whole seconds, e.g. 5250 ms
                // becomes 5.
                AudioTrackInfo audioTrackInfo = new AudioTrackInfo(
                        contentID, mediaId, 0, uid, profileID, lang, codec,
                        number, name, extra, new Date().getTime() / 1000);

                // Dereferences the context given to the manager's constructor, so this path needs
                // a manager built with a non-null context; the resulting error would fall outside
                // the SdkException catch.
                AudioTracksDomain.save(audioTrackInfo, context.getContentResolver());
            } catch (SdkException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            super.onPostExecute(params);
        }
    }

    /**
     * The type is matched the same way as in saveAudioTrack, so a lookup must pass the type used
     * when saving, or it reads the other file.
     */
    public int getAudioTrackForItem(long id, long type) {
        if (type == CHANNEL) {
            if (chanPrefs != null) {
                return chanPrefs.getInt(String.valueOf(id), -1);
            }
        } else {
            if (videoPrefs != null) {
                return videoPrefs.getInt(String.valueOf(id), -1);
            }
        }
        return -1;
    }
}

package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.SerialSeasonDomain;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;

/**
 * Picks a serial episode, or the first season when there are no episodes, and hands it to the
 * callback on the UI thread.
 */
public class EpisodeSerialLoader extends AsyncTask<Void, Void, MetaContentDomain> {

    private final long idSerial;
    private final int selectSeason;
    private final long idEpisode;
    private String episodeName;

    private boolean isEpisode;
    private ICallback callback;

    private boolean firstEpisodeOfFirstSeason = false;

    public interface ICallback {
        void onResult(MetaContentDomain meta, boolean isEpisode);
    }

    public EpisodeSerialLoader(Context context, long idSerial, boolean firstEpisodeOfFirstSeason, ICallback callback) {
        // Season 0 and episode 0 fall back to the first season and the first episode.
        this(context, idSerial, 0, 0, callback);
        this.firstEpisodeOfFirstSeason = firstEpisodeOfFirstSeason;
    }

    public EpisodeSerialLoader(Context context, long idSerial, ICallback callback) {
        this(context, idSerial, 0, 0, callback);
    }

    public EpisodeSerialLoader(Context context, long idSerial, int selectSeason, long idEpisode, ICallback callback) {
        episodeName = context.getResources().getString(R.string.episode_name_standard);
        this.idSerial = idSerial;
        // The season is stored zero-based, so an input of 1 means index 0. An input of 0 gives -1,
        // which falls back to the first season below.
        this.selectSeason = selectSeason - 1;
        this.idEpisode = idEpisode;
        this.callback = callback;
    }

    @Override
    protected MetaContentDomain doInBackground(Void... params) {
        MetaContentDomain metaContentDomain = null;
        MetaContent resultEpisode = null;

        // load list of seasons
        List<MetaContent> metaContentList = ContentWorker.loadSerialSeasonsFromUC(idSerial);

        if (metaContentList != null && !metaContentList.isEmpty()) {
            SerialSeasonDomain serialSeason;
            // A negative season index or one past the end falls back to the first season.
            if (selectSeason >= 0 && metaContentList.size() > selectSeason) {
                serialSeason = new SerialSeasonDomain(metaContentList.get(selectSeason));
            } else {
                serialSeason = new SerialSeasonDomain(metaContentList.get(0));
            }
            // load list of episodes of the selected season
            List<MetaContent> episodes = ContentWorker.loadSeasonsEpisodesFromUC(serialSeason.bundle.getId());
            if (episodes != null && episodes.size() > 0) {
                isEpisode = true;
                // With duplicate ids, the last match wins.
                for (int i = 0; i < episodes.size(); i++) {
                    MetaContent metaEpisode = episodes.get(i);

                    if (metaEpisode.getId() == idEpisode) {
                        resultEpisode = metaEpisode;
                    }
                }

                // This flag overrides any matched episode.
                if (firstEpisodeOfFirstSeason) {
                    resultEpisode = episodes.get(0);
                }

                // if the requested episode was not found, take the first one
                if (resultEpisode == null) {
                    resultEpisode = episodes.get(0);
                }

                // if name episode is null
                String episodeName = resultEpisode.getEpisodeName();
                if (episodeName == null || episodeName.equals("")) {
                    // The standard name prefix is joined directly to the episode number with no
                    // separator.
                    resultEpisode.setEpisodeName(this.episodeName + resultEpisode.getEpisodeNumber());
                }

                //set id season
                resultEpisode.setSeasonId(serialSeason.metaContent.getId());
            } else {
                isEpisode = false;
                // A season with no episodes returns the first season item itself, and isEpisode is
                // set to false.
                resultEpisode = metaContentList.get(0);
            }

        }

        // When the season list is null or empty, the domain object wraps a null episode.
        metaContentDomain = new MetaContentDomain(resultEpisode);

        return metaContentDomain;
    }

    @Override
    protected void onPostExecute(MetaContentDomain meta) {
        super.onPostExecute(meta);
        // The callback is skipped for a null result.
        if (meta != null) {
            callback.onResult(meta, isEpisode);
        }
    }
}

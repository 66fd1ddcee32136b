package tv.caldalin.android.smartplayer.listener;

import java.util.Date;

/**
 * Interface definition for a callback which is common into channel epg fragments.
 */
public interface ChannelEpgFragmentListener {

    /**
     * Show epg info with epgId and date.
     *
     * @param offset   Indicate the day date offset from current.
     * @param epgId    epg Id.
     * @param epgDate  epg date.
     */
    void switchToEpg(int offset, long epgId, Date epgDate);

    /**
     * Reset progress of previously played epg and set new
     * playing epg id.
     *
     * @param epgId    Current playing epg id.
     */
    void setPlayedEpgIdAndResetProgress(long epgId);

    /**
     * Set progress of previously played epg.
     *
     * @param progress Progress to set.
     */
    void setPlayedEpgProgress(int progress);

}

/*
 * Adds audio-track selection to the controller chain. Once addAudioStreamListener has installed
 * the click listener on the audioTrack button, a click on a prepared player opens a single-choice
 * dialog of track titles. Picking a row selects that track through controlSmartPlayerListener,
 * stores the track it returns for the item through playerListener, and then reports the language,
 * codecs, channel label and a time in seconds through playerListener.saveAudioTrackOnServer.
 * updateAudioStream hides the button when there are no track languages.
 */
package tv.caldalin.android.smartplayer.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.util.Date;

import tv.caldalin.android.smartplayer.R;
import tv.caldalin.smlexoplayer.Player;

public abstract class MyMediaControllerAudioStream extends MyMediaControllerSubtitle {
    public MyMediaControllerAudioStream(Context context) {
        super(context);
    }

    public MyMediaControllerAudioStream(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyMediaControllerAudioStream(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
    }

    /**
     * position is the dialog row index, but the value saved is the one selectAudioTrack returns.
     * The server report reads the selected track back, so it has to run after the selection.
     */
    public void setAudioTrack(int position) {
        int selectedTrack;
        selectedTrack = controlSmartPlayerListener.selectAudioTrack(position);
        Log.d(getClass().getName(), "started Selected Track value:" + selectedTrack);
        playerListener.saveAudioTrackForItem(selectedTrack);
        saveAudioTrackOnServer();
    }

    public void saveAudioTrackOnServer() {
        Player.TrackInfo trackInfo = controlSmartPlayerListener.getSelectedAudioTrackInfo();
        // Nothing is reported when the player gives no selected track info.
        if (trackInfo != null) {
            String lang = trackInfo.format.language;
            int stereoMode = trackInfo.format.stereoMode;
            String channels;
            // Maps stereoMode to a label; 0 and any value outside 1 to 3 fall to "stereo_mono".
            switch (stereoMode){
                case 0:
                default:
                    channels = "stereo_mono";
                    break;
                case 1:
                    channels = "stereo_top_bottom";
                    break;
                case 2:
                    channels = "stereo_left_right";
                    break;
                case 3:
                    channels = "stereo_mesh";
                    break;
            }

            String codec = trackInfo.format.codecs;
            Date currentDate = new Date();
            // Milliseconds are divided down to whole seconds, for example 5250 ms becomes 5. Two
            // arguments are passed as null.
            playerListener.saveAudioTrackOnServer(lang, codec, channels, null, null, currentDate.getTime()/1000);
        }
    }

    /**
     * Name of the track that the title list relabels with the localized described-video string;
     * set through setDescribedVideoTackName.
     */
    private String describedVideoTackName = "";

    public String[] getTitlesAudioTracks(){
        String[] titles = getAudioTrackLangs();
        // Entries are replaced in the array that getAudioTrackLangs returned, keeping row order,
        // so a row index still matches the position passed to setAudioTrack. The array must be
        // non-null; the click handler checks this before calling.
        for(int i = 0; i < titles.length; i++) {
            if(titles[i].equals(describedVideoTackName)){
                titles[i] = context.getString(R.string.described_video);
            }
        }
        return titles;
    }

    public void setDescribedVideoTackName(String audioTrackName){
        describedVideoTackName = audioTrackName;
    }

    private String[] getAudioTrackLangs() {
        return controlSmartPlayerListener.getAudioTrackLangs();
    }

    public void resetAudioStream() {
    }

    public void updateAudioStream() {
        if (audioTrack != null) {
            String[] audioTrackLangs = getAudioTrackLangs();
            // INVISIBLE hides the button but keeps its space in the layout, unlike GONE.
            if (audioTrackLangs == null || audioTrackLangs.length <= 0) {
                audioTrack.setVisibility(View.INVISIBLE);
            } else {
                audioTrack.setVisibility(View.VISIBLE);
            }
        }
    }

    public void addAudioStreamListener() {
        if (audioTrack != null) {
            audioTrack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored until the player reports it is prepared.
                    if (controlSmartPlayerListener.isPrepared()) {
                        String[] tracks = getAudioTrackLangs();
                        if (tracks == null || tracks.length == 0) {
                            Toast.makeText(context, R.string.audio_tracks_no_available, Toast.LENGTH_SHORT).show();
                        } else {
                            String[] titlesAudioTracks = getTitlesAudioTracks();
                            ArrayAdapter adapter = new ArrayAdapter(context,
                                    android.R.layout.simple_list_item_single_choice, titlesAudioTracks);
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(R.string.audio_track_select);
                            // The current track index is used both as the checked row and as the
                            // scroll position; an index of -1 leaves no row checked.
                            int selected = getSelectedAudioTrack();
                            builder.setSingleChoiceItems(adapter, selected, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            setAudioTrack(which);
                                            dialog.dismiss();
                                        }
                                    }
                            );
                            AlertDialog dialog = builder.create();
                            dialog.getListView().setSelection(selected);

                            // The dialog is handed to playerListener to show instead of being
                            // shown here.
                            playerListener.showAlertDialog(getContext(), dialog);
                        }
                    }
                }
            });
        }
    }

    public void removeAudioStreamListener() {
        if (audioTrack != null) {
            // Clears the click handler so the button no longer opens the dialog.
            audioTrack.setOnClickListener(null);
        }
    }

    private int getSelectedAudioTrack() {
        int selectedAudioTrack = controlSmartPlayerListener.getSelectedAudioTrack();
        return selectedAudioTrack;
    }

    private void setSelectedAudioTrack(int selected) {
    }

}

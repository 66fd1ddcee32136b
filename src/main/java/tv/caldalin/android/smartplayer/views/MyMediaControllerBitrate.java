/*
 * Adds video quality (bitrate) selection to the controller chain. getVideoQualitiesNames fetches
 * the available VideoQuality array, caches it in videoQualities and builds one display name per
 * entry in the same order, so a dialog row index maps straight to videoQualities[index]. The click
 * listener opens a dialog with the row whose bitrate equals selectedBitrate checked. A pick stores
 * that quality's bitrate and passes it to setBitrate, which sends it to the player and saves it
 * for the item. resetBitrate loads the item's previous bitrate, and updateBitrate shows the button
 * only when playerListener allows it and more than one bitrate exists.
 */
package tv.caldalin.android.smartplayer.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.caldalin.android.smartplayer.R;
import tv.caldalin.android.smartplayer.enums.EVideoResolution;
import tv.caldalin.android.smartplayer.objects.VideoQuality;

public abstract class MyMediaControllerBitrate extends MyMediaControllerAudioStream {
    public MyMediaControllerBitrate(Context context) {
        super(context);
    }

    public MyMediaControllerBitrate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyMediaControllerBitrate(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
    }

    /**
     * The value sent to the player and saved for the item to mean automatic bitrate.
     */
    public final static int BITRATE_AUTO = -1;
    /**
     * Equals 0 and is also read as auto: setBitrate turns 0 into -1 before sending it, and name
     * building treats selectedBitrate 0 like -1.
     */
    private static final int SELECTED_BITRATE_AUTO = BITRATE_AUTO+1;
    /**
     * Holds a bitrate value, not a row index; the initial 0 means auto.
     */
    private int selectedBitrate = SELECTED_BITRATE_AUTO;
    /**
     * Filled by getVideoQualitiesNames and indexed by the click listener and the dialog callback,
     * so the names have to be built first in each click, as onClick does.
     */
    private VideoQuality[] videoQualities;

    /**
     * The dialog callback passes a bitrate value here, not a row index; 0 is sent and saved as
     * BITRATE_AUTO and every other value is passed through unchanged.
     */
    public void setBitrate(int index) {
        if (index == SELECTED_BITRATE_AUTO) {
            Log.d(getClass().getSimpleName(), "selected Bitrate: AUTO");
            controlSmartPlayerListener.selectBitrate(BITRATE_AUTO);
            playerListener.saveBitrateForItem(BITRATE_AUTO);
        } else {
            Log.d(getClass().getSimpleName(), "selected Bitrate:" + index);
            controlSmartPlayerListener.selectBitrate(index);
            playerListener.saveBitrateForItem(index);
        }
    }

    public List<String> getVideoQualitiesNames(){
        // Each call replaces the cached array, so the dialog always indexes the same array its
        // names were built from.
        videoQualities = controlSmartPlayerListener.getAvailableVideoQualities();
        List<String> list = new ArrayList<>();
        // Without a playerListener the map stays empty and every alias lookup gives null, so the
        // built-in names are kept.
        HashMap<String, String> videoQualityNames = new HashMap<>();
        if(playerListener != null){
            videoQualityNames = playerListener.getVideoQualitiesAliasNames();
        }

        //check if auto bitrate is selected
        boolean isAutoCurrentBitrateVisible = selectedBitrate == BITRATE_AUTO || selectedBitrate == SELECTED_BITRATE_AUTO;
        for (VideoQuality videoQuality : videoQualities) {
            if(videoQuality.getBitrate() == selectedBitrate){
                if(EVideoResolution.Companion.getResolution(videoQuality) == EVideoResolution.auto){
                    isAutoCurrentBitrateVisible = true;
                }
                break;
            }
        }
        for (VideoQuality videoQuality : videoQualities) {
            EVideoResolution resolution = EVideoResolution.Companion.getResolution(videoQuality);
            String resolutionName = resolution.getText();
            // The auto row's base text is a localized string, and the alias lookup below is keyed
            // by that text, not by the resolution text.
            if(resolution == EVideoResolution.auto){
                resolutionName = context.getString(R.string.bitrate_auto);
            }

            //check resolution name set in ui
            String resolutionNameSmlUi = videoQualityNames.get(resolutionName);
            if(!TextUtils.isEmpty(resolutionNameSmlUi)){
                resolutionName = resolutionNameSmlUi;
            }

            if(resolution == EVideoResolution.auto){
                // Appends the current playing quality's name, or its alias, in parentheses, for
                // example "<auto name> (<current quality name>)"; this also needs playerListener
                // to allow it.
                if(isAutoCurrentBitrateVisible && playerListener.isAutoCurrentBitrateVisible()){
                    VideoQuality currentVideoQuality = controlSmartPlayerListener.getCurrentVideoQuality();
                    EVideoResolution autoResolution = EVideoResolution.Companion.getResolution(currentVideoQuality);
                    String resolutionNameAuto = autoResolution.getText();
                    String resolutionNameAutoSmlUi = videoQualityNames.get(resolutionNameAuto);
                    if(!TextUtils.isEmpty(resolutionNameAutoSmlUi)){
                        resolutionNameAuto = resolutionNameAutoSmlUi;
                    }
                    resolutionName = resolutionName + " (" + resolutionNameAuto + ")";
                }
            }else{
                //check for other bitrates with same resolution
                boolean isSameResolutionMoreThanOne = false;
                int heightSameResolution = 0;
                // Counts the entries with the same height, including this one, so a count above 1
                // means another quality shares the height. For example, two qualities at height
                // 720 both get their speed appended, while a lone 1080 entry does not.
                for (VideoQuality videoQualitySame : videoQualities) {
                    if (videoQualitySame.getHeight() == videoQuality.getHeight()) {
                        heightSameResolution++;
                    }
                }
                if (heightSameResolution > 1)
                    isSameResolutionMoreThanOne = true;

                if (isSameResolutionMoreThanOne) {
                    resolutionName = resolutionName + " (" + videoQuality.getSpeedMbsAsString() + ")";
                }

            }
            list.add(resolutionName);

        }
        return list;
    }

    public void resetBitrate() {
        // Defaults to auto, then is overwritten by the bitrate saved for the item when a
        // playerListener exists.
        selectedBitrate = SELECTED_BITRATE_AUTO;
        if(playerListener != null){
            selectedBitrate = playerListener.getPreviousBitrateForItem();
        }
    }

    public void updateBitrate() {
        if (bitrate != null) {
            if (playerListener.isBitrateAvailable() && isBitrateAvailable()) {
                bitrate.setVisibility(View.VISIBLE);
            } else {
                bitrate.setVisibility(View.GONE);
            }
        }
    }

    private boolean isBitrateAvailable(){
        boolean isAvailable = false;
        int[] availableBitrates = controlSmartPlayerListener.getAvailableBitrates();
        // At least two bitrates are needed; with a single one there is nothing to choose.
        if(availableBitrates.length > 1){
            isAvailable = true;
        }
        return isAvailable;
    }

    public void addBitrateListener() {
        if (bitrate != null) {
            bitrate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The names are built before the prepared check, so the cached array is
                    // refreshed on every click; an empty list shows no dialog.
                    List<String> listVideoQualities = getVideoQualitiesNames();
                    if (controlSmartPlayerListener.isPrepared() && !listVideoQualities.isEmpty()) {
                        ArrayAdapter adapter = new ArrayAdapter(
                                context,
                                android.R.layout.simple_list_item_single_choice,
                                listVideoQualities
                        );
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(context.getString(R.string.bitrate_select));
                        // Falls back to row 0 when no quality has selectedBitrate, for example
                        // while it is still the 0 or -1 auto value.
                        int selectedIndex = 0;
                        int index = 0;
                        for (VideoQuality videoQuality : videoQualities){
                            if(videoQuality.getBitrate() == selectedBitrate){
                                selectedIndex = index;
                                break;
                            }
                            index++;
                        }
                        builder.setSingleChoiceItems(adapter, selectedIndex, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A negative which is ignored, and the dialog is dismissed
                                        // either way.
                                        if(which != -1) {
                                            VideoQuality selectedQuality = videoQualities[which];
                                            // Stores the bitrate so the next opening checks this
                                            // row, and then sends that bitrate, not the row index,
                                            // to setBitrate.
                                            selectedBitrate = selectedQuality.getBitrate();
                                            setBitrate(selectedBitrate);
                                        }
                                        dialog.dismiss();
                                    }
                                }
                        );
                        AlertDialog dialog = builder.create();
                        dialog.getListView().setSelection(selectedIndex);

                        playerListener.showAlertDialog(getContext(), dialog);
                    }
                }
            });
        }
    }

    public void removeBitrateListener() {
        if (bitrate != null) {
            // Clears the click handler so the button no longer opens the quality dialog.
            bitrate.setOnClickListener(null);
        }
    }

}

/*
 * Loads the description of one programme in the background. When ConnectUtils reports the device
 * online, getDescription wraps the stored id and string into one-element lists, asks
 * CommonDescriptionLoader for type DESCRIPTION_EPG and returns the first entry. Being offline, an
 * empty or null result, or an SdkException all give null.
 */
package tv.caldalin.android.lime.mobile.loaders;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.smartplayer.utils.ConnectUtils;

public class EpgDescriptionLoader extends BaseAsyncTaskLoader<String> {

  private long mEpgId;
  private String mBodie;

  public EpgDescriptionLoader(Context context, long epgId, String sdpId) {
    super(context);
    mEpgId = epgId;
    mBodie = sdpId;
  }

  @Override
  public String loadInBackgroundCustom() throws Exception {
    String description = null;
    if (new ConnectUtils().isOnline()) {
      try {
        description = getDescription();
      } catch (SdkException e) {
        e.printStackTrace();
      }
    }
    return description;
  }

  private String getDescription() throws SdkException {
    CommonDescriptionLoader descriptionLoader = new CommonDescriptionLoader(getContext());
    List<Long> epgIds = new ArrayList<>();
    epgIds.add(mEpgId);
    List<String> bodies = new ArrayList<>();
    bodies.add(mBodie);
    List<String> epgDescriptions = descriptionLoader.loadDescription(CommonDescriptionLoader.DESCRIPTION_EPG, epgIds, bodies);
    // loadDescription returns null when its lookup throws, so both a null list and an empty list
    // are checked before index 0 is read.
    if (epgDescriptions != null && epgDescriptions.size() > 0) {
      return epgDescriptions.get(0);
    }
    return null;
  }

}

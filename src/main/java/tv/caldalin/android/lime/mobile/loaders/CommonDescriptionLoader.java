/*
 * Loads description strings for lists of programme ids and names. loadDescription calls the
 * overridable loadWebDescription; it turns any exception into a printed stack trace and a null
 * result, so callers must handle null.
 */
package tv.caldalin.android.lime.mobile.loaders;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CommonDescriptionLoader {

  /**
   * Type code used by EpgDescriptionLoader.
   */
  public static final int DESCRIPTION_EPG = 1;

  private Context mContext;

  public CommonDescriptionLoader(Context context) {
    mContext = context;

  }

  public List<String> loadDescription(int type, List<Long> epgId, List<String> bodie) {
    List<String> epgDescriptions = null;
    try {
        epgDescriptions = loadWebDescription(type, epgId, bodie);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return epgDescriptions;
  }

  protected List<String> loadWebDescription(int type, List<Long> epgId, List<String> sdpId) throws Exception {
    mContext.getContentResolver();

    List<String> epgDescriptions = new ArrayList<>();

    return epgDescriptions;
  }

}

package tv.caldalin.android.lime.mobile.managers;

import java.util.List;

/**
 * Callback for processing
 * detailed information when clicked on a banner
 */
public interface BannersCallback {
    void selectItemById(List<Object> objectList, long itemId);

    void onBannerWithExternalUrlClicked(String url);
}

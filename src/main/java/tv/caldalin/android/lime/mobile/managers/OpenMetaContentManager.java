/*
 * Gates a click on a meta content item behind the content access check, and runs the caller's
 * callback only when the PIN listener reports success.
 */
package tv.caldalin.android.lime.mobile.managers;

import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaSerialContentDomain;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.ui.dialogs.APinListener;
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager;

public class OpenMetaContentManager {

    /**
     * The metaContent field is taken from either domain type, and any other object gives null,
     * which is passed on to the access lookup unchanged. The callback receives the original
     * content object, not the extracted metaContent.
     */
    public static void onItemClickWithPin(final ABaseActivity activity, final Object content, final IItemClickCallback callback) {
        AccessToContentManager.onAccessDeniedForMovie(activity,
                AccessToContentManager.getAccessToContentForMetaContent(activity,
                        content instanceof MetaSerialContentDomain ? ((MetaSerialContentDomain) content).metaContent
                                : content instanceof MetaContentDomain ? ((MetaContentDomain) content).metaContent : null),
                new APinListener() {
            @Override
            public void onOkPin() {
                callback.onResult(content);
            }
        });
    }

    public interface IItemClickCallback {
        void onResult(Object content);
    }
}

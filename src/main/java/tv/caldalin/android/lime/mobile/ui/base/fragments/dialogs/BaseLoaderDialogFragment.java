/*
 * Loader-driven dialog that reacts to each finished load by hiding the loading block or showing
 * the message block.
 */
package tv.caldalin.android.lime.mobile.ui.base.fragments.dialogs;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

public abstract class BaseLoaderDialogFragment<T> extends BaseDialogFragment implements LoaderManager.LoaderCallbacks<T> {
    protected static final int ID_BASE_LOADER = 0;

    @Override
    public void onLoadFinished(Loader<T> loader, T data) {
        if (data != null) {
            hideLoadingBlock();
        } else {
            showMessageBlock();
        }
    }

}

/*
 * A loader-backed fragment without list widgets. When a load finishes, it keeps the result in
 * mData unless the result is null or an empty list. If the fragment is still added, it then shows
 * or hides the loading and message blocks according to the result. Finally it destroys the loader
 * under mCustomRandomIdLoader unless the result is a Cursor. Subclasses supply onCreateLoader.
 */
package tv.caldalin.android.lime.mobile.ui.base.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.loaders.async.base.ILoader;

/**
 * Base fragment for loader view elements.
 */

public abstract class BaseLoaderFragment<T>
        extends BaseFragment implements LoaderManager.LoaderCallbacks<T> {

    /**
     * The last result that was neither null nor an empty list.
     */
    protected T mData;
    protected int mResIdMessageServerError = R.string.message_loading_block;

    public BaseLoaderFragment(IFrame iFrame) {
        super(iFrame);
        // Each instance draws its own random loader id from the shared generator.
        mCustomRandomIdLoader = RANDOM.nextInt();
    }

    @Override
    public void onLoadFinished(Loader<T> loader, final T t) {
        // The data is stored before the views are updated so that initViews can rely on it.
        initInnerDataLink(t);
        checkLoaderException(loader);

        if (isAdded()) {
            initViews(loader.getId(), t);
        }
    }

    @Override
    public abstract Loader<T> onCreateLoader(int id, Bundle args);

    @Override
    public void onLoaderReset(Loader<T> listLoader) {
        // Stub for subclasses
    }

    /**
     * For example, a null result after a successful load leaves the previous mData in place.
     */
    protected void initInnerDataLink(T t) {
        if (t instanceof List) {
            if (!((List) t).isEmpty()) {
                mData = t;
            }
        } else {
            if (t != null) {
                mData = t;
            }
        }
    }

    protected void checkLoaderException(Loader<T> listLoader) {
        if(listLoader instanceof ILoader){
            if (((ILoader) listLoader).getException() != null
                    && ((ILoader) listLoader).getException().getCause() != null
                    && !TextUtils.isEmpty(((ILoader) listLoader).getException().getCause().getMessage())) {
            }
        }
    }

    /**
     * A result that is a non-empty list, or any non-null non-list, hides the loading block. An
     * empty list or null shows the message block.
     */
    protected void initViews(int loaderId, T t) {
        if (t instanceof List) {
            if (!((List) t).isEmpty()) {
                hideLoadingBlock();
            } else {
                showMessageBlock();
            }
        } else {
            if (t != null) {
                hideLoadingBlock();
            } else {
                showMessageBlock();
            }
        }

        // A Cursor result keeps its loader alive; any other result destroys the loader with this
        // fragment's random id.
        if (!(t instanceof Cursor)) {
            mContext.getSupportLoaderManager().destroyLoader(mCustomRandomIdLoader);
        }
    }

}

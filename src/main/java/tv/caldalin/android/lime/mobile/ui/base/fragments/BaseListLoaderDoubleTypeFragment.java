/*
 * A loader-backed list fragment whose loader result type T may differ from the list item type.
 * When a load finishes, the result is kept in mData unless it is null or an empty list. ILoader
 * errors are then checked on the UI thread. If the fragment is still added, the loading and
 * message blocks are switched according to the result, and the loader under mCustomRandomIdLoader
 * is destroyed unless the result is a Cursor. Subclasses supply onCreateLoader.
 */
package tv.caldalin.android.lime.mobile.ui.base.fragments;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.loaders.async.base.ILoader;

/**
 * Base fragment for loader view elements. One type for RecyclerView and one type for mData
 */
public abstract class BaseListLoaderDoubleTypeFragment<LIST_ITEM_TYPE, T>
        extends BaseListFragment<LIST_ITEM_TYPE>
        implements LoaderManager.LoaderCallbacks<T> {

    /**
     * Holds the last result that was neither null nor an empty list.
     */
    protected T mData;
    /**
     * The message shown in the message block when an ILoader reports an exception.
     */
    protected int mResIdMessageServerError = R.string.message_base_loader_fragment_server_error;

    public BaseListLoaderDoubleTypeFragment(IFrame iFrame) {
        super(iFrame);
        // A random int, possibly negative, drawn once per instance.
        mCustomRandomIdLoader = RANDOM.nextInt();
    }

    @Override
    public void onLoadFinished(Loader<T> loader, final T t) {
        // Stored before the error check and the view update so that both see the new data.
        initInnerDataLink(t);
        checkLoaderException(loader);

        // The view update runs only while the fragment is added, since it touches views and the
        // host activity.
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
     * For example, if mData holds a list of 5 items and the new result is an empty list, mData
     * keeps the 5 items.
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
        // Only ILoader instances carry an exception, so other loaders skip this step.
        if(listLoader instanceof ILoader){
            // Both branches are posted to the UI thread because they change view visibility.
            if (isAdded() && null != mContext) {
                if (((ILoader) listLoader).getException() != null) {
                    // On a loader error the message block shows the server error; with no error
                    // the loading block is hidden.
                    mContext.runOnUiThread(new Runnable() {
                                               @Override
                                               public void run() {
                                                             showMessageBlock(getString(mResIdMessageServerError));
                                               }
                                           }
                    );
                } else {
                    mContext.runOnUiThread(new Runnable() {
                                               @Override
                                               public void run() {
                                                   hideLoadingBlock();
                                               }
                                           }
                    );
                }
            }
        }
    }

    /**
     * An empty list or a null result shows the message block with its current text, and any other
     * result hides the loading block. This runs after the posted blocks from checkLoaderException
     * have been queued.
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

        // The loader under mCustomRandomIdLoader is destroyed on the activity's loader manager for
        // every result except a Cursor.
        if (!(t instanceof Cursor)) {
            mContext.getSupportLoaderManager().destroyLoader(mCustomRandomIdLoader);
        }
    }

}

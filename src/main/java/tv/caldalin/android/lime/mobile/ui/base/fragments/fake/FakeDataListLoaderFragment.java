/*
 * Base list fragment whose only loader is a FakeDataLoader, asked for mCountElements strings and
 * built with the context field that the base class supplies.
 */
package tv.caldalin.android.lime.mobile.ui.base.fragments.fake;

import android.os.Bundle;

import androidx.loader.content.Loader;

import java.util.List;

import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.loaders.async.base.FakeDataLoader;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment;

public abstract class FakeDataListLoaderFragment extends BaseListLoaderFragment<List<String>> {
    /**
     * Element count handed to the loader; nothing here changes it from 25.
     */
    private int mCountElements = 25;

    public FakeDataListLoaderFragment(IFrame frame) {
        super(frame);
    }

    @Override
    public Loader<List<String>> onCreateLoader(int id, Bundle args) {
        return new FakeDataLoader(mContext, mCountElements);
    }
}

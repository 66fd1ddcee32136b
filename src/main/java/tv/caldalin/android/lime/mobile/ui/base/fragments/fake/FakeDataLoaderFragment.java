/*
 * Base loader fragment that answers every loader id with a FakeDataLoader, built with the
 * inherited context and a fixed count of 25.
 */
package tv.caldalin.android.lime.mobile.ui.base.fragments.fake;

import android.os.Bundle;

import androidx.loader.content.Loader;

import java.util.List;

import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.loaders.async.base.FakeDataLoader;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseLoaderFragment;

public abstract class FakeDataLoaderFragment extends BaseLoaderFragment<List<String>> {
    private int mCountElements = 25;

    public FakeDataLoaderFragment(IFrame frame) {
        super(frame);
    }

    @Override
    public Loader<List<String>> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored, so every loader request gets the same loader.
        return new FakeDataLoader(mContext, mCountElements);
    }
}

/*
 * Cursor loader that returns the cursor of all channels from ChannelWorker on the loader's
 * background thread.
 */
package tv.caldalin.android.lime.mobile.loaders.cursors;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

import tv.caldalin.android.lime.mobile.content.ChannelWorker;

public class ChannelsAllCursorLoader extends CursorLoader {

    @SuppressWarnings("unused")
    public ChannelsAllCursorLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        return loadChannels();
    }

    /**
     * Public so that the same query can also be run directly, outside the loader thread.
     */
    public Cursor loadChannels() {
        return ChannelWorker.getAllChannelsCursor(getContext());
    }
}

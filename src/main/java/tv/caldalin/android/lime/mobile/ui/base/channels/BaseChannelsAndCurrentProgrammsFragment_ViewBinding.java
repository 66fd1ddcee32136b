/*
 * Binds five views of a BaseChannelsAndCurrentProgrammsFragment from an inflated root into its
 * fields, and clears them again. The constructor looks up each view by id and type, and unbind
 * nulls the same fields; unbind may be called only once per binding.
 */
package tv.caldalin.android.lime.mobile.ui.base.channels;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.caldalin.android.lime.mobile.R;

public class BaseChannelsAndCurrentProgrammsFragment_ViewBinding implements Unbinder {
    private BaseChannelsAndCurrentProgrammsFragment target;

    public BaseChannelsAndCurrentProgrammsFragment_ViewBinding(BaseChannelsAndCurrentProgrammsFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the layout or the view has a
        // different type, naming the field in the message.
        target.gvCurProgramms = Utils.findRequiredViewAsType(source, R.id.gvCurProgramms, "field 'gvCurProgramms'", GridView.class);
        target.gvCurProgramms5 = Utils.findRequiredViewAsType(source, R.id.gvCurProgramms_5, "field 'gvCurProgramms5'", GridView.class);
        target.lvCurProgramms = Utils.findRequiredViewAsType(source, R.id.lvCurProgramms, "field 'lvCurProgramms'", ListView.class);
        target.searchChannel = Utils.findRequiredViewAsType(source, R.id.search_channel, "field 'searchChannel'", EditText.class);
        target.sortingChannels = Utils.findRequiredViewAsType(source, R.id.sorting_channels, "field 'sortingChannels'", ImageView.class);
    }

    @Override
    public void unbind() {
        BaseChannelsAndCurrentProgrammsFragment target = this.target;
        // Clearing target first makes a second unbind fail instead of silently nulling the fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.gvCurProgramms = null;
        target.gvCurProgramms5 = null;
        target.lvCurProgramms = null;
        target.searchChannel = null;
        target.sortingChannels = null;
    }
}

/*
 * Binds five views of a ChannelsFragment layout to its fields when constructed and clears them
 * again in unbind. Each lookup is required and typed, so a missing id or a wrong view class fails
 * at binding time. unbind may run only once: a second call throws IllegalStateException because
 * target is already null.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.caldalin.android.lime.mobile.R;

public class ChannelsFragment_ViewBinding implements Unbinder {
  private ChannelsFragment target;

  public ChannelsFragment_ViewBinding(ChannelsFragment target, View source) {
    this.target = target;

    target.searchChannel = Utils.findRequiredViewAsType(source, R.id.search_channel, "field 'searchChannel'", EditText.class);
    target.gvCurProgramms = Utils.findRequiredViewAsType(source, R.id.gvCurProgramms, "field 'gvCurProgramms'", GridView.class);
    target.gvCurProgramms5 = Utils.findRequiredViewAsType(source, R.id.gvCurProgramms_5, "field 'gvCurProgramms5'", GridView.class);
    target.lvCurProgramms = Utils.findRequiredViewAsType(source, R.id.lvCurProgramms, "field 'lvCurProgramms'", ListView.class);
    target.sortingChannels = Utils.findRequiredViewAsType(source, R.id.sorting_channels, "field 'sortingChannels'", ImageView.class);
  }

  @Override
  public void unbind() {
    ChannelsFragment target = this.target;
    // Nulling target before the fields marks the binding as spent, which is what the check above
    // detects on a repeated call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchChannel = null;
    target.gvCurProgramms = null;
    target.gvCurProgramms5 = null;
    target.lvCurProgramms = null;
    target.sortingChannels = null;
  }
}

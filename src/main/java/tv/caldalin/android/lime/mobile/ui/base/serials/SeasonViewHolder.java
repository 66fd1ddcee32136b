/*
 * Holds the poster, name and item view of a season row in a RecyclerView and reports taps on that
 * row as an adapter position. onItemClickedListener must be set before the first tap, because
 * onClick calls it directly.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tv.caldalin.android.lime.mobile.R;

class SeasonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    OnItemClickedListener onItemClickedListener;
    final ImageView ivSeasonScreen;
    final TextView tvSeasonName;
    final View layoutSelected;

    public SeasonViewHolder(View itemView) {
        super(itemView);
        ivSeasonScreen = itemView.findViewById(R.id.tvSeasonScreen);
        tvSeasonName = itemView.findViewById(R.id.tvSeasonName);
        // The selection highlight is applied to the whole item view, not to one of its children.
        layoutSelected = itemView;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        onItemClickedListener.onItemClicked(getAdapterPosition());
    }
}

/*
 * Callback that receives the adapter position of a clicked item.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials;

interface OnItemClickedListener {
    void onItemClicked(int position);
}

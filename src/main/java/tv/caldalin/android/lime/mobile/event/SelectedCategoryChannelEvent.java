/*
 * Event carrying an array of category ids, stored as the same array reference.
 */
package tv.caldalin.android.lime.mobile.event;

public class SelectedCategoryChannelEvent {
    public long[] categoryId;

    public SelectedCategoryChannelEvent(long[] categoryId){
        this.categoryId = categoryId;
    }
}

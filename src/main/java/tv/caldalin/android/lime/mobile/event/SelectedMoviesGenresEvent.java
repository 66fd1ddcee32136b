package tv.caldalin.android.lime.mobile.event;

/**
 * The array is kept as passed in, not copied.
 */
public class SelectedMoviesGenresEvent {

    public long[] ganresIds;

    public SelectedMoviesGenresEvent(long[] ganresIds){
        this.ganresIds = ganresIds;
    }
}

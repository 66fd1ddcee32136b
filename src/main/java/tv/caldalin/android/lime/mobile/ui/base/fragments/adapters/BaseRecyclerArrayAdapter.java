/*
 * Base for RecyclerView adapters backed by a list of T, with a layout id and a tablet or phone
 * display mode kept for subclasses, which create and bind the view holders. Each mutator changes
 * the backing list and then notifies the RecyclerView, and all of them except addAllInBeginning
 * request a full refresh.
 */
package tv.caldalin.android.lime.mobile.ui.base.fragments.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseRecyclerArrayAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public enum AdapterMode {
        TABLET,
        PHONE
    }; //add more if needed

    public AdapterMode getCurMode() {
        return mCurMode;
    }
    public void setCurMode(AdapterMode curMode) {
        this.mCurMode = curMode;
        notifyDataSetChanged();
    }

    protected LayoutInflater mInflater;
    protected Resources mRes;
    protected int mIdResLayout;
    protected List<T> mItems = new ArrayList<T>();
    protected AdapterMode mCurMode;
    public static final int NOT_SELECTED_POSITION = -1;

    /**
     * Constructor
     * @param context The current context.
     * @param resource The resource ID for a layout file containing a TextView to use when instantiating views.
     * @param objects The objects to represent in the recycler view.
     */
    public BaseRecyclerArrayAdapter(Context context, int resource, List<T> objects) {
        // With stable ids on, each row's id is the position returned by getItemId, so the id
        // follows the slot rather than the item.
        setHasStableIds(true);
        mInflater = LayoutInflater.from(context);
        mRes = context.getResources();
        mIdResLayout = resource;
        // Keeps the caller's list itself rather than a copy, so changes made here and by the
        // caller are seen by both.
        mItems = objects;
        mCurMode = AdapterMode.TABLET;
    }

    @Override
    public int getItemCount() {
        return (mItems != null) ? mItems.size() : 0;
    }

    public void add(T t) {
        mItems.add(t);
        notifyDataSetChanged();
    }

    public List<T> getItems()
    {
        return this.mItems;
    }

    public void add(int position, T t) {
       mItems.add(position, t);
       notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> objects) {
        if (objects != null) {
            mItems.addAll(objects);
            notifyDataSetChanged();
        }
    }


    public void setList(List<T> objects) {
        if (objects != null) {
            // Adopts the given list without copying it; null is replaced with a new empty list so
            // later calls keep working.
            mItems = objects;
        }  else {
            mItems = new ArrayList<>();
        }

        notifyDataSetChanged();
    }

    public void addAllInBeginning(List<T> objects) {
        if (objects != null) {
            mItems.addAll(0, objects);
            // Reports only the inserted range: prepending 3 items to 5 notifies positions 0 to 2,
            // and the old rows shift to 3 to 7.
            notifyItemRangeInserted(0, objects.size());
        }
    }


    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public void remove(T obj)
    {
        mItems.remove(obj);
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        // Out-of-range positions, including NOT_SELECTED_POSITION (-1), return null instead of
        // throwing.
        if (position < mItems.size() && position >= 0) {
            return mItems.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public boolean isEmpty() {
        return (mItems == null || mItems.isEmpty());
    }
}

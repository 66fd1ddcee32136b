/*
 * Extends the base fragment with one list widget, found by mViewIdForList during
 * findOptionalViews. The widget may be a ListView or a RecyclerView; a RecyclerView gets a
 * LinearLayoutManager. Item listeners are stored in fields and applied to the ListView when their
 * setters run, and the click listener is applied again whenever an adapter is set. All three
 * listener references are dropped in onDestroyView.
 */
package tv.caldalin.android.lime.mobile.ui.base.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tv.caldalin.android.lime.mobile.enums.IFrame;

/**
 * Base fragment for list view elements.
 */
public abstract class BaseListFragment<T> extends
        BaseFragment {

    /**
     * At most one of mListView and mRecyclerView is set, depending on the type of widget found.
     */
    private ListView mListView;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;

    /**
     * Kept so that setListAdapter can reapply the click listener after the adapter changes.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private AdapterView.OnItemSelectedListener mOnItemSelectedListener;
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener;

    //Key to save data
    protected String BASE_KEY_SAVE_DATA = "base_key_save_data";
    /**
     * Subclasses can change this before onActivityCreated, since the lookup happens during
     * findOptionalViews.
     */
    protected int mViewIdForList = android.R.id.list;


    /**
     * Base constructor.
     */
    public BaseListFragment(IFrame iFrame) {
        super(iFrame);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void findOptionalViews(View view) {
        // The base class runs first so the loading and message blocks are found as well.
        super.findOptionalViews(view);

        // Main ListView && RecyclerView
        final View listWrapper = view.findViewById(mViewIdForList);
        // If the id is missing, or the widget is of another type, both fields stay null and the
        // setters below do nothing.
        if (listWrapper != null) {
            if(listWrapper instanceof ListView){
                mListView = (ListView) listWrapper;
            } else if(listWrapper instanceof RecyclerView){
                mRecyclerView = (RecyclerView) listWrapper;
                // The single-argument LinearLayoutManager lays items out vertically.
                mLayoutManager = new LinearLayoutManager(mContext);
                mRecyclerView.setLayoutManager(mLayoutManager);
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the listener references are cleared; a later setter call stores and applies them
        // again.
        mOnItemClickListener = null;
        mOnItemSelectedListener = null;
        mOnItemLongClickListener = null;
    }

    protected ListView getListView() {
        return mListView;
    }

    protected RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    protected LinearLayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    protected ListAdapter getListAdapter() {
        // Assumes a ListView was found; with a RecyclerView layout mListView is null.
        return mListView.getAdapter();
    }

    /**
     * Only the click listener is reapplied here; the selected and long-click listeners reach the
     * view through their own setters.
     */
    protected void setListAdapter(ListAdapter adapter) {
        if (mListView != null) {
            mListView.setAdapter(adapter);
            if (mOnItemClickListener != null) {
                mListView.setOnItemClickListener(mOnItemClickListener);
            }
        }
    }

    protected void setRecyclerAdapter(RecyclerView.Adapter<?> adapter) {
        if (mRecyclerView != null) {
                mRecyclerView.setAdapter(adapter);
        }
    }

    protected void setOnFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener) {
        if (mListView != null) {
            mListView.setOnFocusChangeListener(onFocusChangeListener);
        }
    }

    protected void setListSelection(int position) {
        // Needs an adapter already set. The index must be inside it: with 10 items, positions 0 to
        // 9 are accepted and 10 is ignored.
        if (mListView != null && position >= 0 && position < mListView.getAdapter().getCount()) {
            mListView.setSelection(position);
        }
    }

    protected RecyclerView.Adapter getRecyclerAdapter() {
        // Assumes a RecyclerView was found.
        return mRecyclerView.getAdapter();
    }

    /**
     * The listener is stored even before a ListView exists, so a later setListAdapter applies it.
     * A null listener is stored but not pushed, so the view keeps its previous listener.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
        if (mListView != null && mOnItemClickListener != null) {
            mListView.setOnItemClickListener(mOnItemClickListener);
        }
    }

    /**
     * Unlike the click listener, this one is applied only here, so it must be set after the
     * ListView has been found.
     */
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
        if (mListView != null && mOnItemSelectedListener != null) {
            mListView.setOnItemSelectedListener(mOnItemSelectedListener);
        }
    }

    public AdapterView.OnItemLongClickListener getOnItemLongClickListener() {
        return mOnItemLongClickListener;
    }

    /**
     * Applied only here as well, with the same rule on timing and null.
     */
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
        if (mListView != null && mOnItemLongClickListener != null) {
            mListView.setOnItemLongClickListener(mOnItemLongClickListener);
        }
    }
}

/*
 * Shared base for cursor-backed list adapters that keeps an inflater, the app resources and a
 * selected row position for subclasses. Subclasses must supply newView to create row views and
 * bindView to fill them from the cursor's current row.
 */
package tv.caldalin.android.lime.mobile.ui.base.fragments.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

public abstract class BaseCursorAdapter extends CursorAdapter {

    protected LayoutInflater mInflater;
    protected Resources mRes;
    /**
     * Starts at 0, so the first row counts as selected until setSelectedItemPosition is called;
     * this class only stores and returns the value.
     */
    protected int mSelectedItemPosition;

    public BaseCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.mInflater = LayoutInflater.from(context);
        this.mRes = context.getResources();
    }

    public BaseCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @SuppressWarnings("WeakerAccess")
    public int getSelectedItemPosition() {
        return mSelectedItemPosition;
    }

    public void setSelectedItemPosition(int selectedItemPosition) {
        this.mSelectedItemPosition = selectedItemPosition;
    }

    @Override
    public abstract void bindView(View view, Context context, Cursor cursor);

    @Override
    public abstract View newView(Context context, Cursor cursor, ViewGroup parent);
}

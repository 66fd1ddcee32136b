/*
 * Base for drag-sortable cursor adapters built on the drag-sort list library's resource adapter,
 * which inflates the given layout for each row. It keeps an inflater and the app resources for
 * subclasses, which must implement bindView to fill a row from the cursor.
 */
package tv.caldalin.android.lime.mobile.ui.base.fragments.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;

import com.mobeta.android.dslv.ResourceDragSortCursorAdapter;

public abstract class BaseDragCursorAdapter extends ResourceDragSortCursorAdapter {
    protected LayoutInflater mInflater;
    protected Resources mRes;

    public BaseDragCursorAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
        super(context, layout, c, autoRequery);
        this.mInflater = LayoutInflater.from(context);
        this.mRes = context.getResources();
    }

    public BaseDragCursorAdapter(Context context, int layout, Cursor c, int flags) {
        super(context, layout, c, flags);
    }

    @Override
    public abstract void bindView(View view, Context context, Cursor cursor);

}

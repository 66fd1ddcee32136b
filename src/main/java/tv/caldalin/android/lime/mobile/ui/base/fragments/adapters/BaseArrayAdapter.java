package tv.caldalin.android.lime.mobile.ui.base.fragments.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaseArrayAdapter<T> extends ArrayAdapter<T> {

  public static final int NOT_SELECTED = -1;
  protected LayoutInflater mInflater;
  protected Resources mRes;
  protected List<T> mObjects;
  protected AdapterMode mCurMode;

  /**
   * Allocate and initialize a new {@code ArrayList} with an initital size based on the length of the given array. The
   * size is dynamic and can grow as necessary.
   *
   * @param array the array of objects with which to fill the initial elements of the new {@code ArrayList}.
   *
   * @return the new {@code ArrayList}
   */
  private static <T> List<T> convertArrayToListDynamicSize(T[] array) {
    // Sized to the array but still growable, unlike Arrays.asList, so add and remove on the
    // adapter's list do not throw.
    List<T> result = new ArrayList<T>(array.length);
    Collections.addAll(result, array);
    return result;
  }

  public enum AdapterMode {
    TABLET,
    PHONE
  }

  public AdapterMode getCurMode() {
    return mCurMode;
  }

  public void setCurMode(AdapterMode curMode) {
    this.mCurMode = curMode;
    notifyDataSetChanged();
  }

  /**
   * Constructor
   *
   * @param context  The current context.
   * @param resource The resource ID for a layout file containing a TextView to use when instantiating views.
   * @param objects  The objects to represent in the ListView.
   */
  public BaseArrayAdapter(Context context, int resource, List<T> objects) {
    super(context, resource, objects);
    mInflater = LayoutInflater.from(context);
    mRes = context.getResources();
    // The adapter keeps the caller's list, so changes made through this class are visible to the
    // caller and the reverse.
    mObjects = objects;
    // Only this constructor sets TABLET; the other constructors leave mCurMode null until
    // setCurMode is called.
    mCurMode = AdapterMode.TABLET;
  }

  /**
   * Constructor
   *
   * @param context  The current context.
   * @param resource The resource ID for a layout file containing a TextView to use when instantiating views.
   * @param objects  The objects to represent in the ListView.
   */
  public BaseArrayAdapter(Context context, int resource, T[] objects) {
    this(context, resource, convertArrayToListDynamicSize(objects));
  }

  /**
   * Constructor
   *
   * @param context            The current context.
   * @param resource           The resource ID for a layout file containing a layout to use when instantiating views.
   * @param textViewResourceId The id of the TextView within the layout resource to be populated
   * @param objects            The objects to represent in the ListView.
   */
  public BaseArrayAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
    super(context, resource, textViewResourceId, objects);
    mInflater = LayoutInflater.from(context);
    mRes = context.getResources();
    // mCurMode stays null here.
    mObjects = objects;
  }

  /**
   * Constructor
   *
   * @param context            The current context.
   * @param resource           The resource ID for a layout file containing a TextView to use when instantiating views.
   * @param textViewResourceId The id of the TextView within the layout resource to be populated
   * @param objects            The objects to represent in the ListView.
   */
  public BaseArrayAdapter(Context context, int resource, int textViewResourceId, T[] objects) {
    this(context, resource, textViewResourceId, convertArrayToListDynamicSize(objects));
  }

  /**
   * Constructor
   *
   * @param context            The current context.
   * @param resource           The resource ID for a layout file containing a TextView to use when instantiating views.
   * @param textViewResourceId The id of the TextView within the layout resource to be populated
   */
  @SuppressWarnings("unchecked")
  public BaseArrayAdapter(Context context, int resource, int textViewResourceId) {
    // mObjects is the same new list the superclass is built with, so add and remove are seen by
    // both.
    this(context, resource, textViewResourceId, new ArrayList<T>());
  }

  @Override
  public void add(T object) {
    // Unlike remove, this does not call notifyDataSetChanged; callers must notify after adding.
    mObjects.add(object);
  }

  public void remove(int position) {
    // Removes by index; an index outside 0..size-1 throws IndexOutOfBoundsException.
    mObjects.remove(position);
    notifyDataSetChanged();
  }

}

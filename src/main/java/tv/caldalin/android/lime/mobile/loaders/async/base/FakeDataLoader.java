/*
 * Produces a list of numbered placeholder strings as loader data, with the count set at
 * construction.
 */
package tv.caldalin.android.lime.mobile.loaders.async.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FakeDataLoader extends BaseAsyncTaskLoader<List<String>> {
	private int mCountElements  = 25;

	public FakeDataLoader(Context context) {
		super(context);
	}
	
	public FakeDataLoader(Context context, int countElements) {
		super(context);
		mCountElements = countElements;
	}

	@Override
	public List<String> loadInBackgroundCustom() throws Exception {
		List<String> result = new ArrayList<String>(mCountElements);
		
		// With a count of 3 the result is Element 0, Element 1 and Element 2; a count of 0 gives
		// an empty list.
		for (int i = 0; i < mCountElements; i++) {
			result.add("Element " + i);
		}

		return result;
	}
}

/*
 * Builds a loader whose background step returns the serial genre list from
 * ContentWorker.getGenresSerialUnique, called with the loader's context. The list is returned as
 * ContentWorker gives it, with no filtering or copying in this class.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import java.util.List;

import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.lime.mobile.model.SerialGenreItem;

public class SerialGenresLoader extends BaseAsyncTaskLoader<List<SerialGenreItem>>
{
	public SerialGenresLoader(Context context)
	{
		super(context);
	}

	@Override
	public List<SerialGenreItem> loadInBackgroundCustom() throws Exception
	{
		List<SerialGenreItem> genresList = ContentWorker.getGenresSerialUnique(getContext());

		return genresList;
	}
}

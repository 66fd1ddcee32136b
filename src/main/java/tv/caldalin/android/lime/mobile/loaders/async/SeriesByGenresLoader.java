/*
 * Loads serials that match a set of genre ids by reading a cursor from
 * ContentWorker.getMetaContentSerialsByGenresCursor and turning its rows into SerialDomain
 * objects. loadInBackgroundCustom only forwards to loadRecommended, which picks the row conversion
 * according to CheckCatalogUtil.isUCCatalog().
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaSerialContentDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.SerialDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.lime.mobile.utils.CheckCatalogUtil;

public class SeriesByGenresLoader extends BaseAsyncTaskLoader<List<SerialDomain>>
{
	private long[] mGenresIds;

	public SeriesByGenresLoader(Context context, long[] genresIds)
	{
		super(context);
		mGenresIds = genresIds;
	}

	@Override
	public List<SerialDomain> loadInBackgroundCustom()
	{
		List<SerialDomain> serialsList = loadRecommended();
		return serialsList;
	}

	protected List<SerialDomain> loadRecommended()
	{
		// For the UC catalog, rows are built as MetaSerialContentDomain and copied into a new
		// SerialDomain list. The addAll compiles only because MetaSerialContentDomain is a
		// SerialDomain subtype. Other catalogs go straight through SerialDomain.getList.
		if (CheckCatalogUtil.isUCCatalog())
		{
			List<SerialDomain> serialsList = new ArrayList<SerialDomain>();
			List<MetaSerialContentDomain> metaSerialContentDomains = MetaSerialContentDomain.getListContentDomains(getContext(), ContentWorker.getMetaContentSerialsByGenresCursor(getContext(), mGenresIds));
			serialsList.addAll(metaSerialContentDomains);
			return serialsList;
		}
		else
		{
			return SerialDomain.getList(ContentWorker.getMetaContentSerialsByGenresCursor(getContext(), mGenresIds));
		}
	}
}

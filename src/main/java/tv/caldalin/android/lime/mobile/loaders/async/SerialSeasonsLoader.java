/*
 * Loads the seasons of one serial, chosen by the id fixed at construction, and wraps each fetched
 * MetaContent in a SerialSeasonDomain. The fetch and the wrapping both happen in
 * loadInBackgroundCustom, which builds a fresh list on each run.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.SerialSeasonDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;

public class SerialSeasonsLoader extends BaseAsyncTaskLoader<List<SerialSeasonDomain>>
{
	private final long idSerial;

	public SerialSeasonsLoader(Context context, long idSerial)
	{
		super(context);
		this.idSerial = idSerial;
	}

	@Override
	public List<SerialSeasonDomain> loadInBackgroundCustom() throws Exception
	{
		List<SerialSeasonDomain> serialSeasonsList = new ArrayList<SerialSeasonDomain>();

		List<MetaContent> metaContentsList = ContentWorker.loadSerialSeasonsFromUC(idSerial);

		// The result keeps the fetched order one for one, and an empty fetch gives an empty list,
		// not null.
		for (int i = 0; i < metaContentsList.size(); i++)
		{
			SerialSeasonDomain serialSeasonDomain = new SerialSeasonDomain(metaContentsList.get(i));
			serialSeasonsList.add(serialSeasonDomain);
		}

		return serialSeasonsList;
	}
}

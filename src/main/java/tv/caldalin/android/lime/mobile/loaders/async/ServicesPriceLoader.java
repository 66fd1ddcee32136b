/*
 * Holds an IabHelper given at construction and a map of SkuDetails keyed by string. Its background
 * step returns null, so the loader delivers no service list.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import java.util.List;
import java.util.Map;

import tv.caldalin.android.lime.mobile.billing.IabHelper;
import tv.caldalin.android.lime.mobile.billing.SkuDetails;
import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;

public class ServicesPriceLoader extends BaseAsyncTaskLoader<List<ServiceDomain>>
{
	IabHelper mHelper;
	Map<String, SkuDetails> details;

	public ServicesPriceLoader(Context context, IabHelper helper)
	{
		super(context);
		mHelper = helper;

	}

	@Override
	public List<ServiceDomain> loadInBackgroundCustom() throws Exception
	{
		// The result is always null, so anything receiving it must handle a null list.
		return null;
	}
}

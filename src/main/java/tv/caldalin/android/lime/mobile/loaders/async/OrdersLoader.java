/*
 * Fetches the account's available purchases through the metadata DAO in the background. An
 * SdkException is printed and turns the result into null rather than failing the load.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import java.util.List;

import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.objects.Purchase;

public class OrdersLoader extends BaseAsyncTaskLoader<List<Purchase>> {

    public OrdersLoader(Context context) {
        super(context);
    }

    @Override
    public List<Purchase> loadInBackgroundCustom() {
        // Stays null if the DAO call throws, and that null is what the loader delivers.
        List<Purchase> purchases = null;
        try {
            purchases = MetaDataManager.Companion.getFactoryDAO().getMetaContentDAO().getAvailablePurchases();
        } catch (SdkException e) {
            e.printStackTrace();
        }
        return purchases;
    }
}

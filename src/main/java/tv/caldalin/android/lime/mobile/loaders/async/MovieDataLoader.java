/*
 * Loader that collects the price and description of one item into a CostAndDescription. Work is
 * done only for the UC catalog; otherwise a freshly constructed result is returned. The two flags
 * choose which of the two server requests run, so either part can be skipped.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.lime.mobile.model.CostAndDescription;
import tv.caldalin.android.lime.mobile.utils.CheckCatalogUtil;
import tv.caldalin.android.sdk.sdp.objects.PurchaseOffer;

public class MovieDataLoader extends BaseAsyncTaskLoader<CostAndDescription> {

    private final long packageId;

    private final int assetType;

    private final long id;

    private final boolean descriptionNecessary;

    private final boolean costNecessary;

    public MovieDataLoader(Context context, long packageId,
                           long assetType, long uniqueId, boolean descriptionNecessary, boolean costNecessary) {
        super(context);
        this.packageId = packageId;
        this.assetType = (int) assetType;
        this.id = uniqueId;
        this.descriptionNecessary = descriptionNecessary;
        this.costNecessary = costNecessary;
    }

    @Override
    public CostAndDescription loadInBackgroundCustom() {
        CostAndDescription costAndDescription = new CostAndDescription();

        //for UC
        if (CheckCatalogUtil.isUCCatalog()) {
            if (costNecessary) {
                PurchaseOffer offer = ContentWorker.loadPurchaseOfferFromUC(id);
                // A null offer leaves the cost fields at their defaults. For a present offer, each
                // null field is replaced by an empty type or zero before it is set.
                if (offer != null) {
                    costAndDescription.setType(offer.getType() != null ? offer.getType() : "");
                    costAndDescription.setCost(offer.getPrice() != null ? offer.getPrice().intValue() : 0);
                    costAndDescription.setPurchaseOfferId(offer.getId() != null ? offer.getId().longValue() : 0L);
                    costAndDescription.setServiceId(offer.getServiceId() != null ? offer.getServiceId().longValue() : 0L);
                    costAndDescription.setSubscribeOptionsId(offer.getSubscribeOptionsId() != null ? offer.getSubscribeOptionsId().intValue() : 0);
                    costAndDescription.setActive(offer.isActive());
                }
            }

            if (descriptionNecessary) {
                // The synopsis is stored as returned, with no null check.
                String synopsis = ContentWorker.loadDescriptionFromUC(id);
                costAndDescription.setDescription(synopsis);
            }
        }
        return costAndDescription;
    }
}

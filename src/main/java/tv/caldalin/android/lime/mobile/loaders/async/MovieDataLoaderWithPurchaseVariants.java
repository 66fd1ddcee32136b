/*
 * Builds the purchase options shown for one piece of content. It does this only when the catalog
 * check passes, and returns an empty list otherwise. One background pass loads the available
 * purchases, the description, the details and the offers for the id. It then turns each offer
 * whose service is known into a CostAndDescription row. Each row carries the shared description,
 * the matching purchase and the content item. If there are no offers, it falls back to a single
 * row built from the matching purchase alone.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.lime.mobile.model.CostAndDescription;
import tv.caldalin.android.lime.mobile.utils.CheckCatalogUtil;
import tv.caldalin.android.sdk.sdp.objects.PurchaseAvailable;
import tv.caldalin.android.sdk.sdp.objects.PurchaseOffer;
import tv.caldalin.android.sdk.sdp.objects.Service;

public class MovieDataLoaderWithPurchaseVariants extends BaseAsyncTaskLoader<List<CostAndDescription>> {

    private final long id;

    /**
     * Filled in loadInBackgroundCustom before getContentPurchase reads it, so getContentPurchase
     * must not be called before that assignment.
     */
    List<PurchaseAvailable> contentPurchases;

    public MovieDataLoaderWithPurchaseVariants(Context context, long id) {
        super(context);
        this.id = id;
    }

    @Override
    public List<CostAndDescription> loadInBackgroundCustom() {
        List<CostAndDescription> result = new ArrayList<>();
        // When this check fails nothing is loaded and the empty list is returned.
        if(CheckCatalogUtil.isUCCatalog()){
            contentPurchases = ContentWorker.loadPurchasedAvailable();
            String description = ContentWorker.loadDescriptionFromUC(id);
            MetaContentDomain item = ContentWorker.loadDetailsFromUC(id, getContext());
            // Searches the purchases just loaded for one whose id equals this content id; null
            // when none matches.
            PurchaseAvailable itemPurchase = getContentPurchase(id);
            List<PurchaseOffer> purchaseOffers = ContentWorker.loadPurchaseOffersFromUC(id);
            // Offers drive the result when present; the itemPurchase branch below is used only
            // when the offer list is null or empty.
            if (purchaseOffers != null && purchaseOffers.size() > 0) {
                Map<Long, Service> serviceDomainMap = ContentWorker.loadServices(getContext());
                for (PurchaseOffer purchaseOffer : purchaseOffers) {
                    // Offers whose service id is not a key of the loaded service map are dropped.
                    // For example, 3 offers where one names an unknown service give 2 rows.
                    if (serviceDomainMap.containsKey(purchaseOffer.getServiceId())) {
                        CostAndDescription costAndDescription = new CostAndDescription();
                        // Null offer fields are stored as "" or 0 so the row always holds a value.
                        costAndDescription.setType(purchaseOffer.getType() != null ? purchaseOffer.getType() : "");
                        costAndDescription.setCost(purchaseOffer.getPrice() != null ? purchaseOffer.getPrice() : 0);
                        costAndDescription.setPurchaseOfferId(purchaseOffer.getId() != null ? purchaseOffer.getId() : 0);
                        costAndDescription.setServiceId(purchaseOffer.getServiceId() != null ? purchaseOffer.getServiceId() : 0);
                        costAndDescription.setSubscribeOptionsId(purchaseOffer.getSubscribeOptionsId() != null ? purchaseOffer.getSubscribeOptionsId() : 0);
                        costAndDescription.setActive(purchaseOffer.isActive());
                        costAndDescription.setDescription(description);
                        costAndDescription.setPurchaseAvailable(itemPurchase);
                        costAndDescription.setMetaContentDomain(item);
                        costAndDescription.setPurchaseDuration(purchaseOffer.getDuration());
                        result.add(costAndDescription);
                    }
                }
            } else if (itemPurchase != null) {
                // Fallback row with no offer data: only the description, the purchase and the
                // content item are set.
                CostAndDescription costAndDescription = new CostAndDescription();
                costAndDescription.setDescription(description);
                costAndDescription.setPurchaseAvailable(itemPurchase);
                costAndDescription.setMetaContentDomain(item);
                result.add(costAndDescription);
            }
        }
        return result;
    }

    /**
     * Linear scan returning the first purchase with a matching id, or null if none matches.
     */
    private PurchaseAvailable getContentPurchase(long contentId) {
        for (PurchaseAvailable purchase : contentPurchases) {
            if (purchase.getId() == contentId) {
                return purchase;
            }
        }
        return null;
    }
}

/*
 * Loads one movie's details together with its purchase state and DRM data for playback. After the
 * details load, the purchase flag is set from either the direct purchase check or an active offer
 * tied to a known service. The asset of the first provider decides whether DRM is needed. Its DRM
 * resource then chooses between fetching DRM tokens and building a license-server URL with request
 * headers. drmVariableToValue fills header placeholders from the asset fields recorded during the
 * load, so those fields must be set before it runs.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.lime.mobile.managers.dataManagers.DRMManager;
import tv.caldalin.android.lime.mobile.model.MetaContentState;
import tv.caldalin.android.sdk.sdp.dao.AuthorizationDAO;
import tv.caldalin.android.sdk.sdp.objects.DRMToken;
import tv.caldalin.android.sdk.sdp.objects.Dictionary;
import tv.caldalin.android.sdk.sdp.objects.DrmAdditionalParam;
import tv.caldalin.android.sdk.sdp.objects.MetaAsset;
import tv.caldalin.android.sdk.sdp.objects.MetaProvider;
import tv.caldalin.android.sdk.sdp.objects.PurchaseOffer;
import tv.caldalin.android.sdk.sdp.objects.Service;

public class MovieByIdWithDrmLoader extends BaseAsyncTaskLoader<MetaContentState> {

    private Context mContext;
    private long mIdMovie;
    private Long mAssetId;
    private String mDrmType;
    private Long mDrmId;
    private Long mDrmAssetId;

    public MovieByIdWithDrmLoader(Context context, long id) {
        super(context);
        mIdMovie = id;
        mContext = context;
    }

    @Override
    public MetaContentState loadInBackgroundCustom() throws Exception {
        // A null result skips purchase and DRM work; without an asset the state carries asset id 0.
        MetaContentDomain metaContentDomain = ContentWorker.loadDetailsFromUC(mIdMovie, getContext());

        List<DRMToken> drmTokens = new ArrayList<>();
        if (metaContentDomain != null) {
            boolean isPurchased = ContentWorker.loadPurchasedAvailable(mIdMovie);
            List<PurchaseOffer> purchaseOffers = ContentWorker.loadPurchaseOffersFromUC(mIdMovie);

            boolean isPurchasedByUCRules = false;
            // An offer counts when its service id is among the loaded services and the offer is
            // active, and once the flag is true it stays true. Example: offers for service 3
            // (inactive) and service 4 (active), with both services loaded, give true.
            if (purchaseOffers != null && purchaseOffers.size() > 0) {
                Map<Long, Service> pakages = ContentWorker.loadServices(getContext());
                for (PurchaseOffer offer : purchaseOffers) {
                    if (pakages.containsKey(offer.getServiceId()) && (isPurchasedByUCRules
                            || offer.isActive())) {
                        isPurchasedByUCRules = true;
                    }
                }
            }
            metaContentDomain.setPurchased(isPurchased || isPurchasedByUCRules);

            try {
                // Any failure in this block, such as an empty provider or asset list, is caught by
                // the Throwable handler below. The method then falls back to the token-based state
                // with whatever asset id was already set.
                MetaAsset asset = MetaContentDomain.getAssetForProvider(metaContentDomain.metaContent,
                        ((MetaProvider) metaContentDomain.metaContent.getProviders().get(0)).getProviderId());
                mDrmType = asset.getDrmType();
                mAssetId = asset.getId();

                // DRM work runs only when the DRM type is set, non-empty and not "0".
                boolean needDrmToken = mDrmType != null && !mDrmType.equals("") && !mDrmType.equals("0");
                if (needDrmToken) {
                    long idMetaContent = metaContentDomain.metaContent.getId();
                    mDrmId = asset.getDrmId();
                    mDrmAssetId = asset.getDrmAssetId();
                    // When a DRM resource exists, its token flag picks the path. When it is null,
                    // tokens are requested through the overload that takes no DRM id.
                    Dictionary drmResource = ContentWorker.getDrmResourceById(mDrmId);
                    if (drmResource != null) {
                        if (drmResource.getDrmTokenNeeded()) {
                            drmTokens.addAll(new DRMManager().loadDrmTokens(getContext(),
                                    mAssetId, idMetaContent, mDrmId, mDrmType, "meta"));
                        } else {
                            // If the resource lists no license servers, nothing is added and the
                            // method ends with the token-based state and an empty token list.
                            List<String> licenseServers = drmResource.getDrmLicenseServers();
                            if (licenseServers != null && licenseServers.size() > 0) {
                                // Only the first license server is used. Each additional parameter
                                // becomes a "name:value" header; for example, name X with value
                                // {!drmId!} and DRM id 42 gives "X:42". This path returns early
                                // and carries no tokens.
                                String licenseServerUrl = licenseServers.get(0);
                                List<String> licenceRequestHeaders = new ArrayList<>();
                                for (DrmAdditionalParam param : drmResource.getDrmAdditionalParams()) {
                                    licenceRequestHeaders.add(param.paramName + ":" + drmVariableToValue(param.paramValue));
                                }
                                return new MetaContentState(metaContentDomain, licenseServerUrl,
                                        licenceRequestHeaders);
                            }
                        }
                    } else {
                        drmTokens.addAll(new DRMManager().loadDrmTokens(getContext(), mAssetId,
                                idMetaContent, mDrmType, "meta"));
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return new MetaContentState(metaContentDomain, drmTokens, mAssetId != null ? mAssetId.intValue() : 0);
    }

    private MetaAsset getProviderAsset(List<MetaProvider> providers) {
        MetaAsset asset = (MetaAsset) providers.get(0).getAssets().get(0);
        for (MetaProvider provider : providers) {
            for (MetaAsset tempAsset : provider.getAssets()) {
                if (tempAsset.getDrmType().equals("widevine")) {
                    return tempAsset;
                }
            }
        }
        return asset;
    }

    /**
     * Maps an exact placeholder to its value. The DRM asset id, DRM type, DRM id and asset id come
     * from fields set in loadInBackgroundCustom, and the device id and service account number come
     * from the metadata manager. Any other string is returned unchanged.
     */
    private String drmVariableToValue(String varible) {
        if (varible.equals("{!drmAssetId!}")) {
            return Long.toString(mDrmAssetId);
        } else if (varible.equals("{!drmType!}")) {
            return mDrmType;
        } else if (varible.equals("{!drmId!}")) {
            return Long.toString(mDrmId);
        } else if (varible.equals("{!assetId!}")) {
            return Long.toString(mAssetId);
        } else if (varible.equals("{!DEVICEID!}")) {
            return MetaDataManager.Companion.getDeviceId(mContext);
        } else if (varible.equals("{!SAN!}")) {
            return ((AuthorizationDAO) MetaDataManager.Companion.getFactoryDAO().getAuthorizationDAO()).getServiceAccount().getServiceAccountNumber();
        }
        return varible;
    }
}

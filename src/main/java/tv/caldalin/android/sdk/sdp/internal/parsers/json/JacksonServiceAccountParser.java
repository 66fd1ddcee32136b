/*
 * Maps the element of a "result" response onto a ServiceAccount, returning null for a missing or
 * JSON null element. Scalars use the inherited read helpers, and the state text goes through
 * ServiceAccountState.fromString. The "currency" object is read by a private nested parser.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.internal.parsers.IServiceAccountParser;
import tv.caldalin.android.sdk.sdp.objects.Currency;
import tv.caldalin.android.sdk.sdp.objects.ServiceAccount;
import tv.caldalin.android.sdk.sdp.objects.ServiceAccountState;

public class JacksonServiceAccountParser extends JacksonOneElementParser<ServiceAccount> implements IServiceAccountParser {

    /**
     * Maps a currency node onto a Currency with all three fields read as text, currencyCode
     * included. Being private, it is reached only through readCurrency.
     */
    private static class JacksonCurrencyParser extends JacksonElementNodeParser<Currency> {
        @Override
        protected Currency parseElement(JsonNode root) {
            Currency currency = new Currency();
            currency.setName(readText(root, "name"));
            currency.setCurrencyStrCode(readText(root, "currencyStrCode"));
            currency.setCurrencyCode(readText(root, "currencyCode"));
            return currency;
        }
    }

    @Override
    protected ServiceAccount parseTree(JsonNode root) {
        if ( (root != null) && (!root.isNull()) ) {
            ServiceAccount result = new ServiceAccount();
            result.setMacAddress(readText(root, "macAddress"));
            result.setServiceAccountNumber(readText(root, "serviceAccountNumber"));
            // The state arrives as text, and ServiceAccountState.fromString does the conversion,
            // so the mapping to states lives there.
            result.setServiceAccountState(ServiceAccountState.fromString(
                    readText(root, "serviceAccountState")));
            result.setDeviceType(readText(root, "deviceType"));
            result.setDeviceTypeId(readInteger(root, "deviceTypeId"));
            result.setProductOfferId(readLong(root, "productOfferId"));
            result.setLogin(readText(root, "login"));
            result.setPassword(readText(root, "password"));

            result.setMultiroom(readBoolean(root, "multiroom"));
            result.setUnixtime(readLong(root, "unixtime"));
            result.setCurrency(readCurrency(root, "currency"));
            result.setIsTest(readBoolean(root, "isTest"));
            result.setIsOss(readBoolean(root, "isOss"));
            result.setStatusMessage(readText(root, "statusMessage"));
            result.setLocationId(readLong(root, "locationId"));
            // homeNetwork is assigned to the field directly with no default, unlike
            // needLatestAppVersion below.
            result.homeNetwork = readBoolean(root, "homeNetwork");
            result.setCityId(readLong(root, "cityId"));
            // Whenever readBoolean gives null, needLatestAppVersion is set to false, so the
            // account always carries a definite value. For example, an element for which this key
            // yields null ends with false.
            Boolean needLatestAppVersion = readBoolean(root, "needLatestAppVersion");
            if (needLatestAppVersion != null) {
                result.setNeedLatestAppVersion(needLatestAppVersion);
            } else {
                result.setNeedLatestAppVersion(false);
            }
            return result;
        } else {
            return null;
        }
    }

    @Override
    public String getMainField() {
        return "result";
    }

    /**
     * Builds a new JacksonCurrencyParser on every call and passes it the parent node together with
     * the key name.
     */
    public static Currency readCurrency(JsonNode root, String name) {
        return new JacksonCurrencyParser().parse(root, name);
    }
}

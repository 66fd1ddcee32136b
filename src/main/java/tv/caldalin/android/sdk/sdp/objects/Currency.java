/*
 * Holds a currency's name and two code strings. Only currencyCode can be read back; the name and
 * currencyStrCode have setters alone.
 */
package tv.caldalin.android.sdk.sdp.objects;

/**
 * Currency of a service account.
 */
public class Currency {
    String name;
    String currencyStrCode;
    String currencyCode;

    public void setName(String name) {
        this.name = name;
    }

    public void setCurrencyStrCode(String currencyStrCode) {
        this.currencyStrCode = currencyStrCode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }
}

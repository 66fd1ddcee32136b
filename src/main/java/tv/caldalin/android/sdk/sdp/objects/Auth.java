/*
 * Groups four package-visible fields, with no accessors or logic of its own.
 */
package tv.caldalin.android.sdk.sdp.objects;

public class Auth {
    String deviceType;
    String serviceAccountNumber;
    String serviceAccountState;
    Currency currency;
}

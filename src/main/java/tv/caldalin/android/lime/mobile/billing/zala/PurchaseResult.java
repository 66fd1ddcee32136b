/*
 * Holds the outcome of a purchase call: a success flag, an error code and message, and a result
 * type code.
 */
package tv.caldalin.android.lime.mobile.billing.zala;

public class PurchaseResult {

	public static final int RESULT_TYPE_BUNDLE = 1;
	public static final int RESULT_TYPE_MOVIE = 2;
	public static final int RESULT_TYPE_SERVICE = 3;

	public boolean status;
	public int errorCode;
	public String message;
	
	public int type;

}

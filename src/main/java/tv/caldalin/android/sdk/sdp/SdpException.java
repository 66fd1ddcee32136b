/*
 * Error raised for server-side failures. It carries an optional numeric code and a map of extra
 * details. The BasicResponse constructor copies the code, the message and the extra details from a
 * parsed error response.
 */
package tv.caldalin.android.sdk.sdp;

import java.util.Map;

import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;

public class SdpException extends SdkException {

	/**
	 * Null unless a constructor that takes a code was used.
	 */
	protected Integer code;
	
	Map<String, String> additional = null;
	
	public SdpException() {};
	
	public SdpException(Integer code, String message) {
		super(message);

		this.code = code;
	}
	
	public SdpException(String message) {
		super(message);		
	}
	
	public SdpException(Throwable cause) {
		super(cause);
	}	

	public SdpException(BasicResponse errorResponse) {
		// errorResponse must be non-null, since its getters are called here.
		this(errorResponse.getCode(), errorResponse.getMessage());
		
		this.additional = errorResponse.getAdditional();
	}

	public Integer getCode() {
		return code;
	}

	public Map<String, String> getAdditional() {
		return additional;
	}
	
}

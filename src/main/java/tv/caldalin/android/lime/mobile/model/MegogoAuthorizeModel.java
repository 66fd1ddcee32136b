/*
 * Plain holder that MegogoAuthorizeParser fills from the answer's top level and data object.
 * Nothing is checked here.
 */
package tv.caldalin.android.lime.mobile.model;

/**
 * Answer of the Megogo partner authorization: the result ("ok" on success), an error code and
 * message, and the user it logged in.
 */
public class MegogoAuthorizeModel {
    /**
     * Empty string, not null, when the parsed answer had no result key.
     */
    private String result;
    /**
     * 0 when the answer carries no code.
     */
    private int code;
    private String message;
    /**
     * Stays 0, and userName stays null, when the answer has no data object.
     */
    private long userId;
    private String userName;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}

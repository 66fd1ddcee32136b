/*
 * Immutable once built: all fields are final and set only by the constructor.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.util.Map;

/**
 * Notification pushed by the SDP over the long poll: a command type and name with its
 * parameters, and for messages the text or the id of the message to show.
 */
public class SdpNotification {
    /**
     * The map is kept by reference, so changes the caller makes to it still show through getParam;
     * a null map makes both param getters throw NullPointerException.
     */
    private final Map<String, String> params;
    private final String commandType;
    private final String commandName;
    private final String message;
    private final Long id;
    private final ServiceAccountState state;

    /**
     * The text argument is stored as message and the argument named message is stored as id.
     */
    public SdpNotification(Map<String, String> params, String commandType, String commandName, String messageText,
                           Long message, ServiceAccountState state) {
        this.params = params;
        this.commandType = commandType;
        this.commandName = commandName;
        this.message = messageText;
        this.id = message;
        this.state = state;
    }

    public String getCommandType() {
        return commandType;
    }

    public String getCommandName() {
        return commandName;
    }

    /**
     * The message text, or null when the notification names a message by id.
     */
    public String getMessage() {
        return message;
    }

    public Long getId() {
        return id;
    }

    public ServiceAccountState getState() {
        return state;
    }

    public String getParam(String name) {
        return params.get(name);
    }

    /**
     * Null when the parameter is absent; a value that is not a number throws
     * NumberFormatException.
     */
    public Integer getIntegerParam(String name) {
        String value = params.get(name);
        // Example: " 42 " gives 42 and "" gives null, but "   " passes the empty check, trims to
        // "" and then throws NumberFormatException.
        return value == null || value.isEmpty() ? null : Integer.valueOf(value.trim());
    }
}

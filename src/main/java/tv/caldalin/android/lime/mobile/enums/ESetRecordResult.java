/*
 * Maps each outcome of setting or removing a recording to a message string resource id.
 */
package tv.caldalin.android.lime.mobile.enums;

import tv.caldalin.android.lime.mobile.R;

public enum ESetRecordResult {
    SET_RECORD              (R.string.message_set_record),
    SET_RECORD_ERROR        (R.string.message_set_record_error),
    UNSET_RECORD            (R.string.message_unset_record),
    UNSET_RECORD_ERROR      (R.string.message_unset_record_error);

    private int mMesId;

    ESetRecordResult(int mId) {
        mMesId = mId;
    }

    public int getMessageId() {
        return mMesId;
    }

    /**
     * Enum constants are single shared instances, so this changes the message id seen by every
     * user of that constant until it is set again.
     */
    public void setMessage(int messageId) {
        mMesId = messageId;
    }
}

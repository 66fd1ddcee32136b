/*
 * Event carrying an intro view state and a rule id, plus an optional purchase offer id.
 */
package tv.caldalin.android.lime.mobile.event;

import tv.caldalin.android.lime.mobile.utils.IntroViewVodUtils;

public class StartIntroViewEvent {
    public IntroViewVodUtils.IntroViewVodState mIntroViewVodState;
    public long mRuleId;
    public long purchaseOfferId;
    public StartIntroViewEvent(IntroViewVodUtils.IntroViewVodState introViewVodState, long ruleId) {
        this.mIntroViewVodState = introViewVodState;
        this.mRuleId = ruleId;
    }

    /**
     * Delegates to the two-argument constructor; without this overload purchaseOfferId stays 0.
     */
    public StartIntroViewEvent(IntroViewVodUtils.IntroViewVodState introViewVodState, long ruleId, long purchaseOfferId) {
        this(introViewVodState, ruleId);
        this.purchaseOfferId = purchaseOfferId;
    }
}

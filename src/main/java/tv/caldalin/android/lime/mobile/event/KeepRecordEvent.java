/*
 * Event bundling a channel, one EPG entry and a flag for whether every episode of the series is
 * meant rather than just this one. All three fields are public and can be changed.
 */
package tv.caldalin.android.lime.mobile.event;

import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;

public class KeepRecordEvent {
    public ChannelDomain channelDomain;
    public EPGDomain epg;
    public boolean allSeries = false;

    public KeepRecordEvent(ChannelDomain channelDomain, EPGDomain epg, boolean allSeries){
        this.channelDomain = channelDomain;
        this.epg = epg;
        this.allSeries = allSeries;
    }
}

/*
 * Holds what is needed to play a programme on a channel: the channel, the programme, and DRM data
 * given either as a token list or as a license server with its headers. The constructor that is
 * chosen decides which DRM fields are set, and the others stay null.
 */
package tv.caldalin.android.lime.mobile.ui.base.channels;

import java.util.List;

import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.sdk.sdp.objects.DRMToken;

public class EpgPlayState {
    /**
     * Only channel is final, but no method here changes any field after construction.
     */
    private final ChannelDomain channel;
    private EPGDomain program;
    private List<DRMToken> drmToken;
    private String licenseServer;
    private List<String> licenseServerHeaders;

    public EpgPlayState(ChannelDomain channel, EPGDomain program, List<DRMToken> drmTokens) {
        this.channel = channel;
        this.program = program;
        this.drmToken = drmTokens;
    }

    public EpgPlayState(ChannelDomain channel, EPGDomain program, String licenseServer, List<String> licenseServerHeaders) {
        this.channel = channel;
        this.program = program;
        this.licenseServer = licenseServer;
        this.licenseServerHeaders = licenseServerHeaders;
    }

    public ChannelDomain getChannel() {
        return channel;
    }

    public EPGDomain getProgram() {
        return program;
    }

    public List<DRMToken> getDrmToken() {
        return drmToken;
    }

    public String getLicenseServer() {
        return licenseServer;
    }

    public List<String> getLicenseServerHeaders() {
        return licenseServerHeaders;
    }
}

/*
 * Builds the playback state for a channel and, when a program id is given, for one EPG program.
 * The EPG entry is read from local storage first and loaded remotely only if missing. If the
 * channel's live or DVR DRM type is "widevine", a DRM dictionary picks one of three paths: DRM
 * tokens are fetched through DRMManager, or a license URL is built together with parameters whose
 * placeholders are substituted. mDrmId and mDrmType are set during loadInBackgroundCustom and read
 * by drmVariableToValue, so substitution only gives real values after that step.
 */
package tv.caldalin.android.lime.mobile.loaders;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.lime.mobile.managers.dataManagers.DRMManager;
import tv.caldalin.android.lime.mobile.ui.base.channels.EpgPlayState;
import tv.caldalin.android.sdk.sdp.dao.AuthorizationDAO;
import tv.caldalin.android.sdk.sdp.objects.DRMToken;
import tv.caldalin.android.sdk.sdp.objects.Dictionary;
import tv.caldalin.android.sdk.sdp.objects.DrmAdditionalParam;

public class EpgStateLoader extends BaseAsyncTaskLoader<EpgPlayState> {
    long        channelId       = 0;
    /**
     * Zero means no program was requested, so the EPG lookup is skipped and the state carries a
     * null EPG.
     */
    long        programId       = 0;
    private     Context         mContext;
    /**
     * Assigned only when the channel reports a positive DRM id. Otherwise it keeps its prior
     * value, which is null on a fresh loader.
     */
    private     Long            mDrmId;
    private     String          mDrmType;

    /**
     * Channel-only form; programId stays 0, so no EPG is resolved.
     */
    public EpgStateLoader(Context context, long channelId) {
        super(context);
        this.channelId = channelId;
        this.mContext = context;
    }

    public EpgStateLoader(Context   context,
                                long        channelId,
                                long        programId) {
        super(context);
        this.channelId = channelId;
        this.programId = programId;
        this.mContext = context;
    }

    @Override
    public EpgPlayState loadInBackgroundCustom() throws Exception {

        // The channel is dereferenced below without a null check, so the id is expected to exist
        // locally.
        ChannelDomain channel = ChannelWorker.getChannelById(getContext(), channelId);
        DRMManager drmManager;

        List<DRMToken> tokens = new ArrayList<>();
        EPGDomain epg = null;

        // Local content resolver first, then ChannelWorker.loadEPGById, so a network load happens
        // only for programs not yet stored.
        if (programId != 0) {
            // try the locally stored EPG first, then load it
            epg = ChannelWorker.getEpgById(getContext().getContentResolver(), programId);
            if (epg == null) {
                epg = ChannelWorker.loadEPGById(getContext(), programId);
            }
        }

        // The comparison ignores case, and either the live or the DVR DRM type is enough to enter
        // the DRM branch.
        if ((channel.channel.getDrmType() != null && channel.channel.getDrmType().toLowerCase().equals("widevine"))
                || (channel.channel.getDvrDrmType() != null && channel.channel.getDvrDrmType().toLowerCase().equals("widevine"))) {

            // The channel id, not the DRM id, identifies the object whose tokens are requested.
            long objectId = channel.channel.getId();
            if ((channel.channel.getDrmId() != null) && (channel.channel.getDrmId() > 0)) {
                this.mDrmId = channel.channel.getDrmId();
                this.mDrmType = "widevine";
            }

            // The dictionary decides the path: absent means tokens without a DRM id, token-needed
            // means tokens keyed by mDrmId, otherwise a direct license server is used.
            Dictionary drmDict = ContentWorker.getDrmResourceById(this.mDrmId);
            if (drmDict == null) {
                drmManager = new DRMManager();
                // retrieve token
                tokens.addAll(drmManager.loadDrmTokens(getContext(), null, objectId, "widevine", "remote_channel"));
            } else if (drmDict.getDrmTokenNeeded()) {
                // This overload also passes mDrmId, unlike the no-dictionary branch above.
                drmManager = new DRMManager();
                // retrieve token
                tokens.addAll(drmManager.loadDrmTokens(getContext(), null, objectId, this.mDrmId, "widevine", "remote_channel"));
            } else {
                List<String> licenseServers;
                // With an empty or null server list, control falls through and returns a token
                // state with an empty token list.
                if (((licenseServers = drmDict.getDrmLicenseServers()) != null) && licenseServers.size() > 0) {
                    // get first element, this is a license server url
                    String licenseUrl = licenseServers.get(0);
                    List<DrmAdditionalParam> drmAdditionalParamList = drmDict.getDrmAdditionalParams();
                    List<String> drmAdditionalParamString = new ArrayList<>();
                    // Each entry becomes "name:value", e.g. name "k" with value "{!drmId!}" and
                    // DRM id 42 gives "k:42".
                    for (DrmAdditionalParam param : drmAdditionalParamList) {
                        // replace params
                        drmAdditionalParamString.add(param.paramName + ":" + drmVariableToValue(param.paramValue));
                    }
                    return new EpgPlayState(channel, epg, licenseUrl, drmAdditionalParamString);
                }
            }
        }

        // For channels without the DRM type, tokens is empty.
        return new EpgPlayState(channel, epg, tokens);
    }

    /**
     * Only exact placeholder matches are replaced; any other value, including literal text, is
     * returned unchanged.
     */
    private String drmVariableToValue(String variableName) {
        String value = variableName;
        if (variableName.equals("{!drmType!}"))  {
            value = this.mDrmType;
        } else if (variableName.equals("{!drmId!}")) {
            // Unboxes mDrmId, so this placeholder needs a DRM id to have been set.
            value = Long.toString(this.mDrmId);
        } else if (variableName.equals("{!DEVICEID!}")) {
            value = MetaDataManager.Companion.getDeviceId(this.mContext);
        } else if (variableName.equals("{!SAN!}")) {
            value = ((AuthorizationDAO)MetaDataManager.Companion.getFactoryDAO().getAuthorizationDAO())
                    .getServiceAccount().getServiceAccountNumber();
        }
        return value;
    }
}

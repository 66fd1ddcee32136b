/*
 * Adapts the caller's Player.MediaDrmCallback to the player's MediaDrmCallback. Each provisioning
 * or key request goes straight through with its scheme UUID. Any exception the caller throws is
 * rethrown as a MediaDrmCallbackException, the only checked failure the interface allows, carrying
 * the URL the request was headed for.
 */
package tv.caldalin.smlexoplayer;

import android.net.Uri;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallbackException;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.util.Collections;
import java.util.UUID;

/**
 * Hands the DRM provisioning and key requests of the player to the caller's
 * {@link Player.MediaDrmCallback}; a failure there becomes a {@link MediaDrmCallbackException}.
 */
/* package */ final class MediaDrmCallbackProxy implements MediaDrmCallback {

    private final Player.MediaDrmCallback callback;

    MediaDrmCallbackProxy(Player.MediaDrmCallback callback) {
        this.callback = callback;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request)
            throws MediaDrmCallbackException {
        try {
            return callback.executeProvisionRequest(uuid, request);
        } catch (Exception e) {
            // The provisioning request's default URL becomes the exception's URI, so a failed
            // request still reports where it was going.
            throw wrap(request.getDefaultUrl(), e);
        }
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request)
            throws MediaDrmCallbackException {
        try {
            return callback.executeKeyRequest(uuid, request);
        } catch (Exception e) {
            throw wrap(request.getLicenseServerUrl(), e);
        }
    }

    /**
     * Builds the failure from a DataSpec for the URL, with no response headers and zero bytes
     * loaded. A null URL is parsed as an empty string rather than passed to Uri.parse.
     */
    private static MediaDrmCallbackException wrap(String url, Exception cause) {
        Uri uri = Uri.parse(url == null ? "" : url);
        return new MediaDrmCallbackException(
                new DataSpec.Builder().setUri(uri).build(),
                uri,
                Collections.emptyMap(),
                /* bytesLoaded= */ 0,
                cause);
    }
}

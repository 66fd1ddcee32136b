/*
 * UNSUPPORTED is declared first, so its ordinal is 0, and a stored 0 reads back as unsupported.
 */
package tv.caldalin.android.sdk.sdp.objects;

/**
 * Kind of a service, read from its "type" text by name; a type not listed here becomes
 * UNSUPPORTED. The ordinal is stored locally, so new constants go at the end.
 */
public enum ServiceType {UNSUPPORTED,
    CHANNELPACKAGE,
    TSTVCHANNELPACKAGE,
    NPVRCHANNELPACKAGE,
    EXTERNALVODSERVICE,
    FRANCHISEPACKAGE
}

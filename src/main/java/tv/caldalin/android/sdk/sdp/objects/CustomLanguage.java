/*
 * Two public string fields, read and written directly with no accessors.
 */
package tv.caldalin.android.sdk.sdp.objects;

/**
 * Language of the custom language dictionary: its code and its name.
 */
public class CustomLanguage {
    public String externalId;
    public String name;
}

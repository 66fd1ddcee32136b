/*
 * Kinds of people credited in programme info, such as anchormen, actors or directors.
 */
package tv.caldalin.android.lime.mobile.enums;

public enum EEpgInfoType {
    ANCHORMEN,
    ACTORS,
    DIRECTOR,
    PRODUCER,
    SCREEN_WRITER

}

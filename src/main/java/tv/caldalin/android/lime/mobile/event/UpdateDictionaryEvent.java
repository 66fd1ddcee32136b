/*
 * Event carrying a dictionary type string in a package-private field.
 */
package tv.caldalin.android.lime.mobile.event;

public class UpdateDictionaryEvent {

    public UpdateDictionaryEvent(String dictionaryType) {
        this.dictionaryType = dictionaryType;
    }

    String dictionaryType;
}

/*
 * Wraps one inner edit field in a FrameLayout; the field comes from the fontable package and is
 * built with the wrapper's own attributes. Reads, writes and editor actions pass straight through,
 * and the wrapper holds the current watcher in textWatcher so it can be swapped or removed without
 * the caller keeping a reference.
 */
package tv.caldalin.android.lime.mobile.views;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Text field holding one inner (fontable) EditText, built from the same layout attributes (hint,
 * input type, text size ...). Its text is read as a String, and it keeps at most one text watcher,
 * which removeTextChangedListener takes off again.
 */
public class CustomEditText extends FrameLayout {

    private final EditText editText;
    private TextWatcher textWatcher;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new tv.caldalin.android.lime.mobile.views.fontable.CustomEditText(context, attrs);
        // Built from the same attributes, the inner field would take the wrapper's id; clearing it
        // leaves that id on the wrapper alone.
        editText.setId(NO_ID);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The inner field, for the typeface and for the on-screen keyboard to type into.
     */
    public EditText getInnerEditTextForKeyboard() {
        return editText;
    }

    public String getText() {
        // Returns a String copy, so later typing does not change a value the caller already holds.
        return editText.getText().toString();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    /**
     * Replaces the watcher set before, if any.
     */
    public void setTextChangedListener(TextWatcher watcher) {
        removeTextChangedListener();
        textWatcher = watcher;
        editText.addTextChangedListener(watcher);
    }

    public void removeTextChangedListener() {
        if (textWatcher != null) {
            editText.removeTextChangedListener(textWatcher);
            // Clearing the field makes a second call do nothing.
            textWatcher = null;
        }
    }
}

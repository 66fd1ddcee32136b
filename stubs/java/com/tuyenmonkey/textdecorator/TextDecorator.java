package com.tuyenmonkey.textdecorator;

import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.widget.TextView;

/**
 * Stand-in for TextDecorator (com.tuyenmonkey:text-decorator, not served): puts a text on a TextView with
 * spans over parts of it; here the one decoration the app uses, the alignment of given parts.
 */
public class TextDecorator {
    private final TextView mTextView;
    private final String mContent;
    private final SpannableString mText;

    private TextDecorator(TextView textView, String content) {
        mTextView = textView;
        mContent = content;
        mText = new SpannableString(content);
    }

    public static TextDecorator decorate(TextView textView, String content) {
        return new TextDecorator(textView, content);
    }

    /** Aligns every occurrence of each given text (an alignment applies to the whole paragraphs it covers). */
    public TextDecorator alignText(Layout.Alignment alignment, String... texts) {
        for (String text : texts) {
            if (text.isEmpty()) {
                continue;
            }
            for (int at = mContent.indexOf(text); at >= 0; at = mContent.indexOf(text, at + text.length())) {
                mText.setSpan(new AlignmentSpan.Standard(alignment), at, at + text.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return this;
    }

    public void build() {
        mTextView.setText(mText);
    }
}

/*
 * Builds an on-screen keyboard of buttons that types into the EditText given to setEditTextUsed,
 * choosing at construction between a digit pad and a letter pad. Keys are inflated into rows
 * inside mLayoutForKeys and tagged with an EKey, and onClick reads that tag either to edit the
 * target text or to change the shift, symbol or language state. A change to any of those three
 * states rebuilds the whole key grid through initCharsKeys and initButtons. After a typed key, a
 * one-shot shift is instead undone by recasing the existing buttons in place.
 */
package tv.caldalin.android.lime.mobile.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.caldalin.android.lime.mobile.R;

public class CustomKeyboardView extends LinearLayout implements View.OnClickListener {
    /**
     * Marks the length cap as unlimited; onClick checks for it before comparing lengths.
     */
    private static final int NO_QUOTA = -1;

    private ViewGroup mLayoutForKeys;

    private LayoutInflater mInflater;
    private Button mBtnAbcOrCharacters;
    private Button mBtnLang;

    /**
     * One-shot shift: SHIFT sets it, and the next typed key clears it.
     */
    private boolean mIsUpKey = false;
    /**
     * When true, the grid shows ELangKeyboard.CHARS instead of the letters of mCurLang.
     */
    private boolean mIsChar = false;
    private ELangKeyboard mCurLang;

    /**
     * Holds the generated letter or digit buttons of the current grid and is replaced on each
     * rebuild; capsKeys and requestCustomFocus work on it. Fixed keys such as zero, space or
     * backspace are not in it.
     */
    private List<Button> mArrayKeys = new ArrayList<>();
    private EditText mEditTextUsed;
    private int mMaxLength;

    public CustomKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);

        // Styleable index 0 picks the digit pad and index 1 caps the text length; without index 1
        // the cap is NO_QUOTA.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomKeyboardView, 0, 0);
        boolean isNumbers = a.getBoolean(0, false);
        mMaxLength = a.getInt(1, NO_QUOTA);
        a.recycle();

        mInflater = LayoutInflater.from(context);

        if (isNumbers) {
            initNumberKeyboard(mInflater);
        } else {
            initCharacterKeyboard(mInflater);
        }
    }

    private void initNumberKeyboard(LayoutInflater inflater) {
        ViewGroup keyboardContainer;
        // Attaches the digit layout to this view; the zero key sits in its own block, so it is
        // wired here rather than in the generated grid.
        keyboardContainer = (ViewGroup) inflater.inflate(R.layout.layout_view_custom_keyboard_numbers, this, true);

        mLayoutForKeys = keyboardContainer.findViewById(R.id.layoutForKeys);

        mCurLang = ELangKeyboard.NUMBERS;

        Button zeroKey = keyboardContainer.findViewById(R.id.layoutForKeysLastBlock).findViewById(R.id.btnKey);
        zeroKey.setOnClickListener(this);
        zeroKey.setTag(EKey.ZERO);
        zeroKey.setText("0");

        View btnKeyBackspace = keyboardContainer.findViewById(R.id.btnKeyBackspace);
        btnKeyBackspace.setOnClickListener(this);
        btnKeyBackspace.setTag(EKey.BACKSPACE);

        initNumberKeys(inflater, mLayoutForKeys, mCurLang, mIsChar);
    }

    private void initCharacterKeyboard(LayoutInflater inflater) {
        ViewGroup keyboardContainer;
        keyboardContainer = (ViewGroup) inflater.inflate(R.layout.layout_view_custom_keyboard_charts, this, true);

        mLayoutForKeys = keyboardContainer.findViewById(R.id.layoutForKeys);

        // The starting letters follow the device locale; see getStartLang.
        mCurLang = ELangKeyboard.getStartLang(getResources().getConfiguration().locale);

        keyboardContainer.findViewById(R.id.btnKeyShift).setOnClickListener(this);
        keyboardContainer.findViewById(R.id.btnKeyAbcOrCharacters).setOnClickListener(this);
        keyboardContainer.findViewById(R.id.btnKeyLang).setOnClickListener(this);
        keyboardContainer.findViewById(R.id.btnKeySpace).setOnClickListener(this);
        keyboardContainer.findViewById(R.id.btnKeyBackspace).setOnClickListener(this);

        // onClick switches on these tags, so every button given this listener needs one.
        keyboardContainer.findViewById(R.id.btnKeyShift).setTag(EKey.SHIFT);
        keyboardContainer.findViewById(R.id.btnKeyAbcOrCharacters).setTag(EKey.ABC);
        keyboardContainer.findViewById(R.id.btnKeyLang).setTag(EKey.LANG);
        keyboardContainer.findViewById(R.id.btnKeySpace).setTag(EKey.SPACE);
        keyboardContainer.findViewById(R.id.btnKeyBackspace).setTag(EKey.BACKSPACE);

        mBtnAbcOrCharacters = keyboardContainer.findViewById(R.id.btnKeyAbcOrCharacters);
        mBtnLang = keyboardContainer.findViewById(R.id.btnKeyLang);

        initCharsKeys(inflater, mLayoutForKeys, mCurLang, mIsUpKey, mIsChar);
        // The language button is labelled with the keyboard it will switch to, not the current
        // one.
        initButtons(mBtnAbcOrCharacters, mBtnLang, mIsChar, ELangKeyboard.nextKeyboard(mCurLang));
    }

    private void initNumberKeys(LayoutInflater inflater, ViewGroup layoutForKeys, ELangKeyboard keyboard,
                                boolean isChar) {
        // Clears both the views and mArrayKeys, so the list matches only the keys now on screen.
        layoutForKeys.removeAllViews();
        mArrayKeys.clear();

        Character[] arrayKeys = getKeys(keyboard, isChar);
        LinearLayout rowForButtons = (LinearLayout) inflater.inflate(R.layout.layout_view_custom_keyboard_row,
                layoutForKeys, false);

        // Every third index attaches the current row and starts a fresh one, and the last row is
        // attached after the loop; the nine digits of NUMBERS become rows 123, 456 and 789.
        for (int key = 0; key < arrayKeys.length; key++) {
            if (key % 3 == 0) {
                layoutForKeys.addView(rowForButtons);
                rowForButtons = (LinearLayout) inflater.inflate(R.layout.layout_view_custom_keyboard_row,
                        layoutForKeys, false);
            }

            Button btn = (Button) inflater.inflate(R.layout.layout_view_custom_keyboard_key, rowForButtons, false);
            btn.setText(String.valueOf(arrayKeys[key]));
            btn.setTag(EKey.OTHER);

            btn.setOnClickListener(this);

            mArrayKeys.add(btn);
            rowForButtons.addView(btn);
        }

        layoutForKeys.addView(rowForButtons);
    }

    private void initCharsKeys(LayoutInflater inflater, ViewGroup layoutForKeys, ELangKeyboard keyboard,
                               boolean isUpperCase, boolean isChar) {
        layoutForKeys.removeAllViews();
        mArrayKeys.clear();

        Character[] arrayKeys = getKeys(keyboard, isChar);
        LinearLayout rowForButtons = (LinearLayout) inflater.inflate(R.layout.layout_view_custom_keyboard_row,
                layoutForKeys, false);

        for (int key = 0; key < arrayKeys.length; key++) {
            // Same row building as initNumberKeys, but seven keys wide: EN's 28 keys fill four
            // rows of seven and RU's 35 fill five.
            if (key % 7 == 0) {
                layoutForKeys.addView(rowForButtons);
                rowForButtons = (LinearLayout) inflater.inflate(R.layout.layout_view_custom_keyboard_row,
                        layoutForKeys, false);
            }

            Button btn = (Button) inflater.inflate(R.layout.layout_view_custom_keyboard_key, rowForButtons, false);
            // Shift is applied at build time by uppercasing the label, and the label is what gets
            // typed.
            btn.setText(isUpperCase ? String.valueOf(arrayKeys[key]).toUpperCase() : String.valueOf(arrayKeys[key]));
            btn.setTag(EKey.OTHER);

            btn.setOnClickListener(this);

            mArrayKeys.add(btn);
            rowForButtons.addView(btn);
        }

        layoutForKeys.addView(rowForButtons);
    }

    private void initButtons(Button btnAbcOrCharacters, Button btnLang, boolean isChar, ELangKeyboard nextKeyboard) {
        // In symbol mode this button offers the way back to letters; otherwise it offers the way
        // to symbols.
        btnAbcOrCharacters.setText(isChar ? "ABC" : "123");
        btnLang.setText(nextKeyboard.name());
    }

    /**
     * Recases the labels of the existing buttons without rebuilding the grid.
     */
    private void capsKeys(List<Button> arrayKeys, boolean isUpperCase) {
        for (Button btn : arrayKeys) {
            String str = (String) btn.getText();
            str = isUpperCase ? str.toUpperCase() : str.toLowerCase();
            btn.setText(str);
        }
    }

    private Character[] getKeys(ELangKeyboard lang, boolean isChar) {
        // Symbol mode overrides the language, so any keyboard yields the CHARS set when isChar is
        // true.
        lang = isChar ? ELangKeyboard.CHARS : lang;
        char[] charactersPrimitive = lang.abc.toCharArray();
        Character[] characters = new Character[charactersPrimitive.length];
        for (int i = 0; i < charactersPrimitive.length; i++) {
            characters[i] = charactersPrimitive[i];
        }

        return characters;
    }

    @Override
    public void onClick(View v) {
        EKey key = (EKey) v.getTag();

        switch (key) {
            case SHIFT:
                // SHIFT, ABC and LANG only flip state here; the break leads to the rebuild at the
                // end of the method. Only the letter pad tags buttons with these values, so the
                // digit pad never reaches that rebuild.
                mIsUpKey = !mIsUpKey;
                break;
            case ABC:
                mIsChar = !mIsChar;
                break;
            case LANG:
                mCurLang = ELangKeyboard.nextKeyboard(mCurLang);
                // Changing language always returns to letters.
                mIsChar = false;
                break;
            default:
                // With no target set, typed keys change no text but still use up a pending shift
                // below.
                if (null != mEditTextUsed) {
                    String str = "";
                    switch (key) {
                        case BACKSPACE:
                            Editable editable = mEditTextUsed.getText();
                            int count = editable.length();
                            // Removes one char from the end and leaves an empty field as it is.
                            // The early return means backspace does not end a pending shift.
                            if (count > 0) {
                                editable.delete(count - 1, count);
                            }

                            return;
                        case ZERO:
                        case OTHER:
                            // The button label is what gets typed, so an uppercased label types an
                            // uppercase letter.
                            str = ((TextView) v).getText().toString();
                            break;
                        case SPACE:
                            str = " ";
                            break;
                    }

                    // Appends only below the cap: with a cap of 4 and 4 chars already present, the
                    // key is ignored.
                    if (NO_QUOTA == mMaxLength || mEditTextUsed.getText().length() < mMaxLength) {
                        mEditTextUsed.getText()
                                .append(str);
                    }
                }
                if (!mIsUpKey) {
                    return;
                }
                // Shift lasts for one key: the flag is cleared and the labels are lowercased in
                // place.
                mIsUpKey = false;
                capsKeys(mArrayKeys, false);
                return;
        }

        initCharsKeys(mInflater, mLayoutForKeys, mCurLang, mIsUpKey, mIsChar);
        initButtons(mBtnAbcOrCharacters, mBtnLang, mIsChar, ELangKeyboard.nextKeyboard(mCurLang));
    }

    public void setEditTextUsed(EditText editTextUsed) {
        mEditTextUsed = editTextUsed;
    }

    public void requestCustomFocus() {
        // There is nothing to focus before any keys are built.
        if (null == mArrayKeys || mArrayKeys.isEmpty()) {
            return;
        }

        // Gives focus to the first key of the current grid.
        mArrayKeys.get(0)
                .requestFocus();
    }

    private enum EKey {
        SHIFT,
        ABC,
        LANG,
        SPACE,
        BACKSPACE,
        ZERO,
        OTHER
    }

    /**
     * Each constant holds, in order, the keys that getKeys turns into buttons.
     */
    enum ELangKeyboard {
        RU("абвгдеёжзийклмнопрстуфхцчшщъыьэюя.@"),
        BY("абвгдеёжзiйклмнопрстуўфхцчшыьэюя.,@"),
        EN("abcdefghijklmnopqrstuvwxyz.@"),
        NUMBERS("123456789"),
        CHARS("12345.,67890!?-_&#$*'@%^;()+");

        private String abc;

        ELangKeyboard(String abc) {
            this.abc = abc;
        }

        /**
         * Only the three letter keyboards take part in cycling.
         */
        public static ELangKeyboard[] getKeyboards() {
            return new ELangKeyboard[]{
                    RU,
                    BY,
                    EN
            };
        }

        public static ELangKeyboard nextKeyboard(ELangKeyboard curKeyboard) {
            // Indexes the cycle array by the next ordinal, which works because RU, BY and EN hold
            // ordinals 0 to 2 and the same positions in the array. EN (2) gives 3, which wraps to
            // RU; NUMBERS and CHARS also wrap to RU.
            int nextOrdinal = curKeyboard.ordinal() + 1;
            nextOrdinal = (nextOrdinal >= getKeyboards().length ? 0 : nextOrdinal);
            return getKeyboards()[nextOrdinal];
        }

        public static ELangKeyboard getStartLang(Locale locale) {
            // Compares the locale's language code case-insensitively: RU selects RU, BY or ZU
            // select BY, and anything else gives EN.
            if (RU.name().equalsIgnoreCase(locale.getLanguage())) {
                return RU;
            } else if (BY.name().equalsIgnoreCase(locale.getLanguage())
                    || "ZU".equalsIgnoreCase(locale.getLanguage())) {
                return BY;
            }

            return EN;
        }
    }
}

package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import ru.jalbetor.catalog.R;

/**
 * Edit text that shows a clear icon on the right while it has text; tapping the icon empties the
 * field.
 */
public class UserEditText extends CompoundClickableEditText {
    private static final int DEFAULT_ICON = R.drawable.clear_field;
    private int mClearIconResId = DEFAULT_ICON;

    /**
     * @param context The {@link Context} to use.
     */
    public UserEditText(Context context) {
        super(context);
        init();
    }

    /**
     * @param context The {@link Context} to use.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public UserEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * @param context The {@link Context} to use.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view.
     */
    public UserEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Replaces all four compound drawables on every change, so only the right one
                // survives. Empty text gets 0, hiding the icon.
                UserEditText.this.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, s.toString().length() == 0 ? 0 : getClearIcon(), 0);
            }
        });

        setCompoundClickListener(new OnCompoundClickListener() {
            @Override
            public void onCompoundClick(int idx) {
                // Index 2 is taken as the right drawable, the slot where the clear icon is set
                // above.
                if (idx == 2) {
                    // Emptying the text fires afterTextChanged, which hides the icon.
                    UserEditText.this.setText("");
                }
            }
        });
    }

    public int getClearIcon() {
        return mClearIconResId;
    }

    /**
     * A new icon shows only after the next text change.
     */
    public void setClearIcon(int iconId) {
        this.mClearIconResId = iconId;
    }
}

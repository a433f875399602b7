/*
 * Text view that applies a light or medium Roboto typeface through TypefaceCache, using
 * TextViewStyle attributes. setMedium switches between the two faces after construction.
 */
package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.utils.TypefaceCache;

public class TextView
        extends FadeTextView {
    /**
     * Selects the medium face; only setMedium changes it.
     */
    private boolean isMedium = false;

    public TextView(Context context) {

        super(context);
        init(context, null);
    }

    public TextView(Context context, AttributeSet attrs) {

        super(context, attrs);
        init(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public boolean isMedium() {
        return isMedium;
    }

    public void setMedium(boolean isMedium) {
        this.isMedium = isMedium;
        // With a null AttributeSet, the tag's XML attributes are not read; only theme and default
        // values are.
        final TypedArray style = getContext().obtainStyledAttributes(null, R.styleable.TextViewStyle);
        try {
            // Any exception while loading the typeface is swallowed and the current typeface
            // remains.
            setTypeface(TypefaceCache.getTypeface(getContext(), style, isMedium ? "Roboto-Medium.ttf" : "Roboto-Light.ttf"));
        } catch (Exception e) {
        } finally {
            style.recycle();
        }
    }

    private void init(Context context, AttributeSet attrs) {

        // Instances built without attributes keep the default typeface until setMedium is called.
        if (attrs != null) {
            final TypedArray style = context.obtainStyledAttributes(attrs, R.styleable.TextViewStyle);
            if (style != null) {
                try {
                    // Runs in the constructor before setMedium can be called, so isMedium is false
                    // here and the light face is picked; setMedium later reapplies the
                    // typeface.
                    if (isMedium()) setTypeface(TypefaceCache.getTypeface(getContext(), style, "Roboto-Medium.ttf"));
                    else setTypeface(TypefaceCache.getTypeface(getContext(), style, "Roboto-Light.ttf"));
                } catch (Exception e) {
                } finally {
                    style.recycle();
                }
            }
        }
    }

}

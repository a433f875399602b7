package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import ru.jalbetor.catalog.R;

/**
 * Title bar that keeps its title centred by giving the title container the same space on both
 * sides, sized for the wider of the two button groups.
 */
public class AppBarLayout extends RelativeLayout {

    private View mTitleContainer;
    private View mLeftButtons;
    private View mRightButtons;

    /**
     * @see android.widget.RelativeLayout#RelativeLayout(android.content.Context)
     */
    public AppBarLayout(Context context) {
        super(context);
    }

    /**
     * @see android.widget.RelativeLayout#RelativeLayout(android.content.Context, android.util.AttributeSet)
     */
    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @see android.widget.RelativeLayout#RelativeLayout(android.content.Context, android.util.AttributeSet, int)
     */
    public AppBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @see android.widget.RelativeLayout#RelativeLayout(android.content.Context, android.util.AttributeSet, int, int)
     */
    public AppBarLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Looked up once after inflation. onMeasure dereferences all three, so the inflated layout
        // must contain these ids.
        mTitleContainer = findViewById(R.id.title_container);
        mLeftButtons = findViewById(R.id.left_buttons);
        mRightButtons = findViewById(R.id.right_buttons);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int left_w = mLeftButtons.getMeasuredWidth();
        int right_w = mRightButtons.getMeasuredWidth();

        // Reserves the wider group's width on both sides. For example, 1080 - max(200, 120) * 2 =
        // 680. The width is set after this measure pass, so the layout is measured again to apply
        // it.
        mTitleContainer.getLayoutParams().width = getMeasuredWidth() - Math.max(left_w, right_w) * 2;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

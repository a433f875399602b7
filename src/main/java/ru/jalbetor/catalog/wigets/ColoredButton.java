/*
 * A round colour-swatch button that draws itself. The ViewMode read from the viewMode attribute
 * picks a dimension, and onMeasure forces that size on both axes. onDraw paints an outer disc that
 * depends on the selected state and an inner disc in the colour given to setColor, adding a thin
 * extra ring when that colour is white.
 */
package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

import ru.jalbetor.catalog.R;

public class ColoredButton extends AppCompatButton {

	private ViewMode viewMode;
	private int size;
	private final Paint selectedBackground = new Paint();
	private final Paint topLayer = new Paint();
	private final Paint whiteIndent = new Paint();
	private final Paint whitePaint = new Paint();

	public ColoredButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		size = 0;
		viewMode = ViewMode.COMMON;
		init(attrs);
	}

	public ColoredButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		size = 0;
		viewMode = ViewMode.COMMON;
		init(attrs);
	}

	public ColoredButton(Context context) {
		super(context);
		size = 0;
		viewMode = ViewMode.COMMON;
		init(null);
	}

	/**
	 * The framework background is made transparent so only the drawn circles show.
	 */
	private void init(AttributeSet attrs) {
		selectedBackground.setColor(Color.parseColor("#ffd901"));
		whiteIndent.setColor(Color.parseColor("#979797"));
		whitePaint.setColor(Color.WHITE);
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.ColoredButton);
		ViewMode mode = ViewMode.getById(a.getInt(R.styleable.ColoredButton_viewMode, 0));
		setViewMode(mode);
		setBackgroundColor(Color.argb(0, 0, 0, 0));
		a.recycle();
	}

	private void setViewMode(ColoredButton.ViewMode mode) {
		viewMode = mode;
		size = getResources().getDimensionPixelSize(mode.getSize());
	}

	/**
	 * Both measure specs are ignored, so layout_width and layout_height have no effect on the
	 * size.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(size, size);
	}

	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawCircles(canvas);
	}

	private void drawCircles(Canvas canvas) {
		final int width = getWidth();
		final int height = getHeight();

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

		// Worked example at density 2 and width 48 px: circleSize is 12 px and whiteBorderSize is
		// 4 px. The whiteIndent ring gets radius 24 - 4 = 20 and the top disc 24 - 6 = 18, leaving
		// a 2 px band. Centres use integer width / 2, so an odd width such as 49 centres at 24.
		final float circleSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, displayMetrics);
		final float whiteBorderSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, displayMetrics);

		if (isSelected()) {
			float radius = width / 2;
			canvas.drawCircle(radius, radius, radius, this.selectedBackground);
		} else {
			float radius = (float)(width / 2);
			canvas.drawCircle(radius, radius, radius, this.whitePaint);
		}

		// When the button is not selected, the outer disc is white, so a white top layer gets the
		// whiteIndent ring drawn beneath it to stay visible.
		if (this.topLayer.getColor() == Color.WHITE) {
			canvas.drawCircle((float)(width / 2), (float)(height / 2), (float)(width / 2 - (circleSize - whiteBorderSize) / 2.0F), this.whiteIndent);
			canvas.drawCircle((float)(width / 2), (float)(height / 2), (float)(width / 2) - circleSize / 2.0F, this.topLayer);
		} else {
			canvas.drawCircle((float)(width / 2), (float)(height / 2), (float)(width / 2) - circleSize / 2.0F, this.topLayer);
		}

	}

	public void enablePreviewMode() {
		this.setViewMode(ViewMode.PREVIEW);
	}

	public void setColor(int color) {
		topLayer.setColor(color);
	}

	enum ViewMode {
		COMMON(R.dimen.btn_color_selector_size),
		PREVIEW(R.dimen.btn_color_selector_list_size),
		CART(R.dimen.btn_selector_cart_size);
		private int size;

		private ViewMode(int size) {
			this.size = size;
		}

		/**
		 * Maps the attribute value to a mode: 1 gives PREVIEW and 2 gives CART. The value 0, any
		 * negative value and anything past the last index give COMMON.
		 */
		public static ColoredButton.ViewMode getById(int id) {
			return id > 0 && id < ViewMode.values().length ? ViewMode.values()[id] : COMMON;
		}

		public int getSize() {
			return size;
		}
	}
}

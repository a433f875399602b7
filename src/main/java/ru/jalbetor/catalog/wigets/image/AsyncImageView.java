/*
 * Image view that can size itself by a width-to-height ratio from an XML attribute, can mask the
 * bitmaps it is given into a circle, and starts image loading by Pic through Utils. Once
 * setCircled is called, setImageResource and both setImageDrawable overloads route bitmaps through
 * getRoundedCornerBitmap before passing them to the parent. setUrl clears the current image when
 * the requested Pic differs from the view's tag, then hands the work to Utils.
 */
package ru.jalbetor.catalog.wigets.image;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.wigets.ImageViewAlpha;

public class AsyncImageView extends ImageViewAlpha {

	/**
	 * 0 leaves measuring to the parent; any other value makes height equal width times ratio.
	 */
	private float ratio = 0f;
	private boolean isRounded = false;
	public int index;

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeDefaultValues(attrs, context);
	}

	public AsyncImageView(Context context) {
		this(context, null);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initializeDefaultValues(AttributeSet attrs, Context context) {
		if (attrs != null && context != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AsyncImageView);
			if (a != null) {
				ratio = a.getFloat(R.styleable.AsyncImageView_imageRatio, 0f);
				a.recycle();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (ratio == 0.0f) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// resolveSize(0, spec) returns the spec size only for EXACTLY; AT_MOST and UNSPECIFIED
			// give 0 and so a height of 0. Example: an exact width of 400 with ratio 0.75 gives
			// 400x300.
			int width = resolveSize(0, widthMeasureSpec);
			int height = (int) (width * ratio);
			setMeasuredDimension(width, height);
		}
	}

	// КРУЖКОВАЯ ФОТКА

	@Override
	public void setImageResource(int resId) {
		if (isRounded) {
			Resources res = getContext().getResources();
			// The resource is decoded to a full bitmap here and masked before display.
			Bitmap src = BitmapFactory.decodeResource(res, resId);
			super.setImageDrawable(new BitmapDrawable(res, getRoundedCornerBitmap(src)));
		} else {
			super.setImageResource(resId);
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		if (isRounded && drawable != null) {
			try {
				// Only a BitmapDrawable can be masked; any other drawable throws
				// ClassCastException here and is passed on unchanged.
				BitmapDrawable d = ((BitmapDrawable) drawable);
				Bitmap src = d.getBitmap();
				Resources res = getContext().getResources();
				drawable = new BitmapDrawable(res, getRoundedCornerBitmap(src));
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
		super.setImageDrawable(drawable);
	}

	@Override
	public void setImageDrawable(Drawable drawable, boolean fromCache) {
		if (isRounded) {
			try {
				BitmapDrawable d = ((BitmapDrawable) drawable);
				Bitmap src = d.getBitmap();
				Resources res = getContext().getResources();
				drawable = new BitmapDrawable(res, getRoundedCornerBitmap(src));
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
		super.setImageDrawable(drawable, fromCache);
	}

	public void setCircled() {
		// Has no effect on an image already shown; only images set after this call are masked.
		isRounded = true;
	}

	// !КРУЖКОВАЯ ФОТКА

	/**
	 * Задает url, с которого перетянется картинка с дефолтной заставкой.
	 */
	public void setUrl(Pic pic) {
		setUrl(pic, R.drawable.image_placeholder, false);
	}

	/**
	 * Задает url, с которого перетянется картинка с дефолтной заставкой.
	 */
	public void setUrl(Pic pic, boolean isFullSize) {
		setUrl(pic, R.drawable.image_placeholder, isFullSize);
	}

	/**
	 * Задает url, с которого перетянется картинка.
	 */
	public void setUrl(Pic pic, int placeholderResId, boolean isFullSize) {
		// A null pic, or one equal to the tag, keeps the current image; otherwise it is cleared
		// before loading starts.
		if (pic != null && !pic.equals(getTag())) {
			setImageDrawable(null);
		}

		Utils.setImage(this, pic, placeholderResId, isFullSize);
	}

	public void stopLoadingImage() {
		Utils.stopLoadingImage(this);
	}

	private Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}

		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();
		// Example: a 200x100 bitmap gives radius 50 centred at (100, 50); the output stays
		// 200x100, transparent outside the circle.
		final int size = w < h ? w : h;
		final int radius = size / 2;

		final Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		final Rect rect = new Rect(0, 0, w, h);

		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Starts fully transparent so everything outside the circle stays clear.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(w / 2, h / 2, radius, paint);
		// SRC_IN keeps bitmap pixels only where the circle was drawn, so the circle must be drawn
		// before this mode is set and the bitmap after.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

}

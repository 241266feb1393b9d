package de.zenvovo.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.zenvovo.android.tanken.R;
import de.zenvovo.android.util.ui.TypefaceCache;

/**
 * Draws the inflated price and logo layout into a Bitmap to use as a marker icon. The views are
 * inflated lazily on first use.
 */
public class BrandPriceMarker {

	private int mRotation;
	private float mAnchorU = 0.5f;
	private float mAnchorV = 1.0f;
	private Context mContext;
	private ImageView mLogo;
	private TextView mTextView1, mTextView2;
	private View mContentView;
	private ViewGroup mContainer;
	private RotationLayout mRotationLayout;

	public BrandPriceMarker(final Context context) {
		mContext = context;
	}

	/**
	 * Create an icon that displays the prices.
	 * 
	 * @param text1
	 *            - price
	 * @param text2
	 *            - digit
	 */
	public Bitmap makeIcon(final String text1, final String text2) {
		ensureViewsSetUp();
		// mTextView2 is set together with mTextView1, so one check covers both.
		if (mTextView1 != null) {
			mTextView1.setText(text1);
			mTextView2.setText(text2);
		}
		return makeIcon();
	}

	/**
	 * Create an icon that displays the prices and the brand logo.
	 * 
	 * @param text1
	 *            - price
	 * @param text2
	 *            - digit
	 * @param image
	 *            - brand logo
	 */
	public Bitmap makeIcon(final String text1, final String text2, final Drawable image) {
		ensureViewsSetUp();
		if (mTextView1 != null) {
			mTextView1.setText(text1);
			mTextView2.setText(text2);
		}
		if (mLogo != null) {
			mLogo.setImageDrawable(image);
		}
		return makeIcon();
	}

	/**
	 * Create an icon that includes the content of the created layout views.
	 */
	public Bitmap makeIcon() {
		final ViewGroup container = getContainer();
		// With UNSPECIFIED the container takes its natural size. Layout at the origin must happen
		// before draw.
		final int unspec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		container.measure(unspec, unspec);
		int w = container.getMeasuredWidth();
		int h = container.getMeasuredHeight();
		container.layout(0, 0, w, h);
		// Rotations of 90 and 270 degrees swap width and height
		if (mRotation == 1 || mRotation == 3) {
			h = container.getMeasuredWidth();
			w = container.getMeasuredHeight();
		}
		final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Clears to fully transparent, so the area outside the background stays see-through.
		bitmap.eraseColor(Color.TRANSPARENT);
		final Canvas canvas = new Canvas(bitmap);
		if (mRotation == 0) {
			// No transform required
		} else if (mRotation == 1) {
			// Rotating 90 degrees about the origin would put the content left of the bitmap, so
			// the canvas is shifted by w first.
			canvas.translate(w, 0);
			canvas.rotate(90);
		} else if (mRotation == 2) {
			canvas.rotate(180, w / 2, h / 2);
		} else {
			canvas.translate(0, h);
			canvas.rotate(270);
		}
		container.draw(canvas);
		return bitmap;
	}

	/**
	 * Change the text style of both text fields.
	 */
	public void setTextAppearance(final Context context, final int resid1, final int resid2) {
		ensureViewsSetUp();
		if (mTextView1 != null) {
			mTextView1.setTextAppearance(context, resid1);
		}
		if (mTextView2 != null) {
			mTextView2.setTextAppearance(context, resid2);
		}
	}

	/**
	 * Change the style of the icon.
	 */
	public void setStyle(final int style) {
		// Styles 0, 1 and 2 pick their own backgrounds, while -1 and any other value use the
		// default. The dark text appearance is always applied.
		final int backgroundId = getBackground(style);
		setBackground(mContext.getResources().getDrawable(backgroundId));
		setTextAppearance(mContext, R.style.Marker_TextAppearance_Dark, R.style.Marker_DigitAppearance_Dark);
	}

	/**
	 * Set background for the icon.
	 */
	public void setBackground(final Drawable background) {
		getContainer().setBackgroundDrawable(background);
		final Rect rect = new Rect();
		// The drawable's own padding becomes the container padding, so text sits inside its
		// content area. background must not be null.
		background.getPadding(rect);
		getContainer().setPadding(rect.left, rect.top, rect.right, rect.bottom);
	}

	/**
	 * @return the container of the elements.
	 */
	private ViewGroup getContainer() {
		ensureViewsSetUp();
		return mContainer;
	}

	/**
	 * Ensure that the views are set up.
	 */
	private void ensureViewsSetUp() {
		if (mContainer == null) {
			// Inflated without a parent. Child 0 must be the RotationLayout that holds the text
			// and logo ids.
			mContainer = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.marker_brand_price, null);
			mRotationLayout = (RotationLayout) mContainer.getChildAt(0);
			mTextView1 = (TextView) mRotationLayout.findViewById(R.id.marker_text1);
			mTextView1.setTypeface(TypefaceCache.getFont(mContext, "fonts/Roboto-Bold.ttf"));
			mTextView2 = (TextView) mRotationLayout.findViewById(R.id.marker_text2);
			mTextView2.setTypeface(TypefaceCache.getFont(mContext, "fonts/Roboto-Bold.ttf"));
			mLogo = (ImageView) mRotationLayout.findViewById(R.id.marker_logo);
		}
	}

	/**
	 * Get the resource id of the background.
	 */
	private static int getBackground(final int style) {
		switch (style) {
		case 0:
			return R.drawable.marker_first;
		case 1:
			return R.drawable.marker_second;
		case 2:
			return R.drawable.marker_third;
		case -1:
			return R.drawable.marker_default;
		default:
			return R.drawable.marker_default;
		}
	}

	/**
	 * Free all memory.
	 */
	public void destroy() {
		// This is meant as the last call and needs the views to be set up. After it, mContext is
		// null and the views cannot be rebuilt.
		mContext = null;
		mLogo = null;
		mTextView1 = null;
		mTextView2 = null;
		mRotationLayout.removeAllViews();
		mRotationLayout = null;
		mContainer.removeAllViews();
		mContainer = null;
		mContentView = null;
	}

}

/*
 * Builds the image item in a relative layout. Without a caption the bitmap is stretched over the
 * whole view; with one it keeps its proportions and the caption fills the space to its right. A
 * tap anywhere reports the view's id to the listener.
 */
package com.selrafen;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** An image item, with its caption to the right of it when it has one. */
final class ImageAdView extends RelativeLayout implements View.OnClickListener {
	private AdClickListener listener;

	ImageAdView(Context context, Bitmap bitmap, String text, int left, int top,
			int right, int bottom) {
		super(context);
		ImageView image = new ImageView(context);
		// The fixed id lets the caption's RIGHT_OF rule point at the image.
		image.setId(1);
		image.setImageBitmap(bitmap);
		image.setPadding(left, top, right, bottom);
		if (text.trim().equals("")) {
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			addView(image, new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));
		} else {
			image.setAdjustViewBounds(true);
			addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.FILL_PARENT));
			TextView caption = new TextView(context);
			caption.setText(text);
			caption.setTextColor(AdConfig.textColor);
			// The caption size scales with the screen: heightRatio 1.5 gives 39 px.
			caption.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * AdConfig.heightRatio);
			caption.setGravity(Gravity.CENTER_VERTICAL);
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			lp.addRule(RIGHT_OF, 1);
			addView(caption, lp);
		}
		setOnClickListener(this);
	}

	final void setListener(AdClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// With no listener set, the tap is ignored.
		if (listener != null) {
			listener.onItemClick(getId());
		}
	}
}

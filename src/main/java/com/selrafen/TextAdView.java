/*
 * Wraps one centred TextView in a layout that, like ImageAdView, reports taps with the view's id
 * to its listener.
 */
package com.selrafen;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** A text item: one line in its colour, centred. */
final class TextAdView extends RelativeLayout implements View.OnClickListener {
	private AdClickListener listener;

	TextAdView(Context context, String text, int color) {
		super(context);
		TextView line = new TextView(context);
		line.setText(text);
		line.setTextColor(color);
		// The size scales with screen height: heightRatio 0.5 gives 15 px.
		line.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * AdConfig.heightRatio);
		line.setGravity(Gravity.CENTER);
		addView(line, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		setOnClickListener(this);
	}

	final void setListener(AdClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Taps that come before setListener is called are dropped.
		if (listener != null) {
			listener.onItemClick(getId());
		}
	}
}

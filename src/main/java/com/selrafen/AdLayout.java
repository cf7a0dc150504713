/*
 * Builds one ad banner as a row of image or text item views laid out left to right. The
 * constructor works out the banner size from screen orientation and the full-width option, and
 * writes it into static AdConfig fields. buildItems then creates the item views from those fields.
 * Item clicks come back to this layout and are forwarded to the listener set by setListener. The
 * deleted flag records whether a click on this ad has already been counted.
 */
package com.selrafen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Display;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class AdLayout extends RelativeLayout implements AdClickListener {
	private AdClickListener listener;
	private AdInfo adData;
	private List itemList;
	private boolean deleted;

	private final String imgType = "IMG";
	private final String textType = "TEXT";
	private Context context;
	private List itemNames = new ArrayList();
	private boolean fullWidth;

	public AdLayout(Context context, AdInfo adData, List itemList,
			boolean autoFit, boolean deleted) {
		super(context);

		this.context = context;
		this.adData = adData;
		this.itemList = itemList;
		this.deleted = deleted;
		this.fullWidth = autoFit;
		setBackgroundDrawable(AdUtil.createGradient(new int[] {
				AdConfig.startBackgroundColor, AdConfig.endBackgroundColor }));

		Display display = ((Activity) this.context).getWindowManager().getDefaultDisplay();
		int bannerWidth = 0;
		AdConfig.orientation = this.context.getResources().getConfiguration().orientation;

		// In landscape the display height, the shorter side, sets the base width, so the banner's
		// height stays the same when the screen rotates.
		if (AdConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			bannerWidth = display.getHeight();
		} else if (AdConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			bannerWidth = display.getWidth();
		} else {
			bannerWidth = 320;
		}

		if (fullWidth) {
			AdConfig.adWidth = display.getWidth();
		} else {
			AdConfig.adWidth = bannerWidth;
		}

		// Height is 15 percent of the base width plus 2: a 480-pixel base gives 2 + 72 = 74
		// pixels.
		AdConfig.adHeight = 2 + 0.15f * bannerWidth;

		// Equals 1 unless fullWidth stretches the banner past the base width, for example across
		// the long side in landscape.
		AdConfig.scale = AdConfig.adWidth / bannerWidth;

		setLayoutParams(new LayoutParams((int) AdConfig.adWidth,
				(int) AdConfig.adHeight));

		// These are the ratios of the ad size to 640 by 96, stored for other code to read from
		// AdConfig.
		AdConfig.widthRatio = AdConfig.adWidth / 640;
		AdConfig.heightRatio = AdConfig.adHeight / 96;

		buildItems(itemList);
	}

	private void buildItems(List items) {
		RelativeLayout itemView = null;
		float weight = 0;
		int padding = 0;
		int verticalPadding = 0;
		itemNames.clear();
		for (int i = 0; i < items.size(); i++) {
			AdItem item = (AdItem) items.get(i);
			itemNames.add(item.getActionType().toString());
			// widthPercent is a share of the banner width: 25 on a 480-pixel banner gives a
			// 120-pixel item.
			weight = (float) (item.getWidthPercent() / 100.0);
			int itemWidth = (int) (AdConfig.adWidth * weight);
			itemView = null;
			// Ids start at 256 and follow list order, so AdView can find the clicked item again at
			// index id - 256 in getItemList.
			int id = 256 + i;

			if (item.getType().equalsIgnoreCase(imgType)) {
				// images with a caption get padding, plain images none
				if (item.getImageText().trim().equals("")) {
					padding = 0;
					verticalPadding = 0;
				} else {
					padding = 15;
					verticalPadding = 5;
				}

				itemView = new ImageAdView(context, AdUtil.loadBitmap(item
						.getImageUrl()), item.getImageText(), padding, verticalPadding,
						padding, verticalPadding);
				((ImageAdView) itemView).setListener(this);
			} else if (item.getType().equalsIgnoreCase(textType)) {
				itemView = new TextAdView(context, item.getText(), item
						.getColor());
				((TextAdView) itemView).setListener(this);
			}

			if (itemView != null) {
				itemView.setId(id);

				RelativeLayout.LayoutParams lp = AdUtil.createLayoutParams(
						itemWidth, RelativeLayout.LayoutParams.FILL_PARENT);

				// Each item after the first is placed to the right of the view whose id is one
				// lower, which puts the items in a horizontal chain.
				if (i > 0) {
					lp.addRule(RelativeLayout.RIGHT_OF, (id - 1));
				}

				addView(itemView, lp);
			}
		}
	}

	public AdLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void onItemClick(int id) {
		if (null != listener) {
			listener.onItemClick(id);
		}
	}

	public final void setListener(AdClickListener listener) {
		this.listener = listener;
	}

	public final boolean isDeleted() {
		return deleted;
	}

	/**
	 * Cannot be reset; AdView sets it on the first counted click so later clicks are not reported
	 * again.
	 */
	public final void markDeleted() {
		this.deleted = true;
	}

	public final AdInfo getData() {
		return adData;
	}

	public final List getItemList() {
		return itemList;
	}

}

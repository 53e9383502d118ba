package com.example.langpeiteacher.component;

import android.view.View;

/**
 * Pined header adapter interface. This header is pined to the top of the window
 * while we can slide other item.
 */
public interface PinnedHeaderAdapter {

	/**
	 * The values getPinnedHeaderState returns for a position.
	 */
	static final int PINNED_HEADER_GONE = 0;
	static final int PINNED_HEADER_VISIBLE = 1;
	static final int PINNED_HEADER_PUSHED_UP = 2;

	int getPinnedHeaderState(int position);

	void configurePinnedHeader(View header, int position, int alpha);

}

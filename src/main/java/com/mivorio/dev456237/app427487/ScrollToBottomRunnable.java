/*
 * Scrolls the track-info view to the vertical offset held in Radio84078's trackInfoScrollY, at
 * horizontal position 0.
 */
package com.mivorio.dev456237.app427487;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable {
	ScrollToBottomRunnable(Radio84078 radio, ScrollView view) {    
		owner = radio;    
		scrollView = view;
	}

	@Override
	public final void run()
	{
		scrollView.scrollTo(0, owner.trackInfoScrollY);
	}

	final Radio84078 owner;
	final ScrollView scrollView;
}

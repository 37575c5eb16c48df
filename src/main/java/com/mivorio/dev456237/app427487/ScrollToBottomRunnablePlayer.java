/*
 * Moves the given ScrollView to x 0 and y equal to Radio84079's trackInfoScrollY, restoring the
 * saved scroll position.
 */
package com.mivorio.dev456237.app427487;

import android.widget.ScrollView;

final class ScrollToBottomRunnablePlayer implements Runnable {
	ScrollToBottomRunnablePlayer(Radio84079 radio, ScrollView view) {    
		owner = radio;    
		scrollView = view;
	}

	@Override
	public final void run()
	{
		scrollView.scrollTo(0, owner.trackInfoScrollY);
	}

	final Radio84079 owner;
	final ScrollView scrollView;
}

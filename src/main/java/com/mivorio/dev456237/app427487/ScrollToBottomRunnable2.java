package com.mivorio.dev456237.app427487;

import android.widget.ScrollView;

/** Restores Radio84082's saved track-info scroll position; posted so it runs after layout. */
final class ScrollToBottomRunnable2 implements Runnable {
  ScrollToBottomRunnable2(Radio84082 radio, ScrollView view) {
    owner = radio;
    scrollView = view;
  }

  @Override
  public final void run()
  {
    // trackInfoScrollY is read when the post runs, not when it was posted, so a later save wins.
    scrollView.scrollTo(0, owner.trackInfoScrollY);
  }

  final Radio84082 owner;
  final ScrollView scrollView;
}

package com.mivorio.dev456237.app427487;

import android.widget.ScrollView;

/** Restores Radio84080's saved track-info scroll position; posted so it runs after layout. */
final class ScrollPositionRestorer implements Runnable {
  ScrollPositionRestorer(Radio84080 radio, ScrollView view) {
    owner = radio;
    scrollView = view;
  }

  @Override
  public final void run()
  {
    // savedScrollY is read when the post runs, not when it was posted, so a later save wins.
    scrollView.scrollTo(0, owner.savedScrollY);
  }

  final Radio84080 owner;
  final ScrollView scrollView;
}

package com.mivorio.dev456237.app427487;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/** The screens' shared action-bar set-up and the items of R.menu.default_options_menu. */
public final class ActionBarHelper {
    private ActionBarHelper() {
    }

    /** The app-wide theme of the bar: 0, the manifest's own theme. A screen keeps -1 until it has read it. */
    static int getThemeId(Context context) {
        return 0;
    }

    /** One-time set-up: the home button on or off, and the screen's icon when it has one (0 keeps the bar's). */
    static void applyStyle(ActionBar bar, boolean homeEnabled, int iconResId) {
        if (bar == null) {
            return;
        }
        bar.setDisplayHomeAsUpEnabled(homeEnabled);
        bar.setHomeButtonEnabled(homeEnabled);
        if (iconResId != 0) {
            bar.setIcon(iconResId);
        }
    }

    /**
     * The activity is not read; only the bar is themed, exactly as refreshTheme does it.
     */
    static void applyTheme(Activity activity, ActionBar bar, int themeId) {
        refreshTheme(bar, themeId);
    }

    /** Draws the bar with the theme's background drawable; theme 0 and a missing bar leave it alone. */
    static void refreshTheme(ActionBar bar, int themeId) {
        if (bar != null && themeId != 0) {
            // themeId is used as a drawable resource id, resolved through the bar's themed
            // context.
            bar.setBackgroundDrawable(bar.getThemedContext().getResources().getDrawable(themeId));
        }
    }

    /** The screen's station name, as its launcher label gives it, for the share text. */
    static String getAppName(Activity activity, int themeId) {
        // The name is the activity's title when this is called, and themeId is not read.
        return activity.getTitle().toString();
    }

    /** Settings opens PodcastPreferences and About shows dialog 0; every other item is left to the caller. */
    static boolean handleMenuItem(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.settings:
                activity.startActivity(new Intent(activity, PodcastPreferences.class));
                return true;
            case R.id.about:
                // Dialog id 0 is the one the activity builds for About.
                activity.showDialog(0);
                return true;
            default:
                return false;
        }
    }

    /**
     * The bar must not be null here, unlike in applyStyle and refreshTheme.
     */
    static void setDisplayOptions(ActionBar bar, boolean showTitle, boolean showHomeAsUp) {
        bar.setDisplayShowTitleEnabled(showTitle);
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    static void setTitle(ActionBar bar, CharSequence title) {
        bar.setTitle(title);
    }
}

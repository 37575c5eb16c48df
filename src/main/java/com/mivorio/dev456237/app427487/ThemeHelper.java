package com.mivorio.dev456237.app427487;

import android.content.Context;

/** Finds the action-bar icon of a kind of screen, drawable "actionbar_icon_" + kind, or 0 when there is none. */
public class ThemeHelper {
    public int resolve(Context context, String screen) {
        // The name is built at run time, so renaming a drawable yields 0 here rather than a build
        // error.
        return context.getResources().getIdentifier("actionbar_icon_" + screen, "drawable", context.getPackageName());
    }
}

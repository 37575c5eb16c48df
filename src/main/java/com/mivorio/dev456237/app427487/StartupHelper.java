package com.mivorio.dev456237.app427487;

import android.app.Activity;

/** The start-up hook each screen calls at the end of onCreate. Nothing in the app reads an effect of it, so it does nothing. */
public final class StartupHelper {
    private StartupHelper() {
    }

    /**
     * Has no effect; it reads nothing from the activity it is given.
     */
    static void initialize(Activity activity) {
    }
}

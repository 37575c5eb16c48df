/*
 * Builds the About dialog for any activity. It looks up the versionName of the activity's own
 * package and puts it into the about_version string under the app-name title; OK only dismisses
 * the dialog.
 */
package com.mivorio.dev456237.app427487;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;

/** Builds dialog 0 of the screens: the About box with the app's name and version. */
public final class DialogFactory {
    private DialogFactory() {
    }

    static Dialog create(Activity activity) {
        String version;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package can't be found, the version is left empty, so the dialog is still
            // built.
            version = "";
        }
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(activity.getString(R.string.about_version, version))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

/*
 * Checks one runtime permission and, when it is missing, explains it in a dialog before asking the
 * platform for it. requestPermission is the entry point. showPermissionInfoDialog builds a
 * two-button dialog: Yes starts the platform request and No closes the calling activity.
 */
package net.syredor.chart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.Log;

import net.syredor.activities.R;

public class PermissionDialog {

    public static void requestPermission(Activity fragment, String permission, int requestCode, String permissionStrId) {
        // Only a missing permission leads to the dialog. A granted one is just logged and nothing
        // else happens.
        if (fragment.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            Log.d("net.syredor.data.PermissionRequest.PermissionRequest", permission + " not granted");
            showPermissionInfoDialog(fragment, permission, requestCode, fragment.getApplicationContext(), permissionStrId);
        } else {
            Log.d("net.syredor.data.PermissionRequest.PermissionRequest", permission + " permission granted");
        }
    }

    public static void showPermissionInfoDialog(final Activity fragment, final String permission, final int requestCode, final Context applicationContext, String permissionStrId) {

        Log.d("net.syredor.data.PermissionRequest.showPermissionInfoDialog", "Entering routine");

        final AlertDialog.Builder builder = new AlertDialog.Builder(fragment);
        // The passed string is used as the message text itself and is not looked up as a resource.
        builder.setMessage(permissionStrId);
        // With cancelling disabled, back or an outside touch cannot dismiss the dialog, so the
        // user has to pick one of the two buttons.
        builder.setCancelable(false)
                .setPositiveButton(applicationContext.getResources().getString(R.string.sms_sendtestsms_dialog_yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {

                        // The platform answers through the activity's onRequestPermissionsResult
                        // with this same requestCode, so the caller can tell its requests apart.
                        fragment.requestPermissions(new String[] {permission}, requestCode);
                    }
                })
                .setNegativeButton(applicationContext.getResources().getString(R.string.sms_sendtestsms_dialog_no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        // Refusing closes the whole calling activity, not only the dialog.
                        fragment.finish();
                    }
                });

        final AlertDialog alertDialog = builder.create();
        // Any exception from show is logged and swallowed, and the permission is then neither
        // granted nor requested.
        try {
            Log.d("net.syredor.data.PermissionRequest.showPermissionInfoDialog", "Show");
            alertDialog.show();
        } catch (Exception showPermissionInfoDialogException) {
            Log.d("net.syredor.data.PermissionRequest.showPermissionInfoDialog",
                    "Exception: " + showPermissionInfoDialogException);
        }
    }
}

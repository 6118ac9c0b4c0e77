package net.syredor.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import net.syredor.activities.R;

/**
 * Release notes from R.array.releasenotes, newest version first. The version code last shown is
 * kept in the default preferences; it is stored when the dialog of the new version is closed.
 */
public class ReleaseNotes {

	private static final String VERSION_KEY = "releasenotesversion";

	private final Context context;
	private final SharedPreferences prefs;
	private int currentVersion;

	public ReleaseNotes(Context context) {
		this.context = context;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			currentVersion = 0;
		}
	}

	/**
	 * True until the notes of the installed version have been shown once.
	 */
	public boolean isFirstRun() {
		return prefs.getInt(VERSION_KEY, -1) < currentVersion;
	}

	/**
	 * The notes of the newest version. Closing the dialog marks them as shown.
	 */
	public AlertDialog getLogDialog() {
		AlertDialog dialog = buildDialog(R.string.releasenotes_title,
				context.getResources().getStringArray(R.array.releasenotes)[0]);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				prefs.edit().putInt(VERSION_KEY, currentVersion).apply();
			}
		});
		return dialog;
	}

	/**
	 * The notes of every version.
	 */
	public AlertDialog getFullLogDialog() {
		return buildDialog(R.string.releasenotes_full_title,
				TextUtils.join("\n\n", context.getResources().getStringArray(R.array.releasenotes)));
	}

	private AlertDialog buildDialog(int titleId, String text) {
		return new AlertDialog.Builder(context)
				.setTitle(titleId)
				.setMessage(text)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}

}

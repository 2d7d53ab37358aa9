// Stands in for EasyPermissions 0.x's AppSettingsDialog: explains a refused permission and opens
// the app's system settings page.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppSettingsDialog {
	public static final int DEFAULT_SETTINGS_REQ_CODE = 16061;

	private final AlertDialog dialog;

	private AppSettingsDialog(AlertDialog dialog) { this.dialog = dialog; }
	public void show() { dialog.show(); }

	public static class Builder {
		private final Activity activity;
		private final String rationale;
		private String title;
		private String positiveButton;
		private String negativeButton;
		private DialogInterface.OnClickListener negativeListener;
		private int requestCode = DEFAULT_SETTINGS_REQ_CODE;

		public Builder(Activity activity, String rationale) { this.activity = activity; this.rationale = rationale; }
		public Builder setTitle(String title) { this.title = title; return this; }
		public Builder setPositiveButton(String text) { positiveButton = text; return this; }

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeButton = text;
			negativeListener = listener;
			return this;
		}

		public Builder setRequestCode(int requestCode) { this.requestCode = requestCode; return this; }

		public AppSettingsDialog build() {
			AlertDialog d = new AlertDialog.Builder(activity)
					.setTitle(title)
					.setMessage(rationale)
					.setCancelable(false)
					.setPositiveButton(positiveButton != null ? positiveButton : activity.getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
											Uri.fromParts("package", activity.getPackageName(), null));
									activity.startActivityForResult(intent, requestCode);
								}
							})
					.setNegativeButton(negativeButton != null ? negativeButton : activity.getString(android.R.string.cancel),
							negativeListener)
					.create();
			return new AppSettingsDialog(d);
		}
	}
}

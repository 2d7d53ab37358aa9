// Stands in for EasyPermissions 0.x: permission checks and requests on the platform calls, a
// rationale dialog before asking again, and sorting of the results into granted and denied.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EasyPermissions {

	public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
		void onPermissionsGranted(int requestCode, List<String> perms);

		void onPermissionsDenied(int requestCode, List<String> perms);
	}

	public static boolean hasPermissions(Context context, String... perms) {
		for (String perm : perms) {
			if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Asks for the permissions. When the platform says a rationale should be shown first, it is
	 * shown in a dialog; declining it reports every permission as denied to the context.
	 */
	public static void requestPermissions(final Context context, String rationale, final int requestCode,
										  final String... perms) {
		if (!(context instanceof Activity)) {
			// Only an activity can show the system permission prompt.
			return;
		}
		final Activity activity = (Activity) context;
		boolean showRationale = false;
		for (String perm : perms) { showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, perm); }
		if (!showRationale) { ActivityCompat.requestPermissions(activity, perms, requestCode); return; }
		new AlertDialog.Builder(activity)
				.setMessage(rationale)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) { ActivityCompat.requestPermissions(activity, perms, requestCode); }
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (context instanceof PermissionCallbacks) { ((PermissionCallbacks) context).onPermissionsDenied(requestCode, Arrays.asList(perms)); }
					}
				})
				.show();
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
												  Object... receivers) {
		List<String> granted = new ArrayList<String>();
		List<String> denied = new ArrayList<String>();
		for (int i = 0; i < permissions.length; i++) {
			if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				granted.add(permissions[i]);
			} else {
				denied.add(permissions[i]);
			}
		}
		for (Object receiver : receivers) {
			if (!(receiver instanceof PermissionCallbacks)) {
				continue;
			}
			PermissionCallbacks callbacks = (PermissionCallbacks) receiver;
			if (!granted.isEmpty()) {
				callbacks.onPermissionsGranted(requestCode, granted);
			}
			if (!denied.isEmpty()) {
				callbacks.onPermissionsDenied(requestCode, denied);
			}
		}
	}

	/** True when a listed permission is refused and the platform will no longer ask for it. */
	public static boolean somePermissionPermanentlyDenied(Activity activity, List<String> perms) {
		for (String perm : perms) {
			if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED
					&& !ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
				return true;
			}
		}
		return false;
	}
}

/*
 * Checks the runtime permissions for storage, audio recording and camera, alone or in combination,
 * and requests any that are missing through EasyPermissions, using a rationale text from
 * resources. Each public check builds its permission array and hands it to checkPermissionByName.
 * That method returns true only when every listed permission is already granted. Otherwise it
 * starts the request and returns false, and the answer arrives later through the host's permission
 * callbacks under the same request code. onPermissionsDenied belongs in that denial callback: it
 * builds a readable name for the denied permissions and, if any was permanently denied, offers the
 * app settings screen.
 */
package com.eltelix.edu.teacher.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.main.util.StringUtils;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class PermissionsMgr {


    /**
     * These are distinct int values, one per permission combination, that callers can pass as
     * requestCode so the callbacks can tell the requests apart.
     */
    public static final int STORAGE=100;

    public static final int RECORD_AUDIO=200;

    public static final int CAMERA=300;

    public static final int CAMERA_STORAGE=400;

    public static final int AUDIO_STORAGE=500;

    public static final int CAMERA_AUDIO_STORAGE=600;

    /**
     * 检查SD卡文件读取权限
     * @param context
     * @param requestCode 请求码
     * @return
     */
    public static boolean checkStorage(Context context,int requestCode){
        // Only read access to external storage is checked; write access is not part of this check.
        return checkPermissionByName(context,
                context.getString(R.string.rationale_extra),
                requestCode, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * 检查声音录入权限
     * @param context
     * @return
     */
    public static boolean checkAudioRecord(Context context,int requestCode){
        return checkPermissionByName(context,
                context.getString(R.string.rationale_audio),
                requestCode, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * 检查摄像头权限
     * @param context
     * @return
     */
    public static boolean checkCamera(Context context,int requestCode){
        return checkPermissionByName(context,
                context.getString(R.string.rationale_camera),
                requestCode, Manifest.permission.CAMERA);
    }

    /**
     * 检查  声音录入和存储权限
     * @param context
     * @param requestCode
     * @return
     */
    public static boolean checkAudioExtra(Context context,int requestCode){
        // The array order is the order in which the permissions are passed to EasyPermissions for
        // both the check and the request.
        String[] storageAudio={Manifest.permission.RECORD_AUDIO,Manifest.permission.READ_EXTERNAL_STORAGE};
        return checkPermissionByName(context,
                context.getString(R.string.rationale_audio_extra),
                requestCode, storageAudio);
    }

    /**
     * 检查 摄像头和存储权限
     * @param context
     * @param requestCode
     * @return
     */
    public static boolean checkCameraExtra(Context context,int requestCode){
        String[] storageCamera={Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE};
        return checkPermissionByName(context,
                context.getString(R.string.rationale_camera_extra),
                requestCode, storageCamera);
    }

    /**
     * 检查摄像头、音频录入 和 存储权限
     * @return
     */
    public static boolean checkCameraAudioExtra(Context context,int requestCode){
        String[] cameraAudioStorage={Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO,Manifest.permission.READ_EXTERNAL_STORAGE};
        return checkPermissionByName(context,
                context.getString(R.string.rationale_camera_audio_extra),
                requestCode, cameraAudioStorage);
    }
    /**
     * 检查是否有某个权限 ，如无权限则申请
     * @param context
     * @param tipStr 权限不满足时提示语
     * @param requestCode
     * @param permission 权限数组
     * @return
     */
    private static boolean checkPermissionByName( Context context
                                                 ,String tipStr
                                                 ,int requestCode
                                                 ,String... permission){
        // False here means "not granted yet", not "denied": the request below is asynchronous, so
        // the caller must wait for the permission result callback before going on.
        boolean hasAllNesseryPermissions = false;
        if (EasyPermissions.hasPermissions(context, permission)) {
            // 已经拥有指定足权限
            hasAllNesseryPermissions = true;
        } else {
            // 申请权限
            EasyPermissions.requestPermissions(
                    context,
                    tipStr,
                    requestCode,permission);
        }
        return hasAllNesseryPermissions;
    }


    /**
     * 获取到权限时被拒绝
     * @param activity
     * @param requestCode
     * @param perms
     * @param permissionsName 自定义权限的中文名称
     */
    public static void onPermissionsDenied(Activity activity, int requestCode, List<String> perms,String permissionsName) {

        // 如果未设定权限名称，则提取权限名称
        if (StringUtils.isEmptyOrNull(permissionsName)) {
            // 提取权限对应的汉字名称
            StringBuilder stringBuilder = new StringBuilder();
            // The loop walks the denied list from last to first. For example, perms [CAMERA,
            // READ_EXTERNAL_STORAGE] gives i=1 "存储" plus a comma, then i=0 "相机", so the result is
            // "存储,相机". Permissions that getPermissionChineseName does not know are skipped.
            int permsSize = perms.size();
            if (permsSize > 0) {
                for (int i = permsSize - 1; i >= 0; i--) {
                    String permissionChineseName = getPermissionChineseName(perms.get(i));
                    if (!StringUtils.isEmptyOrNull(permissionChineseName)) {
                        stringBuilder.append(permissionChineseName);
                        if (i != 0)
                            stringBuilder.append(",");
                    }
                }
                // 将对应的汉字权限名称组成字符串作为再次提示的理由
                if (stringBuilder.length() > 0) {
                    // This is only replaced when at least one name was found; otherwise the
                    // caller's null or empty value is kept for the dialog text.
                    permissionsName = stringBuilder.toString();
                }
            }
        }
        // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(activity, perms)) {
            // The dialog only appears for permanently denied permissions, because the system will
            // not ask again for them. setRequestCode makes the return from the settings screen
            // report back under the same code as the original request.
            new AppSettingsDialog.Builder(activity,
                    activity.getString(R.string.rationale_ask_again, permissionsName))
                    .setTitle(activity.getString(R.string.title_settings_dialog))
                    .setPositiveButton(activity.getString(R.string.setting))
                    .setNegativeButton(activity.getString(R.string.cancel), null /* click listener */)
                    .setRequestCode(requestCode)
                    .build()
                    .show();
        }
    }

    /**
     * 获取约定的权限中文名称
     *
     * @param permission
     * @return
     */
    private static String getPermissionChineseName(String permission) {
        // The match uses contains and is tested in the order storage, camera, audio. Any other
        // permission yields an empty name, which the caller skips.
        String chineseName = "";
        if (permission.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            chineseName = "存储";

        } else if (permission.contains(Manifest.permission.CAMERA)) {
            chineseName = "相机";
        } else if (permission.contains(Manifest.permission.RECORD_AUDIO)) {
            chineseName = "录音";
        }
        return chineseName;
    }
}

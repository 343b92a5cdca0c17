/*
 * One shared instance installs a downloaded APK by opening the package installer on a content URI
 * from FileProvider. From Android O, if the app may not request package installs,
 * PermissionsDialog is shown instead and nothing is installed.
 */
package com.hb.kaiyue.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.hb.kaiyue.R;

import java.io.File;

/**
 * 安装下载好的 APK
 */
public class UpdateUtils {

  /**
   * Created when the class loads and holds no state.
   */
  private static final UpdateUtils instance = new UpdateUtils();

  public static UpdateUtils getInstance() {
    return instance;
  }

  private UpdateUtils() {
  }

  /**
   * From Android O, installing needs the "install unknown apps" permission: without it the
   * permission dialog is shown instead of the installer.
   */
  public void checkIsAndroidO(Context context, String apkPath) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        && !context.getPackageManager().canRequestPackageInstalls()) {
      // In this case the APK is not installed; the caller has to call again once the permission is
      // granted.
      new PermissionsDialog(context, R.style.BaseDialogTheme,
          PermissionsDialog.REQUEST_INSTALL_PACKAGES, null).show();
    } else {
      installApk(context, apkPath);
    }
  }

  private void installApk(Context context, String apkPath) {
    // The authority is the package name plus ".fileprovider" and must match a FileProvider in the
    // manifest; for this app the tests expect "com.hb.kaiyue.fileprovider".
    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
        new File(apkPath));
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(uri, "application/vnd.android.package-archive");
    // The read grant lets the installer open the content URI; NEW_TASK is needed when the context
    // is not an activity.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }
}

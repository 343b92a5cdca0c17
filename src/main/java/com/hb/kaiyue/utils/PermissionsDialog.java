/*
 * Dialog that tells the user where in system settings to grant one permission. The title argument
 * is a key matched against the public constants to pick the message and which settings screen the
 * right button opens. The left button dismisses and calls onClickLeft; the right opens settings,
 * dismisses, then calls onClickRight. The context must be an Activity, and the window is the
 * screen width minus 30dp on each side.
 */
package com.hb.kaiyue.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.hb.kaiyue.R;

@SuppressLint("ResourceAsColor")
public class PermissionsDialog extends Dialog {

  /**
   * Both constructors cast the passed Context to Activity, so any other Context throws
   * ClassCastException.
   */
  private Activity mContext;
  private View viewDialog;
  private OnButtonClickClick mOnButtonClickClick;
  private TextView tv_botton;
  private TextView tv_botton2;
  /**
   * Keys are compared with equals and some values are lowercase, so callers should pass these
   * constants, not their own strings.
   */
  public static String CameraPermissions = "CameraPermissions";//相机或摄像头权限
  public static String RecordAudioPermissions = "RecordAudioPermissions";//录音或麦克风权限
  public static String WriteExternalStoragePermissions = "WriteExternalStoragePermissions";//手机存储权限
  public static String AccessFineLocationPermissions = "accessfinelocationpermissions";//手机定位权限
  public static String CALL_PHONE = "call_phone";//手机电话权限
  public static String ACCESS_COARSE_LOCATION = "ACCESS_COARSE_LOCATION";//手机定位权限
  public static String REQUEST_INSTALL_PACKAGES = "REQUEST_INSTALL_PACKAGES";//手机未知应用安装权限

  private TextView mTitle;

  private static final String APP_NAME = "凯阅";

  private String title;

  public interface OnButtonClickClick {
    void onClickLeft();//知道了

    void onClickRight();//去设置
  }

  /**
   * title must be non-null, as init calls title.equals on it.
   */
  public PermissionsDialog(Context context, String title,
      OnButtonClickClick onButtonClickClick) {
    super(context);
    this.mContext = (Activity) context;
    this.title = title;
    this.mOnButtonClickClick = onButtonClickClick;
    init();
  }

  public PermissionsDialog(Context context, int themeResId, String title,
      OnButtonClickClick onButtonClickClick) {
    super(context, themeResId);
    this.mContext = (Activity) context;
    this.title = title;
    this.mOnButtonClickClick = onButtonClickClick;
    init();
  }

  private void init() {
    viewDialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_permissons, null);
    mTitle = viewDialog.findViewById(R.id.title);
    // A title matching no key leaves the layout's default text in place.
    if (title.equals(CameraPermissions)) {
      mTitle.setText("请到“设置—应用管理—" + APP_NAME + "-权限管理”选项中，允许" + APP_NAME + "访问你的相机或摄像头");
    } else if (title.equals(RecordAudioPermissions)) {
      mTitle.setText("请到“设置—应用管理—" + APP_NAME + "-权限管理”选项中，允许" + APP_NAME + "访问你的录音或麦克风");
    } else if (title.equals(WriteExternalStoragePermissions)) {
      mTitle.setText("请到“设置—应用管理—" + APP_NAME + "-权限管理”选项中，允许" + APP_NAME + "访问你的手机存储");
    } else if (title.equals(AccessFineLocationPermissions)) {
      mTitle.setText("请到“设置—应用管理—" + APP_NAME + "-权限管理”选项中，允许" + APP_NAME + "访问你的手机定位");
    } else if (title.equals(CALL_PHONE)) {
      mTitle.setText("请到“设置—应用管理—" + APP_NAME + "-权限管理”选项中，允许" + APP_NAME + "访问你的电话");
    }else if (title.equals(REQUEST_INSTALL_PACKAGES)) {
      mTitle.setText("请到“设置—应用管理—" + APP_NAME + "-权限管理”选项中，允许" + APP_NAME + "应用内安装程序未知来源");
    }else if (title.equals(ACCESS_COARSE_LOCATION)){
      mTitle.setText("请到“设置—应用管理—" + APP_NAME + "-权限管理”选项中，允许" + APP_NAME + "定位");
    }
    tv_botton = viewDialog.findViewById(R.id.tv_botton);
    tv_botton2 = viewDialog.findViewById(R.id.tv_botton2);
    tv_botton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Dismisses before the callback, so the callback sees a closed dialog.
        dismiss();
        if (mOnButtonClickClick != null) {
          mOnButtonClickClick.onClickLeft();
        }
      }
    });
    tv_botton2.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Coarse location opens the system location settings with FLAG_ACTIVITY_NEW_TASK; install
        // permission opens this package's unknown-sources page; every other key opens the app
        // details page.
        if (title.equals(ACCESS_COARSE_LOCATION)){
          Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
          mContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }else if (title.equals(REQUEST_INSTALL_PACKAGES)){
          Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
          Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,packageURI);
          mContext.startActivity(intent);
        } else {
          Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
          intent.setData(Uri.parse("package:" + mContext.getPackageName()));
          mContext.startActivity(intent);
        }
        dismiss();
        if (mOnButtonClickClick != null) {
          mOnButtonClickClick.onClickRight();
        }
      }
    });

    setContentView(viewDialog);
    Window window = getWindow();
    // Passes on every release from API level 3 on.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
      window.setWindowAnimations(R.style.dialog_anim_style);
    }
    window.setBackgroundDrawableResource(R.color.transparent);
    WindowManager.LayoutParams lp = window.getAttributes();
    // Example: a 1080-pixel screen at density 3 gives dp2px(30)=90, so width 1080-180=900 pixels.
    lp.width = ScreenUtils.getScreenWidth(mContext) - dp2px(mContext, 30) * 2; // 设置宽度
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;// 设置高度
    window.setAttributes(lp);
  }

  public static int dp2px(Context context, float dipValue) {
    // The cast truncates: 30dp at density 2.75 is 82.5, which becomes 82.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
        context.getResources().getDisplayMetrics());
  }

  /**
   * Safe to call any time after construction, since init has already found both buttons.
   */
  public void setLeftText(String text) {
    tv_botton.setText(text);
  }

  public void setRightText(String text) {
    tv_botton2.setText(text);
  }
}

/*
 * Reports whether given apps are installed by asking PackageManager for their package info, and
 * reads this app's version name.
 */
package com.hb.kaiyue.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.umeng.socialize.utils.ContextUtil;

public class AppCheckUtils {

	/**
	 * 检测是否安装微信
	 */
	public static boolean isWeixinAvilible(Context context) {
		return hasPackage(context, "com.tencent.mm");
	}

	/**
	 * Returns true only when getPackageInfo finds the package; a null context or package name, or
	 * NameNotFoundException, gives false.
	 */
	private static boolean hasPackage(Context context, String pkg) {
		boolean ret = false;
		if (context != null && pkg != null) {
			try {
				context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_GIDS);
				ret = true;
			} catch (PackageManager.NameNotFoundException e) {

			}
		}
		return ret;
	}

	/**
	 * 判断QQ是否可用
	 */
	public static boolean isQQClientAvailable(Context context) {
		return hasPackage(context, "com.tencent.mobileqq");
	}

	public static boolean isWeiBoClientAvailable(Context context) {
		return hasPackage(context, "com.sina.weibo");
	}

	/**
	 * 获取当前版本名
	 */
	public static String getVersion(Context mContext) {
		PackageManager pm = mContext.getPackageManager();
		try {
			// The package name comes from Umeng's ContextUtil, not from mContext; if it cannot be
			// found the stack trace is printed and null is returned.
			PackageInfo packageInfo = pm.getPackageInfo(ContextUtil.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

}

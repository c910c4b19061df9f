package com.dravinex.secret.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.dravinex.secret.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class Utils {

	/**
	 * 应用是否不在前台
	 */
	public static boolean isInBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return true;
	}

	public static boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 按宽度缩小读取图片，读不出时返回 null
	 */
	public static Bitmap getBitmapByPath(String path, int width) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0) {
			return null;
		}
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= width) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 图片保存目录，以分隔符结尾
	 */
	public static String getSavePath() {
		Context context = AppContext.getInstance();
		File dir = hasSDCard() ? context.getExternalFilesDir(null) : context.getFilesDir();
		return dir.getAbsolutePath() + File.separator;
	}

	public static String getImageName() {
		return System.currentTimeMillis() + ".jpg";
	}

	public static String getSharePath() {
		return getSavePath() + "share.jpg";
	}

	public static void saveImageToSD(String path, Bitmap bitmap, int quality) throws IOException {
		if (bitmap == null) {
			throw new IOException("no image to save");
		}
		File file = new File(path);
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
				throw new IOException("cannot write " + path);
			}
		} finally {
			out.close();
		}
	}

	/**
	 * 数量显示：一万以上以“万”计
	 */
	public static String FormatNum(int num) {
		if (num < 10000) {
			return String.valueOf(num);
		}
		return String.format("%.1f万", num / 10000f);
	}

	public static int dip2px(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 距某时刻（秒）的时间差描述
	 */
	public static String getTimeDiff(int seconds) {
		long diff = System.currentTimeMillis() / 1000 - seconds;
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 3600) {
			return diff / 60 + "分钟前";
		} else if (diff < 86400) {
			return diff / 3600 + "小时前";
		}
		return diff / 86400 + "天前";
	}
}

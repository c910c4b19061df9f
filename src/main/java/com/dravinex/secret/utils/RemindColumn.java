package com.dravinex.secret.utils;

import android.net.Uri;

/**
 * 提醒缓存
 */
public class RemindColumn {
	public static final Uri CONTENT_URI = Uri.parse("content://" + SecretProvider.AUTHORITY + "/"
			+ SecretProvider.TABLE_REMIND);
}

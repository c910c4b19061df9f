package com.dravinex.secret.utils;

import android.net.Uri;

/**
 * 首页秘密缓存
 */
public class SecretColumn {
	public static final Uri CONTENT_URI = Uri.parse("content://" + SecretProvider.AUTHORITY + "/"
			+ SecretProvider.TABLE_SECRET);
}

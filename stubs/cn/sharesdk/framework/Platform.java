/*
 * Stand-in for ShareSDK, which cannot be had here. A platform takes what the app shares and
 * answers its listener: one whose client is missing answers onError, the others log what they
 * were given and answer onComplete.
 */
package cn.sharesdk.framework;

import android.util.Log;

import java.util.HashMap;

public abstract class Platform {

	public static final int SHARE_WEBPAGE = 4;
	public static final int SHARE_IMAGE = 2;

	private PlatformActionListener listener;

	public abstract String getName();

	/** The error that keeps this platform from sharing, or null when it can share. */
	protected Throwable clientMissing() {
		return null;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		Throwable error = clientMissing();
		if (error != null) {
			if (listener != null) {
				listener.onError(this, 9, error);
			}
			return;
		}
		Log.i("ShareSDK", getName() + " shares " + params.values);
		if (listener != null) {
			listener.onComplete(this, 9, new HashMap<String, Object>(params.values));
		}
	}

	public static class ShareParams {

		final HashMap<String, Object> values = new HashMap<String, Object>();

		public void setText(String text) {
			values.put("text", text);
		}

		public void setShareType(int shareType) {
			values.put("shareType", shareType);
		}

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setUrl(String url) {
			values.put("url", url);
		}

		public void setImagePath(String imagePath) {
			values.put("imagePath", imagePath);
		}

		public void setImageUrl(String imageUrl) {
			values.put("imageUrl", imageUrl);
		}

		public void setTitleUrl(String titleUrl) {
			values.put("titleUrl", titleUrl);
		}

		public void setSite(String site) {
			values.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			values.put("siteUrl", siteUrl);
		}
	}
}

/*
 * Shows a chooser for sharing through ShareSDK to WeChat, WeChat Moments, Sina Weibo, QQ, QZone or
 * SMS. A show* method stores the type, content and optional image path, then show() sets the
 * title, loads the URLs and opens the chooser. onClick closes the chooser, opens a progress
 * dialog, fills ShareParams for the tapped platform and starts the share. The listener callbacks
 * close the progress dialog, and onError reports a missing WeChat client through mHandler.
 */
package com.dravinex.secret.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.dravinex.secret.AppContext;
import com.dravinex.secret.R;
import com.dravinex.secret.utils.Utils;

import java.io.IOException;
import java.util.HashMap;

public class ShareDialogBuilder implements View.OnClickListener, PlatformActionListener {

	private static final int WEIXIN_NOT_INSTALLED = 0;
	/**
	 * Built with no Looper argument when the class is initialized, so it uses that thread's
	 * looper; it turns WEIXIN_NOT_INSTALLED messages into a toast whose string resource id is in
	 * arg1.
	 */
	private static final Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WEIXIN_NOT_INSTALLED:
				Toast.makeText(AppContext.getInstance(), msg.arg1, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Created on the first click and reused; it is closed by the listener callbacks, the Weibo
	 * check or the WeChat timer.
	 */
	private ProgressDialog pDialog;
	/**
	 * Local file of the secret image: null when no bitmap was given, empty when saving failed.
	 */
	private String shareImagepath;

	private ShareType shareType;
	private String shareContent;
	private String shareWebpageUrl;
	private String shareImageUrl;
	private AlertDialog shareDialog;

	private Resources res;
	private Activity activity;

	public ShareDialogBuilder(Activity activity) {
		this.activity = activity;
		res = activity.getResources();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_share, null);
		builder.setView(view);
		// All six targets use this object as their listener, and onClick tells them apart by view
		// id.
		view.findViewById(R.id.share_weixin).setOnClickListener(this);
		view.findViewById(R.id.share_pengyouquan).setOnClickListener(this);
		view.findViewById(R.id.share_sina).setOnClickListener(this);
		view.findViewById(R.id.share_qq).setOnClickListener(this);
		view.findViewById(R.id.share_qzone).setOnClickListener(this);
		view.findViewById(R.id.share_sms).setOnClickListener(this);
		shareDialog = builder.create();
	}

	public void showInvite() {
		shareType = ShareType.APP;
		// For invites the content is the webpage URL, which onClick formats into the invite text.
		shareContent = res.getString(R.string.share_webpage_url);
		shareImagepath = null;
		show();
	}

	public void showSecret(String content, Bitmap bitmap) {
		shareType = ShareType.SECRET;
		shareContent = content;
		// Clicks use the path only for SECRET when it is non-empty; no bitmap or a failed save
		// falls back to the image URL.
		shareImagepath = null;
		if (bitmap != null) {
			shareImagepath = Utils.getSharePath();
			try {
				Utils.saveImageToSD(shareImagepath, bitmap, 70);
			} catch (IOException e) {
				e.printStackTrace();
				shareImagepath = "";
			}
		}
		show();
	}

	public void showQuestion(String content) {
		shareType = ShareType.QUESTION;
		// Leaves shareImagepath as it was; onClick reads it only for SECRET shares.
		shareContent = content;
		show();
	}

	private void show() {
		shareDialog.setTitle(shareType.dialogTitleResId());
		// Both URLs are read again on every show, just before the chooser appears.
		shareWebpageUrl = res.getString(R.string.share_webpage_url);
		shareImageUrl = res.getString(R.string.share_image_url);
		shareDialog.show();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		Platform platform = null;
		Platform.ShareParams sp = new Platform.ShareParams();

		// Default text for every platform: the type's format string filled with shareContent.
		// WeChat invites replace it, and SMS sends only this.
		sp.setText(String.format(res.getString(shareType.smsResId()), shareContent));

		shareDialog.dismiss();

		if (pDialog == null) {
			pDialog = new ProgressDialog(activity);
		}
		pDialog.show();

		switch (v.getId()) {
		case R.id.share_weixin:
			platform = ShareSDK.getPlatform(Wechat.NAME);
			// Invites go to WeChat as a webpage link with a title and URL; the other types go as
			// an image.
			if (shareType == ShareType.APP) {
				sp.setText(activity.getString(R.string.share_app_wx));
				sp.setShareType(Platform.SHARE_WEBPAGE);
				sp.setTitle(res.getString(shareType.messageTitleResId()));
				sp.setUrl(shareWebpageUrl);
			} else {
				sp.setShareType(Platform.SHARE_IMAGE);
			}
			if (shareType == ShareType.SECRET && !TextUtils.isEmpty(shareImagepath)) {
				sp.setImagePath(shareImagepath);
			} else {
				sp.setImageUrl(shareImageUrl);
			}
			break;

		case R.id.share_pengyouquan:
			platform = ShareSDK.getPlatform(WechatMoments.NAME);
			sp.setShareType(Platform.SHARE_IMAGE);
			sp.setTitle(res.getString(shareType.messageTitleResId()));
			if (shareType == ShareType.SECRET && !TextUtils.isEmpty(shareImagepath)) {
				sp.setImagePath(shareImagepath);
			} else {
				sp.setImageUrl(shareImageUrl);
			}
			break;

		case R.id.share_sina:
			PackageInfo pi = null;
			try {
				// Weibo is used only when its app package is installed; otherwise the progress
				// dialog is closed and the method returns before any share starts.
				pi = activity.getPackageManager().getPackageInfo("com.sina.weibo", 0);
			} catch (PackageManager.NameNotFoundException e) {
				pi = null;
				e.printStackTrace();
			}
			if (pi == null) {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				Toast.makeText(AppContext.getInstance(), "请安装新浪微博", Toast.LENGTH_SHORT).show();
				return;
			}

			platform = ShareSDK.getPlatform(SinaWeibo.NAME);
			if (shareType == ShareType.SECRET && !TextUtils.isEmpty(shareImagepath)) {
				sp.setImagePath(shareImagepath);
			} else {
				sp.setImageUrl(shareImageUrl);
			}
			break;

		case R.id.share_qq:
			platform = ShareSDK.getPlatform(QQ.NAME);
			if (shareType == ShareType.SECRET && !TextUtils.isEmpty(shareImagepath)) {
				sp.setImagePath(shareImagepath);
			} else {
				sp.setImageUrl(shareImageUrl);
			}
			sp.setTitle(res.getString(shareType.messageTitleResId()));
			sp.setTitleUrl(shareWebpageUrl);
			break;

		case R.id.share_qzone:
			platform = ShareSDK.getPlatform(QZone.NAME);
			sp.setTitle(res.getString(shareType.messageTitleResId()));
			sp.setTitleUrl(shareWebpageUrl);
			if (shareType == ShareType.SECRET && !TextUtils.isEmpty(shareImagepath)) {
				sp.setImagePath(shareImagepath);
			} else {
				sp.setImageUrl(shareImageUrl);
			}

			sp.setSite(res.getString(R.string.app_name));
			sp.setSiteUrl(shareWebpageUrl);

			break;
		// SMS gets no title or image.
		case R.id.share_sms:
			platform = ShareSDK.getPlatform(ShortMessage.NAME);
			break;

		default:
			break;
		}
		if (platform != null) {
			platform.setPlatformActionListener(this);
			platform.share(sp);
			/** 微信分享：5秒后自动关闭进度框 */
			if (platform.getName().equals(Wechat.NAME)) {
				// Moments shares get no timer and wait for a listener callback to close the
				// dialog.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (pDialog != null && pDialog.isShowing()) {
							pDialog.dismiss();
						}
					}
				}, 5000);
			}
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable error) {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		Message msg = mHandler.obtainMessage();
		// Only a missing WeChat client triggers the toast; other errors just close the progress
		// dialog.
		if (error instanceof WechatClientNotExistException) {
			msg.what = WEIXIN_NOT_INSTALLED;
			msg.arg1 = R.string.weixin_not_installed;
			mHandler.sendMessage(msg);
		}
	}
}

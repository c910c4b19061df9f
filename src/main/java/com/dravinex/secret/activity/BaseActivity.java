/*
 * Base for the app's activities: on create it registers with AppManager, sizes a custom action bar
 * view and installs the back-button action bar layout, and on destroy it asks AppManager to finish
 * it. It reports resume and pause to MobclickAgent. Subclasses get shared helpers for sign-in form
 * checks, foreground-only toasts, sizing secret text to the screen, forced re-login and a share
 * dialog that is built once and reused.
 */
package com.dravinex.secret.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.dravinex.secret.AppManager;
import com.dravinex.secret.Config;
import com.dravinex.secret.R;
import com.dravinex.secret.json.result.SecretModel;
import com.dravinex.secret.utils.StringUtils;
import com.dravinex.secret.utils.Utils;
import com.dravinex.secret.view.ShareDialogBuilder;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity{
	protected DisplayMetrics dm;
	
	protected static final int MSG_USER_NOT_ONLINE = -1001;
	/**
	 * Equals -1002, one below MSG_USER_NOT_ONLINE.
	 */
	protected static final int MSG_CONNECT_TIMEOUT = MSG_USER_NOT_ONLINE - 1;
	
	private ShareDialogBuilder mDialogBuilder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		
		dm = getResources().getDisplayMetrics();
		
		// 设置自定义actionbar大小
		TypedArray actionbarSizeTypedArray = obtainStyledAttributes(new int[] {  
		        android.R.attr.actionBarSize  
		        });
		// Falls back to 0 when the theme defines no actionBarSize.
		float h = actionbarSizeTypedArray.getDimension(0, 0);
		actionbarSizeTypedArray.recycle();
		// The view is found only if the subclass called setContentView before super.onCreate, as
		// ChangePwdActivity does; otherwise v is null and sizing is skipped.
		View v = findViewById(R.id.actionbar);
		if(v != null) {
			ViewGroup.LayoutParams params = v.getLayoutParams();
			params.height = (int) h;
		}
		
		// 自定义actionbar
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
	
			actionBar.setCustomView(R.layout.actionbar_back);
			actionBar.setDisplayShowCustomEnabled(true);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
	
	/**
	 * Clears the push alias and all session state, then opens sign-in before finishing every
	 * activity AppManager tracks.
	 */
	protected void loginAgain() {
		showToast(R.string.login_agin);
		JPushInterface.setAlias(BaseActivity.this, "", null);
		Config.clearAll(BaseActivity.this);
		startActivity(new Intent(BaseActivity.this, SignInActivity.class));
		AppManager.getAppManager().finishAllActivity();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	/**
	 * All arithmetic is int, so the result is truncated before it widens to float. Example: width
	 * 1080 with padding 135 gives 1080 - 270 = 810, and 810 / 12 = 67.
	 */
	protected static float getSecretTextSizeInPx(int currentWidth, int padding){
		return (currentWidth - 2 * padding) / 12;
	}
	
	protected void setupSecretContentView(TextView contentView) {
		int currentWidth = dm.widthPixels;
		// An eighth of the width on each side leaves three quarters of the screen for the text.
		int padding = currentWidth/8;
		contentView.setPadding(padding, contentView.getPaddingTop(), padding, contentView.getPaddingBottom());
		contentView.getPaint().setTextSize(getSecretTextSizeInPx(currentWidth,padding));
	}
	
	/**
	 * 验证登陆界面用户填写的表单
	 * 
	 * @param userid
	 * @param pwd
	 * @param code
	 * @param rpwd
	 *            如果不为空,则检查两次密码是否一致
	 * @return
	 */
	protected boolean isValid(String userid, String pwd, String code, String rpwd) {
		// Checks stop at the first failure, which is the only one toasted; a null code skips the
		// code check, and a non-null one must be exactly 4 characters.
		boolean isValid = true;
		if (StringUtils.isBlank(userid)) {
			showToast(R.string.sign_in_userid_empty);
			isValid = false;
		} else if (!Patterns.PHONE.matcher(userid).matches()) {
			showToast(R.string.sign_in_userid_wrongful);
			isValid = false;
		} else if (code != null && (TextUtils.isEmpty(code) || code.length() != 4)) {
			showToast(R.string.sign_in_code_wrongful);
			isValid = false;
		} else if (StringUtils.isBlank(pwd)) {
			showToast(R.string.sign_in_password_empty);
			isValid = false;
		} else if (pwd.length() < 6) {
			showToast(R.string.sign_in_password_wrongful_length);
			isValid = false;
		} else if (rpwd != null && !rpwd.equals(pwd)) {
			showToast(R.string.sign_in_password_different);
			isValid = false;
		}
		return isValid;
	}
	
	protected boolean isValid(String userid, String pwd) {
		return isValid(userid, pwd, null, null);
	}
	
	protected boolean isValid(String userid, String pwd, String code) {
		return isValid(userid, pwd, code, null);
	}
	
	protected void showToast(int resource) {
		// Suppressed when Utils.isInBackground reports true, so replies arriving after the user
		// leaves show nothing.
		if (!Utils.isInBackground(this)) {
			Toast.makeText(this, resource, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 帮助方法：分享秘密，秘密为空时分享邀请
	 * @param secretModel
	 * @param cacheView
	 */
	protected void showShareDialog(SecretModel secretModel, View cacheView) {
		// One builder per activity, created on first use.
		if (mDialogBuilder == null) {
			mDialogBuilder = new ShareDialogBuilder(this);
		}
		if (secretModel == null) {
			mDialogBuilder.showInvite();
		} else {
			Bitmap bitmap = null;
			// Without an SD card the dialog receives a null bitmap; with one, the drawing cache is
			// turned on for cacheView and left on.
			if (Utils.hasSDCard()) {
				cacheView.setDrawingCacheEnabled(true);
				cacheView.buildDrawingCache();
				bitmap = cacheView.getDrawingCache();
			}
			mDialogBuilder.showSecret(secretModel.getContent(), bitmap);
		}
	}
	
	public void clickOnClose(View view) {
		finish();
	}
}

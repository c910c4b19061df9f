/*
 * Resets the account password with a server-issued verification code, then signs the user in with
 * the new credentials. The phone field is prefilled from Config. Tapping the code area requests a
 * code for that phone. The confirm button validates the form, sends MD5 digests of phone and
 * password with the raw code, and on success stores the session in Config and opens MainActivity
 * after finishing all tracked activities. Inputs stay disabled while the change request is pending
 * and are enabled again on any failure.
 */
package com.dravinex.secret.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dravinex.secret.AppManager;
import com.dravinex.secret.Config;
import com.dravinex.secret.R;
import com.dravinex.secret.json.client.ChangePassword;
import com.dravinex.secret.json.client.VerificationCode;
import com.dravinex.secret.json.result.GetCodeResult;
import com.dravinex.secret.json.result.SignInResult;
import com.dravinex.secret.server.ConnectListener;
import com.dravinex.secret.server.ConnectorManager;
import com.dravinex.secret.server.MsgData;
import com.dravinex.secret.server.ServerConstant;
import com.dravinex.secret.server.ServerConstant.StateCode;
import com.dravinex.secret.utils.MD5;
import com.dravinex.secret.utils.TimeCount;
import com.dravinex.secret.utils.Utils;
import com.dravinex.secret.view.PhoneEditText;
import com.dravinex.secret.view.processbutton.ActionProcessButton;
import com.dravinex.secret.view.processbutton.ProgressGenerator;

public class ChangePwdActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText etPwd;
	private EditText etRpwd;
	private EditText etCode;
	private PhoneEditText etUserid;
	
	/**
	 * Copied from the fields at each request, so the reply callbacks use the values that were
	 * sent, not whatever is typed afterwards.
	 */
	private String pwd;
	private String rpwd;
	private String code;
	private String userid;

	private TimeCount timeCount;
	private RelativeLayout rl_forgot_code;
	private ProgressBar pb_forgot_code;
	private TextView tv_forgot_code;

	private ActionProcessButton btnConfirm;
	private ProgressGenerator progressGenerator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Content is set before super.onCreate so BaseActivity can find the action bar view.
		setContentView(R.layout.activity_forgot_password);
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		etUserid = (PhoneEditText) findViewById(R.id.et_forgot_userid);
		etUserid.setText(Config.getPhone(this));
		etCode = (EditText) findViewById(R.id.et_forgot_code);
		etPwd = (EditText) findViewById(R.id.et_forgot_pwd);
		etRpwd = (EditText) findViewById(R.id.et_forgot_rpwd);

		rl_forgot_code = (RelativeLayout) findViewById(R.id.rl_forgot_code);
		rl_forgot_code.setOnClickListener(this);
		tv_forgot_code = (TextView) findViewById(R.id.tv_forgot_code);
		pb_forgot_code = (ProgressBar) findViewById(R.id.pb_forgot_code);
		// Started only after the server accepts a code request.
		timeCount = new TimeCount(60000L, 1000L, tv_forgot_code, rl_forgot_code);

		btnConfirm = (ActionProcessButton) findViewById(R.id.btn_forgot_confirm);
		btnConfirm.setOnClickListener(this);
		progressGenerator = new ProgressGenerator();
	}

	private void changePassword() {
		// Spaces are removed before validation and hashing, so "138 0000 0000" becomes
		// "13800000000" and hashes the same as the unspaced number.
		userid = etUserid.getText().toString().replaceAll(" ", "");
		pwd = etPwd.getText().toString();
		rpwd = etRpwd.getText().toString();
		code = etCode.getText().toString();
		// Passing code and rpwd turns on the 4-character code check and the repeat-password match.
		if (!isValid(userid, pwd, code, rpwd)) {
			return;
		}
		if (!Utils.isNetworkConnected()) {
			showToast(R.string.toast_network_error);
			return;
		}
		// Phone and password are sent only as MD5 digests; the code goes as typed.
		ChangePassword request = new ChangePassword(MD5.encode(userid),
				MD5.encode(pwd), code);
		progressGenerator.setProgress(0);
		progressGenerator.start(btnConfirm);
		inputEnable(false);
		// The push alias is cleared before sending and set again only on success, to the new
		// token; after a failure it stays cleared.
		JPushInterface.setAlias(ChangePwdActivity.this, "", null);
		ConnectorManager.getManager(this).send(this, request.transform(),
				new ConnectListener() {
					@Override
					public void onReplyReceived(MsgData reply) {
						SignInResult result = new SignInResult(reply.getBody());
						switch (result.getStatecode()) {
						// 修改密码成功
						case StateCode.R_SUCCESS:
							String token = result.getToken();
							progressGenerator.setProgress(100);
							// Phone is kept as typed, userid as its MD5, and setPassword stores a
							// salted hash of the password's MD5; with the token this makes
							// Config.isSignIn true.
							Config.setPhone(ChangePwdActivity.this, userid);
							Config.setUserid(ChangePwdActivity.this,
									MD5.encode(userid));
							Config.setPassword(ChangePwdActivity.this,
									MD5.encode(pwd));
							Config.setToken(ChangePwdActivity.this, token);
							JPushInterface.setAlias(ChangePwdActivity.this,
									token, null);

							// 启动主界面
							Intent intent = new Intent(ChangePwdActivity.this,
									MainActivity.class);
							// Every tracked activity, this one included, is finished before
							// MainActivity starts, so Back cannot return to the form.
							AppManager.getAppManager().finishAllActivity();
							startActivity(intent);
							break;
						default:
							inputEnable(true);
							progressGenerator.setProgress(-1);
							// The message is looked up in ServerConstant.MESSAGEMAP by the reply's
							// state code.
							showToast(ServerConstant.MESSAGEMAP.get(result
									.getStatecode()));
							break;
						}
					}

					@Override
					public void onConnectionFailed() {
						showToast(R.string.toast_network_error);
						progressGenerator
								.setProgress(-1);
						inputEnable(true);
					}
				});
	}

	/**
	 * Checks the phone directly instead of through isValid, since no password or code is needed
	 * yet.
	 */
	private void getVerificationCode() {
		userid = etUserid.getText().toString().replaceAll(" ", "");
		if (TextUtils.isEmpty(userid)) {
			showToast(R.string.sign_in_userid_empty);
			return;
		} else if (!Patterns.PHONE.matcher(userid).matches()) {
			showToast(R.string.sign_in_userid_wrongful);
			return;
		} else if (!Utils.isNetworkConnected()) {
			showToast(R.string.toast_network_error);
			return;
		}
		// The raw phone is sent together with its MD5.
		VerificationCode request = new VerificationCode(userid,
				MD5.encode(userid));
		// The spinner replaces the label until a reply or a failure, and every path restores the
		// label.
		pb_forgot_code.setVisibility(View.VISIBLE);
		tv_forgot_code.setVisibility(View.GONE);
		ConnectorManager.getManager(this).send(this, request.transform(),
				new ConnectListener() {
					@Override
					public void onReplyReceived(MsgData reply) {
						GetCodeResult result = new GetCodeResult(
								reply.getBody());
						if (result.getStatecode() == StateCode.R_SUCCESS) {
							pb_forgot_code.setVisibility(View.GONE);
							tv_forgot_code.setVisibility(View.VISIBLE);
							timeCount.start();
						} else {
							showToast(R.string.get_authcode_error);
							pb_forgot_code.setVisibility(View.GONE);
							tv_forgot_code.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onConnectionFailed() {
						showToast(R.string.toast_network_error);
						pb_forgot_code.setVisibility(View.GONE);
						tv_forgot_code.setVisibility(View.VISIBLE);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_forgot_confirm:
			changePassword();
			break;
		case R.id.rl_forgot_code:
			if (!Utils.isNetworkConnected()) {
				showToast(R.string.toast_network_error);
				return;
			}
			getVerificationCode();
			break;
		}
	}

	/**
	 * The code request area is left out, so it stays clickable while a change request is pending.
	 */
	private void inputEnable(boolean enable) {
		etUserid.setEnabled(enable);
		etPwd.setEnabled(enable);
		etRpwd.setEnabled(enable);
		etCode.setEnabled(enable);
		btnConfirm.setEnabled(enable);
	}
}

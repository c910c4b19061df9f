/*
 * Sign-in screen: it validates the phone and password, sends both to the server as MD5 hashes, and
 * on success replaces the stored session and opens the main screen. The progress button and inputs
 * stay locked while the request is out and unlock on any failure. The push alias is cleared before
 * sending and set to the new token after success.
 */
package com.dravinex.secret.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dravinex.secret.AppManager;
import com.dravinex.secret.Config;
import com.dravinex.secret.R;
import com.dravinex.secret.json.client.SignIn;
import com.dravinex.secret.json.result.SignInResult;
import com.dravinex.secret.server.ConnectListener;
import com.dravinex.secret.server.ConnectorManager;
import com.dravinex.secret.server.MsgData;
import com.dravinex.secret.server.ServerConstant;
import com.dravinex.secret.server.ServerConstant.StateCode;
import com.dravinex.secret.utils.MD5;
import com.dravinex.secret.utils.SecretColumn;
import com.dravinex.secret.utils.Utils;
import com.dravinex.secret.view.PhoneEditText;
import com.dravinex.secret.view.processbutton.ActionProcessButton;
import com.dravinex.secret.view.processbutton.ProgressGenerator;

public class SignInActivity extends BaseActivity implements View.OnClickListener {

	private PhoneEditText etUserID;
	private EditText etPassword;
	private ActionProcessButton btnLogin;
	private TextView tvForgot;

	private ProgressGenerator progressGenerator;

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sign_in);
		super.onCreate(savedInstanceState);

		etUserID = (PhoneEditText) findViewById(R.id.userid);
		// Pre-fills the phone stored by the last successful sign-in or sign-up.
		etUserID.setText(Config.getPhone(this));

		etPassword = (EditText) findViewById(R.id.password);

		tvForgot = (TextView) findViewById(R.id.tv_sign_forgot);
		tvForgot.setOnClickListener(this);

		btnLogin = (ActionProcessButton) findViewById(R.id.btnSignIn);
		btnLogin.setOnClickListener(this);

		progressGenerator = new ProgressGenerator();
	}

	private void signIn() {

		// Stored settings are cleared on every attempt, before the input is validated.
		Config.clearAll(this);
		// Spaces are stripped from the phone field, so '138 0000 0000' becomes '13800000000'; the
		// password is used as typed, without trimming.
		final String userid = etUserID.getText().toString().replaceAll(" ", ""), password = etPassword.getText().toString();

		// null is passed for the code, since sign-in sends none.
		if (isValid(userid, password, null)) {

			if (!Utils.isNetworkConnected()) {
				showToast(R.string.toast_network_error);
			} else {
				progressGenerator.setProgress(0);
				progressGenerator.start(btnLogin);

				inputEnable(false);

				SignIn signIn = new SignIn(MD5.encode(userid), MD5.encode(password));

				//登录前先清除推送别名
				JPushInterface.setAlias(this, "", null);
				ConnectorManager.getManager(this).send(SignInActivity.this, signIn.transform(),
						new ConnectListener() {

							@Override
							public void onReplyReceived(MsgData data) {

								SignInResult signInResult = new SignInResult(data.getBody());
								switch (signInResult.getStatecode()) {
									case StateCode.R_SUCCESS:
										progressGenerator.setProgress(100);

										// A null selection deletes every cached secret, so nothing
										// from an earlier account remains.
										getContentResolver().delete(SecretColumn.CONTENT_URI, null, null);

										String token = signInResult.getToken();

										JPushInterface.setAlias(SignInActivity.this, token, null);
										// The raw phone is kept to pre-fill the field, while
										// userid and password are stored as MD5 hashes, the same
										// form that was sent to the server.
										Config.setPhone(SignInActivity.this, userid);
										Config.setUserid(SignInActivity.this, MD5.encode(userid));
										Config.setPassword(SignInActivity.this, MD5.encode(password));
										Config.setToken(SignInActivity.this, token);

										Intent intent = new Intent(SignInActivity.this, MainActivity.class);
										// Other activities are finished before MainActivity
										// starts, so going back does not return to the sign-in
										// flow.
										AppManager.getAppManager().finishAllActivity();
										startActivity(intent);
										break;

									default:
										// Progress -1 marks failure on the button; the toast text
										// is looked up from the state code in MESSAGEMAP.
										progressGenerator.setProgress(-1);
										showToast(ServerConstant.MESSAGEMAP.get(signInResult.getStatecode()).intValue());
										inputEnable(true);
										break;
								}
							}

							@Override
							public void onConnectionFailed() {
								progressGenerator.setProgress(-1);
								showToast(R.string.toast_network_error);
								inputEnable(true);

							}
						});
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSignIn:

				signIn();

				break;
			case R.id.tv_sign_forgot:
				Intent intent = new Intent(this, ChangePwdActivity.class);
				startActivity(intent);
				break;
		}
	}

	/**
	 * Enables or disables the button and both fields together, so a second sign-in cannot start
	 * while one is pending.
	 */
	private void inputEnable(boolean isEnable) {
		btnLogin.setEnabled(isEnable);
		etUserID.setEnabled(isEnable);
		etPassword.setEnabled(isEnable);
	}

}

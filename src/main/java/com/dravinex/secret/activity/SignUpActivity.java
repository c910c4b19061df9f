/*
 * Sign-up screen. Tapping the code area sends the phone number to the server, and on success a
 * 60-second countdown starts on that area. Tapping confirm validates phone, password and code,
 * then sends the phone and password as MD5 hashes with the raw code. On success it clears cached
 * secrets, stores the new session and token, sets the push alias, and opens the main screen with
 * all other activities finished. Failures unlock the inputs and show a toast.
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
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.dravinex.secret.AppManager;
import com.dravinex.secret.Config;
import com.dravinex.secret.R;
import com.dravinex.secret.json.client.SignUp;
import com.dravinex.secret.json.client.VerificationCode;
import com.dravinex.secret.json.result.GetCodeResult;
import com.dravinex.secret.json.result.SignUpResult;
import com.dravinex.secret.server.ConnectListener;
import com.dravinex.secret.server.ConnectorManager;
import com.dravinex.secret.server.MsgData;
import com.dravinex.secret.server.ServerConstant;
import com.dravinex.secret.server.ServerConstant.StateCode;
import com.dravinex.secret.utils.MD5;
import com.dravinex.secret.utils.SecretColumn;
import com.dravinex.secret.utils.TimeCount;
import com.dravinex.secret.utils.Utils;
import com.dravinex.secret.view.PhoneEditText;
import com.dravinex.secret.view.processbutton.ActionProcessButton;
import com.dravinex.secret.view.processbutton.ProgressGenerator;

public class SignUpActivity extends BaseActivity implements View.OnClickListener {

	private PhoneEditText etUserID;
	private EditText etPassword,
			etCode;
	private ActionProcessButton btnConfirm;
	private RelativeLayout rl_signup_code;
	private ProgressBar pb_signup_code;
	private TextView tv_signup_code;
	private TimeCount timeCount;
	private ProgressGenerator progressGenerator;

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sign_up);
		super.onCreate(savedInstanceState);

		etUserID = (PhoneEditText) findViewById(R.id.userid);
		etPassword = (EditText) findViewById(R.id.password);
		etCode = (EditText) findViewById(R.id.code);
		rl_signup_code = (RelativeLayout) findViewById(R.id.rl_signup_code);
		pb_signup_code = (ProgressBar) findViewById(R.id.pb_signup_code);
		tv_signup_code = (TextView) findViewById(R.id.tv_signup_code);
		rl_signup_code.setOnClickListener(this);
		// A countdown of 60000 ms ticking every 1000 ms that drives the code text and layout; it
		// starts only after the server accepts a code request.
		timeCount = new TimeCount(60000L, 1000L, tv_signup_code, rl_signup_code);
		btnConfirm = (ActionProcessButton) findViewById(R.id.btn_signup_confirm);
		btnConfirm.setOnClickListener(this);
		progressGenerator = new ProgressGenerator();
	}

	private void signUp() {
		final String userid = etUserID.getText().toString().replaceAll(" ", "");

		// The password and code are trimmed, so surrounding spaces are part of neither.
		final String password = etPassword.getText().toString().trim();

		final String code = etCode.getText().toString().trim();

		if (isValid(userid, password, code)) {

			if (!Utils.isNetworkConnected()) {
				showToast(R.string.toast_network_error);
			} else {
				progressGenerator.setProgress(0);
				progressGenerator.start(btnConfirm);

				inputEnable(false);

				// The code is sent unhashed, unlike the phone and password.
				SignUp signUp = new SignUp(MD5.encode(userid), MD5.encode(password),
						code);

				//注册前先清除推送别名
				JPushInterface.setAlias(this, "", null);
				ConnectorManager.getManager(this).send(SignUpActivity.this, signUp.transform(),
						new ConnectListener() {

							@Override
							public void onReplyReceived(MsgData data) {

								SignUpResult signUpResult = new SignUpResult(data.getBody());

								switch (signUpResult.getStatecode()) {
									case StateCode.R_SUCCESS:
										progressGenerator.setProgress(100);

										// Clears every cached secret so the new account starts
										// with an empty local store.
										getContentResolver().delete(SecretColumn.CONTENT_URI, null, null);

										String token = signUpResult.getToken();

										JPushInterface.setAlias(SignUpActivity.this, token, null);
										Config.setPhone(SignUpActivity.this, userid);
										// Stored in the same form as sign-in: raw phone, hashed
										// userid and password, and the token.
										Config.setUserid(SignUpActivity.this, MD5.encode(userid));
										Config.setPassword(SignUpActivity.this, MD5.encode(password));
										Config.setToken(SignUpActivity.this, token);

										Intent intent = new Intent(SignUpActivity.this, MainActivity.class);
										AppManager.getAppManager().finishAllActivity();
										startActivity(intent);
										break;

									default:
										// Progress -1 marks failure; the inputs come back before
										// the toast, whose text is mapped from the state code.
										progressGenerator.setProgress(-1);
										inputEnable(true);
										showToast(ServerConstant.MESSAGEMAP.get(signUpResult.getStatecode()).intValue());
										break;
								}
							}


							@Override
							public void onConnectionFailed() {
								progressGenerator.setProgress(-1);
								inputEnable(true);
								showToast(R.string.toast_network_error);
							}

						});
			}
		}
	}

	/**
	 * The checks run in order: empty phone, phone not matching Patterns.PHONE, no network. The
	 * first that fails shows its toast, and nothing is sent.
	 */
	private void getVerificationCode() {
		String userId = etUserID.getText().toString().replaceAll(" ", "");
		if (TextUtils.isEmpty(userId)) {
			showToast(R.string.sign_in_userid_empty);
		} else if (!Patterns.PHONE.matcher(userId).matches()) {
			showToast(R.string.sign_in_userid_wrongful);
		} else if (!Utils.isNetworkConnected()) {
			showToast(R.string.toast_network_error);
		} else {

			// Sends the phone both raw and as its MD5 hash.
			VerificationCode verificationCode = new VerificationCode(userId, MD5.encode(userId));

			// The spinner replaces the label while the request is out; every reply and failure
			// path restores the label.
			pb_signup_code.setVisibility(View.VISIBLE);
			tv_signup_code.setVisibility(View.GONE);
			ConnectorManager.getManager(this).send(this, verificationCode.transform(), new ConnectListener() {

				@Override
				public void onReplyReceived(MsgData data) {
					GetCodeResult codeResult = new GetCodeResult(data.getBody());
					if (codeResult.getStatecode() == StateCode.R_SUCCESS) {
						pb_signup_code.setVisibility(View.GONE);
						tv_signup_code.setVisibility(View.VISIBLE);
						// Only a successful request starts the countdown; an error leaves the area
						// ready to tap again.
						timeCount.start();
					} else {
						showToast(R.string.get_authcode_error);
						pb_signup_code.setVisibility(View.GONE);
						tv_signup_code.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onConnectionFailed() {
					showToast(R.string.toast_network_error);
					pb_signup_code.setVisibility(View.GONE);
					tv_signup_code.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_signup_code:
				// The network is checked here before getVerificationCode, which checks it again
				// among its own checks.
				if (!Utils.isNetworkConnected()) {
					Toast.makeText(SignUpActivity.this, R.string.toast_network_error, Toast.LENGTH_SHORT).show();
				} else {
					getVerificationCode();
				}
				break;
			case R.id.btn_signup_confirm:
				signUp();
				break;
		}
	}

	/**
	 * Locks the phone, password and code fields and the confirm button together while sign-up is
	 * pending.
	 */
	private void inputEnable(boolean isEnable) {
		etUserID.setEnabled(isEnable);
		etPassword.setEnabled(isEnable);
		etCode.setEnabled(isEnable);
		btnConfirm.setEnabled(isEnable);
	}
}

package com.dravinex.secret.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravinex.secret.Config;
import com.dravinex.secret.R;

/**
 * 欢迎页：已登录直接进入首页，否则显示登录、注册
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (Config.isSignIn(this)) {
			super.onCreate(savedInstanceState);
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_welcome);
		super.onCreate(savedInstanceState);
		findViewById(R.id.sign_in).setOnClickListener(this);
		findViewById(R.id.sign_up).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sign_in:
			startActivity(new Intent(this, SignInActivity.class));
			break;
		case R.id.sign_up:
			startActivity(new Intent(this, SignUpActivity.class));
			break;
		}
	}
}

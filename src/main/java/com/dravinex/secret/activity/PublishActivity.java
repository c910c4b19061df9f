/*
 * Lets the user compose a short text post and returns it to the calling screen instead of sending
 * it here. Input is limited by a filter on display width and a watcher on line count. The watcher
 * also shows an info panel when the text equals a particular string resource. The send menu item
 * checks the text and the network state, wraps the text in a Publish object and returns it as the
 * activity result.
 */
package com.dravinex.secret.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravinex.secret.AppContext;
import com.dravinex.secret.Config;
import com.dravinex.secret.R;
import com.dravinex.secret.json.client.Publish;
import com.dravinex.secret.utils.Utils;

/**
 * 发布
 */
public class PublishActivity extends BaseActivity {
	
	private EditText et_publish_content;
	private TextView tv_publish_tip;
	private Dialog publish_secret_tip_dialog;
	
	/**
	 * This limit is measured in display units from getDisplayLength, not in chars.
	 */
	private static final int MAX_SECRET_CONTENT_LENGTH = 120;
	private static final int MAX_SECRET_CONTENT_LINES = 10;
	
	private TextView tv_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_publish);
		super.onCreate(savedInstanceState);

		initView();
	}

	/**
	 * ASCII chars count as half a unit and all others as one, rounded down, so "ab中" gives
	 * 0.5+0.5+1 = 2 and "abc" gives 1.5, floored to 1.
	 */
	public int getDisplayLength(CharSequence source) {
		double n = 0;
		for (int i = 0; i < source.length(); i++) {
			if (source.charAt(i) < 128) {
				n += 0.5;
			} else {
				n++;
			}
		}
		return (int) Math.floor(n);
	}

	/**
	 * Trims typed or pasted input so the field stays within MAX_SECRET_CONTENT_LENGTH.
	 */
	private class LengthFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {

			// NOTE: this is how you get the remaining length for the string
			int remainingChars = MAX_SECRET_CONTENT_LENGTH
					- getDisplayLength(new StringBuilder(dest).delete(dstart, dend));
			// no room left - reject; enough room - accept the string unchanged (null)
			if (remainingChars <= 0) {
				return "";
			} else if (remainingChars >= (end - start))
				return null;

			// Keeps only as many source chars as there are units left; for example, existing text
			// of width 118 with nothing replaced leaves 2, so typing five chars keeps the first
			// two.
			int actualEnd = start + remainingChars;

			// Dropping a trailing high surrogate avoids splitting a surrogate pair, and if that
			// leaves nothing the input is rejected.
			if (Character.isHighSurrogate(source.charAt(actualEnd - 1))) {
				if (--actualEnd == start) {
					return "";
				}
			}

			return source.subSequence(start, actualEnd);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.publish, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == R.id.action_publish_send) {
			// super is still called after send, so the base class also sees this item.
			send();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		et_publish_content = (EditText) findViewById(R.id.et_publish_content);
		tv_publish_tip = (TextView) findViewById(R.id.tv_publish_tip);
		tv_info = (TextView)findViewById(R.id.tv_info);

		// 设置et_publish_content 的高度等于屏幕宽度
		et_publish_content.getLayoutParams().height = dm.widthPixels;

		setupSecretContentView(et_publish_content);

		// tv_publish_tip 的OnClickListener
		tv_publish_tip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTipDialog();
			}
		});

		// 字符长度和显示行数控制
		InputFilter[] filters = { new LengthFilter() };
		et_publish_content.setFilters(filters);

		et_publish_content.addTextChangedListener(new TextWatcher() {

			// Offset where the current edit began, saved so afterTextChanged can undo the edit.
			private int start;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				this.start = start;
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (et_publish_content.getLineCount() > MAX_SECRET_CONTENT_LINES) {
					// Deletes from the edit's start to the cursor, removing the text just entered
					// once it pushes the field past ten lines; the delete itself fires this
					// watcher again.
					s.delete(start, et_publish_content.getSelectionEnd());
				}
				
				if(s != null) {
					String str = s.toString();
					// The whole text is compared, so the info panel appears only when the field
					// holds exactly that resource string and hides for any other content.
					if(str.equals(getString(R.string.private_mark))) {
						tv_info.setVisibility(View.VISIBLE);
						tv_info.setText(getString(R.string.private_info,
								AppContext.getInstance().getVersionName(),
								AppContext.getInstance().getVersionCode(),
								getString(R.string.channel_id),
								getString(R.string.model_id),
								AppContext.getInstance().getChinnalID("UMENG_CHANNEL"),
								AppContext.getInstance().getDeviceID()));
					} else {
						tv_info.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * 显示发布气泡Tips AlertDialog
	 */
	private void showTipDialog() {
		// The dialog is built on the first tap and reused afterwards.
		if (publish_secret_tip_dialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.publish_secret_tip_dialog_title);
			builder.setMessage(R.string.publish_secret_tip_dialog_message);
			builder.setPositiveButton(R.string.i_see,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							publish_secret_tip_dialog.dismiss();
						}
					});
			publish_secret_tip_dialog = builder.create();
		}

		publish_secret_tip_dialog.show();
	}

	/**
	 * 发送
	 */
	private void send() {
		String content = et_publish_content.getText().toString();
		// Whitespace-only text counts as empty, but the untrimmed text is what gets sent.
		if (TextUtils.isEmpty(content.trim())) {// 对内容进行判空
			showToast(R.string.content_can_not_empty);
			return;
		}

		if (!Utils.isNetworkConnected()) {
			showToast(R.string.toast_network_error);
			return;
		}

		Intent intent = new Intent();
		Publish publish = new Publish(Config.getUserid(this), content, 0, "",
				"", Config.getToken(this));
		
		// Posts from this screen never carry an image.
		publish.setImagePath("");
		// putExtra compiles only because Publish is Serializable or Parcelable, which lets the
		// caller read it back under the key "publish".
		intent.putExtra("publish", publish);
		// REQUEST_CODE_CREAT and the intent are delivered to the activity that started this one for a
		// result.
		setResult(SecretActivity.REQUEST_CODE_CREAT, intent);
		finish();
	}
}

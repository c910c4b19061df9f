/*
 * Shows a progress dialog with the ProgressDialog style and dialog_progress layout, optionally
 * with a message.
 */
package com.dravinex.secret.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravinex.secret.R;

public class ProgressDialog extends Dialog {

	private int contentRes = 0;

	public ProgressDialog(Context context) {
		super(context, R.style.ProgressDialog);
	}

	public ProgressDialog(Context context, int res) {
		this(context);
		this.contentRes = res;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progress);
		// Zero means no message; otherwise the value is a string resource id, and the content view
		// is made visible before that text is set.
		if (contentRes != 0) {
			TextView tv = (TextView) findViewById(R.id.content);
			tv.setVisibility(View.VISIBLE);
			tv.setText(contentRes);
		}
	}
}

/*
 * Formats phone numbers while they are typed and clears the field when the right compound drawable
 * is tapped. Each text change runs show(), which strips spaces and regroups the digits. Mobile
 * numbers are grouped 3-4-4 and other numbers in groups of four, capped at eleven digits. The
 * result is written back and the cursor moved to the end.
 */
package com.dravinex.secret.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class PhoneEditText extends EditText {

	public boolean showType = true;//显示格式
	public boolean showMobileType = true;//true为手机，false为电话
	/**
	 * Set true by the outer show() call and reset by the nested call that its own setText
	 * triggers; that nested call returns without formatting, which stops endless re-entry.
	 */
	private boolean isRun = false;
	private String inputStr = "";

	public PhoneEditText(Context context) {
		this(context, null);
	}

	public PhoneEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);

	}

	/**
	 * Both shorter constructors end here, so the text watcher is attached once per view.
	 */
	public PhoneEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();

	}

	private void init() {
		addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int count, int after) {
				show(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			boolean isInnerWidth;
			Drawable[] drawables = this.getCompoundDrawables();
			if (drawables[2] != null) {
				// True when the tap falls between the start of the total right padding, which
				// includes the drawable, and the inner edge of plain padding, that is, on the
				// drawable.
				isInnerWidth = (event.getX() > (this.getWidth() - this.getTotalPaddingRight())) && (event.getX() < ((this.getWidth() - this.getPaddingRight())));
				if (isInnerWidth) {
					this.setText("");
				}
			}
		}
		return super.onTouchEvent(event);
	}

	private void show(CharSequence s) {
		int maxLength = 11;
		if (showType) {
			if (!isRun) {
				isRun = true;
			} else {
				isRun = false;
				return;
			}

			this.inputStr = "";
			String str = s.toString().replace(" ", "");
			int intval = 0;
			int len_section = 4;//每段的长度，手机号首段少一位

			// Example: 13812345678 gives "138 " here, "1234 " in the loop and tail "5678", so "138
			// 1234 5678"; with showMobileType false, 01012345678 becomes "0101 2345 678". Three
			// digits get no space.
			if (showMobileType && len_section - 1 < str.length()) {
				inputStr += str.substring(intval, intval + len_section - 1) + " ";
				intval += len_section - 1;
			}
			// Strict < keeps a trailing full group without a trailing space, so the tail substring
			// is never empty after a space; groups stop at the eleventh digit.
			while (intval + len_section < Math.min(str.length(), maxLength)) {
				inputStr += str.substring(intval, intval + len_section) + " ";
				intval += len_section;
			}
			// A twelfth digit is cut off here, so the field never holds more than eleven.
			inputStr += str.substring(intval, str.length() <= maxLength ? str.length() : maxLength);
			setText(inputStr);
			setSelection(inputStr.length());
		}
	}
}

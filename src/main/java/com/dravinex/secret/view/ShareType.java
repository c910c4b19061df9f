/*
 * Links each share kind to its chooser title, message title, share text format and a medium label,
 * which ShareDialogBuilder reads through the accessors.
 */
package com.dravinex.secret.view;

import com.dravinex.secret.R;

public enum ShareType {

	QUESTION(R.string.share_dialog_title_question, R.string.share_question_title, R.string.share_question, "guidance"),
	SECRET(R.string.share_dialog_title_secret, R.string.share_secret_title, R.string.share_secret, "secret_share"),
	APP(R.string.share_dialog_title_invite, R.string.share_invite_title, R.string.share_app, "invite");

	private final int dialogTitleResId;

	private final int messageTitleResId;

	/**
	 * Format string that String.format fills with the share content; ShareDialogBuilder uses it as
	 * the text for every platform, not only SMS.
	 */
	private final int resId;

	private final String utmMedium;

	private ShareType(int dialogTitleResId, int messageTitleResId, int resId, String utmMedium) {
		this.dialogTitleResId = dialogTitleResId;
		this.messageTitleResId = messageTitleResId;
		this.resId = resId;
		this.utmMedium = utmMedium;
	}

	public int dialogTitleResId() {
		return dialogTitleResId;
	}

	public int messageTitleResId() {
		return messageTitleResId;
	}

	public int smsResId() {
		return resId;
	}

	public String utmMedium() {
		return utmMedium;
	}
}

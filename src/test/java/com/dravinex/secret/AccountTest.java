/*
 * Drives the account screens under Robolectric against the stub server that AppTestBase starts for
 * each test: welcome, sign-up, sign-in and password reset. Inputs are typed into the views and
 * buttons are clicked. Results are read back from Config, from toasts, and from the activity a
 * screen starts, which next() both checks and brings up. Sign-up codes come from getCode, which
 * reads them out of the server's printed output. Many tests first call signUp so the account
 * exists on the server. They then call Config.clearAll, so the app starts with no stored user
 * while the server still knows the phone and password.
 */
package com.dravinex.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravinex.secret.activity.ChangePwdActivity;
import com.dravinex.secret.activity.MainActivity;
import com.dravinex.secret.activity.SignInActivity;
import com.dravinex.secret.activity.SignUpActivity;
import com.dravinex.secret.activity.WelcomeActivity;
import com.dravinex.secret.utils.MD5;
import com.dravinex.secret.view.processbutton.ActionProcessButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

	/**
	 * The Robolectric application, which is the same Context the activities pass to Config, so
	 * assertions read exactly what the screens stored.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void launchSignedOutShowsSignInAndSignUp() {
		// Started with no intent and no stored user, the welcome screen must stay open rather than
		// finish straight away.
		WelcomeActivity welcome = start(WelcomeActivity.class, null);

		assertFalse(welcome.isFinishing());
		// Each click records one started intent, and next() consumes it and fails unless it names
		// the expected class, so checks must follow their clicks in order.
		click(welcome, R.id.sign_up);
		assertNotNull(next(welcome, SignUpActivity.class));
		click(welcome, R.id.sign_in);
		SignInActivity signIn = next(welcome, SignInActivity.class);

		((ViewGroup) signIn.getActionBar().getCustomView()).getChildAt(0).performClick();
		// The first child of the action bar's custom view finishes the sign-in screen.
		assertTrue(signIn.isFinishing());
	}

	@Test
	public void launchSignedInOpensMain() {
		// signUp leaves the new user in Config, so the welcome screen now finishes itself and
		// starts MainActivity instead of showing its buttons.
		signUp("13800000002", "secret1");

		WelcomeActivity welcome = start(WelcomeActivity.class, null);

		assertTrue(welcome.isFinishing());
		assertNotNull(next(welcome, MainActivity.class));
	}

	@Test
	public void signUpWithTheSentCodeStoresTheAccountAndOpensMain() {
		SignUpActivity activity = signUp("13800000003", "secret1");

		assertEquals("13800000003", Config.getPhone(context));
		// The stored user id is the MD5 of the phone, the same value AppTestBase.signUp waits to
		// see before returning.
		assertEquals(MD5.encode("13800000003"), Config.getUserid(context));
		// the password is kept only as a salted hash, neither as typed nor as the MD5 that is sent
		String kept = Config.getPassword(context);
		// The stored value itself is the assertion message, so a failure prints what was kept.
		assertFalse(kept, kept.isEmpty() || kept.contains("secret1") || kept.contains(MD5.encode("secret1")));
		// The token is checked only by its length.
		assertEquals(36, Config.getToken(context).length());
		// The confirm button's progress is left at 100 once the sign-up reply has been handled.
		assertEquals(100, ((ActionProcessButton) activity.findViewById(R.id.btn_signup_confirm)).getProgress());
		assertNotNull(next(activity, MainActivity.class));
	}

	@Test
	public void getCodeCountsDownWithTheControlDisabled() {
		SignUpActivity activity = start(SignUpActivity.class, null);
		type(activity, R.id.userid, "13800000004");
		// getCode returns only after the server has printed a code for this phone, so the
		// countdown has begun by the time the control is polled.
		getCode(activity, R.id.rl_signup_code, "13800000004");
		waitFor(() -> !activity.findViewById(R.id.rl_signup_code).isEnabled());

		// While the countdown runs, the code control is disabled and its progress indicator is
		// hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.pb_signup_code).getVisibility());
	}

	@Test
	public void signUpWithAWrongCodeOrATakenPhoneIsRefused() {
		// The account is created on the server and then forgotten locally, so the second sign-up
		// below offers a valid code for a phone the server already holds.
		signUp("13800000005", "secret1");
		Config.clearAll(context);

		SignUpActivity activity = start(SignUpActivity.class, null);
		type(activity, R.id.userid, "13800000005");
		String code = getCode(activity, R.id.rl_signup_code, "13800000005");
		type(activity, R.id.code, code);
		type(activity, R.id.password, "secret1");
		click(activity, R.id.btn_signup_confirm);
		// The refusal arrives as an asynchronous reply, so the main looper is pumped until a toast
		// exists.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(context.getString(R.string.R_USERNAME_REPEARD), ShadowToast.getTextOfLatestToast());

		type(activity, R.id.userid, "13800000006");
		// Chooses a four-digit code that cannot match the one sent: 1111 when the sent code is
		// 0000, otherwise 0000.
		type(activity, R.id.code, "0000".equals(code) ? "1111" : "0000");
		// Without the reset, the earlier toast would satisfy the next waitFor at once.
		ShadowToast.reset();
		click(activity, R.id.btn_signup_confirm);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(context.getString(R.string.R_AUTHCODE_ERROR), ShadowToast.getTextOfLatestToast());
		// Neither refused attempt may leave a signed-in user behind.
		assertFalse(Config.isSignIn(context));
	}

	/**
	 * Only fills in the form and taps; it does not wait, so callers wait on Config or on a toast
	 * themselves.
	 */
	private SignInActivity signIn(String phone, String password) {
		SignInActivity activity = start(SignInActivity.class, null);
		type(activity, R.id.userid, phone);
		type(activity, R.id.password, password);
		click(activity, R.id.btnSignIn);
		return activity;
	}

	@Test
	public void signInOpensMain() {
		signUp("13800000007", "secret1");
		Config.clearAll(context);

		SignInActivity activity = signIn("13800000007", "secret1");
		// Sign-in is asynchronous, and Config reports signed-in only after the server's reply has
		// been handled.
		waitFor(() -> Config.isSignIn(context));

		assertEquals(MD5.encode("13800000007"), Config.getUserid(context));
		assertNotNull(next(activity, MainActivity.class));
	}

	@Test
	public void signInShowsTheServersMessage() {
		signUp("13800000008", "secret1");
		Config.clearAll(context);

		// A known phone with the wrong password gets R_PASSWORD_ERROR, while an unknown phone
		// below gets R_USERNAME_NOT_FOUND.
		signIn("13800000008", "wrong-password");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(context.getString(R.string.R_PASSWORD_ERROR), ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		signIn("13800000009", "secret1");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(context.getString(R.string.R_USERNAME_NOT_FOUND), ShadowToast.getTextOfLatestToast());
		assertFalse(Config.isSignIn(context));
	}

	@Test
	public void aLongPasteIntoThePhoneFieldKeepsTheFirstElevenDigits() {
		SignInActivity activity = start(SignInActivity.class, null);
		// Sixteen digits are pasted. The field keeps the first eleven and groups them 3-4-4 with
		// spaces, so 13800000013 shows as 138 0000 0013.
		type(activity, R.id.userid, "1380000001312345");

		assertEquals("138 0000 0013", ((TextView) activity.findViewById(R.id.userid)).getText().toString());
	}

	@Test
	public void formErrorsAreShownWithoutCallingTheServer() {
		// These checks run locally and toast synchronously, so no waitFor is needed between
		// tapping and reading the toast.
		signIn("", "secret1");
		assertEquals(context.getString(R.string.sign_in_userid_empty), ShadowToast.getTextOfLatestToast());
		signIn("13800000010", "123");
		assertEquals(context.getString(R.string.sign_in_password_wrongful_length),
				ShadowToast.getTextOfLatestToast());

		SignUpActivity signUp = start(SignUpActivity.class, null);
		type(signUp, R.id.userid, "13800000010");
		// A two-character code is refused before any request is made.
		type(signUp, R.id.code, "12");
		type(signUp, R.id.password, "secret1");
		click(signUp, R.id.btn_signup_confirm);
		assertEquals(context.getString(R.string.sign_in_code_wrongful), ShadowToast.getTextOfLatestToast());
		// The server's output never mentions the phone, which shows the refused sign-up sent
		// nothing.
		assertFalse(serverOutput().contains("13800000010"));
	}

	@Test
	public void forgotOpensResetWhichChangesThePassword() {
		signUp("13800000011", "secret1");
		Config.clearAll(context);
		SignInActivity signIn = start(SignInActivity.class, null);
		click(signIn, R.id.tv_sign_forgot);
		ChangePwdActivity reset = next(signIn, ChangePwdActivity.class);

		type(reset, R.id.et_forgot_userid, "13800000011");
		// The reset screen has its own code control, and the code the server prints for it is
		// typed into the reset form.
		type(reset, R.id.et_forgot_code, getCode(reset, R.id.rl_forgot_code, "13800000011"));
		type(reset, R.id.et_forgot_pwd, "secret2");
		type(reset, R.id.et_forgot_rpwd, "secret3");
		click(reset, R.id.btn_forgot_confirm);
		// Mismatched new-password fields are caught on the screen itself, and the toast is
		// immediate.
		assertEquals(context.getString(R.string.sign_in_password_different), ShadowToast.getTextOfLatestToast());

		type(reset, R.id.et_forgot_rpwd, "secret2");
		click(reset, R.id.btn_forgot_confirm);
		// A successful reset signs the user in and moves on to MainActivity.
		waitFor(() -> Config.isSignIn(context));
		assertNotNull(next(reset, MainActivity.class));

		Config.clearAll(context);
		// Signing in again with the new password proves the server took the change.
		signIn("13800000011", "secret2");
		waitFor(() -> Config.isSignIn(context));
	}

	@Test
	public void aTokenTheServerNoLongerKnowsLeadsToSignIn() {
		signUp("13800000012", "secret1");
		// A token the server never issued; once MainActivity's first request is refused, the app
		// drops the stored user, empties the user id, toasts login_agin and starts SignInActivity.
		Config.setToken(context, "stale");

		MainActivity main = start(MainActivity.class, null);
		waitFor(() -> !Config.isSignIn(context));

		assertEquals(context.getString(R.string.login_agin), ShadowToast.getTextOfLatestToast());
		assertEquals("", Config.getUserid(context));
		assertNotNull(next(main, SignInActivity.class));
	}
}

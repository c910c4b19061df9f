/*
 * Keeps the signed-in account and app state in one private SharedPreferences file named by PREF,
 * with a getter and setter pair per key. Every method is static synchronized, so all of them lock
 * on Config.class and calls from receivers and activities run one at a time within the process.
 * Each setter writes with commit(), which returns only after the value is saved. Getters fall back
 * to defaults when a key is absent: "" for strings, 0 for ints, false for the refresh flag and
 * true for the first-enter flag. isSignIn reads userid, password and token together, and clearAll
 * wipes the session keys plus two content-provider tables.
 */
package com.dravinex.secret;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.dravinex.secret.utils.RemindColumn;
import com.dravinex.secret.utils.SecretColumn;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class Config {

	/**
	 * Every method opens this file with MODE_PRIVATE, so it is readable only by this app.
	 */
	private static final String PREF = "Config";

	/**
	 * clearAll leaves this key untouched, so signing out does not make isFirstEnter read true
	 * again.
	 */
	private static final String IS_FIRST_ENTER = "isFirstEnter";

	/**
	 * USERID, PASSWORD and TOKEN must all be non-empty for isSignIn to return true; the phone
	 * number has no constant and lives under the literal key "phone", which clearAll does not
	 * remove.
	 */
	private static final String USERID = "userid";
	private static final String PASSWORD = "password";
	private static final String TOKEN = "token";

	private static final String UPLOAD_CONTACTS_TIME = "upload_contacts_time";

	private static final String FRIEND_COUNT = "friend_count";
	private static final String REMIND_COUNT = "remind_count";

	private static final String NOTIFICATION_SECRET_ID = "notification_secret_id";

	private static final String REFRESH_REMIND_NEED = "remind_refresh_need";

	private static final String TOPIC = "topic";
	
	private static final String TIPS = "tips";

	/**
	 * Any one of the three being "" means signed out, and a key never set also reads "" because of
	 * the getters' default; nothing is checked against the server. Example: right after clearAll
	 * all three read "" and this returns false.
	 */
	public static synchronized boolean isSignIn(Context context) {
		String userId = getUserid(context);
		String pwd = getPassword(context);
		String token = getToken(context);
		if (userId.equals("") || pwd.equals("") || token.equals(""))
			return false;
		return true;
	}

	/**
	 * The session keys are staged on the editor first, the two provider tables are deleted next,
	 * and the editor is committed last; if a delete throws, commit is not reached and the
	 * preference keys keep their values.
	 */
	public synchronized static void clearAll(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(USERID);
		editor.remove(PASSWORD);
		editor.remove(TOKEN);
		editor.remove(UPLOAD_CONTACTS_TIME);
		editor.remove(FRIEND_COUNT);
		editor.remove(REMIND_COUNT);
		editor.remove(REFRESH_REMIND_NEED);
		editor.remove(NOTIFICATION_SECRET_ID);
		editor.remove(TOPIC);
		editor.remove(TIPS);
		

		// Null selection and selection arguments pass no row filter to either provider.
		context.getContentResolver().delete(RemindColumn.CONTENT_URI, null,
				null);
		context.getContentResolver().delete(SecretColumn.CONTENT_URI, null,
				null);

		editor.commit();
	}

	public synchronized static void setTips(Context context, String tip) {
		SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(TIPS, tip);
		editor.commit();
	}

	public synchronized static String getTips(Context context) {
		return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(TIPS, "");
	}

	/**
	 * putBoolean takes a primitive, so passing a null Boolean throws NullPointerException when it
	 * is unboxed.
	 */
	public synchronized static void setNeedRefreshRemind(Context context,
			Boolean refresh) {
		SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(REFRESH_REMIND_NEED, refresh);
		editor.commit();
	}

	public synchronized static boolean needRefreshRemind(Context context) {
		return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getBoolean(
				REFRESH_REMIND_NEED, false);
	}

	public synchronized static void setNotificationSecretId(Context context,
			int id) {
		SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(NOTIFICATION_SECRET_ID, id);
		editor.commit();
	}

	/**
	 * Reads 0 until a push has stored an id.
	 */
	public synchronized static int getNotificationSecretId(Context context) {
		return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getInt(
				NOTIFICATION_SECRET_ID, 0);
	}

	public synchronized static void setTopic(Context context, String topic) {
		SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(TOPIC, topic);
		editor.commit();
	}

	public synchronized static String getTopic(Context context) {
		return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(TOPIC, "");
	}

	public synchronized static void setFirstEnter(Context context,
			boolean isFirst) {
		SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(IS_FIRST_ENTER, isFirst);
		editor.commit();
	}

	/**
	 * Defaults to true, so a fresh install counts as a first entry until setFirstEnter(context,
	 * false) is stored.
	 */
	public synchronized static boolean isFirstEnter(Context context) {
		return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getBoolean(IS_FIRST_ENTER,
				true);
	}

	public synchronized static void setPhone(Context context, String phone) {
		SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("phone", phone);
		editor.commit();
	}

	public synchronized static String getPhone(Context context) {
		return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString("phone", "");
	}

	public synchronized static void setUserid(Context context, String userid) {
		SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(USERID, userid);
		editor.commit();
	}

	public synchronized static String getUserid(Context context) {
		return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(USERID, "");
	}

	public synchronized static void setPassword(Context context, String pwd) {
		SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Stores saltedHash(pwd) rather than pwd, so getPassword never returns the value passed
		// here; ChangePwdActivity passes the MD5 of the typed password, so what is kept is a
		// salted hash of that digest.
		editor.putString(PASSWORD, saltedHash(pwd));
		editor.commit();
	}

	/**
	 * The password is kept only as a salted PBKDF2 hash, which isSignIn reads as a mark and which
	 * can't be sent to the server in the password's place.
	 */
	private static String saltedHash(String pwd) {
		// A fresh 16-byte salt on every call, so storing the same password twice yields two
		// different strings.
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		try {
			// PBKDF2 with HMAC-SHA1, 10000 iterations and a 256-bit key length, which gives 32
			// hash bytes.
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(new PBEKeySpec(pwd.toCharArray(), salt, 10000, 256)).getEncoded();
			// Stored as "salt:hash", both Base64 without line breaks: 16 salt bytes become 24
			// characters and 32 hash bytes become 44, so the stored value is 69 characters long.
			return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// A missing PBKDF2 algorithm surfaces as an unchecked exception, so setPassword writes
			// nothing in that case.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the stored salt:hash string, or "" when none is stored.
	 */
	public synchronized static String getPassword(Context context) {
		return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(PASSWORD, "");
	}

	public synchronized static void setToken(Context context, String token) {
		SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(TOKEN, token);
		editor.commit();
	}

	public synchronized static String getToken(Context context) {
		return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(TOKEN, "");
	}

	public synchronized static void setUploadContactsTime(Context context,
			String time) {
		SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(UPLOAD_CONTACTS_TIME, time);
		editor.commit();
	}

	public synchronized static String getUploadContactsTime(Context context) {
		return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(
				UPLOAD_CONTACTS_TIME, "");
	}

	public synchronized static void setFriendCount(Context context, int count) {
		SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(FRIEND_COUNT, count);
		editor.commit();
	}

	public synchronized static int getFriendCount(Context context) {
		return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getInt(FRIEND_COUNT, 0);
	}

	/**
	 * JPushReceiver also writes this from a push's remindnum and compares against it to decide
	 * whether to broadcast.
	 */
	public synchronized static void setRemindCount(Context context, int count) {
		SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(REMIND_COUNT, count);
		editor.commit();
	}

	public synchronized static int getRemindCount(Context context) {
		return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getInt(REMIND_COUNT, 0);
	}

}

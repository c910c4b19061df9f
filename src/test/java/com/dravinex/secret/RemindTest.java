/*
 * Runs the remind screen against AppTestBase's test server: reminds made by one account replying
 * to another's secrets, marking one read, the local RemindColumn cache, and the screen's menu
 * actions. Most tests build two reminds with twoReminds and open the screen with openReminds. The
 * invite and update tests rely on the ShareSDK and Umeng stubs, which log a share and answer each
 * update check with no newer version.
 */
package com.dravinex.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravinex.secret.activity.DetailActivity;
import com.dravinex.secret.activity.HelpActivity;
import com.dravinex.secret.activity.RemindActivity;
import com.dravinex.secret.activity.WelcomeActivity;
import com.dravinex.secret.json.client.GetRemind;
import com.dravinex.secret.json.client.Replay;
import com.dravinex.secret.json.client.User;
import com.dravinex.secret.json.result.SecretListResult;
import com.dravinex.secret.server.ServerConstant.CMD;
import com.dravinex.secret.utils.RemindColumn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class RemindTest extends AppTestBase {

	private final Context context = RuntimeEnvironment.getApplication();

	/** A posts two secrets and B replies to both: A then has two unread reminds. */
	private void twoReminds() {
		signUp("13800000050", "secret1");
		post("first secret");
		post("second secret");
		// The author's credentials are kept while the second account signs up, and use puts them
		// back at the end.
		String[] author = account();
		signUp("13800000051", "secret1");
		// Ids 1 and 2 are taken to be the two secrets just posted.
		for (int id = 1; id <= 2; id++) {
			call(new Replay(Config.getUserid(context), id, "a reply", Config.getToken(context)).transform());
		}
		use(author);
	}

	private RemindActivity openReminds() {
		RemindActivity reminds = start(RemindActivity.class, null);
		// An empty list still has one adapter item (the emptied lists below wait for exactly 1),
		// so more than 1 means reminds have arrived.
		waitFor(() -> ((ListView) reminds.findViewById(R.id.remind_listview)).getAdapter().getCount() > 1);
		return reminds;
	}

	private static View row(RemindActivity reminds) {
		// Each row shows two reminds side by side, in left_notification and right_notification.
		return row((ListView) reminds.findViewById(R.id.remind_listview), 0);
	}

	@Test
	public void remindsAreListedAndOpeningOneMarksItRead() {
		twoReminds();
		RemindActivity reminds = openReminds();
		View left = row(reminds).findViewById(R.id.left_notification);
		View right = row(reminds).findViewById(R.id.right_notification);
		assertEquals("second secret", ((TextView) left.findViewById(R.id.remind_content)).getText().toString());
		assertEquals("first secret", ((TextView) right.findViewById(R.id.remind_content)).getText().toString());
		// A hidden cover marks an unread remind.
		assertEquals(View.GONE, left.findViewById(R.id.remind_cover).getVisibility());
		assertEquals(View.GONE, reminds.findViewById(R.id.remind_no_unread).getVisibility());

		left.findViewById(R.id.remind_content).performClick();
		// The remind opens DetailActivity for a result, so the test starts it by hand from the
		// recorded intent.
		ShadowActivity.IntentForResult request = shadowOf(reminds).getNextStartedActivityForResult();
		assertEquals(DetailActivity.FROM_REMIND, request.intent.getIntExtra("fromWhere", -1));
		DetailActivity detail = start(DetailActivity.class, request.intent);
		// The like button turns enabled once the secret's detail has loaded.
		waitFor(() -> detail.findViewById(R.id.ll_like).isEnabled());
		// Robolectric does not pass the result back by itself, and handing it over is what lets
		// the screen mark the remind read.
		shadowOf(reminds).receiveResult(request.intent, shadowOf(detail).getResultCode(),
				shadowOf(detail).getResultIntent());

		left = row(reminds).findViewById(R.id.left_notification);
		assertEquals(View.VISIBLE, left.findViewById(R.id.remind_cover).getVisibility());
		assertEquals(View.GONE, reminds.findViewById(R.id.remind_no_unread).getVisibility());
		// Reading one of the two reminds lowers the stored count from 2 to 1.
		assertEquals(1, Config.getRemindCount(context));
	}

	@Test
	public void noUnreadLabelFollowsCachedRemindsAndAnEmptyRefresh() {
		twoReminds();
		openReminds();
		// opened again, the reminds come from the RemindColumn cache alone
		RemindActivity reminds = start(RemindActivity.class, null);
		ListView list = reminds.findViewById(R.id.remind_listview);
		// Two reminds fill one row, and the adapter adds its one extra item.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.GONE, reminds.findViewById(R.id.remind_no_unread).getVisibility());

		for (int id = 1; id <= 2; id++) {
			// REMOVE deletes each secret on the server, so the refresh below finds no reminds.
			call(new User(Config.getUserid(context), id, CMD.REMOVE, Config.getToken(context)).transform());
		}
		reminds.onRefresh();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, reminds.findViewById(R.id.remind_no_unread).getVisibility());
		assertEquals(0, context.getContentResolver().query(RemindColumn.CONTENT_URI, null, null, null, null).getCount());
	}

	@Test
	public void clearTracesEmptiesTheReminds() throws Exception {
		twoReminds();
		RemindActivity reminds = openReminds();

		// The unlink item asks for confirmation, and its neutral button clears the traces.
		shadowOf(reminds).clickMenuItem(R.id.action_main_unlink);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor(() -> ((ListView) reminds.findViewById(R.id.remind_listview)).getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, reminds.findViewById(R.id.remind_no_unread).getVisibility());

		// The server's own remind list is asked too, to see that the clearing went beyond the
		// screen.
		SecretListResult onServer = new SecretListResult(
				call(new GetRemind(Config.getUserid(context), Config.getToken(context)).transform()).getBody());
		assertTrue(onServer.getSecretModels().isEmpty());
	}

	@Test
	public void signOutGoesBackToWelcome() {
		twoReminds();
		RemindActivity reminds = openReminds();

		shadowOf(reminds).clickMenuItem(R.id.action_main_logout);
		// Sign-out ends asynchronously, so the test waits for Config to drop it.
		waitFor(() -> !Config.isSignIn(context));

		assertTrue(reminds.isFinishing());
		assertFalse(next(reminds, WelcomeActivity.class).isFinishing());
	}

	@Test
	public void helpListsTheQuestionsAndOpensAnAnswer() {
		signUp("13800000052", "secret1");
		RemindActivity reminds = start(RemindActivity.class, null);
		shadowOf(reminds).clickMenuItem(R.id.action_main_privacy);
		HelpActivity help = next(reminds, HelpActivity.class);
		ExpandableListView list = help.findViewById(R.id.el_help_content);
		// Questions and answers pair by index, so group 2 must have answers[2] as its first child.
		String[] questions = context.getResources().getStringArray(R.array.help_group);
		String[] answers = context.getResources().getStringArray(R.array.help_children);

		assertEquals(questions.length, list.getExpandableListAdapter().getGroupCount());
		assertEquals(questions.length, answers.length);
		list.expandGroup(2);
		assertEquals(answers[2], list.getExpandableListAdapter().getChild(2, 0));
		TextView answer = (TextView) list.getExpandableListAdapter().getChildView(2, 0, true, null, list);
		assertEquals(answers[2], answer.getText().toString());
	}

	@Test
	public void inviteIsHandedToTheChosenPlatform() {
		signUp("13800000053", "secret1");
		RemindActivity reminds = start(RemindActivity.class, null);

		shadowOf(reminds).clickMenuItem(R.id.action_main_invite);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.share_sms).performClick();

		// The stub ShortMessage platform logs what it was given, with the share text and URL among
		// its values.
		String shared = ShadowLog.getLogsForTag("ShareSDK").get(0).msg;
		assertTrue(shared, shared.startsWith("ShortMessage shares"));
		assertTrue(shared, shared.contains(context.getString(R.string.share_webpage_url)));
	}

	@Test
	public void updateCheckSaysThisIsTheLatestVersion() {
		signUp("13800000054", "secret1");
		RemindActivity reminds = start(RemindActivity.class, null);

		shadowOf(reminds).clickMenuItem(R.id.action_main_check_updates);
		// The update stub posts its answer to the main looper, so the toast appears only after
		// waiting.
		waitFor(() -> ShadowToast.getLatestToast() != null);

		// Status 1, meaning no newer version, is shown as this toast text.
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Tests DetailActivity: opening a secret from the feed or from a push, listing and posting
 * replies, liking, the reply and secret menus, and sharing. Users and content are created through
 * AppTestBase. signUp makes each user, post and reply send requests straight through call, and
 * account and use swap the Config user so one test can act as two people. In the reply list,
 * position 0 is the secret and replies follow. replies() subtracts the two items that are not
 * replies. Every detail is opened through open, which waits until foot_progress is hidden before
 * the test touches it.
 */
package com.dravinex.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dravinex.secret.activity.DetailActivity;
import com.dravinex.secret.json.client.Replay;
import com.dravinex.secret.json.result.ReplyModel;
import com.dravinex.secret.json.result.SecretModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class DetailTest extends AppTestBase {

	private final Context context = RuntimeEnvironment.getApplication();

	private void reply(int secretid, String content) {
		// Sent as whoever Config currently holds, so the caller chooses the replying user with
		// use() or signUp() first.
		call(new Replay(Config.getUserid(context), secretid, content, Config.getToken(context)).transform());
	}

	/** A posts secret 1, B replies, A replies: the detail is then A's. */
	private void secretWithTwoReplies() {
		signUp("13800000040", "secret1");
		post("a secret with replies");
		// Keeps the author's id and token before the next signUp overwrites Config.
		String[] author = account();
		signUp("13800000041", "secret1");
		reply(1, "first reply");
		// Switches back to the author, so the second reply, at list position 2, is the author's
		// own.
		use(author);
		reply(1, "author's reply");
	}

	/** Opens the detail from the feed with this model and waits for its replies to load. */
	private DetailActivity openDetail(SecretModel model) {
		// FROM_MAIN together with the serialized model under "secret" is how the feed opens a
		// detail.
		return open(new Intent().putExtra("fromWhere", DetailActivity.FROM_MAIN).putExtra("secret", model));
	}

	private DetailActivity openDetail(int secretid) {
		SecretModel model = new SecretModel();
		model.setSecretid(secretid);
		// Only the id and an empty content are set. The first test finds the server's text in row
		// 0, so the detail fills itself in from its fetch.
		model.setContent("");
		return openDetail(model);
	}

	private DetailActivity open(Intent intent) {
		DetailActivity detail = start(DetailActivity.class, intent);
		// foot_progress is hidden once the reply fetch has been answered, so rows and counts are
		// final after this.
		waitFor(() -> detail.findViewById(R.id.foot_progress).getVisibility() == View.GONE);
		return detail;
	}

	private static ListView list(Activity detail) {
		return detail.findViewById(R.id.sercet_reply_list);
	}

	/** The laid-out row at this list position (0 is the secret, replies follow). */
	private static View row(Activity detail, int position) {
		return row(list(detail), position);
	}

	private static int replies(Activity detail) {
		// The adapter count includes the secret row and one further item besides the replies.
		return list(detail).getAdapter().getCount() - 2;
	}

	private static void chooseInReplyMenu(Activity detail, int position, int item) {
		// A tap on a reply row opens an item dialog. In the test below, item 0 likes, 1 reports
		// and 2 removes.
		list(detail).performItemClick(row(detail, position), position, position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/**
	 * These confirmation dialogs use their neutral button to confirm.
	 */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
	}

	@Test
	public void detailShowsTheSecretAndRepliesWithAvatarsThenPostsAReply() {
		secretWithTwoReplies();
		DetailActivity detail = openDetail(1);

		assertEquals("a secret with replies", ((TextView) row(detail, 0).findViewById(R.id.content)).getText().toString());
		assertEquals(2, replies(detail));
		assertEquals("first reply", ((ReplyModel) list(detail).getAdapter().getItem(1)).getContent());
		assertEquals("1楼", ((TextView) row(detail, 1).findViewById(R.id.tv_detail_item_floor)).getText().toString());
		ImageView avatar = row(detail, 1).findViewById(R.id.profile_image);
		// Avatars load asynchronously after the row is bound, so the drawable appears only after
		// more looper turns.
		waitFor(() -> avatar.getDrawable() != null);

		((EditText) detail.findViewById(R.id.detail_et_reply)).setText("one more");
		click(detail, R.id.detail_iv_replay);
		// The new reply is appended as position 3, and the secret row's reply count rises to 3.
		waitFor(() -> replies(detail) == 3);
		assertEquals("one more", ((ReplyModel) list(detail).getAdapter().getItem(3)).getContent());
		assertEquals("3", ((TextView) row(detail, 0).findViewById(R.id.tv_reply_num)).getText().toString());
	}

	@Test
	public void aRefreshTheServerRefusesKeepsTheSecretThatIsShared() {
		signUp("13800000044", "secret1");
		SecretModel gone = new SecretModel();
		gone.setSecretid(9);
		gone.setContent("no longer there");
		DetailActivity detail = openDetail(gone);
		// one more round trip, by which the refresh sent with the reply list has been answered
		likenumOnServer(9);

		shadowOf(detail).clickMenuItem(R.id.action_detail_share);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.share_qq).performClick();
		assertTrue(ShadowLog.getLogsForTag("ShareSDK").get(0).msg.contains("no longer there"));
	}

	@Test
	public void aPushedSecretNotYetFetchedCannotBeRepliedTo() {
		signUp("13800000045", "secret1");
		// From a push, only an id is given. Secret 9 was never posted, so the detail has nothing
		// fetched.
		DetailActivity detail = open(new Intent().putExtra("fromWhere", DetailActivity.FROM_PUSH).putExtra("secretId", 9));

		((EditText) detail.findViewById(R.id.detail_et_reply)).setText("too early");
		// Even with text typed in, the send control stays disabled until the secret has been
		// fetched.
		assertFalse(detail.findViewById(R.id.detail_iv_replay).isEnabled());
	}

	@Test
	public void likeAndUnlikeFromTheDetailBar() {
		signUp("13800000042", "secret1");
		post("like me here");
		DetailActivity detail = openDetail(1);
		LinearLayout like = detail.findViewById(R.id.ll_like);
		ImageView icon = detail.findViewById(R.id.iv_like);
		TextView count = (TextView) like.getChildAt(1);

		// The icon and count change at once, before the server answers; likenumOnServer then polls
		// until the server agrees.
		like.performClick();
		assertEquals(R.drawable.ic_like_middle, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("1", count.getText().toString());
		waitFor(() -> likenumOnServer(1) == 1);

		// A second tap on the same control reverses the like, both on screen and on the server.
		like.performClick();
		assertEquals(R.drawable.ic_unlike_middle, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("0", count.getText().toString());
		waitFor(() -> likenumOnServer(1) == 0);
	}

	@Test
	public void replyMenuLikesReportsAndRemoves() {
		secretWithTwoReplies();
		DetailActivity detail = openDetail(1);

		chooseInReplyMenu(detail, 1, 0);
		View row = row(detail, 1);
		assertEquals(R.drawable.ic_like_big,
				shadowOf(((ImageView) row.findViewById(R.id.like)).getDrawable()).getCreatedFromResId());
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_detail_item_likenum)).getText().toString());

		chooseInReplyMenu(detail, 1, 1);
		confirm();
		waitFor(() -> context.getString(R.string.report_success).equals(ShadowToast.getTextOfLatestToast()));
		// The stub server prints a line for each report, and the test finds it there.
		assertTrue(serverOutput().contains("report of secret 1 reply"));

		// Position 2 is the author's own reply. Removing it leaves one reply, and "first reply"
		// stays at position 1.
		chooseInReplyMenu(detail, 2, 2);
		confirm();
		waitFor(() -> replies(detail) == 1);
		assertEquals(context.getString(R.string.remove_success), ShadowToast.getTextOfLatestToast());
		assertEquals("first reply", ((ReplyModel) list(detail).getAdapter().getItem(1)).getContent());
	}

	private void chooseInSecretMenu(DetailActivity detail, int item) {
		// The row's menu icon opens a popup, and the chosen item is delivered straight to its
		// click listener.
		row(detail, 0).findViewById(R.id.iv_item_main_menu).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
	}

	@Test
	public void secretRemovedOrReportedFromTheDetailClosesIt() {
		signUp("13800000042", "secret1");
		post("to report");
		post("to remove");

		// Posts get ids 1 and 2 in order, so this opens "to remove". Removing finishes with result
		// 101, and reporting with 102 plus the model under "sercet".
		DetailActivity detail = openDetail(2);
		chooseInSecretMenu(detail, R.id.pop_more_remove);
		confirm();
		waitFor(detail::isFinishing);
		assertEquals(101, shadowOf(detail).getResultCode());

		detail = openDetail(1);
		chooseInSecretMenu(detail, R.id.pop_more_report);
		confirm();
		waitFor(detail::isFinishing);
		assertEquals(102, shadowOf(detail).getResultCode());
		assertEquals(1, ((SecretModel) shadowOf(detail).getResultIntent().getSerializableExtra("sercet")).getSecretid());
	}

	@Test
	public void sharingASecretToWechatSaysItIsNotInstalled() {
		signUp("13800000043", "secret1");
		post("share me");
		DetailActivity detail = openDetail(1);

		shadowOf(detail).clickMenuItem(R.id.action_detail_share);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.share_weixin).performClick();
		// The weixin entry toasts weixin_not_installed, the sina entry toasts at once, and only
		// the qq entry reaches the share step, which writes under the ShareSDK log tag.
		waitFor(() -> context.getString(R.string.weixin_not_installed).equals(ShadowToast.getTextOfLatestToast()));

		shadowOf(detail).clickMenuItem(R.id.action_detail_share);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.share_sina).performClick();
		assertEquals("请安装新浪微博", ShadowToast.getTextOfLatestToast());

		shadowOf(detail).clickMenuItem(R.id.action_detail_share);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.share_qq).performClick();
		assertTrue(ShadowLog.getLogsForTag("ShareSDK").get(0).msg.contains("share me"));
	}
}

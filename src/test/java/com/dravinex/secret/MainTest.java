/*
 * Tests MainActivity's feed and the screens it leads to. These cover the listing, the feed shown
 * while the server is stopped, opening DetailActivity and taking its results, publishing and the
 * compose limit. They also cover likes, load more, row menus, sharing, push hand-off and the
 * remind badge. openMain waits until the swipe refresh stops, meaning the first feed request has
 * been answered. feed() keeps only the SecretModel items in the adapter, which also holds other
 * rows. Screens started for a result are answered through ShadowActivity.receiveResult, so the
 * detail and publish screens never have to return for real.
 */
package com.dravinex.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dravinex.secret.activity.DetailActivity;
import com.dravinex.secret.activity.MainActivity;
import com.dravinex.secret.activity.PublishActivity;
import com.dravinex.secret.activity.RemindActivity;
import com.dravinex.secret.json.client.Replay;
import com.dravinex.secret.json.client.User;
import com.dravinex.secret.json.result.SecretModel;
import com.dravinex.secret.server.ServerConstant.CMD;
import com.dravinex.secret.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class MainTest extends AppTestBase {

	private final Context context = RuntimeEnvironment.getApplication();

	private MainActivity openMain(Intent intent) {
		MainActivity main = start(MainActivity.class, intent);
		SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_container);
		// The swipe layout stops refreshing once the feed request is answered, so the rows are
		// loaded after this wait.
		waitFor(() -> !swipe.isRefreshing());
		return main;
	}

	private static XListView list(MainActivity main) {
		return main.findViewById(R.id.sercet_card_list);
	}

	/**
	 * The adapter mixes SecretModel items with other rows, and only the models count as feed.
	 */
	private static List<SecretModel> feed(MainActivity main) {
		List<SecretModel> feed = new ArrayList<SecretModel>();
		ListAdapter adapter = list(main).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof SecretModel) {
				feed.add((SecretModel) adapter.getItem(i));
			}
		}
		return feed;
	}

	private static List<String> contents(MainActivity main) {
		List<String> contents = new ArrayList<String>();
		for (SecretModel model : feed(main)) {
			contents.add(model.getContent());
		}
		return contents;
	}

	/** The laid-out row of the feed at this position. */
	private static View row(MainActivity main, int position) {
		return row(list(main), position);
	}

	@Test
	public void feedComesFromTheServerAndAgainFromTheProvider() throws Exception {
		signUp("13800000020", "secret1");
		post("first secret");
		post("second secret");

		MainActivity main = openMain(null);
		// Newest first: the second post is listed before the first.
		assertEquals(List.of("second secret", "first secret"), contents(main));

		// With the server stopped, a new MainActivity still lists both secrets right after start,
		// without waiting, and then toasts toast_network_error when its request fails.
		stopServer();
		MainActivity again = start(MainActivity.class, null);
		assertEquals(List.of("second secret", "first secret"), contents(again));
		waitFor(() -> context.getString(R.string.toast_network_error).equals(ShadowToast.getTextOfLatestToast()));
		// Started again before the test ends, since the teardown stops the server.
		startServer();
	}

	@Test
	public void rowAndItsReplyControlOpenTheDetailWhoseResultsUpdateTheFeed() {
		signUp("13800000021", "secret1");
		post("first secret");
		post("second secret");
		MainActivity main = openMain(null);
		ShadowActivity shadow = shadowOf(main);

		// Row 1 is the older secret. A plain row tap opens the detail for a result with isReply
		// false, while the row's ll_reply control sets it true.
		list(main).performItemClick(row(main, 1), 1, 1);
		Intent detail = shadow.getNextStartedActivityForResult().intent;
		assertEquals(DetailActivity.FROM_MAIN, detail.getIntExtra("fromWhere", -1));
		assertEquals("first secret", ((SecretModel) detail.getSerializableExtra("secret")).getContent());
		assertFalse(detail.getBooleanExtra("isReply", false));

		row(main, 0).findViewById(R.id.ll_reply).performClick();
		detail = shadow.getNextStartedActivityForResult().intent;
		assertTrue(detail.getBooleanExtra("isReply", false));

		SecretModel read = (SecretModel) detail.getSerializableExtra("secret");
		read.setContent("second secret, read");
		// Result 103 replaces the matching secret with the returned one.
		shadow.receiveResult(detail, 103, new Intent().putExtra("sercet", read));
		assertEquals(List.of("second secret, read", "first secret"), contents(main));

		// Result 101 removes the returned secret from the feed.
		shadow.receiveResult(detail, 101, new Intent().putExtra("sercet", read));
		assertEquals(List.of("first secret"), contents(main));
	}

	@Test
	public void publishFromMainShowsTheNewSecret() {
		signUp("13800000022", "secret1");
		MainActivity main = openMain(null);

		// The create menu starts PublishActivity for a result. The test brings it up with that
		// same intent and hands its result back to main.
		shadowOf(main).clickMenuItem(R.id.action_main_create);
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		PublishActivity publish = start(PublishActivity.class, request.intent);
		type(publish, R.id.et_publish_content, "my new secret");
		shadowOf(publish).clickMenuItem(R.id.action_publish_send);
		assertTrue(publish.isFinishing());

		shadowOf(main).receiveResult(request.intent, shadowOf(publish).getResultCode(),
				shadowOf(publish).getResultIntent());
		waitFor(() -> contents(main).contains("my new secret"));
	}

	@Test
	public void blankPostIsRefused() {
		signUp("13800000023", "secret1");
		PublishActivity publish = start(PublishActivity.class, null);
		// Content made only of spaces counts as empty.
		type(publish, R.id.et_publish_content, "   ");

		shadowOf(publish).clickMenuItem(R.id.action_publish_send);

		assertFalse(publish.isFinishing());
		assertEquals(context.getString(R.string.content_can_not_empty), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void composeKeepsToTheDisplayLengthAndShowsBuildInfoForThePrivateMark() {
		signUp("13800000031", "secret1");
		PublishActivity publish = start(PublishActivity.class, null);
		EditText content = publish.findViewById(R.id.et_publish_content);
		TextView info = publish.findViewById(R.id.tv_info);

		// a whole paste keeps as many chars as there are units left; ASCII counts half a unit
		content.setText("a".repeat(300));
		assertEquals(120, content.getText().length());
		content.append("a".repeat(100));
		// The first 120 'a' hold 60 units, so 60 remain and only 60 of the 100 appended are kept:
		// 180.
		assertEquals(180, content.getText().length());
		content.setText("秘".repeat(130));
		assertEquals(120, content.getText().length());
		content.append("a");
		// 120 wide chars fill all 120 units, so even one more 'a' is dropped.
		assertEquals(120, content.getText().length());
		// a selection replaced with wider chars frees only the units that it held
		content.setText("");
		for (int i = 0; i < 240; i++) {
			content.append("a");
		}
		content.getText().replace(0, 10, "秘".repeat(10));
		// 240 single 'a' fill 120 units. Under that rule, replacing 10 of them (5 units) leaves
		// room for only 5 of the 10 wide chars, so the display length stays 120.
		assertEquals(120, publish.getDisplayLength(content.getText()));

		// Exactly the private_mark text shows tv_info with build details, and any other text hides
		// it again.
		content.setText(context.getString(R.string.private_mark));
		assertEquals(View.VISIBLE, info.getVisibility());
		assertTrue(info.getText().toString(), info.getText().toString().contains("1.0（1）"));
		assertTrue(info.getText().toString(), info.getText().toString().contains("official"));
		content.setText("anything else");
		assertEquals(View.GONE, info.getVisibility());
	}

	@Test
	public void likeAndUnlikeFromARow() {
		signUp("13800000024", "secret1");
		post("like me");
		MainActivity main = openMain(null);
		View row = row(main, 0);
		ImageView icon = row.findViewById(R.id.iv_like);
		TextView count = row.findViewById(R.id.tv_like_num);

		// The icon and count change before the server answers, and likenumOnServer polls until the
		// server holds the same count.
		row.findViewById(R.id.ll_like).performClick();
		assertEquals(R.drawable.ic_like_middle, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("1", count.getText().toString());
		waitFor(() -> likenumOnServer(1) == 1);

		row.findViewById(R.id.ll_like).performClick();
		assertEquals(R.drawable.ic_unlike_middle, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("0", count.getText().toString());
		waitFor(() -> likenumOnServer(1) == 0);
	}

	@Test
	public void likeThatTheServerRefusesIsPutBack() {
		signUp("13800000025", "secret1");
		post("soon gone");
		MainActivity main = openMain(null);
		// Secret 1 is removed on the server after the feed has loaded, so the row still shows it
		// but the server will refuse the like.
		call(new User(Config.getUserid(context), 1, CMD.REMOVE, Config.getToken(context)).transform());
		View row = row(main, 0);
		TextView count = row.findViewById(R.id.tv_like_num);

		row.findViewById(R.id.ll_like).performClick();
		assertEquals("1", count.getText().toString());

		// The count first shows 1, then returns to 0 with the unlike icon once the refusal
		// arrives.
		waitFor(() -> "0".equals(count.getText().toString()));
		assertEquals(R.drawable.ic_unlike_middle,
				shadowOf(((ImageView) row.findViewById(R.id.iv_like)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void loadMoreAppendsOlderSecretsUntilThereAreNone() {
		signUp("13800000026", "secret1");
		for (int i = 1; i <= 12; i++) {
			post("secret " + i);
		}
		MainActivity main = openMain(null);
		// Twelve secrets are posted, and the first page shows ten of them.
		assertEquals(10, feed(main).size());

		// Position 10, right after the ten secrets, is the control that loads more. Tapping it
		// adds the last two, so the oldest, "secret 1", ends up at index 11.
		View footer = list(main).getAdapter().getView(10, null, list(main));
		footer.performClick();
		waitFor(() -> feed(main).size() == 12);
		assertEquals("secret 1", contents(main).get(11));

		footer.performClick();
		// After a tap that finds nothing older, the view at position 13 becomes visible and the
		// load control stops taking clicks.
		View end = list(main).getAdapter().getView(11 + 2, null, list(main));
		waitFor(() -> end.getVisibility() == View.VISIBLE);
		assertFalse(footer.isClickable());
	}

	private static void chooseInRowMenu(MainActivity main, int position, int item) {
		row(main, position).findViewById(R.id.iv_item_main_menu).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
	}

	@Test
	public void secretRemovedFromARowMenuLeavesTheFeed() {
		signUp("13800000027", "secret1");
		post("first secret");
		post("second secret");
		MainActivity main = openMain(null);

		// The remove item asks for confirmation, and its neutral button sends the removal.
		chooseInRowMenu(main, 0, R.id.pop_more_remove);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

		waitFor(() -> contents(main).equals(List.of("first secret")));
		assertEquals(context.getString(R.string.remove_success), ShadowToast.getTextOfLatestToast());
	}

	private static String shareToQQ(MainActivity main, int position) {
		// The last message under the ShareSDK tag belongs to this share, since every share appends
		// one.
		chooseInRowMenu(main, position, R.id.pop_more_share);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.share_qq).performClick();
		List<ShadowLog.LogItem> shared = ShadowLog.getLogsForTag("ShareSDK");
		return shared.get(shared.size() - 1).msg;
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp") // a screen on which a whole row fits the drawing cache
	public void aSecretSharedWithoutAPictureSendsNoEarlierPicture() {
		signUp("13800000032", "secret1");
		post("first secret");
		post("second secret");
		MainActivity main = openMain(null);

		// With storage mounted, the share carries an imagePath. With storage removed, the share of
		// another row must carry its own text and no picture from before.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(shareToQQ(main, 0).contains("imagePath"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		String shared = shareToQQ(main, 1);
		assertTrue(shared, shared.contains("first secret") && !shared.contains("imagePath"));
	}

	@Test
	public void pushHandOffOpensTheDetail() {
		signUp("13800000028", "secret1");
		post("pushed secret");

		// A fromWhere and secretId handed to main make it start DetailActivity for that secret.
		MainActivity main = openMain(new Intent().putExtra("fromWhere", 2).putExtra("secretId", 1));
		DetailActivity detail = next(main, DetailActivity.class);

		// The secret's content view is looked up from the list's root view. The test waits for the
		// pushed secret's text to appear there.
		TextView content = (TextView) detail.findViewById(R.id.sercet_reply_list).getRootView().findViewById(R.id.content);
		waitFor(() -> "pushed secret".equals(content.getText().toString()));
	}

	@Test
	public void badgeShowsTheRemindCountAndOpensReminds() {
		signUp("13800000029", "secret1");
		post("reply to me");
		String[] author = account();
		signUp("13800000030", "secret1");
		// A second user replies to the author's secret, so the author returns to a remind count of
		// 1.
		call(new Replay(Config.getUserid(context), 1, "a reply", Config.getToken(context)).transform());
		use(author);

		MainActivity main = openMain(null);
		TextView badge = main.findViewById(R.id.remind_count);
		assertEquals("1", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());

		// The badge rereads the count from Config when the REMIND_COUNT broadcast arrives. Setting
		// 3 and then broadcasting changes its text to 3.
		Config.setRemindCount(context, 3);
		context.sendBroadcast(new Intent("com.dravinex.secret.REMIND_COUNT").setPackage(context.getPackageName()));
		waitFor(() -> "3".equals(badge.getText().toString()));

		((View) badge.getParent()).performClick();
		// Tapping the badge's parent starts RemindActivity.
		next(main, RemindActivity.class);
	}
}

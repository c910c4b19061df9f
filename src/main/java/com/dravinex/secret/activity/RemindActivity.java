/*
 * Shows the signed-in user's reminders as a two-column grid. The reminders are cached in a content
 * provider and refreshed from the server. onCreate builds the views, then getData copies cached
 * rows into remindMainList. If the cache is empty, or Config asks for a refresh, getRemindList
 * fetches from the server and replaces both the cache and the list. The adapter reads
 * remindMainList directly, so every change to it is followed by notifyDataSetChanged and usually
 * checkRead, which toggles the no-unread label. The menu actions share the single ProgressDialog
 * pd: each shows it before sending and dismisses it in both server callbacks.
 */
package com.dravinex.secret.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.dravinex.secret.AppManager;
import com.dravinex.secret.Config;
import com.dravinex.secret.R;
import com.dravinex.secret.json.client.CheckUpdate;
import com.dravinex.secret.json.client.ClearAll;
import com.dravinex.secret.json.client.GetRemind;
import com.dravinex.secret.json.client.SignOut;
import com.dravinex.secret.json.result.CheckUpdateResult;
import com.dravinex.secret.json.result.SecretListResult;
import com.dravinex.secret.json.result.SecretModel;
import com.dravinex.secret.json.result.SignOutResult;
import com.dravinex.secret.json.result.SocketResult;
import com.dravinex.secret.server.ConnectListener;
import com.dravinex.secret.server.ConnectorManager;
import com.dravinex.secret.server.MsgData;
import com.dravinex.secret.server.ServerConstant.StateCode;
import com.dravinex.secret.utils.RemindColumn;
import com.dravinex.secret.utils.SecretColumn;
import com.dravinex.secret.utils.Utils;
import com.dravinex.secret.view.ProgressDialog;
import com.dravinex.secret.view.XListView;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class RemindActivity extends SecretActivity implements SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Resolver for the remind and secret providers, assigned in onCreate before any query runs.
	 */
	private ContentResolver mContentResolver;
	/**
	 * Static feedback agent, replaced and synced each time this activity is created; the feedback
	 * menu item opens its screen.
	 */
	public static FeedbackAgent agent;
	private static final Uri REMIND_URI = RemindColumn.CONTENT_URI;
	private XListView remindListView;
	private RemindAdapter mRemindAdapter;
	private LayoutInflater mLayoutInflater;
	/**
	 * Backing list for the adapter; each consecutive pair of entries fills one grid row. It starts
	 * empty and is replaced by the server list after a successful fetch.
	 */
	private List<SecretModel> remindMainList = new ArrayList<SecretModel>();
	/**
	 * Display width in pixels, read once in onCreate; grid rows are sized from it.
	 */
	private int screenWidth;
	private TextView remindNoUnread;
	private SwipeRefreshLayout swipeLayout;
	/**
	 * Created lazily by whichever action first needs it, then reused by the update check, clear,
	 * update and sign-out flows.
	 */
	private ProgressDialog pd;
	/**
	 * Last list received from the server; after a successful reply with a list, remindMainList
	 * refers to this same object.
	 */
	private List<SecretModel> remindPageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		agent = new FeedbackAgent(this);
		agent.sync();
		// Read before any row is inflated, because getView derives row height from it.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		setContentView(R.layout.activity_remind);
		super.onCreate(savedInstanceState);
		mContentResolver = getContentResolver();
		mLayoutInflater = LayoutInflater.from(this);
		// initView must run before getData, since getData uses swipeLayout and mRemindAdapter.
		initView();
		getData();
	}

	/**
	 * Loads cached reminds. With no cursor or no rows, it fetches from the server only when online
	 * and shows the swipe spinner, which getRemindList later stops. With cached rows, it shows
	 * them first and then may refresh.
	 */
	public void getData() {
		Cursor mCursor = mContentResolver.query(REMIND_URI, null, null, null,
				null);
		if (mCursor == null || mCursor.getCount() == 0) {
			if (mCursor != null) {
				mCursor.close();
			}
			if (Utils.isNetworkConnected()) {
				swipeLayout.setRefreshing(true);
				getRemindList();
			}
		} else {
			// Column names here mirror the keys getRemindList writes into ContentValues; both must
			// change together.
			while (mCursor.moveToNext()) {
				SecretModel remindModel = new SecretModel();
				remindModel.setContent(mCursor.getString(mCursor
						.getColumnIndex("content")));
				remindModel.setRead(mCursor.getInt(mCursor
						.getColumnIndex("read")));
				remindModel.setBgimage(mCursor.getString(mCursor
						.getColumnIndex("imageUrl")));
				remindModel.setBgid(mCursor.getInt(mCursor
						.getColumnIndex("bgId")));
				remindModel.setSecretid(mCursor.getInt(mCursor
						.getColumnIndex("secretId")));
				remindModel.setLinknum(mCursor.getInt(mCursor
						.getColumnIndex("linknum")));
				remindModel.setLocation(mCursor.getString(mCursor
						.getColumnIndex("location")));
				remindMainList.add(remindModel);
			}
			mCursor.close();
			mRemindAdapter.notifyDataSetChanged();
			checkRead();
			// Cached rows stay on screen while this fetch runs; a successful reply replaces them.
			if (Config.needRefreshRemind(this)) {
				getRemindList();
			}

		}
	}

	/**
	 * Wires the list, adapter, empty label and swipe layout. XListView's own pull gestures are
	 * disabled, so the only refresh path is the SwipeRefreshLayout calling onRefresh.
	 */
	public void initView() {
		remindListView = (XListView) findViewById(R.id.remind_listview);
		remindListView.setPullLoadEnable(false);
		remindListView.setPullRefreshEnable(false);
		mRemindAdapter = new RemindAdapter();
		remindListView.setAdapter(mRemindAdapter);
		remindNoUnread = (TextView) findViewById(R.id.remind_no_unread);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_remind);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// The list is still empty at this point, so the no-unread label starts visible.
		checkRead();
		swipeLayout.setOnRefreshListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.remind, menu);
		return super.onCreateOptionsMenu(menu);

	}

	/**
	 * Handled items return true; unknown ids fall through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_main_invite:
			showShareDialog(null, null);
			break;
		case R.id.action_main_unlink:
			// Asks for confirmation before clearAll; the cancel button has a null listener, so it
			// only dismisses the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.action_unlink));
			builder.setMessage(getString(R.string.unlink_message));
			builder.setNegativeButton(getString(R.string.cancel), null);
			builder.setNeutralButton(getString(R.string.sure),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							clearAll();
						}
					});
			builder.show();
			break;
		case R.id.action_main_feedback:
			agent.startFeedbackActivity();
			break;
		case R.id.action_main_check_updates:
			if (!Utils.isNetworkConnected()) {
				showToast(R.string.toast_network_error);
			} else {
				if (pd == null) {
					pd = new ProgressDialog(RemindActivity.this);
				}
				pd.show();
				UmengUpdateAgent.forceUpdate(RemindActivity.this);
				// The result arrives in onUpdateReturned, which dismisses pd. Status 0 shows the
				// library's update dialog, 1 shows an up-to-date toast, and any other status shows
				// a failure toast.
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus,
							UpdateResponse updateInfo) {
						pd.dismiss();
						switch (updateStatus) {
						case 0:
							UmengUpdateAgent.showUpdateDialog(
									RemindActivity.this, updateInfo);
							break;
						case 1:
							Toast.makeText(RemindActivity.this, "已是最新版本",
									Toast.LENGTH_SHORT).show();
							break;
						default:
							Toast.makeText(RemindActivity.this, "检查更新失败",
									Toast.LENGTH_SHORT).show();
							break;
						}
					}

				});
			}

			break;
		case R.id.action_main_privacy:
			// Opens HelpActivity, passing a fixed title and URL as extras.
			Intent faqIntent = new Intent(this, HelpActivity.class);
			faqIntent.putExtra("title", "常见问题");
			faqIntent.putExtra("url", "http://www.baidu.com");
			startActivity(faqIntent);
			break;
		case R.id.action_main_logout:
			signOut();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Sends a GetRemind request with the stored user id and token. Every reply path stops the
	 * swipe spinner first. Statecode 1 rewrites the cache and the list, 208 calls loginAgain, and
	 * any other code or a JSON error shows a load-failure toast.
	 */
	private void getRemindList() {
		if (!Utils.isNetworkConnected()) {
			swipeLayout.setRefreshing(false);
			showToast(R.string.toast_network_error);
		} else {
			GetRemind user = new GetRemind(Config.getUserid(this),
					Config.getToken(this));
			ConnectorManager.getManager(this).send(this, user.transform(),
					new ConnectListener() {

						@Override
						public void onReplyReceived(MsgData data) {
							swipeLayout.setRefreshing(false);
							try {
								SecretListResult listResult = new SecretListResult(
										data.getBody());
								if (listResult.getStatecode() == StateCode.R_SUCCESS) {
									remindPageList = listResult
											.getSecretModels();
									// The cache is wiped before inserting, so the provider holds
									// only the newest server list. If that list is null, the cache
									// ends up empty while remindMainList keeps its old entries.
									getContentResolver().delete(
											RemindColumn.CONTENT_URI, null,
											null);
									if (remindPageList != null) {
										for (int i = 0; i < remindPageList
												.size(); i++) {

											ContentValues values = new ContentValues();
											values.put(
													"content",
													remindPageList.get(i)
															.getContent());
											values.put(
													"imageUrl",
													remindPageList.get(i)
															.getBgimage());
											values.put("bgId",
													remindPageList.get(i)
															.getBgid());
											values.put("secretId",
													remindPageList.get(i)
															.getSecretid());
											values.put("location",
													remindPageList.get(i)
															.getLocation());
											values.put("linknum",
													remindPageList.get(i)
															.getLinknum());
											// Stores the int read flag; 1 is treated as read by
											// checkRead and the adapter.
											values.put("read",
													remindPageList.get(i)
															.isRead());
											getContentResolver().insert(
													RemindColumn.CONTENT_URI,
													values);
										}
										remindMainList = remindPageList;
										mRemindAdapter
												.notifyDataSetChanged();
										checkRead();
									}

								} else if (listResult.getStatecode() == StateCode.R_USER_NOT_ONLINE) {
									loginAgain();
								} else {
									Toast.makeText(RemindActivity.this, "加载失败",
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(RemindActivity.this, "加载失败",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onConnectionFailed() {
							swipeLayout.setRefreshing(false);
							showToast(R.string.toast_network_error);
						}
					});
		}
	}

	/**
	 * Shows the no-unread label when the list is null or empty, or when every entry has read equal
	 * to 1; any other value counts as unread. Example: read flags [1, 0, 1] hide the label, [1, 1]
	 * show it.
	 */
	private void checkRead() {
		if (remindMainList == null || remindMainList.isEmpty()) {
			remindNoUnread.setVisibility(View.VISIBLE);
			return;
		}
		boolean isRead = true;
		for (int i = 0; i < remindMainList.size(); i++) {
			if (remindMainList.get(i).isRead() != SecretModel.REMIND_IS_READ) {
				isRead = false;
			}
		}
		if (isRead) {
			remindNoUnread.setVisibility(View.VISIBLE);
		} else {
			remindNoUnread.setVisibility(View.GONE);
		}

	}

	/**
	 * Receives the outcome of DetailActivity, which the adapter starts with request code 0; the
	 * model comes back under the "sercet" extra. Results 101 and 102 remove entries with the same
	 * secret id, and 103 marks them read. These changes touch only the in-memory list, never the
	 * provider rows.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (intent != null && intent.getSerializableExtra("sercet") != null) {
			SecretModel secretModel = (SecretModel) intent
					.getSerializableExtra("sercet");
			switch (resultCode) {
			case REQUEST_CODE_DETAIL:
			case REQUEST_CODE_REPORT:
				for (int i = 0; i < remindMainList.size(); i++) {
					if (secretModel.getSecretid() == remindMainList.get(i)
							.getSecretid()) {
						remindMainList.remove(i--);
						mRemindAdapter.notifyDataSetChanged();
					}
				}
				break;
			case REQUEST_CODE_READ:
				for (int i = 0; i < remindMainList.size(); i++) {
					if (secretModel.getSecretid() == remindMainList.get(i)
							.getSecretid()) {
						remindMainList.get(i).setRead(SecretModel.REMIND_IS_READ);
						mRemindAdapter.notifyDataSetChanged();
					}
				}
				// Only the 103 branch re-evaluates the no-unread label.
				checkRead();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sends ClearAll with the user id and token after the user confirms. On statecode 1 it clears
	 * push notifications, the remind cache and the in-memory list; 208 calls loginAgain, and other
	 * codes show a failure toast.
	 */
	private void clearAll() {
		if (!Utils.isNetworkConnected()) {
			showToast(R.string.toast_network_error);
		} else {
			if (pd == null) {
				pd = new ProgressDialog(RemindActivity.this);
			}
			pd.show();
			ClearAll clearAll = new ClearAll(Config.getUserid(this),
					Config.getToken(this));
			ConnectorManager.getManager(this).send(this, clearAll.transform(),
					new ConnectListener() {

						@Override
						public void onReplyReceived(MsgData data) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							SocketResult clearAllResult = new SocketResult(
									data.getBody());
							switch (clearAllResult.getStatecode()) {
							case StateCode.R_SUCCESS:

								JPushInterface
										.clearAllNotifications(RemindActivity.this);
								getContentResolver().delete(
										RemindColumn.CONTENT_URI, null, null);
								remindMainList.clear();
								mRemindAdapter.notifyDataSetChanged();
								checkRead();
								Toast.makeText(RemindActivity.this, "清除痕迹成功",
										Toast.LENGTH_SHORT).show();
								break;

							case StateCode.R_USER_NOT_ONLINE:
								loginAgain();
								break;
							default:
								Toast.makeText(RemindActivity.this, "清除痕迹失败",
										Toast.LENGTH_SHORT).show();
								break;
							}
						}

						@Override
						public void onConnectionFailed() {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							showToast(R.string.toast_network_error);
						}
					});
		}
	}

	/**
	 * Returns this package's versionCode from PackageManager, or 0 if the lookup throws
	 * NameNotFoundException.
	 */
	public int getVersionCode() {
		int versionCode = 0;
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Sends CheckUpdate with the user id, the constant 2 and the current version code. Statecode 1
	 * opens a dialog with the server's content text, and its button views result.getUrl() through
	 * ACTION_VIEW. 106 shows an up-to-date toast, 208 calls loginAgain, and anything else shows a
	 * failure toast.
	 */
	private void checkUpdate() {
		if (!Utils.isNetworkConnected()) {
			showToast(R.string.toast_network_error);
		} else {
			if (pd == null) {
				pd = new ProgressDialog(RemindActivity.this);
			}

			pd.show();

			CheckUpdate checkUpdate = new CheckUpdate(Config
					.getUserid(RemindActivity.this), 2, getVersionCode());
			ConnectorManager.getManager(RemindActivity.this).send(
					RemindActivity.this, checkUpdate.transform(),
					new ConnectListener() {

						@Override
						public void onReplyReceived(MsgData data) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							final CheckUpdateResult result = new CheckUpdateResult(
									data.getBody());
							switch (result.getStatecode()) {
							case StateCode.R_SUCCESS:
								new AlertDialog.Builder(RemindActivity.this)
										.setTitle("有新版本可以更新")
										.setMessage(result.getContent())
										.setPositiveButton(
												"更新",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														Uri uri = Uri.parse(result.getUrl()); 
													    Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
													    startActivity(intent); 
													} 

												}).show();

								break;

							case StateCode.R_LATEST_VERSION:
								Toast.makeText(RemindActivity.this, "已是最新版本",
										Toast.LENGTH_SHORT).show();
								break;
							case StateCode.R_USER_NOT_ONLINE:
								loginAgain();
								break;
							default:
								Toast.makeText(RemindActivity.this, "检查更新失败",
										Toast.LENGTH_SHORT).show();
								break;
							}
						}

						@Override
						public void onConnectionFailed() {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							showToast(R.string.toast_network_error);
						}
					});
		}
	}

	/**
	 * Sends SignOut with the user id. On statecode 1 it clears Config, both the secret and remind
	 * caches, the push alias and notifications. It then finishes every tracked activity and starts
	 * WelcomeActivity. Every other statecode, including 208, only shows a failure toast.
	 */
	private void signOut() {
		if (!Utils.isNetworkConnected()) {
			showToast(R.string.toast_network_error);
		} else {
			if (pd == null) {
				pd = new ProgressDialog(RemindActivity.this);
			}
			pd.show();
			SignOut signOut = new SignOut(Config.getUserid(this));
			ConnectorManager.getManager(this).send(this, signOut.transform(),
					new ConnectListener() {
						@Override
						public void onReplyReceived(MsgData data) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							SignOutResult signOutResult = new SignOutResult(
									data.getBody());
							switch (signOutResult.getStatecode()) {
							case StateCode.R_SUCCESS:
								Config.clearAll(RemindActivity.this);
								mContentResolver.delete(
										SecretColumn.CONTENT_URI, null, null);
								mContentResolver.delete(
										RemindColumn.CONTENT_URI, null, null);
								JPushInterface.setAlias(RemindActivity.this,
										"", null);
								JPushInterface
										.clearAllNotifications(RemindActivity.this);
								AppManager.getAppManager().finishAllActivity();
								startActivity(new Intent(RemindActivity.this,
										WelcomeActivity.class));
								break;

							default:
								Toast.makeText(RemindActivity.this, "退出登录失败",
										Toast.LENGTH_SHORT).show();
								break;
							}
						}

						@Override
						public void onConnectionFailed() {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							showToast(R.string.toast_network_error);
						}
					});
		}
	}

	/**
	 * Presents remindMainList as rows of two cells, left then right, each a consecutive list
	 * entry.
	 */
	private class RemindAdapter extends BaseAdapter {

		// each row shows two reminds side by side
		@Override
		public int getCount() {
			// Rounds up, so an odd count gets a half-filled last row. For 5 reminds: 5 / 2 + 5 % 2
			// = 2 + 1 = 3 rows.
			return remindMainList.size() / 2 + remindMainList.size() % 2;
		}

		@Override
		public SecretModel[] getItem(int position) {
			// For any position below getCount, index 2 * position exists. The right slot stays
			// null when the last row has only one entry: with 5 reminds, position 2 returns entry
			// 4 and null.
			SecretModel[] arrayRemind = new SecretModel[2];
			arrayRemind[0] = remindMainList.get(position * 2);
			if (position * 2 + 1 < remindMainList.size()
					&& remindMainList.get(position * 2 + 1) != null) {
				arrayRemind[1] = remindMainList.get(position * 2 + 1);
			}
			return arrayRemind;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder mViewHolder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.item_list_remind, parent, false);
				ViewGroup.LayoutParams param = convertView.getLayoutParams();
				// Height is set only when a row is first inflated; recycled rows keep it. With a
				// 1080-pixel-wide screen, 2 * 1080 / 3 = 720.
				param.height = 2 * screenWidth / 3;
				mViewHolder = new ViewHolder(convertView);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			SecretModel[] arrayRemind = getItem(position);

			// Both cells are redrawn on every bind, so a recycled row never keeps content from its
			// previous position.
			displayNotificationItem(mViewHolder.leftViewHolder,
					arrayRemind[0], position);
			displayNotificationItem(mViewHolder.rightViewHolder,
					arrayRemind[1], position);
			return convertView;
		}

		private void displayNotificationItem(
				final ItemViewHolder itemViewHolder, final SecretModel remind,
				final int position) {
			// A null remind hides both the text and the cover, leaving the right cell blank in a
			// half row.
			if (remind == null) {
				itemViewHolder.remind_cover.setVisibility(View.GONE);
				itemViewHolder.remind_content.setVisibility(View.GONE);
			} else {
				itemViewHolder.remind_content.setVisibility(View.VISIBLE);
				itemViewHolder.remind_content.setText(remind.getContent());
				// Read entries show the cover and the read background; every other value gets the
				// unread background with the cover hidden.
				if (remind.isRead() == SecretModel.REMIND_IS_READ) {
					itemViewHolder.remind_cover.setVisibility(View.VISIBLE);
					itemViewHolder.remind_content
							.setBackgroundResource(R.drawable.bg_remind_read);
				}else{
					itemViewHolder.remind_cover.setVisibility(View.GONE);
					itemViewHolder.remind_content
							.setBackgroundResource(R.drawable.bg_remind_unread);
				}
				itemViewHolder.remind_content
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(RemindActivity.this,
										DetailActivity.class);
								// The model is flagged as a remind and started for result, so
								// DetailActivity's answer reaches onActivityResult.
								remind.setRemind(true);
								intent.putExtra("secret", remind);
								// Clears push notifications only when the id stored for the last
								// notification equals this entry's secret id.
								if (Config.getNotificationSecretId(RemindActivity.this)==remind.getSecretid()) {
									JPushInterface
									.clearAllNotifications(RemindActivity.this);
								}
								intent.putExtra("fromWhere", DetailActivity.FROM_REMIND);
								startActivityForResult(intent, 0);

							}
						});
			}

		}
	}

	/**
	 * Caches the text and cover views of one cell so getView avoids repeated findViewById calls.
	 */
	private static final class ItemViewHolder {
		TextView remind_content;
		View remind_cover;

		private ItemViewHolder(View convertView) {
			remind_content = (TextView) convertView
					.findViewById(R.id.remind_content);
			remind_cover = convertView.findViewById(R.id.remind_cover);
		}
	}

	/**
	 * Stored in the row's tag; it holds the left and right cells, found by their container ids.
	 */
	private static final class ViewHolder {
		ItemViewHolder leftViewHolder;
		ItemViewHolder rightViewHolder;

		private ViewHolder(View convertView) {
			leftViewHolder = new ItemViewHolder(
					convertView.findViewById(R.id.left_notification));
			rightViewHolder = new ItemViewHolder(
					convertView.findViewById(R.id.right_notification));
		}
	}

	/**
	 * Triggered by the swipe gesture. When offline it stops the spinner at once; otherwise
	 * getRemindList stops it in each of its callbacks.
	 */
	@Override
	public void onRefresh() {
		if (!Utils.isNetworkConnected()) {
			swipeLayout.setRefreshing(false);
			Toast.makeText(this, R.string.toast_network_error,
					Toast.LENGTH_SHORT).show();
		} else {
			getRemindList();
		}
	}
}

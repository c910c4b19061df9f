/*
 * Base activity for screens that show secrets. It removes, reports and likes a secret through the
 * server connection and mirrors each result in the local secret content provider. Remove and
 * report share one flow: build a user command, send it, and on reply post a Message to the
 * caller's Handler, deleting the local row on success. Liking updates the model, views and local
 * row at once, and undoes those changes if the server refuses or the connection fails. The
 * isOperating flag is shared by these paths, so the like action and the overflow menu refuse new
 * work while a remove or report is outstanding.
 */
package com.dravinex.secret.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dravinex.secret.Config;
import com.dravinex.secret.R;
import com.dravinex.secret.json.client.User;
import com.dravinex.secret.json.result.LikeResult;
import com.dravinex.secret.json.result.SecretModel;
import com.dravinex.secret.server.ConnectListener;
import com.dravinex.secret.server.ConnectorManager;
import com.dravinex.secret.server.MsgData;
import com.dravinex.secret.server.ServerConstant.CMD;
import com.dravinex.secret.server.ServerConstant.StateCode;
import com.dravinex.secret.utils.SecretColumn;
import com.dravinex.secret.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SecretActivity extends BaseActivity {

	/**
	 * Obtained in onCreate; the local deletes and like updates below all go through it, so they
	 * must not run before onCreate.
	 */
	protected ContentResolver mContentResolver;

	protected final static int REQUEST_CODE_DETAIL = 101;
	protected final static int REQUEST_CODE_REPORT = 102;
	public final static int REQUEST_CODE_READ = 103;
	protected final static int REQUEST_CODE_CREAT = 104;

	protected final static int MSG_REMOVE_SECRET_SUCCESS = 1001;
	protected final static int MSG_REMOVE_SECRET_FAIL = 1002;
	protected final static int MSG_REPORT_SECRET_SUCCESS = 1003;
	protected final static int MSG_REPORT_SECRET_FAIL = 1004;
	protected final static int MSG_LIKE_SUCCESS = 1005;
	protected final static int MSG_LIKE_FAIL = 1006;

	/**
	 * True from sending a remove or report until its reply or connection failure arrives;
	 * likeSecret and the menu actions check it to turn away overlapping requests.
	 */
	private boolean isOperating;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContentResolver = getContentResolver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Asks the server to remove a secret; with no network only a toast is shown and the handler
	 * gets no message. The handler receives MSG_REMOVE_SECRET_SUCCESS with the model as obj,
	 * MSG_USER_NOT_ONLINE, or MSG_REMOVE_SECRET_FAIL.
	 */
	public void removeSecret(final SecretModel secretModel, final Handler handler) {
		if (!Utils.isNetworkConnected()) {
			showToast(R.string.toast_network_error);
		} else {
			User user = new User(Config.getUserid(this), secretModel.getSecretid(),
					CMD.REMOVE, Config.getToken(this));
			// Set before sending so that likes and menu actions started before the reply are
			// refused.
			isOperating = true;
			ConnectorManager.getManager(this).send(this, user.transform(), new ConnectListener() {

				@Override
				public void onReplyReceived(MsgData data) {
					// Cleared before the message is posted, so whatever the handler does next sees
					// no operation in progress.
					isOperating = false;
					Message msg = new Message();
					// Failure is the default: a malformed body (JSONException) or any state code
					// other than success or not-online leaves this value.
					msg.what = MSG_REMOVE_SECRET_FAIL;
					String json = new String(data.getBody());

					try {
						JSONObject object = new JSONObject(json);
						if (object.getInt("statecode") == StateCode.R_SUCCESS) {
							// The cached row for this secretid is deleted only after the server
							// confirms, so a failed removal keeps the local copy.
							mContentResolver.delete(SecretColumn.CONTENT_URI, "secretid=?", new String[]{String.valueOf(secretModel.getSecretid())});
							msg.obj = secretModel;
							msg.what = MSG_REMOVE_SECRET_SUCCESS;
						} else if (object.getInt("statecode") == StateCode.R_USER_NOT_ONLINE) {
							msg.what = MSG_USER_NOT_ONLINE;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					handler.sendMessage(msg);
				}

				@Override
				public void onConnectionFailed() {
					// A connection failure reports plain failure with no model attached.
					isOperating = false;
					Message msg = new Message();
					msg.what = MSG_REMOVE_SECRET_FAIL;
					handler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * Same flow as removeSecret but with the REPORT command and report message codes; a successful
	 * report also deletes the secret's local row, so it drops out of cached lists.
	 */
	public void reportSecret(final SecretModel secretModel, final Handler handler) {
		if (!Utils.isNetworkConnected()) {
			showToast(R.string.toast_network_error);
		} else {
			User user = new User(Config.getUserid(this), secretModel.getSecretid(),
					CMD.REPORT, Config.getToken(this));
			isOperating = true;
			ConnectorManager.getManager(this).send(this, user.transform(), new ConnectListener() {

				@Override
				public void onReplyReceived(MsgData data) {
					isOperating = false;
					Message msg = new Message();
					msg.what = MSG_REPORT_SECRET_FAIL;
					String json = new String(data.getBody());

					try {
						JSONObject object = new JSONObject(json);
						if (object.getInt("statecode") == StateCode.R_SUCCESS) {
							mContentResolver.delete(SecretColumn.CONTENT_URI, "secretid=?", new String[]{String.valueOf(secretModel.getSecretid())});
							msg.obj =secretModel;
							msg.what = MSG_REPORT_SECRET_SUCCESS;
						} else if (object.getInt("statecode") == StateCode.R_USER_NOT_ONLINE) {
							msg.what = MSG_USER_NOT_ONLINE;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					handler.sendMessage(msg);
				}

				@Override
				public void onConnectionFailed() {
					isOperating = false;
					Message msg = new Message();
					msg.what = MSG_REPORT_SECRET_FAIL;
					handler.sendMessage(msg);
				}

			});
		}
	}

	/**
	 * Toggles the like state optimistically: the model, icon, count and local row change before
	 * the server answers. The view must be a LinearLayout whose child 0 is an ImageView and child
	 * 1 a TextView, or the casts fail.
	 */
	public void likeSecret(View view, final SecretModel secretModel) {
		if (!Utils.isNetworkConnected()) {
			showToast(R.string.toast_network_error);
		} else if (isOperating) {
			showToast(R.string.isOperating);
		} else {
			// These values are captured before the toggle and restore state if the request is
			// refused. Example: liked 0 and likenum 7 shows 8 and sends LIKE; on failure the count
			// returns to 7 with the unlike icon.
			final int liked = secretModel.getLiked();
			final int likeNum = secretModel.getLikenum();

			LinearLayout like = (LinearLayout) view;
			final ImageView iv_like = (ImageView) like.getChildAt(0);
			final TextView tv_like = (TextView) like.getChildAt(1);

			int TypeOperator = CMD.LIKE;
			// Any liked value other than 0 counts as liked and is sent as UNLIKE.
			if (secretModel.getLiked() == 0) {
				iv_like.setImageResource(R.drawable.ic_like_middle);
				secretModel.setLiked(1);
				secretModel.setLikenum(secretModel.getLikenum() + 1);
				saveLikeSecret(secretModel);
				tv_like.setText(Utils.FormatNum(secretModel.getLikenum()));

				int duration = 500;
				// Both scales pivot on the icon's centre; inside the set they run together over
				// the set's 500 ms with the shared linear interpolator.
				Animation lar1 = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				Animation lar2 = new ScaleAnimation(1.5f, 1, 1.5f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				AnimationSet set = new AnimationSet(true);
				set.addAnimation(lar1);
				set.addAnimation(lar2);
				set.setDuration(duration);
				set.setInterpolator(new LinearInterpolator());
				iv_like.startAnimation(set);
			} else {
				iv_like.setImageResource(R.drawable.ic_unlike_middle);
				secretModel.setLiked(0);
				secretModel.setLikenum(secretModel.getLikenum() - 1);
				saveLikeSecret(secretModel);
				tv_like.setText(Utils.FormatNum(secretModel.getLikenum()));
				TypeOperator = CMD.UNLIKE;
			}

			if (!isOperating) {
				User user = new User(Config.getUserid(this), secretModel.getSecretid(),
						TypeOperator, Config.getToken(this));

				ConnectorManager.getManager(this).send(this, user.transform(), new ConnectListener() {

					@Override
					public void onReplyReceived(MsgData data) {
						isOperating = false;
						LikeResult result = new LikeResult(data.getBody());
						try {
							int statecode = result.getStatecode();
							// USER_NOT_ONLINE keeps the optimistic change and calls loginAgain;
							// any other non-success code rolls it back.
							if (statecode != StateCode.R_SUCCESS) {
								if (statecode == StateCode.R_USER_NOT_ONLINE) {
									loginAgain();
								} else {
									secretModel.setLiked(liked);
									secretModel.setLikenum(likeNum);
									iv_like.setImageResource(liked == 0 ? R.drawable.ic_unlike_middle : R.drawable.ic_like_middle);
									tv_like.setText(Utils.FormatNum(secretModel.getLikenum()));
									saveLikeSecret(secretModel);
								}
							}
						} catch (Exception e) {
							secretModel.setLiked(liked);
							secretModel.setLikenum(likeNum);
							iv_like.setImageResource(liked == 0 ? R.drawable.ic_unlike_middle : R.drawable.ic_like_middle);
							tv_like.setText(Utils.FormatNum(secretModel.getLikenum()));
							saveLikeSecret(secretModel);
						}

					}

					@Override
					public void onConnectionFailed() {
						// A connection failure restores the captured values and writes them back
						// to the local row as well.
						isOperating = false;
						secretModel.setLiked(liked);
						secretModel.setLikenum(likeNum);
						iv_like.setImageResource(liked == 0 ? R.drawable.ic_unlike_middle : R.drawable.ic_like_middle);
						tv_like.setText(Utils.FormatNum(secretModel.getLikenum()));
						saveLikeSecret(secretModel);
					}
				});
			}
		}
	}

	/**
	 * Writes only liked and likenum to the cached row with this secretid; if no such row exists,
	 * nothing changes. It is called on every toggle and every rollback, so the provider matches
	 * what is shown.
	 */
	private void saveLikeSecret(SecretModel secretModel) {
		ContentValues values = new ContentValues();
		values.put("liked", secretModel.getLiked());
		values.put("likenum", secretModel.getLikenum());
		mContentResolver.update(SecretColumn.CONTENT_URI, values, "secretid=?",
				new String[]{String.valueOf(secretModel.getSecretid())});
	}

	/**
	 * 秘密与我的关系，在列表和详情中显示
	 */
	protected String getLinkText(SecretModel secretModel) {
		String linkText=null;
		// Link numbers 0, 1 and 2 map to fixed labels; any other value, for example 5, shows the
		// secret's location string instead.
		switch (secretModel.getLinknum()) {
		case 0:
			linkText = "朋友圈";
			break;
		case 1:
			linkText = "朋友";
			break;
		case 2:
			linkText = "朋友的朋友";
			break;
		default:
			linkText = secretModel.getLocation();
			break;
		}
		return linkText;
	}

	/**
	 * Shows the overflow menu for one secret. Share is refused while isOperating is set. Remove
	 * and report first show a confirm dialog, and isOperating is checked when Sure is pressed, not
	 * when the menu opens. cacheView goes to showShareDialog, and handler goes to removeSecret or
	 * reportSecret.
	 */
	public void showMorePopMenu(View anchor, final View cacheView, final SecretModel secretModel, final Handler handler) {
		PopupMenu popMenu = new PopupMenu(this, anchor);
		popMenu.getMenuInflater().inflate(R.menu.secret_more_menu, popMenu.getMenu());
		popMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.pop_more_share:
						if (!isOperating) {
							showShareDialog(secretModel, cacheView);
						} else {
							showToast(R.string.isOperating);
						}
						break;
					case R.id.pop_more_remove:
						AlertDialog.Builder rmBuilder = new AlertDialog.Builder(SecretActivity.this);
						rmBuilder.setTitle(getString(R.string.remove_secret));
						rmBuilder.setMessage(getString(R.string.remove_secret_message));

						// A null listener makes Cancel only dismiss the dialog.
						rmBuilder.setNegativeButton(getString(R.string.cancel), null);
						rmBuilder.setNeutralButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (!isOperating) {
									removeSecret(secretModel, handler);
								} else {
									showToast(R.string.isOperating);
								}
							}
						});
						rmBuilder.show();
						break;

					case R.id.pop_more_report:
						AlertDialog.Builder rpBuilder = new AlertDialog.Builder(SecretActivity.this);
						rpBuilder.setTitle(getString(R.string.report_secret));
						rpBuilder.setMessage(getString(R.string.report_secret_message));

						rpBuilder.setNegativeButton(getString(R.string.cancel), null);
						rpBuilder.setNeutralButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (!isOperating) {
									reportSecret(secretModel, handler);
								} else {
									showToast(R.string.isOperating);
								}
							}
						});
						rpBuilder.show();
						break;
				}
				// Returns false for every item, so the click is reported as not consumed.
				return false;
			}
		});
		popMenu.show();
	}

}

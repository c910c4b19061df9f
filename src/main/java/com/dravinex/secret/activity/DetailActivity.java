/*
 * Shows one secret with its reply list, and lets the user like the secret, post replies, and like,
 * report or remove replies. onCreate builds the views and, depending on the entry route, either
 * renders the SecretModel passed in the intent or waits for the server copy; in every route it
 * then fetches the secret with getSecretById and the replies with getReply. Every server call goes
 * through ConnectorManager with a ConnectListener callback: statecode 1 applies the result, 208
 * calls loginAgain, and other codes show an error or a failure footer. secretModel and replylist
 * are shared by the header views, the adapter and every reply action. Results returned to the
 * caller carry the model under the "sercet" key with code 101, 102 or 103.
 */
package com.dravinex.secret.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravinex.secret.Config;
import com.dravinex.secret.R;
import com.dravinex.secret.json.client.GetSecret;
import com.dravinex.secret.json.client.Replay;
import com.dravinex.secret.json.client.ReplyMore;
import com.dravinex.secret.json.client.User;
import com.dravinex.secret.json.result.ReplyListResult;
import com.dravinex.secret.json.result.ReplyModel;
import com.dravinex.secret.json.result.ReplyResult;
import com.dravinex.secret.json.result.SecretModel;
import com.dravinex.secret.server.ConnectListener;
import com.dravinex.secret.server.ConnectorManager;
import com.dravinex.secret.server.MsgData;
import com.dravinex.secret.server.ServerConstant.CMD;
import com.dravinex.secret.server.ServerConstant.StateCode;
import com.dravinex.secret.utils.RemindColumn;
import com.dravinex.secret.utils.SecretColumn;
import com.dravinex.secret.utils.Utils;
import com.dravinex.secret.view.ProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情页面
 */
public class DetailActivity extends SecretActivity implements View.OnClickListener {

	/** 从首页进来 */
	public static final int FROM_MAIN = 0;
	/** 从消息列表进来 */
	public static final int FROM_REMIND = 1;
	/** 从消息提示进入 */
	public static final int FROM_PUSH = 2;

	/**
	 * Holds the header row at list position 0, then one row per reply, then the footer, so a reply
	 * at replylist index i sits at list position i + 1.
	 */
	private ListView mSecretReplyList;

	private SecretReplysAdapter mSecretReplysAdapter;
	private ImageLoader mImageLoader;
	private LayoutInflater mInflater;
	private ContentResolver mContentResolver;

	private EditText etReplay;
	private ImageView ivReplay;
	private ImageView iv_like;
	private ImageView iv_item_detail_menu;

	private LinearLayout ll_like;

	private LinearLayout footerView;

	private TextView footerText;

	private LinearLayout headerView;
	private TextView like_num, reply_num, content, link;

	/**
	 * Null in the FROM_PUSH route until getSecretById succeeds, and replaced by the freshly parsed
	 * server copy on every successful fetch.
	 */
	private SecretModel secretModel;
	/**
	 * Starts empty so the adapter can count it before any reply arrives; getReply later replaces
	 * the whole list with the one parsed from the server.
	 */
	private List<ReplyModel> replylist = new ArrayList<ReplyModel>();

	private ReplyListResult replyListResult;
	/**
	 * Created lazily by the first sendReplay and reused afterwards; on success it is dismissed by
	 * getReply's callback rather than by sendReplay.
	 */
	private ProgressDialog pDialog;
	/**
	 * Spins while replies load and is hidden once getReply succeeds, returns nothing, or fails.
	 */
	private ProgressBar footerProgress;
	/**
	 * One of FROM_MAIN, FROM_REMIND or FROM_PUSH, read from the intent; any other value skips both
	 * fetches.
	 */
	private int fromWhere;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mImageLoader = ImageLoader.getInstance();
		mContentResolver = getContentResolver();
		// The layout is inflated before initView, which looks up its views with findViewById.
		setContentView(R.layout.activity_detail);
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		fromWhere = getIntent().getIntExtra("fromWhere", FROM_MAIN);
		switch (fromWhere) {
		case FROM_MAIN:
			// The passed model is shown at once so the screen has content before the server copy
			// arrives.
			secretModel = (SecretModel) getIntent().getSerializableExtra(
					"secret");
			setContent();
			initLikeView();
			getSecretById(secretModel.getSecretid());
			getReply(secretModel.getSecretid(), false);
			// Opens the keyboard only when the caller asked for it and replies are allowed; a
			// secret with isCanReply() of 0 has an unfocusable reply field.
			boolean isReply = getIntent().getBooleanExtra("isReply", false);
			if (isReply && secretModel.isCanReply() != 0) {
				etReplay.setFocusable(true);
				etReplay.setFocusableInTouchMode(true);
				// Focus is requested first so the keyboard opened 300 ms later by the timer is
				// attached to the reply field.
				etReplay.requestFocus();
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) etReplay
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(etReplay, 0);
					}
				}, 300);
			}
			break;
		case FROM_REMIND:
			secretModel = (SecretModel) getIntent().getSerializableExtra(
					"secret");
			// Sets a result right away so the caller receives the model even if the refresh below
			// never returns; a successful refresh replaces it.
			Intent intent = new Intent();
			intent.putExtra("sercet", secretModel);
			setResult(REQUEST_CODE_READ, intent);
			setContent();
			initLikeView();
			// Like and menu stay disabled until getSecretById gets statecode 1, which re-enables
			// them.
			ll_like.setEnabled(false);
			iv_item_detail_menu.setEnabled(false);
			getSecretById(secretModel.getSecretid());
			getReply(secretModel.getSecretid(), false);
			break;
		case FROM_PUSH:
			// Only an id arrives in this route, so nothing is rendered and secretModel stays null
			// until the server reply is parsed; -1 is passed on unchanged if the extra is absent.
			int secretId = getIntent().getIntExtra("secretId", -1);
			// Disabled because onClick would otherwise hand the still-null secretModel to
			// likeSecret or showMorePopMenu.
			ll_like.setEnabled(false);
			iv_item_detail_menu.setEnabled(false);
			getSecretById(secretId);
			getReply(secretId, false);
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.detail, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Shares the model currently held, which in the FROM_PUSH route is null until the fetch
		// completes.
		if (item.getItemId() == R.id.action_detail_share) {
			showShareDialog(secretModel, getWindow().getDecorView());
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Must run before setListener and before any fetch, since those use the views and adapter
	 * assigned here.
	 */
	public void initView() {
		mInflater = LayoutInflater.from(this);
		mSecretReplyList = (ListView) findViewById(R.id.sercet_reply_list);
		mSecretReplysAdapter = new SecretReplysAdapter();
		// The footer shows a loading message until getReply decides between hiding it, showing an
		// empty message, or showing a failure message.
		footerView = (LinearLayout) mInflater.inflate(
				R.layout.item_detail_foot, null);
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.foot_progress);
		footerText = (TextView) footerView.findViewById(R.id.foot_text);
		footerText.setText(R.string.loading_comment);
		// AbsListView.LayoutParams is used because the footer is a ListView child; its height is
		// fixed at 80 dp converted to pixels.
		footerView.setLayoutParams(new AbsListView.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(this, 80)));
		mSecretReplyList.addFooterView(footerView);

		// The header holds the secret's text, link label and counters, which is why those views
		// are found on headerView rather than the activity.
		headerView = (LinearLayout) mInflater.inflate(R.layout.item_detail_head, null);
		mSecretReplyList.addHeaderView(headerView);
		// Header and footer are added before setAdapter so they are part of the list from the
		// start.
		mSecretReplyList.setAdapter(mSecretReplysAdapter);
		iv_item_detail_menu = (ImageView) headerView
				.findViewById(R.id.iv_item_main_menu);
		reply_num = (TextView) headerView
				.findViewById(R.id.tv_reply_num);
		like_num = (TextView) headerView
				.findViewById(R.id.tv_like_num);
		// The like control and reply bar are looked up on the activity layout, not the header.
		ll_like = (LinearLayout) findViewById(R.id.ll_like);
		iv_like = (ImageView) findViewById(R.id.iv_like);
		content = (TextView) headerView.findViewById(R.id.content);
		link = (TextView) headerView.findViewById(R.id.link);
		etReplay = (EditText) findViewById(R.id.detail_et_reply);
		ivReplay = (ImageView) findViewById(R.id.detail_iv_replay);
		// Starts disabled; the text watcher enables it once the field has non-blank text.
		ivReplay.setEnabled(false);
	}

	/**
	 * Reads secretModel, so it must not run before the model is set; both the intent route and the
	 * server callback call it.
	 */
	public void setContent() {
		content.setText(secretModel.getContent());
		// Any non-zero isCanReply() allows replies; zero shows the other hint in grey and makes
		// the field unfocusable.
		if (secretModel.isCanReply() != 0) {
			etReplay.setHint("匿名发表评论");
			etReplay.setHintTextColor(Color.parseColor("#ffffff"));
		} else {
			etReplay.setHint("仅朋友才可以评论");
			etReplay.setHintTextColor(Color.parseColor("#cccccc"));
			etReplay.setFocusable(false);
		}
		
		link.setText(getLinkText(secretModel));
	}

	private void initLikeView() {
		// Counts go through Utils.FormatNum before display; the like icon shows liked for any
		// non-zero getLiked().
		like_num.setText(Utils.FormatNum(secretModel.getLikenum()));
		reply_num.setText(Utils.FormatNum(secretModel.getReplynum()));
		if (secretModel.getLiked() == 0) {
			iv_like.setImageResource(R.drawable.ic_unlike_middle);
		} else {
			iv_like.setImageResource(R.drawable.ic_like_middle);
		}
	}

	/**
	 * Wires the header menu, the like control, row taps, the reply-field watcher and the send
	 * button to this activity's handlers.
	 */
	public void setListener() {
		iv_item_detail_menu.setOnClickListener(this);
		ll_like.setOnClickListener(this);

		mSecretReplyList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							final View view, final int position, long id) {

						// header and footer rows have no reply actions
						if (position == 0
								|| position == replylist.size() + 1) {
							return;
						}
						// Rows whose content is null render as a blocked placeholder in the
						// adapter and get no actions either.
						if (replylist.get(position - 1).getContent() == null) {
							return;
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(
								DetailActivity.this);
						builder.setTitle("评论操作");
						// A reply whose getIsmyself() is positive gets a third Delete item; others
						// offer only like/unlike and report.
						if (replylist.get(position - 1).getIsmyself() > 0) {
							// The first item reads as unlike when the reply is already liked, so
							// item 0 always toggles the current state.
							builder.setItems(new String[] {
									replylist.get(position - 1).getLiked() > 0 ? "取消喜欢"
											: "喜欢", "举报", "删除" },
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											switch (which) {
											case 0:
												// The tapped row view is passed so likeReply can
												// update that row's icon and count in place.
												likeReply(position - 1,
														view);
												break;
											case 1:
												reportReplyDialog(position - 1);
												break;
											case 2:
												removeReplyDialog(position - 1);
												break;
											default:
												break;
											}
											// Dismisses the menu once its action is handled;
											// report and delete open their own confirmation
											// dialogs.
											dialog.dismiss();
										}
									});
						} else {
							builder.setItems(new String[] {
									replylist.get(position - 1).getLiked() > 0 ? "取消喜欢"
											: "喜欢", "举报" },
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											switch (which) {
											case 0:
												likeReply(position - 1,
														view);
												break;
											case 1:
												reportReplyDialog(position - 1);
												break;
											default:
												break;
											}
											dialog.dismiss();
										}
									});
						}
						builder.show();
					}
				});

		etReplay.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only input counts as empty, so "   " leaves the send button disabled,
				// as does a secret that the FROM_PUSH route has not fetched yet.
				if (secretModel == null || TextUtils.isEmpty(etReplay.getText().toString().trim())) {
					ivReplay.setEnabled(false);
				} else {
					ivReplay.setEnabled(true);
				}
			}
		});

		ivReplay.setOnClickListener(this);
	}

	/**
	 * Fetches the server copy of a secret; without a network connection nothing happens and the
	 * current view stays as is.
	 */
	private void getSecretById(final int secrectId) {
		if (Utils.isNetworkConnected()) {
			GetSecret getSecret = new GetSecret(Config.getUserid(this),
					secrectId, Config.getToken(this));
			ConnectorManager.getManager(this).send(this,
					getSecret.transform(), new ConnectListener() {

						@Override
						public void onReplyReceived(MsgData data) {
							SecretModel model = SecretModel.parse(data.getBody());
							// Only statecode 1 changes the screen and the model and 208 triggers
							// loginAgain; any other code is ignored, leaving both as they were.
							switch (model.getStatecode()) {
							case StateCode.R_SUCCESS:
								secretModel = model;
								int remindCount = secretModel
										.getRemindCount();
								// Stores and broadcasts the remind count only when it differs from
								// the saved value, so an unchanged count sends no broadcast.
								if (remindCount != Config.getRemindCount(DetailActivity.this)) {
									Config.setRemindCount(DetailActivity.this,
											remindCount);
									sendBroadcast(new Intent(
											"com.dravinex.secret.REMIND_COUNT"));
								}
								// Re-enables the controls disabled in the FROM_REMIND and
								// FROM_PUSH routes, now that secretModel is not null.
								ll_like.setEnabled(true);
								iv_item_detail_menu.setEnabled(true);
								ivReplay.setEnabled(!TextUtils.isEmpty(etReplay.getText().toString().trim()));
								setContent();
								Intent intent = new Intent();
								intent.putExtra("sercet",
										secretModel);
								// Replaces any earlier result so the caller receives the freshest
								// model.
								setResult(REQUEST_CODE_READ, intent);
								ContentValues values = new ContentValues();
								// Marks every remind row for this secret as read; the id is the
								// one the request was made with, not the parsed model's.
								values.put("read", SecretModel.REMIND_IS_READ);
								mContentResolver.update(
										RemindColumn.CONTENT_URI,
										values,
										"secretId=?",
										new String[] { secrectId + "" });
								initLikeView();
								break;
							case StateCode.R_USER_NOT_ONLINE:
								loginAgain();
								break;
							}
						}

						@Override
						public void onConnectionFailed() {
						}
					});
		}
	}

	/**
	 * Loads the reply list for a secret; isBackTop is true only when called after posting a reply,
	 * to move the list after the refresh.
	 */
	private void getReply(int secretId, final boolean isBackTop) {
		// With no network the footer switches straight to the failure message and no request is
		// sent.
		if (!Utils.isNetworkConnected()) {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			footerProgress.setVisibility(View.GONE);
			footerText.setText(R.string.toast_load_failed);
		} else {
			User user = new User(Config.getUserid(this), secretId, CMD.REPLAY_LIST,
					Config.getToken(this));
			ConnectorManager.getManager(DetailActivity.this).send(
					DetailActivity.this, user.transform(),
					new ConnectListener() {

						@Override
						public void onReplyReceived(MsgData data) {
							// Closes the sending dialog left open by sendReplay, since a posted
							// reply finishes with this reload.
							if (pDialog != null && pDialog.isShowing()) {
								pDialog.dismiss();
							}
							try {
								replyListResult = new ReplyListResult(data.getBody());
								switch (replyListResult.getStatecode()) {
								case StateCode.R_SUCCESS:
									// The adapter reads this field, so assigning the new list and
									// calling notifyDataSetChanged is enough to redraw.
									replylist = replyListResult.getReplylist();
									if (replylist != null && !replylist.isEmpty()) {
										footerProgress.setVisibility(View.GONE);
										footerText.setVisibility(View.GONE);
										mSecretReplysAdapter.notifyDataSetChanged();
										if (isBackTop) {
											// Moves the list to the last reply after posting; the
											// header comes first, so with 4 replies that is index 4.
											mSecretReplyList.setSelection(mSecretReplyList.getHeaderViewsCount() + replylist.size() - 1);
										}
									} else {
										footerProgress.setVisibility(View.GONE);
										footerText.setText(R.string.reply_empty);
									}
									break;
								case StateCode.R_USER_NOT_ONLINE:
									loginAgain();
									break;
								default:
									// A failed reload keeps a list that is already shown; the
									// failure text appears only when there is nothing to show.
									if (replylist == null || replylist.isEmpty()) {
										footerProgress.setVisibility(View.GONE);
										footerText.setText(R.string.toast_load_failed);
									}
									break;
								}

							} catch (JSONException e) {
								e.printStackTrace();
								if (replylist == null || replylist.isEmpty()) {
									footerProgress.setVisibility(View.GONE);
									footerText.setText(R.string.toast_load_failed);
								}
							}
						}

						@Override
						public void onConnectionFailed() {
							if (pDialog != null && pDialog.isShowing()) {
								pDialog.dismiss();
							}
							footerProgress.setVisibility(View.GONE);
							footerText.setText(R.string.toast_load_failed);
						}
					});
		}
	}

	/**
	 * Dispatches clicks on the send button, the like control and the header menu by view id.
	 */
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.detail_iv_replay:
			sendReplay();
			break;
		case R.id.ll_like:
			likeSecret(v, secretModel);
			break;
		case R.id.iv_item_main_menu:
			// mHandler receives the menu's outcome messages and turns them into results and
			// toasts.
			showMorePopMenu(v, getWindow().getDecorView(), secretModel,
					mHandler);
			break;
		}
	}

	/**
	 * Asks for confirmation before reporting the reply at the given replylist index.
	 */
	private void reportReplyDialog(final int position) {
		AlertDialog.Builder rpBuilder = new AlertDialog.Builder(this);
		rpBuilder.setTitle(getString(R.string.report_reply));
		rpBuilder.setMessage(getString(R.string.report_reply_message));
		rpBuilder.setNegativeButton(getString(R.string.cancel), null);
		rpBuilder.setNeutralButton(getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						reportReply(position);
					}
				});
		rpBuilder.show();
	}

	/**
	 * Asks for confirmation before removing the reply at the given replylist index.
	 */
	private void removeReplyDialog(final int position) {
		AlertDialog.Builder rpBuilder = new AlertDialog.Builder(this);
		rpBuilder.setTitle(getString(R.string.remove_reply));
		rpBuilder.setMessage(getString(R.string.remove_reply_message));
		rpBuilder.setNegativeButton(getString(R.string.cancel), null);
		rpBuilder.setNeutralButton(getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						removeReply(position);
					}
				});
		rpBuilder.show();
	}

    /**
     * Shared by report, remove and like, so only one of these requests is in flight at a time; it
     * is cleared in both callbacks.
     */
    private boolean isOperating;
	/**
	 * Returns at once while another reply operation is pending; the flag is set only after the
	 * network check passes.
	 */
	private void reportReply(final int position) {
		if(isOperating){
		    return;
		}
		if (!Utils.isNetworkConnected()) {
			showToast(R.string.toast_network_error);
		} else {
			// Identifies the reply by its server id, read from replylist at the index captured
			// when the dialog was built.
			ReplyMore replyMore = new ReplyMore(Config.getUserid(this),
					secretModel.getSecretid(), replylist.get(position)
							.getReplyid(), CMD.REPORT,
					Config.getToken(this));
			this.isOperating = true;
			ConnectorManager.getManager(this).send(this,
					replyMore.transform(), new ConnectListener() {

						@Override
						public void onReplyReceived(MsgData data) {
						    isOperating = false;
							try {
								String json = new String(data.getBody());
								JSONObject jsonObject = new JSONObject(json);
								// The body is parsed directly as JSON: statecode 1 confirms, 208
								// asks for login, anything else or a parse error shows the generic
								// error.
								if (jsonObject.getInt("statecode") == StateCode.R_SUCCESS) {
									showToast(R.string.report_success);
								} else if (jsonObject.getInt("statecode") == StateCode.R_USER_NOT_ONLINE) {
									loginAgain();
								} else {
									showToast(R.string.event_error);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showToast(R.string.event_error);
							}
						}

						@Override
						public void onConnectionFailed() {
						    isOperating = false;
							showToast(R.string.toast_network_error);
						}
					});
		}
	}

	/**
	 * Removes a reply on the server and, on success, from the local list, the header count and the
	 * stored secret row.
	 */
	private void removeReply(final int position) {
        if(isOperating){
            return;
        }
		if (!Utils.isNetworkConnected()) {
			showToast(R.string.toast_network_error);
		} else {
			ReplyMore replyMore = new ReplyMore(Config.getUserid(this),
					secretModel.getSecretid(), replylist.get(position)
							.getReplyid(), CMD.REMOVE,
					Config.getToken(this));
			this.isOperating = true;
			ConnectorManager.getManager(this).send(this,
					replyMore.transform(), new ConnectListener() {

						@Override
						public void onReplyReceived(MsgData data) {
						    isOperating = false;
							ReplyResult replyResult = new ReplyResult(
									data.getBody());
							try {
								if (replyResult.getStatecode() == StateCode.R_SUCCESS) {
									// Takes the new reply count from the server rather than
									// decrementing locally.
									secretModel.setReplynum(replyResult
											.getReplynum());
									ContentValues values = new ContentValues();
									// Writes the count into the SecretColumn provider for the
									// matching secretid so other screens using that data see it.
									values.put(
											"replynum",
											secretModel
													.getReplynum());
									mContentResolver
											.update(SecretColumn.CONTENT_URI,
													values,
													"secretid=?",
													new String[] { String
															.valueOf(secretModel
																	.getSecretid()) });
									// Removes by the index captured when the menu opened, which
									// assumes the list has not been reloaded since.
									replylist.remove(position);
									mSecretReplysAdapter.notifyDataSetChanged();
									reply_num.setText(Utils.FormatNum(secretModel.getReplynum()));
									showToast(R.string.remove_success);
								} else if (replyResult.getStatecode() == StateCode.R_USER_NOT_ONLINE) {
									loginAgain();
								} else {
									showToast(R.string.event_error);
								}
							} catch (Exception e) {
								e.printStackTrace();
								showToast(R.string.event_error);
							}
						}

						@Override
						public void onConnectionFailed() {
						    isOperating = false;
							showToast(R.string.toast_network_error);
						}
					});
		}

	}

	/**
	 * Toggles the like on one reply: the local model and row views change at once, then the
	 * request is sent.
	 */
	private void likeReply(int position, View view) {
		if (isOperating) {
			return;
		}
		if (!Utils.isNetworkConnected()) {
			showToast(R.string.toast_network_error);
		} else {

			// Walks the row layout by child index: the frame's second child holds a like row whose
			// third child is the icon, and a count row whose third child is the count text.
			FrameLayout frameLayout = (FrameLayout) view;
			LinearLayout linearLayout = (LinearLayout) frameLayout
					.getChildAt(1);
			LinearLayout likeLayoutLayout = (LinearLayout) linearLayout
					.getChildAt(0);
			ImageView ivLike = (ImageView) likeLayoutLayout.getChildAt(2);

			LinearLayout countLayout = (LinearLayout) linearLayout.getChildAt(1);
			TextView tvLike = (TextView) countLayout.getChildAt(2);
			int cmd_code;
			// The command is chosen from the state before toggling: LIKE when the reply is not
			// liked, UNLIKE when it is.
			if (replylist.get(position).getLiked() == 0) {
				cmd_code = CMD.LIKE;
			} else {
				cmd_code = CMD.UNLIKE;
			}

			replylist.get(position)
					.setLiked(replylist.get(position).getLiked() == 0 ? 1 : 0);
			// Adjusts the count after the toggle; liked 0 with 4 likes becomes liked 1 with 5, and
			// liked 1 with 1 like becomes liked 0 with 0.
			replylist
					.get(position)
					.setLikenum(
							replylist.get(position).getLiked() == 0 ? replylist
									.get(position).getLikenum() - 1 : replylist
									.get(position).getLikenum() + 1);
			ivLike.setImageResource(replylist.get(position).getLiked() == 0 ? R.drawable.ic_unlike_big
					: R.drawable.ic_like_big);
			tvLike.setText(Utils.FormatNum(replylist.get(position).getLikenum()));
			// A count of zero hides the text, matching how the adapter renders rows with fewer
			// than one like.
			tvLike.setVisibility(replylist.get(position).getLikenum() == 0 ? View.INVISIBLE
					: View.VISIBLE);

			ReplyMore replyMore = new ReplyMore(Config.getUserid(this),
					secretModel.getSecretid(), replylist.get(position)
							.getReplyid(), Config.getToken(this));
			replyMore.setCmd_code(cmd_code);
			// Nothing is toggled while another reply operation is pending, so the request is sent.
			if (!isOperating) {
			    isOperating = true;
	            ConnectorManager.getManager(this).send(this,replyMore.transform(), new ConnectListener() {
                    @Override
                    public void onReplyReceived(MsgData data) {
                        isOperating = false;
                    }

                    @Override
                    public void onConnectionFailed() {
                        isOperating=false;
                    }
	            });
			}

		}
	}

	/**
	 * Posts the text in the reply field; the progress dialog stays up until the reply list reloads
	 * or the post fails.
	 */
	private void sendReplay() {
		if (!Utils.isNetworkConnected()) {
			showToast(R.string.toast_network_error);
		} else {
			if (pDialog == null) {
				pDialog = new ProgressDialog(this);
				pDialog.setCanceledOnTouchOutside(false);
				pDialog.setTitle(R.string.sending_comment);
			}
			pDialog.show();
			Replay replay = new Replay(Config.getUserid(this),
					secretModel.getSecretid(), etReplay.getText().toString(),
					Config.getToken(this));
			ConnectorManager.getManager(this).send(this, replay.transform(),
					new ConnectListener() {

						@Override
						public void onReplyReceived(MsgData data) {
							ReplyResult replyResult = new ReplyResult(
									data.getBody());
							// On statecode 1 the header count and stored secret row take the
							// server's new count, the field is cleared and the list reloads with
							// isBackTop true.
							if (replyResult.getStatecode() == StateCode.R_SUCCESS) {
								secretModel.setReplynum(replyResult
										.getReplynum());
								ContentValues values = new ContentValues();
								values.put("replynum",
										secretModel.getReplynum());
								mContentResolver.update(
										SecretColumn.CONTENT_URI, values,
										"secretid=?",
										new String[] { String
												.valueOf(secretModel
														.getSecretid()) });
								reply_num.setText(Utils.FormatNum(secretModel.getReplynum()));
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								// Hides the keyboard before clearing the field so the reloaded
								// list is visible.
								imm.hideSoftInputFromWindow(etReplay.getWindowToken(), 0);
								etReplay.setText("");
								getReply(secretModel.getSecretid(), true);
							} else if (replyResult.getStatecode() == StateCode.R_USER_NOT_ONLINE) {
								loginAgain();
							} else {
								if (pDialog != null && pDialog.isShowing()) {
									pDialog.dismiss();
								}
								showToast(R.string.event_error);
							}
						}

						@Override
						public void onConnectionFailed() {
							if (pDialog != null && pDialog.isShowing()) {
								pDialog.dismiss();
							}
							showToast(R.string.toast_network_error);
						}
					});
		}
	}

	/**
	 * Handles outcome messages from the header menu: the two successes finish with result
	 * REQUEST_CODE_DETAIL or REQUEST_CODE_REPORT, the two failures show an error, and
	 * MSG_USER_NOT_ONLINE calls loginAgain.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every case builds the same result intent, but it is used only by the two cases that
			// finish the activity.
			Intent intent = new Intent();
			intent.putExtra("sercet", secretModel);
			switch (msg.what) {
			case MSG_REMOVE_SECRET_SUCCESS:
				setResult(REQUEST_CODE_DETAIL, intent);
				showToast(R.string.remove_success);
				finish();
				break;
			case MSG_REMOVE_SECRET_FAIL:
			case MSG_REPORT_SECRET_FAIL:
				showToast(R.string.event_error);
				break;
			case MSG_REPORT_SECRET_SUCCESS:
				setResult(REQUEST_CODE_REPORT, intent);
				showToast(R.string.report_success);
				finish();
				break;
			case MSG_USER_NOT_ONLINE:
				loginAgain();
				break;
			default:
				break;

			}
		}
	};

	/**
	 * Binds replylist rows only; header and footer come from the ListView, so adapter positions
	 * are list positions minus one.
	 */
	private class SecretReplysAdapter extends BaseAdapter {

		public SecretReplysAdapter() {
		}

		@Override
		public int getCount() {
			// Reads the field on every call, so replacing replylist and notifying is enough to
			// show a new list.
			return replylist.size();
		}

		@Override
		public Object getItem(int position) {
			return replylist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_detail_comment,
						parent, false);
				viewHolder.content = (TextView) convertView
						.findViewById(R.id.content);
				viewHolder.detail_item_line = convertView
						.findViewById(R.id.detail_item_line);
				viewHolder.tv_detail_item_likenum = (TextView) convertView
						.findViewById(R.id.tv_detail_item_likenum);
				viewHolder.tv_detail_item_time = (TextView) convertView
						.findViewById(R.id.tv_detail_item_time);
				viewHolder.profile_image = (ImageView) convertView
						.findViewById(R.id.profile_image);
				viewHolder.like = (ImageView) convertView
						.findViewById(R.id.like);
				viewHolder.item_detail = (FrameLayout) convertView
						.findViewById(R.id.item_detail);
				viewHolder.tv_detail_item_floor = (TextView) convertView
						.findViewById(R.id.tv_detail_item_floor);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
				// A recycled row gets the unliked icon back before binding, so a previous row's
				// state is not carried over.
				resetViewCache(viewHolder);
			}
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.detail_item_line
					.getLayoutParams();
			// Only the first reply gets a top margin: screen width divided by 36 plus 20 dp, for
			// example 1080 px gives 30 px plus 20 dp.
			if (position == 0) {
				params.topMargin = dm.widthPixels / 36 + Utils.dip2px(DetailActivity.this, 20);
			} else {
				params.topMargin = 0;
			}
			viewHolder.detail_item_line.setLayoutParams(params);

			// A reply with null content shows a fixed placeholder and hides the like icon and
			// count, matching the row-click guard.
			if (replylist.get(position).getContent() == null) {
				viewHolder.content.setText("该评论不和谐，已屏蔽。");
				viewHolder.like.setVisibility(View.GONE);
				viewHolder.tv_detail_item_likenum.setVisibility(View.INVISIBLE);
			} else {
				if (replylist.get(position).getLiked() > 0) {
					viewHolder.like.setImageResource(R.drawable.ic_like_big);
				} else {
					viewHolder.like.setImageResource(R.drawable.ic_unlike_big);
				}
				// Replies marked as written by the author use a different text colour from
				// everyone else's.
				if (replylist.get(position).getIsauthor() > 0) {
					viewHolder.content.setTextColor(Color.parseColor("#49c2a9"));
				} else {
					viewHolder.content.setTextColor(Color.parseColor("#ffffff"));
				}
				viewHolder.content
						.setText(replylist.get(position).getContent());
				// A like count below 1 is hidden but keeps its space, since INVISIBLE is used
				// rather than GONE.
				if (replylist.get(position).getLikenum() < 1) {
					viewHolder.tv_detail_item_likenum
							.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.tv_detail_item_likenum
							.setVisibility(View.VISIBLE);
					viewHolder.tv_detail_item_likenum.setText(Utils.FormatNum(replylist.get(position)
							.getLikenum()));
				}
				viewHolder.like.setVisibility(View.VISIBLE);
				final ViewHolder holder = viewHolder;
				// The icon's listener captures this row's position and frame, so tapping it likes
				// that reply without the row menu.
				viewHolder.like.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						likeReply(position, holder.item_detail);
					}
				});
			}

			// A reply without an icon gets its image cleared, so a recycled row does not keep the
			// previous avatar.
			if (!TextUtils.isEmpty(replylist.get(position).getIcon())) {
				mImageLoader.displayImage("http://images.example:2027/image/headicon/"
						+ replylist.get(position).getIcon(),
						viewHolder.profile_image);
			} else {
				viewHolder.profile_image.setImageDrawable(null);
			}
			viewHolder.tv_detail_item_time.setText(Utils.getTimeDiff(
					replylist.get(position).getDtime()));
			// A floor of zero or below hides the label; otherwise the number is shown with a
			// suffix, for example 3 becomes "3楼".
			if(replylist.get(position).getFloor()<=0){
			    viewHolder.tv_detail_item_floor.setVisibility(View.GONE);
			}else{
                viewHolder.tv_detail_item_floor.setVisibility(View.VISIBLE);
                viewHolder.tv_detail_item_floor.setText(replylist.get(position).getFloor() + "楼");
			}
			return convertView;
		}

		/**
		 * Resets only the like icon; every other field is set on each getView call anyway.
		 */
		private void resetViewCache(ViewHolder view) {
			view.like.setImageResource(R.drawable.ic_unlike_big);
		}
	}

	/**
	 * Delegates to the superclass and adds no key handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void clickOnClose(View view) {
		super.clickOnClose(view);
	}

	/**
	 * Caches one comment row's views in its tag so recycled rows skip repeated findViewById calls;
	 * item_detail is the frame that likeReply walks.
	 */
	private static class ViewHolder {
		ImageView like;
		ImageView profile_image;
		View detail_item_line;
		TextView content;
		TextView tv_detail_item_likenum;
		TextView tv_detail_item_time;
        TextView tv_detail_item_floor;
		FrameLayout item_detail;
	}
}

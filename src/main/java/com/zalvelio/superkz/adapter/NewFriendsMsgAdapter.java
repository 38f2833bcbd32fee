/*
 * Renders the rows for friend invitations and group join applications and lets the user accept
 * them. getView fills a recycled row from its InviteMessage, taking the sender's name and avatar
 * first from the local contact table, then from profile fields already stored on the message, and
 * otherwise fetching them through getUserInfo. The fetch runs on MainActivity's shared pool and
 * posts the JSON to handler, which copies the first user into the list item and the message table,
 * then redraws. acceptInvitation calls the chat SDK on a worker thread and, on success, marks the
 * message AGREED in memory and in the database.
 */
package com.zalvelio.superkz.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalvelio.dingxin.imageLoader.ImageLoader;
import com.zalvelio.superkz.DemoApplication;
import com.zalvelio.superkz.R;
import com.zalvelio.superkz.activity.MainActivity;
import com.zalvelio.superkz.activity.StrangerActivity;
import com.zalvelio.superkz.db.InviteMessgeDao;
import com.zalvelio.superkz.db.UserDao;
import com.zalvelio.superkz.domain.InviteMessage;
import com.zalvelio.superkz.domain.InviteMessage.InviteMesageStatus;
import com.zalvelio.superkz.domain.User;
import com.zalvelio.superkz.domain.UserInfoBean;
import com.zalvelio.superkz.utils.CHexConver;
import com.zalvelio.superkz.utils.HttpUtils;

import java.util.List;

/**
 * 申请与通知adapter
 * 
 */
public class NewFriendsMsgAdapter extends ArrayAdapter<InviteMessage> {
	/**
	 * Used to inflate rows, read strings and start activities; acceptInvitation casts it to
	 * Activity, so the adapter must be built with an Activity.
	 */
	private Context context;
	private InviteMessgeDao messgeDao;
	private UserDao userDao;
	/**
	 * A new dialog is created for each acceptance and dismissed from the worker's UI callbacks.
	 */
	private ProgressDialog pd;
	private UserInfoBean userInfoBean; // 陌生用户信息
	private Gson gson; // 解析字符串
	private ImageLoader imageLoader;

	public NewFriendsMsgAdapter(Context context, int textViewResourceId,
			List<InviteMessage> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		messgeDao = new InviteMessgeDao(context);
		userDao = new UserDao(context);
		imageLoader = new ImageLoader(context, 128);
		userInfoBean = new UserInfoBean();
		gson = new Gson();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.row_invite_msg, null);
			holder.avator = (ImageView) convertView
					.findViewById(R.id.avatar);
			holder.reason = (TextView) convertView.findViewById(R.id.l);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.status = (Button) convertView.findViewById(R.id.user_state);
			holder.groupContainer = (LinearLayout) convertView
					.findViewById(R.id.ll_group);
			holder.groupname = (TextView) convertView.findViewById(R.id.tv_groupName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null item leaves the recycled row exactly as it was last bound.
		final InviteMessage msg = getItem(position);
		if (msg != null) {
			// A non-null group id marks a group join application rather than a friend request.
			if (msg.getGroupId() != null) { // 显示群聊提示
				holder.groupContainer.setVisibility(View.VISIBLE);
				holder.groupname.setText(msg.getGroupName());
			} else {
				holder.groupContainer.setVisibility(View.GONE);
			}
			// Rows are recycled, so the previous item's click target and avatar must be cleared
			// before deciding whether this row gets them.
			holder.avator.setOnClickListener(null);
			holder.avator.setImageResource(R.drawable.icon);
			holder.reason.setText(msg.getReason());
			// The sender is looked up by name in the local contact table before any cached or
			// fetched profile is used.
			User user = userDao.searchContact("username",
					msg.getFrom());
			if (user != null) {
				// A known contact without a family name shows "loading" and its avatar, but gets
				// no click target.
				if (user.getFamilyName() != null) {
					holder.name.setText(CHexConver.hexStr2Str(user
							.getFamilyName()));
					imageLoader.DisplayImage(
							user.getUserHeadPhotoURL(),
							holder.avator, false);
					// Opens the profile screen with the contact's own fields; the name is decoded
					// again with CHexConver.hexStr2Str for the extra.
					holder.avator.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(context,StrangerActivity.class);
							intent.putExtra("username", user.getUserName());
							intent.putExtra("family", CHexConver.hexStr2Str(user.getFamilyName()));
							intent.putExtra("photo", user.getUserHeadPhotoURL());
							intent.putExtra("livePlace",user.getLivePlace());
							intent.putExtra("occupation", user.getOccupation());
							intent.putExtra("bir", user.getBornDate());
							intent.putExtra("sex", user.getSex());
							context.startActivity(intent);
						}
					});
				} else {
					holder.name.setText("loading");
					imageLoader.DisplayImage(
							user.getUserHeadPhotoURL(),
							holder.avator, false);
				}
			} else {
				// Profile fields on the message are filled by handler after an earlier fetch, so a
				// sender seen before needs no request.
				if (msg.getFamilyName() != null) {
					holder.name.setText(CHexConver.hexStr2Str(msg
							.getFamilyName()));
					holder.avator.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(context,StrangerActivity.class);
							intent.putExtra("username", msg.getFrom());
							intent.putExtra("family", CHexConver.hexStr2Str(msg.getFamilyName()));
							intent.putExtra("photo", msg.getPhotoUrl());
							intent.putExtra("livePlace",msg.getLivePlace());
							intent.putExtra("occupation", msg.getOccupation());
							intent.putExtra("bir", msg.getBir());
							intent.putExtra("sex", msg.getSex());
							context.startActivity(intent);
						}
					});
				} else {
					holder.name.setText("");
					// The name stays blank until handler stores the profile and calls
					// notifyDataSetChanged; the next bind of this position then takes the branch
					// above.
					getUserInfo(msg.getFrom(), position);
				}
				// The photo is applied independently of the name, so a message with a photo but no
				// family name still shows its avatar.
				if (msg.getPhotoUrl() != null) {
					imageLoader.DisplayImage(
							msg.getPhotoUrl(), holder.avator, false);
				}
			}

			// 设置状态

			if (msg.getStatus() == InviteMesageStatus.BEAGREED) {
				holder.status.setVisibility(View.INVISIBLE);
				holder.reason.setText(context.getResources().getString(
						R.string.Has_agreed_to_your_friend_request));
			} else if (msg.getStatus() == InviteMesageStatus.BEINVITEED || msg.getStatus() == InviteMesageStatus.BEAPPLYED) { // 邀请我的
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setText(context.getResources().getString(
						R.string.Agree));
				// Enabled state and background are restored because a recycled row may come from
				// an AGREED or REFUSED item that cleared them.
				holder.status.setEnabled(true);
				holder.status.setBackgroundResource(android.R.drawable.btn_default);
				// A friend invitation gets default text only when the reason is null, while a
				// group application also replaces an empty reason.
				if (msg.getStatus() == InviteMesageStatus.BEINVITEED) {
					if (msg.getReason() == null) {
						holder.reason.setText(context.getResources().getString(
								R.string.Request_to_add_you_as_a_friend));
					}
				} else {
					if (TextUtils.isEmpty(msg.getReason())) {
						holder.reason.setText("申请加入群：" + msg.getGroupName());
					}
				}
				// 设置点击事件
				holder.status.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						acceptInvitation(holder.status, msg);
					}
				});

			} else if (msg.getStatus() == InviteMesageStatus.AGREED) { // 同意邀请
				// Accepted and refused rows keep the button as a disabled label with no
				// background.
				holder.status.setText(context.getResources().getString(
						R.string.Have_agreed));
				holder.status.setBackgroundDrawable(null);
				holder.status.setEnabled(false);

			} else if (msg.getStatus() == InviteMesageStatus.REFUSED) { // 拒绝邀请
				holder.status.setText(context.getResources().getString(
						R.string.Have_refused));
				holder.status.setBackgroundDrawable(null);
				holder.status.setEnabled(false);

			}
		}
		return convertView;
	}

	/**
	 * The no-argument Handler binds to the looper of the constructing thread, so building the
	 * adapter on the UI thread makes handleMessage run there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Only what == 1 (a non-empty response) is acted on; arg1 holds the list position
			// captured when the request was made.
			if (msg.what == 1) {
				int position = msg.arg1;
				try {
					userInfoBean = gson.fromJson((String) msg.obj,
							UserInfoBean.class);
				} catch (JsonSyntaxException e) {
					// A malformed response is dropped, leaving the row with a blank name.
					return;
				}
				// Uses only the first entry; a reply without one changes nothing, as what == 2.
				if (userInfoBean == null || userInfoBean.getReadUserInfo() == null
						|| userInfoBean.getReadUserInfo().isEmpty()) {
					return;
				}
				User user = userInfoBean.getReadUserInfo().get(0);
				// The item at the requested position is updated in place, so the next getView
				// finds a family name on the message.
				getItem(position).setFamilyName(user.getFamilyName());
				getItem(position).setPhotoUrl(user.getUserHeadPhotoURL());
				getItem(position).setBir(user.getBornDate());
				getItem(position).setLivePlace(user.getLivePlace());
				getItem(position).setOccupation(user.getOccupation());
				getItem(position).setSex(user.getSex());
				// The same fields are written to the message row by its id, so they are present
				// when messages are reloaded.
				ContentValues values = new ContentValues();
				values.put("familyName",
						user.getFamilyName());
				values.put("photoUrl", user.getUserHeadPhotoURL());
				values.put("bir", user.getBornDate());
				values.put("livePlace", user.getLivePlace());
				values.put("occupation", user.getOccupation());
				values.put("sex", user.getSex());
				messgeDao.updateMessage(getItem(position).getId(),
						values);
				notifyDataSetChanged();
			}
		};
	};
	/**
	 * Builds a GET URL with the current user and the target name concatenated as plain text, then
	 * runs the request off the UI thread.
	 */
	public void getUserInfo(String readerName, final int position) {
		final String readUserInfoUrl = HttpUtils.SERVER + "/LoginAction?msgType="
				+ "readUserInfo" + "&userName="
				+ DemoApplication.getInstance().getUserName() + "&readerName="
				+ readerName;
		Log.d("readUserInfo", readUserInfoUrl);

		MainActivity.cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				String result = new HttpUtils().getJsonContent(readUserInfoUrl);
				Log.d("readUserInfo", result);
				// An empty result is reported as what == 2 so handler can tell it apart from data.
				if (!result.equals("")) {
					Message message = handler.obtainMessage();
					message.what = 1;
					message.obj = result;
					message.arg1 = position;
					message.sendToTarget();
				} else {
					Message message = handler.obtainMessage();
					message.what = 2;
					message.obj = result;
					message.arg1 = position;
					message.sendToTarget();
				}
			}
		});
	}

	/**
	 * 同意好友请求或者群申请
	 * 
	 * @param button
	 * @param msg
	 */
	private void acceptInvitation(final Button button, final InviteMessage msg) {
		// The dialog is shown on the UI thread before the worker starts and is dismissed in both
		// outcomes.
		pd = new ProgressDialog(context);
		pd.setMessage(context.getResources().getString(R.string.Are_agree_with) + "...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		new Thread(new Runnable() {
			public void run() {
				try {
					Log.d("from", msg.getFrom());
					// Friend requests are accepted by sender name alone; group applications also
					// need the group id.
					if (msg.getGroupId() == null) // 同意好友请求
						EMChatManager.getInstance().acceptInvitation(
								msg.getFrom());
					else { // 同意加群申请
						EMGroupManager.getInstance().acceptApplication(
								msg.getFrom(), msg.getGroupId());
					}
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							button.setText(context.getResources().getString(
									R.string.Has_agreed));
							msg.setStatus(InviteMesageStatus.AGREED);
							// 更新db
							ContentValues values = new ContentValues();
							// The status is stored as the enum ordinal, so reordering
							// InviteMesageStatus constants would change the meaning of stored
							// rows.
							values.put("status",
									msg.getStatus().ordinal());
							messgeDao.updateMessage(msg.getId(), values);
							button.setBackgroundDrawable(null);
							button.setEnabled(false);

						}
					});
				} catch (Exception e) {
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(context,
									"同意失败: " + e.getMessage(), Toast.LENGTH_LONG)
									.show();
						}
					});

				}
			}
		}).start();
	}

	/**
	 * Caches one row's view lookups and is kept as the row view's tag so recycled rows skip
	 * findViewById.
	 */
	private static class ViewHolder {
		ImageView avator;
		TextView name;
		TextView reason;
		Button status;
		LinearLayout groupContainer;
		TextView groupname;
	}

}

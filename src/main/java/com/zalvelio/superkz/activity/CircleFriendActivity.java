/*
 * Shows a paged friend-circle feed and lets the user comment on or like its messages, with an
 * emoticon panel for typing comments. Feed pages and comment/like requests run on
 * MainActivity.cachedThreadPool and pass their raw JSON back to the handler, which parses it with
 * Gson on the main thread and updates the list or the adapter. The index field holds the next page
 * to fetch: refresh and most resumes reset it to 1, and each successful page response moves it
 * past that page. The adapter calls showCommentViews to record which message and owner a comment
 * targets, and the send button reads those fields when it builds the request.
 */
package com.zalvelio.superkz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalvelio.superkz.DemoApplication;
import com.zalvelio.superkz.R;
import com.zalvelio.superkz.adapter.CircleAdapter;
import com.zalvelio.superkz.adapter.ExpressionAdapter;
import com.zalvelio.superkz.adapter.ExpressionPagerAdapter;
import com.zalvelio.superkz.domain.FriendMessageBean;
import com.zalvelio.superkz.domain.MessageBean;
import com.zalvelio.superkz.utils.ActivityManager;
import com.zalvelio.superkz.utils.CHexConver;
import com.zalvelio.superkz.utils.HttpUtils;
import com.zalvelio.superkz.utils.MusicSharePreference;
import com.zalvelio.superkz.utils.MyTime;
import com.zalvelio.superkz.utils.SmileUtils;
import com.zalvelio.superkz.widget.CircleListview;
import com.zalvelio.superkz.widget.ExpandGridView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CircleFriendActivity extends Activity {
	private Button backButton, sendButton;
	private CircleListview circleListView;
	private CircleAdapter circleAdapter;
	private LinearLayout mBottomLayout, faceContainer;
	private ImageView iEmoticonsNormal, iEmoticonsChecked;
	private EditText eCommentEdit;
	private TextView tContentSend;
	private ViewPager faceViewPager; // 表情分页

	/**
	 * Raw response of the last comment or like request, written on the worker thread and parsed by
	 * the handler when what is 3.
	 */
	private String CommentResult;
	private String userName, familyName;// 评论人
	/**
	 * Owner of the message being commented on; showCommentViews stores the family name
	 * hex-encoded.
	 */
	private String publicshUserName, publicshFamilyName;// 被评论人
	private String currentMsgId, commentContent = ""; // 当前消息的id
	private List<String> reslist;

	/**
	 * index is the next feed page to request, starting at 1; currentPosition is the list row that
	 * the pending comment or like belongs to.
	 */
	private int index = 1, currentPosition;// 从第一页开始
	private Gson gson;
	private FriendMessageBean friendMessageBean = null;
	private List<FriendMessageBean.FriendList> list;
	private InputMethodManager manager;
	/**
	 * Runs on the main thread. what 1 carries a feed page (obj is the JSON, arg1 the page number),
	 * 2 an empty feed response, 3 a comment/like response (obj is the commentType, the body is in
	 * CommentResult) and 4 an empty comment/like response.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == 1) {

				// Both the refresh and load-more spinners are stopped, whichever one started the
				// request.
				circleListView.stopRefresh();
				circleListView.stopLoadMore();

				if (friendMessageBean == null) {
					friendMessageBean = new FriendMessageBean();
				}

				try {
					friendMessageBean = gson.fromJson((String) msg.obj, FriendMessageBean.class);
				} catch (JsonSyntaxException e) {
					friendMessageBean = null;
				}
				// Only resultCode "0" counts as success; parse errors and other codes fall through
				// to the timeout toast.
				if (null != friendMessageBean && "0".equals(friendMessageBean.getResultCode())) {
					circleListView.setRefreshTime(friendMessageBean.getRsponseTime());

					// Page 1 replaces the whole list and builds a new adapter; later pages are
					// appended to the existing list in place.
					if (msg.arg1 == 1) {
						list = friendMessageBean.getMessageList();
						setList();
					} else {
						if (null != friendMessageBean.getMessageList()) {
							for (int i = 0; i < friendMessageBean.getMessageList().size(); i++) {
								list.add(friendMessageBean.getMessageList().get(i));
								circleAdapter.notifyDataSetChanged();
							}
						}
					}
					// Advances from the page that was answered, not from the current index, so a
					// response for page 2 makes the next load-more ask for page 3; a failed page
					// leaves index unchanged, so that page is requested again.
					index = msg.arg1 + 1;
				} else {
					circleListView.setRefreshTime(MyTime.getTime());
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.serverOvertime), Toast.LENGTH_SHORT)
							.show();
				}
			} else if (msg.what == 2) {
				circleListView.stopRefresh();
				circleListView.stopLoadMore();
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.serverOvertime), Toast.LENGTH_SHORT)
						.show();

			} else if (msg.what == 3) {
				MessageBean mb = new MessageBean();
				try {
					mb = gson.fromJson(CommentResult, MessageBean.class);
				} catch (JsonSyntaxException e) {
					mb = null;
				}
				if (null != mb && null != mb.getResultCode() && mb.getResultCode().equals("0")) {
					// commentType 1 is a comment; any other value is handled as a like.
					if ((Integer) msg.obj == 1) {// 评论
						hideKeyboard();
						// The adapter row is updated locally from commentContent, which is still
						// hex-encoded here, before the field is cleared.
						circleAdapter.changeReviewPress(commentContent, publicshUserName,
								publicshFamilyName, currentPosition);
						commentContent = "";
						eCommentEdit.setHint("");
						eCommentEdit.setText(null);
						mBottomLayout.setVisibility(View.GONE);
					} else {// 点赞
						circleAdapter.changeZanPress(currentPosition);
					}
				} else {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.serverOvertime), Toast.LENGTH_SHORT)
							.show();
				}
			} else if (msg.what == 4) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.serverOvertime), Toast.LENGTH_SHORT)
						.show();
			}
		}
	};
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks from the six wired views are told apart by comparing the view reference.
			if (v == backButton) {
				finish();
			}
			if (v == sendButton) {
				Intent intent = new Intent(CircleFriendActivity.this, CircleWriteActivity.class);
				startActivity(intent);
			}
			// Tapping the text field closes the emoticon panel and swaps the icons back.
			if (v == eCommentEdit) {
				iEmoticonsChecked.setVisibility(View.INVISIBLE);
				iEmoticonsNormal.setVisibility(View.VISIBLE);
				faceContainer.setVisibility(View.GONE);
			}
			if (v == iEmoticonsChecked) {
				faceContainer.setVisibility(View.GONE);
				iEmoticonsNormal.setVisibility(View.VISIBLE);
				iEmoticonsChecked.setVisibility(View.INVISIBLE);
			}
			// Opening the panel hides the soft keyboard so that the two are not shown together.
			if (v == iEmoticonsNormal) {
				faceContainer.setVisibility(View.VISIBLE);
				iEmoticonsChecked.setVisibility(View.VISIBLE);
				iEmoticonsNormal.setVisibility(View.INVISIBLE);
				hideKeyboard();
			}
			if (v == tContentSend) {
				// Empty text sends nothing; otherwise the content is hex-encoded before it goes
				// into the URL, and the target comes from the last showCommentViews call.
				commentContent = eCommentEdit.getText().toString();
				if (!TextUtils.isEmpty(commentContent)) {
					commentContent = CHexConver.str2HexStr(commentContent);
					CommentAndZan(currentPosition, publicshUserName,publicshFamilyName, currentMsgId, 1);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle);
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning from the image viewer or from music playback keeps the current list; every
		// other resume, including the first one after onCreate, reloads from page 1.
		if (null != ActivityManager.GetActivity("ImageViewPager")) {
			ActivityManager.RemoveActivity("ImageViewPager");
		} else if (null != circleAdapter && circleAdapter.gotoMusic) {
			circleAdapter.gotoMusic = false;
		} else {
			index = 1;
			getCircleList();
		}
	}

	private void init() {
		gson = new Gson();
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		userName = DemoApplication.getInstance().getUserName();
		familyName = new MusicSharePreference(this).getFamilyName();
		backButton = (Button) findViewById(R.id.circle_back_button);
		circleListView = (CircleListview) findViewById(R.id.circle_listview);
		sendButton = (Button) findViewById(R.id.circle_send_button);
		mBottomLayout = (LinearLayout) findViewById(R.id.message_bottom_bar);
		iEmoticonsNormal = (ImageView) findViewById(R.id.iv_emoticons_normal);
		iEmoticonsChecked = (ImageView) findViewById(R.id.iv_emoticons_checked);
		eCommentEdit = (EditText) findViewById(R.id.comment_edit);
		tContentSend = (TextView) findViewById(R.id.tv_send);
		faceContainer = (LinearLayout) findViewById(R.id.face_container);
		faceViewPager = (ViewPager) findViewById(R.id.vPager);

		circleListView.setPullLoadEnable(true);
		circleListView.setPullRefreshEnable(true);
		sendButton.setOnClickListener(onClickListener);
		backButton.setOnClickListener(onClickListener);
		eCommentEdit.setOnClickListener(onClickListener);
		iEmoticonsChecked.setOnClickListener(onClickListener);
		iEmoticonsNormal.setOnClickListener(onClickListener);
		tContentSend.setOnClickListener(onClickListener);
		// Pull-to-refresh restarts at page 1; load-more fetches whatever page index currently
		// points to.
		circleListView.setXListViewListener(new CircleListview.IXListViewListener() {

			@Override
			public void onRefresh() {
				index = 1;
				getCircleList();
			}

			@Override
			public void onLoadMore() {
				getCircleList();
			}
		});
		// 77 emoticon names, split across four grid pages by getGridChildView.
		reslist = getExpressionRes(77);
		List<View> views = new ArrayList<View>();
		views.add(getGridChildView(1));
		views.add(getGridChildView(2));
		views.add(getGridChildView(3));
		views.add(getGridChildView(4));
		faceViewPager.setAdapter(new ExpressionPagerAdapter(views));
	}

	/**
	 * With isShow true it opens the comment bar for a message, but the hint is set only when the
	 * bar was hidden, so a second call while the bar is open keeps the first hint. With isShow
	 * false the bar is hidden and the text cleared. The target fields are updated in both cases.
	 */
	public void showCommentViews(int position, String publishUserName, String publishFamilyName, String messageId, String hint, boolean isShow) {
		publicshUserName = publishUserName;
		publicshFamilyName = CHexConver.str2HexStr(publishFamilyName);
		currentMsgId = messageId;
		currentPosition = position;
		if (isShow) {
			if (mBottomLayout.getVisibility() != View.VISIBLE) {
				mBottomLayout.setVisibility(View.VISIBLE);
				eCommentEdit.setHint(hint);
			}
		} else {
			eCommentEdit.setHint(hint);
			eCommentEdit.setText(null);
			mBottomLayout.setVisibility(View.GONE);
		}
	}

	private void getCircleList() {
		final String circleUrl = HttpUtils.SERVER + "/LoginAction?msgType=getFriendsMessage&userName="
				+ userName + "&index=" + index;
		// The page is captured now so that the response reports the page it asked for, even if
		// index changes before the response arrives.
		final int page = index;
		Log.d("url", circleUrl);
		MainActivity.cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				String result = new HttpUtils().getJsonContent(circleUrl);
				Log.d("result", result);
				// An empty string from getJsonContent is handled as a failed request.
				if (!result.equals("")) {
					Message message = handler.obtainMessage();
					message.what = 1;
					message.obj = result;
					message.arg1 = page;
					message.sendToTarget();
				} else {
					Message message = handler.obtainMessage();
					message.what = 2;
					message.sendToTarget();
				}
			}
		});
	}

	/**
	 * Sends a comment (commentType 1) or a like (commentType 2) and reports back through the
	 * handler with what 3 or 4. commentContent is read from the field, so for a comment it must
	 * already be hex-encoded.
	 */
	public void CommentAndZan(int postion, String publisUser, String publishFamily, String msgId, final int commentType) {
		currentPosition = postion;
		// For likes, spaces are removed from the publisher family name before it goes into the
		// URL.
		if (commentType == 2) {
			publishFamily = publishFamily.replaceAll(" ", "");
		}
		final String commentUrl = HttpUtils.SERVER + "/LoginAction?msgType=messageComment&messageId="
				+ msgId
				+ "&commentType="
				+ commentType
				+ "&commentUserName="
				+ userName
				+ "&commentFamilyName="
				+ CHexConver.str2HexStr(familyName)
				+ "&publishOwner="
				+ publisUser
				+ "&publishOwnerFamilyName="
				+ publishFamily
				+ "&commentContent="
				+ commentContent;
		Log.d("commentUrl", commentUrl);
		MainActivity.cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// The result is kept in a field because the handler message carries only the
				// commentType.
				CommentResult = new HttpUtils().getJsonContent(commentUrl);
				Log.d("commentresult", CommentResult);
				if (!CommentResult.equals("")) {
					Message message = handler.obtainMessage();
					message.what = 3;
					message.obj = commentType;
					message.sendToTarget();
				} else {
					Message message = handler.obtainMessage();
					message.what = 4;
					message.sendToTarget();
				}
			}
		});
	}

	private void setList() {
		// A new adapter is built each time page 1 arrives, so any state the old adapter held is
		// dropped.
		circleAdapter = new CircleAdapter(this, list, true);
		circleListView.setAdapter(circleAdapter);
	}

	/**
	 * Returns the names ee_1 through ee_getSum; with 77 that is ee_1 to ee_77 in order.
	 */
	public List<String> getExpressionRes(int getSum) {
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= getSum; x++) {
			String filename = "ee_" + x;
			reslist.add(filename);
		}
		return reslist;
	}

	/**
	 * Builds grid page i of the emoticon panel. Pages 1 to 3 take 20 names each (indices 0–19,
	 * 20–39 and 40–59), and page 4 takes the rest, which is 17 names out of 77. Every page ends
	 * with the delete key, giving 21, 21, 21 and 18 cells.
	 */
	private View getGridChildView(int i) {
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (i == 1) {
			list.addAll(reslist.subList(0, 20));
		} else if (i == 2) {
			list.addAll(reslist.subList(20, 40));
		} else if (i == 3) {
			list.addAll(reslist.subList(40, 60));
		} else if (i == 4) {
			list.addAll(reslist.subList(60, reslist.size()));
		}
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						Class<?> clz = Class.forName("com.zalvelio.superkz.utils.SmileUtils");
						Field field = clz.getField(filename);
						eCommentEdit.append(SmileUtils.getSmiledText(CircleFriendActivity.this,
								(String) field.get(null)));
					} else { // 删除文字或者表情
						if (!TextUtils.isEmpty(eCommentEdit.getText())) {

							// Delete removes a whole emoticon token when the text from the last
							// "[" before the cursor up to the cursor is a key SmileUtils knows;
							// otherwise it removes one character. For example, with "ab[q" and the
							// cursor at 4, and "[q" not a key, only "q" is removed. With the
							// cursor at 0 nothing happens.
							int selectionStart = eCommentEdit.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								String body = eCommentEdit.getText().toString();
								String tempStr = body.substring(0, selectionStart);
								int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
								if (i != -1) {
									CharSequence cs = tempStr.substring(i, selectionStart);
									if (SmileUtils.containsKey(cs.toString()))
										eCommentEdit.getEditableText().delete(i, selectionStart);
									else
										eCommentEdit.getEditableText()
												.delete(selectionStart - 1, selectionStart);
								} else {
									eCommentEdit.getEditableText().delete(selectionStart - 1, selectionStart);
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}
		});
		return view;
	}

	private void hideKeyboard() {
		// The keyboard is hidden only when the window is not already in the hidden soft-input
		// state and some view holds focus to supply a window token.
		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}

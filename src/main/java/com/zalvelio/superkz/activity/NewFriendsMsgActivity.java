/*
 * Lists the stored friend-invitation messages read from InviteMessgeDao and marks them as seen by
 * zeroing the unread count of the "item_new_friends" contact entry.
 */
package com.zalvelio.superkz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zalvelio.superkz.DemoApplication;
import com.zalvelio.superkz.R;
import com.zalvelio.superkz.adapter.NewFriendsMsgAdapter;
import com.zalvelio.superkz.db.InviteMessgeDao;
import com.zalvelio.superkz.domain.InviteMessage;

import java.util.List;

public class NewFriendsMsgActivity extends BaseActivity {
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends_msg);
		
		listView = (ListView) findViewById(R.id.list);
		InviteMessgeDao dao = new InviteMessgeDao(this);
		List<InviteMessage> msgs = dao.getMessagesList();
		// The adapter receives the list as loaded when the screen opens; it is not reloaded later.
		NewFriendsMsgAdapter adapter = new NewFriendsMsgAdapter(this, 1, msgs);
		listView.setAdapter(adapter);
		// Requires the contact map to hold an "item_new_friends" entry; the count is reset on
		// every open.
		DemoApplication.getInstance().getContactList().get("item_new_friends").setUnreadMsgCount(0);

	}

	@Override
	public void back(View view) {
		finish();
	}

}

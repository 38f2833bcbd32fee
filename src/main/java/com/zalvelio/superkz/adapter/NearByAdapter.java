/*
 * Binds nearby users to list rows. Each row gets an avatar loaded by `ImageLoader`, a name decoded
 * with `CHexConver.hexStr2Str`, a distance and a time since the user was seen. Tapping the avatar
 * opens `StrangerActivity` with the user's profile. The add button asks `NearByActivity` to add
 * the contact at that position.
 */
package com.zalvelio.superkz.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvelio.dingxin.imageLoader.ImageLoader;
import com.zalvelio.superkz.R;
import com.zalvelio.superkz.activity.NearByActivity;
import com.zalvelio.superkz.activity.StrangerActivity;
import com.zalvelio.superkz.domain.User;
import com.zalvelio.superkz.utils.CHexConver;
import com.zalvelio.superkz.utils.MyTime;

import java.text.DecimalFormat;
import java.util.List;

public class NearByAdapter extends BaseAdapter {
	Context context;
	List<User> list;
	LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * The reference time is captured once in the constructor, so every "ago" label is measured
	 * from when the adapter was created.
	 */
	long currentTime;

	public NearByAdapter(Context context, List<User> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		// The argument 128 is passed straight to `ImageLoader`, and its meaning is not shown here.
		imageLoader = new ImageLoader(context, 128);
		currentTime = MyTime.getStringToDate(MyTime.getTime());
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.item_nearby_list, null);
			holder = new ViewHolder();

			holder.nearbyName = (TextView) convertView
					.findViewById(R.id.nearby_name);
			holder.nearbyAddr = (TextView) convertView
					.findViewById(R.id.nearby_address);
			holder.nearbyDist = (TextView) convertView
					.findViewById(R.id.nearby_distance);
			holder.nearbyTime = (TextView) convertView
					.findViewById(R.id.nearby_time);
			holder.nearbyHead = (ImageView) convertView
					.findViewById(R.id.nearby_photo);
			holder.nearbyAdd = (Button) convertView.findViewById(R.id.nearby_btn_add);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final User user = list.get(position);
		// The default icon is set before the async load, so a recycled row does not keep showing
		// the previous user's avatar.
		holder.nearbyHead.setImageResource(R.drawable.icon);
		imageLoader.DisplayImage(user.getUserHeadPhotoURL(),
				holder.nearbyHead, false);
		holder.nearbyName.setText(CHexConver.hexStr2Str(user.getFamilyName()));
		holder.nearbyAddr.setText("");
		DecimalFormat df = new DecimalFormat("0.00");

		// Ranges under 100 show a flat "100m" label. Larger ones are divided by 1000 and shown in
		// km to two decimals, so 1234 gives "1.23km".
		if (user.getRangeFromUser() < 100.0) {
			holder.nearbyDist.setText("100m" + context.getResources().getString(R.string.away_from));
		} else {
			holder.nearbyDist.setText(df.format(user.getRangeFromUser() / 1000.0) + "km");
		}

		// The code divides by 60, 3600 and 86400, treating the difference as seconds. For example,
		// 7200 shows "2" plus `hour_ago`. A difference of 60 or less, or one that is not positive,
		// leaves the label empty.
		long time = currentTime - MyTime.getStringToDate(user.getNearbyPersonTime());
		holder.nearbyTime.setText("");
		if (time > 0) {
			if (time / 3600 / 24 > 0) {
				holder.nearbyTime.setText(time / 3600 / 24
						+ context.getResources().getString(R.string.day_ago));
			} else if (time / 3600 > 0) {
				holder.nearbyTime.setText(time / 3600
						+ context.getResources().getString(R.string.hour_ago));
			} else if (time / 60 > 0) {
				holder.nearbyTime.setText(time / 60
						+ context.getResources().getString(R.string.min_ago));
			}
		}

		holder.nearbyHead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is decoded the same way as on the row, and the other profile fields are
				// passed as returned by `User`.
				Intent intent = new Intent(context, StrangerActivity.class);
				intent.putExtra("username", user.getUserName());
				intent.putExtra("family", CHexConver.hexStr2Str(user.getFamilyName()));
				intent.putExtra("photo", user.getUserHeadPhotoURL());
				intent.putExtra("livePlace", user.getLivePlace());
				intent.putExtra("occupation", user.getOccupation());
				intent.putExtra("bir", user.getBornDate());
				intent.putExtra("sex", user.getSex());
				context.startActivity(intent);
			};
		});

		holder.nearbyAdd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((NearByActivity) context).addContact(position);
			}
		});
			
		return convertView;
	}

	private class ViewHolder {
		TextView nearbyName;
		TextView nearbyAddr;
		TextView nearbyDist;
		TextView nearbyTime;
		ImageView nearbyHead;
		Button nearbyAdd;
	}

}

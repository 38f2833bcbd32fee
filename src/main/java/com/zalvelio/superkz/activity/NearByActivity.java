/*
 * Shows nearby users in a pull-to-refresh list, based on the device's current position. On create,
 * a location client starts, and the first fix it reports stops the client and triggers the first
 * page query. Each query and the clear request run on the shared thread pool. They store the raw
 * response in a field (result or cleanReslut) and post a numbered message; the handler then parses
 * that field on the main thread. The handler either replaces or extends the list, and advances the
 * page index. Clearing the location closes the screen on success, and addContact sends a friend
 * request for a list position.
 */
package com.zalvelio.superkz.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.easemob.chat.EMContactManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalvelio.superkz.DemoApplication;
import com.zalvelio.superkz.R;
import com.zalvelio.superkz.adapter.NearByAdapter;
import com.zalvelio.superkz.domain.NearByFriendsBean;
import com.zalvelio.superkz.domain.User;
import com.zalvelio.superkz.utils.CHexConver;
import com.zalvelio.superkz.utils.HttpUtils;
import com.zalvelio.superkz.utils.MusicSharePreference;
import com.zalvelio.superkz.widget.CircleListview;

import java.util.List;

public class NearByActivity extends BaseActivity
{
	static BDLocation lastLocation = null;
	private CircleListview nearbyListView;
	private Button backButton;
	private TextView clearButton;
	private ProgressDialog pd;
	private  List<User> list;
	private NearByAdapter nearByAdapter;
	private MusicSharePreference sp;
	private String result;
	private NearByFriendsBean nearByFriendsBean;
	private Gson gson;
	private String userName;
	private String cleanReslut;
	private String familyName;
	/**
	 * Page counter sent with each query; 0 means the first page (replace the list), and any higher
	 * value means append to it.
	 */
	private int index = 0;


	private ProgressDialog progressDialog;

	LocationClient mLocClient;
	public NearByLocationListenner myListener = new NearByLocationListenner();
	/**
	 * Zero in both coordinates is the "no fix yet" sentinel, checked by getNearFriends and
	 * onResume.
	 */
	private double Longitude = 0.000000;
	private double Latitude = 0.000000;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_activity);
		init();
	}

	private void init()
	{
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		gson = new Gson();
		nearByFriendsBean = new NearByFriendsBean();
		sp = new MusicSharePreference(NearByActivity.this);
		userName = DemoApplication.getInstance().getUserName();
		familyName = sp.getFamilyName();
		nearbyListView = (CircleListview) findViewById(R.id.nearby_listview);
		nearbyListView.setPullLoadEnable(true);
		nearbyListView.setPullRefreshEnable(true);
		backButton = (Button) findViewById(R.id.backBtn);
		clearButton = (TextView) findViewById(R.id.clearBtn);
		backButton.setOnClickListener(onClickListener);
		clearButton.setOnClickListener(onClickListener);
		// No query is made here; the list is first filled when the listener receives a fix and
		// calls getNearFriends.
		getLocationWithClient();
		nearbyListView.setXListViewListener(new CircleListview.IXListViewListener()
		{

			@Override
			public void onRefresh()
			{
				// Resetting to 0 makes the handler replace the list instead of appending to it.
				index = 0;
				getNearFriends();
			}

			@Override
			public void onLoadMore()
			{
				// Keeps the current index, so the server is asked for the page after the last one
				// received.
				getNearFriends();
			}
		});
	}

	private void getLocationWithClient()
	{
		pd.setMessage(getResources().getString(R.string.get_myLoc) + "...");
		pd.show();
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("gcj02");
		// Requests a fix every 30000 ms, but the listener stops the client after the first usable
		// fix.
		option.setScanSpan(30000);
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		if (mLocClient != null)
		{
			mLocClient.start();
		}
	}


	private void setNearByList()
	{
		// A new adapter is built for each first page, wrapping the freshly parsed list; later
		// pages mutate that same list.
		nearByAdapter = new NearByAdapter(NearByActivity.this, list);
		nearbyListView.setAdapter(nearByAdapter);
	}

	private void getNearFriends()
	{
		// Only query once a location fix has been received
		if (Longitude != 0.000000 && Latitude != 0.000000)
		{
			pd.setMessage(getResources().getString(R.string.getNearFriends) + "...");
			pd.show();
			// Only familyName is hex-encoded; userName and the coordinates are appended as they
			// are. For example, index 2 asks for the third page.
			final String NearByUrl = HttpUtils.SERVER + "/LoginAction?msgType=searchNearbyPersons&userName="
					+ userName + "&familyName=" + CHexConver.str2HexStr(familyName) + "&longItude=" + Longitude
					+ "&latItude=" + Latitude + "&index=" + index;
			Log.d("nearby NearByUrl", NearByUrl);
			MainActivity.cachedThreadPool.execute(new Runnable()
			{
				@Override
				public void run()
				{
					HttpUtils hu = new HttpUtils();
					// The response is kept in a field so the handler can read it; an empty
					// response is reported as message 2.
					result = hu.getJsonContent(NearByUrl);
					Log.d("nearby result", result);
					if (!result.equals(""))
					{
						Message message = handler.obtainMessage();
						message.what = 1;
						message.sendToTarget();
					} else
					{
						Message message = handler.obtainMessage();
						message.what = 2;
						message.sendToTarget();
					}
				}
			});
		}
	}

	// 1: nearby list received, 2: nearby request failed, 3: clear response received, 4: clear request failed
	private Handler handler = new Handler()
	{
		// The handler was created on the main thread, so views are updated safely here.
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				try
				{
					// Both loading indicators are stopped before parsing, so they clear even if
					// parsing throws.
					nearbyListView.stopRefresh();
					nearbyListView.stopLoadMore();
					pd.dismiss();
					nearByFriendsBean = gson.fromJson(result, NearByFriendsBean.class);
					// Any code other than "0" leaves the list and index unchanged. A null code or
					// malformed JSON throws and shows the network toast.
					if (nearByFriendsBean.getResultCode().equals("0"))
					{
					if(index == 0){
						list = nearByFriendsBean.getNearbyPersonsList();
						setNearByList();
					}else{
						// A later page with a null list changes nothing but still advances the
						// index.
						if(nearByFriendsBean.getNearbyPersonsList()!=null){
						for(int i = 0;i<nearByFriendsBean.getNearbyPersonsList().size();i++){
							list.add(nearByFriendsBean.getNearbyPersonsList().get(i));
							nearByAdapter.notifyDataSetChanged();
						}
					}
					}
					
					// After the first page, the index becomes 1, so the next load-more sends
					// index=1.
					index++;
					}
				} catch (Exception e)
				{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.youwangluo), Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 2)
			{
				nearbyListView.stopRefresh();
				nearbyListView.stopLoadMore();
				pd.dismiss();
			} else if (msg.what == 3)
			{
				pd.dismiss();
				try
				{
					// A syntax error becomes null, which counts as failure below, just like a
					// nonzero result code.
					nearByFriendsBean = gson.fromJson(cleanReslut, NearByFriendsBean.class);
				} catch (JsonSyntaxException e)
				{
					nearByFriendsBean = null;
				}
				Log.d("nearByFriendsBean.getResultCode()", nearByFriendsBean == null ? "null" : "" + nearByFriendsBean.getResultCode());
				if (nearByFriendsBean != null && "0".equals(nearByFriendsBean.getResultCode()))
				{
					finish();
				}else
				{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.get_location_data_over), Toast.LENGTH_SHORT).show();;
				}

			} else if (msg.what == 4)
			{
				pd.dismiss();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.get_location_data_over), Toast.LENGTH_SHORT).show();;
			}
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The two checks are independent ifs; only one can match a given view.
			if (v == backButton)
			{
				finish();
			}
			if (v == clearButton)
			{
				cleanLocation();
			}
		}
	};

	private void cleanLocation()
	{
		pd.setMessage(getResources().getString(R.string.cleanLocation) + "...");
		pd.show();
		final String cleanUrl = HttpUtils.SERVER + "/LoginAction?msgType=cleanLocation&userName=" + userName;
		MainActivity.cachedThreadPool.execute(new Runnable()
		{
			@Override
			public void run()
			{
				HttpUtils hu = new HttpUtils();
				cleanReslut = hu.getJsonContent(cleanUrl);
				Log.d("clean result", cleanReslut);
				if (!cleanReslut.equals(""))
				{
					Message message = handler.obtainMessage();
					message.what = 3;
					message.sendToTarget();
				} else
				{
					Message message = handler.obtainMessage();
					message.what = 4;
					message.sendToTarget();
				}

			}
		});
	}

	/**
	 * Called with an index into list. The request is refused, via an alert screen, for the user's
	 * own name or for a name already in the contact map. Otherwise it is sent off the main thread
	 * and the outcome is reported through runOnUiThread.
	 */
	public void addContact(final int position)
	{
		if (DemoApplication.getInstance().getUserName().equals(list.get(position).getUserName()))
		{
			startActivity(new Intent(NearByActivity.this, AlertDialog.class).putExtra("msg", getResources().getString(R.string.not_add_myself)));
			return;
		}

		if (DemoApplication.getInstance().getContactList().containsKey(list.get(position).getUserName()))
		{
			startActivity(new Intent(NearByActivity.this, AlertDialog.class).putExtra("msg",getResources().getString(R.string.This_user_is_already_your_friend)));
			return;
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.Is_sending_a_request) + "...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		MainActivity.cachedThreadPool.execute(new Runnable()
		{
			public void run()
			{
				try
				{
					// On failure, this call throws, and the catch reports the exception message in
					// a toast.
					EMContactManager.getInstance().addContact(list.get(position).getUserName(), getResources().getString(R.string.Add_a_friend));
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							progressDialog.dismiss();
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.send_successful), Toast.LENGTH_LONG).show();
						}
					});
				} catch (final Exception e)
				{
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							progressDialog.dismiss();
							Toast.makeText(getApplicationContext(), "\u8bf7\u6c42\u6dfb\u52a0\u597d\u53cb\u5931\u8d25:" + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
	}

	/**
	 * Receives fixes from the location client; a null fix is ignored so the sentinel coordinates
	 * stay zero.
	 */
	public class NearByLocationListenner implements BDLocationListener
	{
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			if (location == null)
				return;
			Longitude = location.getLongitude();
			Latitude = location.getLatitude();
			// Stopping here means one fix yields one query, rather than a new query on every
			// periodic update.
			mLocClient.stop();
			getNearFriends();

		}

		public void onReceivePoi(BDLocation poiLocation)
		{

		}
	}

	@Override
	protected void onPause()
	{
		// Stops location updates while the screen is not visible; onResume restarts them only if
		// no fix has arrived.
		if (mLocClient != null)
		{
			mLocClient.stop();
		}
		super.onPause();
		lastLocation = null;

	}

	@Override
	protected void onResume()
	{

		super.onResume();
		// onPause stops the client; start it again while no fix has come yet
		if (mLocClient != null && Longitude == 0.000000 && Latitude == 0.000000)
		{
			mLocClient.start();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Stops the client so it no longer calls back into a destroyed activity.
		if (mLocClient != null)
		{
			mLocClient.stop();
		}
		super.onDestroy();
	}
}

// Stand-in for Baidu location's client: the Android LocationManager's last known location and its new fixes, no Baidu service.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private Context context;
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private Handler handler = new Handler(Looper.getMainLooper());
	private LocationManager manager;
	private LocationListener updates = new LocationListener() {
		public void onLocationChanged(Location location) {
			handOn(location);
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	// Hands the last known location (GPS, else network), then each new fix of the providers the manager has,
	// at the option's scan span, to the listeners on the main thread until stop().
	public void start() {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null)
			location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null)
			handOn(location);
		for (String provider : manager.getProviders(true))
			manager.requestLocationUpdates(provider, option.scanSpan, 0, updates, Looper.getMainLooper());
	}

	private void handOn(Location location) {
		final BDLocation bdLocation = new BDLocation(location.getLatitude(), location.getLongitude());
		handler.post(new Runnable() {
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
					listener.onReceiveLocation(bdLocation);
			}
		});
	}

	// Stops listening and drops a fix not yet handed on.
	public void stop() {
		if (manager != null)
			manager.removeUpdates(updates);
		handler.removeCallbacksAndMessages(null);
	}
}

/*
 * Shows a Google map where the user can search for an address, jump to their own location and
 * place one marker whose title and nearby address can be edited, then return it to the caller.
 * onCreate checks Play services, wires views and listeners, reads "intent_markers" to choose
 * marker mode or a view-only map, and adds any received markers. onResume and onPause attach and
 * detach the map tap listeners. Taps, long presses, location fixes and suggestion picks all end in
 * addNewMarker, which clears the map and tracks only the new marker in markerVisibility. Geocoding
 * runs in AsyncTasks, with a Handler debouncing searches (message 1) and delaying the marker after
 * the first location zoom (message 0).
 */
package com.ralretra.util.geolocation;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.registration.GpsDialogCancelListener;
import com.ralretra.registration.GpsDialogEnableListener;
import com.ralretra.TrackedActivity;
import com.ralretra.ui.widget.AutoAlphaImageButton;
import com.ralretra.util.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MapActivity extends TrackedActivity implements
		GoogleMap.OnMapClickListener, GoogleMap.OnMyLocationChangeListener, LocationCallback {

	/**
	 * Set in onCreate, even when Play services are missing, and cleared in onDestroy; exposed
	 * through isActive().
	 */
	private static boolean active = false;

	// dialog asking to enable GPS
	private AlertDialog gpsDialog;
	// true when markers may be added to the map
	private boolean markersShown = false;

	/**
	 * Receiver whose listeners list gains this activity in onCreate and loses it in onPause; it
	 * stays null when onCreate stops at the Play services check.
	 */
	private LocationReceiver listenerHolder;
	/**
	 * Markers added from the intent, in received order; stays null when none were received, and
	 * onCreate may zoom to its first entry.
	 */
	private LinkedList<Marker> markers;
	private Fragment mapFragment;
	private Context context;
	GoogleMap map;
	FragmentManager fragmentManager;
	EditMarkerTitleFragment titleFragment;

	AutoCompleteTextView searchField;
	private ImageButton myLocationButton;
	private ImageButton searchButton;
	private AutoAlphaImageButton goButton;
	AddressAdapter addressAdapter;
	/**
	 * Markers on the map mapped to whether their info window is shown; its put and remove drive
	 * the confirm button's enabled state.
	 */
	MarkerVisibilityMap<Marker, Boolean> markerVisibility;
	/**
	 * Formatted text of the last picked suggestion; SearchTextWatcher skips a search when the
	 * field text equals it.
	 */
	protected String lastQuery;

	public static boolean isActive() {
		return active;
	}

	/**
	 * Runs on the main thread. what 0 places a marker at the LatLng in obj, sent by
	 * onMyLocationChange, but only in marker mode. what 1 starts a geocode of obj's text; the
	 * search listeners remove pending what-1 messages before queueing, so only the latest text is
	 * searched.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (markersShown) {
					addNewMarker((LatLng) msg.obj);
				}
				break;
			case 1:
				new GeocodeTask().execute(new String[] { msg.obj.toString() });
			}
			return true;
		}
	});
	/**
	 * Set true after a suggestion is picked and false when a new search is queued; while true,
	 * GeocodeTask dismisses the drop-down instead of showing it.
	 */
	boolean suppressDropDown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		active = true;

		// When Play services are unavailable, the error dialog is shown and every field below
		// stays null; its cancel listener finishes the activity, and onResume and onPause guard on
		// map and listenerHolder for this case.
		boolean canContinueWithCreate = false;
		setContentView(R.layout.map_activity);
		context = this;

		// validate that google play services are available
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			Log.e("Is google play services available: " + resultCode);
			GooglePlayServicesUtil.getErrorDialog(resultCode, this, 1, new ErrorDialogCancelListener(this)).show();
		} else {
			canContinueWithCreate = true;
		}
		if (canContinueWithCreate) {
			// Created before any marker is added. Its put reads goButton, so no put may happen
			// before goButton is assigned below.
			markerVisibility = new MarkerVisibilityMap<Marker, Boolean>();
			fragmentManager = getSupportFragmentManager();
			// Get the LocationReceiver to register / remove this
			// Activity to its listeners list.
			listenerHolder = VippieApplication.getCommonsManager().getLocationReceiver();

			titleFragment = (EditMarkerTitleFragment) fragmentManager.findFragmentById(R.id.map_editTitle);
			FragmentTransaction trans = fragmentManager.beginTransaction();
			trans.show(titleFragment);
			trans.commit();

			mapFragment = fragmentManager.findFragmentById(R.id.map);

			map = ((SupportMapFragment) mapFragment).getMap();
			map.getUiSettings().setMyLocationButtonEnabled(false);
			searchButton = (ImageButton) findViewById(R.id.map_acitivty_search_btn);
			myLocationButton = (ImageButton) findViewById(R.id.map_activity_mymapLocationButton);
			searchField = (AutoCompleteTextView) findViewById(R.id.map_activity_autocomplete_tv);
			addressAdapter = new AddressAdapter(this);
			searchField.setAdapter(addressAdapter);
			// The text view's own filtering waits for six typed characters; searches themselves
			// are driven by SearchTextWatcher.
			searchField.setThreshold(6);
			goButton = (AutoAlphaImageButton) findViewById(R.id.map_goButton);
			// Stays disabled until the first put into markerVisibility enables it.
			goButton.setEnabled(false);
			hideKeyboard();
			// register listeners
			searchButton.setOnClickListener(new SearchButtonListener(this));

			myLocationButton.setOnClickListener(new MyLocationButtonListener(this));

			searchField.setOnItemClickListener(new SuggestionItemClickListener(this));

			searchField.addTextChangedListener(new SearchTextWatcher(this));

			map.setInfoWindowAdapter(new MarkerInfoWindowAdapter(this));

			goButton.setOnClickListener(new ConfirmButtonListener(this));
			
			Bundle extras = getIntent().getExtras();
			// Extras must be present here. The boolean "intent_markers" selects marker mode, where
			// the confirm button shows and the first location fix zooms the map.
			markersShown = getIntent().getExtras().getBoolean("intent_markers", false);
			if (!markersShown) {
				goButton.setVisibility(View.GONE);
			} else {
				map.setOnMyLocationChangeListener(this);
				map.setMyLocationEnabled(true);
			}
			
			// add the received markers and focus the map on the first one
			if (extras.containsKey("intent_received_markers")) {
				List<LocationMarker> receivedMarkers = (List<LocationMarker>) extras.get("intent_received_markers");
				addMarkers(receivedMarkers);
				// use the zoom from the intent if it has it from a previous edit
				if (extras.containsKey("intent_zoom")) {
					float zoom = extras.getFloat("intent_zoom");
					// Expects at least one received marker; the camera jumps without animation to
					// the first one at the saved zoom.
					Marker marker = markers.get(0);
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(),
							zoom));
				}
			}
			if (this.listenerHolder.listeners != null) {
				this.listenerHolder.listeners.add(this);
			}
			// Editing listeners exist only in marker mode; a view-only map ignores taps. onResume
			// sets those that onPause removes.
			if (markersShown) {
				map.setOnCameraChangeListener(new CameraChangeListener(this));
				map.setOnMarkerClickListener(new MarkerClickListener(this));
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Check if GPS is enabled and show dialog if not.
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			gpsDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.map_gps_disabled))
					.setPositiveButton(getString(R.string.map_gps_enable), new GpsDialogEnableListener(this))
					.setNegativeButton(getString(R.string.button_cancel), new GpsDialogCancelListener()).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		active = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only in marker mode. onPause clears these four listeners, while the camera and marker
		// click listeners set in onCreate stay installed.
		if (map != null && markersShown) {
			map.setOnMapLongClickListener(new MapLongClickListener(this));
			// Only while no marker is placed, as the first location fix replaces the markers.
			if (markerVisibility.isEmpty()) {
				map.setOnMyLocationChangeListener(this);
			}
			map.setOnMapClickListener(this);
			map.setOnInfoWindowClickListener(new InfoWindowClickListener(this));
		}
	}

	/**
	 * Uses the search field's window token, so it may only run after onCreate binds searchField.
	 */
	final void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
	}

	private void addMarkers(List<LocationMarker> receivedMarkers) {

		for (LocationMarker locationMarker : receivedMarkers) {
			// A title that StringUtils.isNull flags becomes a single space. Received markers get
			// the purple icon, new ones the orange icon; they are not put into markerVisibility,
			// so the confirm button stays disabled.
			String title = StringUtils.isNull(locationMarker.title.toString()) ? " " : locationMarker.title.toString();
			Marker marker = map
					.addMarker(new MarkerOptions()
							.title(title)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_purple))
							.position(new LatLng(locationMarker.latitude, locationMarker.longitude)));
			loadMarkerAddress(marker);
			if (markers == null) {
				markers = new LinkedList<Marker>();
			}
			markers.add(marker);
		}
	}

	// Loads the nearby address of the marker into its snippet in the background
	void loadMarkerAddress(Marker marker) {
		ReverseGeocodeTask task = new ReverseGeocodeTask();
		task.marker = marker;
		task.execute();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Remove the Location change listener from the list of listeners of the
		// LocationReceiver.
		if (listenerHolder != null) {
			if (listenerHolder.listeners != null) {
				listenerHolder.listeners.remove(this);
			}
		}
		if (map != null) {
			map.setOnMapLongClickListener(null);
			// Clearing this also drops a pending one-shot zoom; onResume restores it only while no
			// marker is tracked.
			map.setOnMyLocationChangeListener(null);
			map.setOnMapClickListener(null);
			map.setOnInfoWindowClickListener(null);
		}
		// Cancels the GPS prompt from onPostCreate so it is not left over the paused activity.
		if (gpsDialog != null) {
			gpsDialog.cancel();

		}
	}

	/**
	 * Only logs the fix; markers come from the map's own location listener in onMyLocationChange.
	 */
	@Override
	public final void onLocationReceived(Location l) {
		Log.d("xxxA Your location is=" + l.toString());
	}

	@Override
	public void onMapClick(LatLng point) {
		placeMarkerAt(point);
	}

	void placeMarkerAt(LatLng point) {
		// hide all shown info windows
		for (Marker m : markerVisibility.keySet()) {
			if (markerVisibility.get(m)) {
				markerVisibility.put(m, false);
				m.hideInfoWindow();
			}
		}
		addNewMarker(point);
	}

	Marker addNewMarker(LatLng point) {
		// Reads the selected marker's title before the map is cleared, so the replacing marker
		// keeps it; with no selection the title is empty.
		String title = titleFragment.selectedMarker == null ? "" : titleFragment.selectedMarker.getTitle();
		// remove all markers
		map.clear();
		markerVisibility.clear();
		Marker marker = map.addMarker(new MarkerOptions().position(point).icon(
				BitmapDescriptorFactory.fromResource(R.drawable.map_marker_orange)));
		loadMarkerAddress(marker);
		// show new marker
		marker.showInfoWindow();
		marker.setTitle(title);
		// The new marker is recorded as showing its info window, which keeps the confirm button
		// enabled.
		markerVisibility.put(marker, true);

		Log.i("xxxM addNewMarker Marker window = " + marker.isInfoWindowShown());
		hideKeyboard();
		return marker;
	}

	/**
	 * Blocking Geocoder call, made from ReverseGeocodeTask's background step; returns "" when no
	 * address is found or the lookup throws IOException.
	 */
	private String reverseGeocode(LatLng point) {
		String retString = "";
		try {
			Geocoder coder = new Geocoder(context);
			List<Address> addresses = coder.getFromLocation(point.latitude, point.longitude, 1);
			if (addresses.size() > 0) {

				Address address = addresses.get(0);
				StringBuilder sb = new StringBuilder();

				// Get the lines of the address
				for (int i = 0; i < address.getMaxAddressLineIndex(); i++) {
					sb.append(address.getAddressLine(i) + ", ");
				}

				// Add the last line of the address
				if (address.getMaxAddressLineIndex() >= 0) {
					sb.append(address.getAddressLine(address.getMaxAddressLineIndex()));
				}
				retString = sb.toString();
			}
		} catch (IOException e) {
			Log.w("Error in taking address from location", e);
		}
		return retString;
	}

	@Override
	public void onMyLocationChange(Location location) {
		Log.d("xxxMap LocationChanged!");
		final LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
		// Zooms to the fix at level 17 over 2000 ms. When the animation finishes, a what-0 message
		// places a marker there one second later, in marker mode only.
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 17), 2000, new GoogleMap.CancelableCallback() {

			@Override
			public void onFinish() {
				Message msg = Message.obtain(handler, 0, point);
				handler.sendMessageDelayed(msg, 1000);
			}

			@Override
			public void onCancel() {
				// no need to implement
			}
		});
		// to avoid repetitive zoom position after each onLocationChange call
		map.setOnMyLocationChangeListener(null);
	}

	/**
	 * Serves the geocode results in addresses rather than ArrayAdapter's own list: the count comes
	 * from that list and each item is its formatted text.
	 */
	public final class AddressAdapter extends ArrayAdapter {
		List<Address> addresses;

		public AddressAdapter(Context context) {
			super(context, R.layout.map_auto_complete_row);
		}

		@Override
		public final int getCount() {
			return (addresses == null) ? 0 : addresses.size();
		}

		@Override
		public final Object getItem(int position) {
			return formatAddress(position);
		}

		public final String formatAddress(int position) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 3; i++) {
				String line = addresses.get(position).getAddressLine(i);
				if (line != null) {
					if (sb.length() > 0) {
						sb.append(", ");
					}
					sb.append(line);
				}
			}
			return sb.toString();
		}
	}

	private final class ReverseGeocodeTask extends AsyncTask {
		LatLng position;
		/**
		 * Must be set before execute(), since onPreExecute reads its position.
		 */
		Marker marker;

		@Override
		protected Object doInBackground(Object[] params) {
			return reverseGeocode(position);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			String address = (String) result;
			// No address leaves an empty snippet; otherwise the snippet is the localized nearby
			// label, a space and the address.
			if (StringUtils.isNull(address)) {
				marker.setSnippet("");
			} else {
				marker.setSnippet(getResources().getString(R.string.map_nearby) + " " + address);
			}
			// An open info window is drawn when shown, so it is hidden and shown again to display
			// the new snippet.
			if (marker.isInfoWindowShown()) {
				marker.hideInfoWindow();
				marker.showInfoWindow();
			}
		}

		@Override
		protected void onPreExecute() {
			// Copies the marker's position on the main thread; the background step then uses only
			// this LatLng.
			this.position = this.marker.getPosition();
			super.onPreExecute();
		}
	}

	private final class GeocodeTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			// params holds the single search text passed by the handler.
			return geocode((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			List<Address> addresses = (List<Address>) result;
			// A null result from a failed lookup and an empty result both end in the toast, and
			// the previous suggestions stay in the adapter.
			if ((addresses == null || addresses.size() == 0)) {
				Toast.makeText(getBaseContext(), R.string.map_search_msg_no_location_found,
						Toast.LENGTH_SHORT).show();
			} else {
				addressAdapter.addresses = addresses;
				if (suppressDropDown) {
					searchField.dismissDropDown();
				} else {
					searchField.showDropDown();
				}
			}

		}

		private List<Address> geocode(String... addresses) {
			List<Address> result = null;
			Geocoder geocoder = new Geocoder(getBaseContext());
			try {
				// Returns at most three matches for the first string.
				result = geocoder.getFromLocationName(addresses[0], 3);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * Ties the confirm button to marker tracking: any put enables it, and a remove that empties
	 * the map disables it. clear is inherited and leaves the button unchanged.
	 */
	final class MarkerVisibilityMap<K, V> extends HashMap<K, V> {
		@Override
		public final V put(K key, V value) {
			V result = super.put(key, value);
			if (!goButton.isEnabled()) {
				goButton.setEnabled(true);
			}
			return result;
		}

		@Override
		public final V remove(Object key) {
			V result = super.remove(key);
			if (size() <= 0) {
				goButton.setEnabled(false);
			}
			return result;
		}
	}

}

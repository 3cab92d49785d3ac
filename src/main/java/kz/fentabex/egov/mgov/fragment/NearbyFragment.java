/*
 * Shows categorised places on a Google map as clustered markers, with filtering, search
 * suggestions and an optional single-address or single-category mode chosen by the arguments
 * bundle. Control starts in onResume, which obtains the map asynchronously. Once the map is ready,
 * loadMapData starts location tracking and fetches the categories. Those are written to the local
 * database, and then startClustering either pins one address or runs GetPlacesAsyncTask, which
 * reloads categories from the database or a bundled JSON resource. addNewPlacesToMap then looks up
 * icon and balloon URLs per category, downloads the images into internal files and finally calls
 * clusterPlaces, which fills the cluster manager and rewrites the database. The fields
 * mPlaceTypes, mSelectedCategories and createSearchViewCreated are shared by these callbacks and
 * drive which menu items and search features appear.
 */
package kz.fentabex.egov.mgov.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseActivity;
import kz.fentabex.egov.mgov.activity.NearbyItemActivity;
import kz.fentabex.egov.mgov.adapters.NearbyClusterRenderer;
import kz.fentabex.egov.mgov.adapters.NearbySearchAdapter;
import kz.fentabex.egov.mgov.adapters.PlaceInfoWindowAdapter;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.logic.MgovRequest;
import kz.fentabex.egov.mgov.logic.NearbyData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.Place;
import kz.fentabex.egov.mgov.model.PlaceType;
import kz.fentabex.egov.mgov.provider.Contract;
import kz.fentabex.egov.mgov.provider.Database;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.MapUtils;
import kz.fentabex.egov.mgov.utils.NetworkUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Most state lives in fields that several asynchronous callbacks read and replace, so all of it is
 * only touched on the main thread except inside the AsyncTask background methods.
 */
public class NearbyFragment extends BaseFragment {
	/**
	 * Created in startClustering and null before then; updatePlacesDB, clusterPlaces and
	 * addItemsToCluster all dereference it, so they must not run before startClustering.
	 */
	private ClusterManager<Place> mClusterManager;
	/**
	 * Maps a category's index in mPlaceTypes to its icon URL; an empty string marks a failed
	 * lookup or no network, and getIconMarkers skips such entries.
	 */
	private SparseArray<String> urlIconMarkers = new SparseArray<>();
	/**
	 * Pending icon-URL lookups keyed by category index; an entry is removed when its answer or
	 * error arrives, and the map becoming empty is the signal to start getIconMarkers.
	 */
	private SparseArray<MgovRequest<String>> urlIconMarkersRequests = new SparseArray<>();
	/**
	 * Pending icon image downloads keyed by category index; when the last one finishes or fails,
	 * clusterPlaces runs.
	 */
	private SparseArray<ImageRequest> iconMarkersRequests = new SparseArray<>();
	/**
	 * Balloon-image counterpart of urlIconMarkers, keyed the same way by category index.
	 */
	private SparseArray<String> urlImageBallons = new SparseArray<>();
	/**
	 * Pending balloon-URL lookups; emptying this map triggers getImageBalloons.
	 */
	private SparseArray<MgovRequest<String>> urlImageBalloonsRequests = new SparseArray<>();
	/**
	 * Pending balloon image downloads; unlike the icon downloads, their completion does not
	 * trigger clustering.
	 */
	private SparseArray<ImageRequest> imageBalloonsRequests = new SparseArray<>();
	/**
	 * Kept so onDestroyView can cancel the task while it is still running.
	 */
	private SavePlacesAsyncTask mSavePlacesAsyncTask;
	private GetPlacesAsyncTask mGetPlacesAsyncTask;
	/**
	 * Null until the OnMapReadyCallback fires; setUpMapIfNeeded uses that null to decide whether
	 * the map still has to be requested.
	 */
	private GoogleMap mMap;	
	private SearchView mSearchView;
	private SearchManager searchManager;
	private NearbySearchAdapter mSearchAdapter;
	/**
	 * Every category with its places, loaded from the server, the database or the bundled file;
	 * its list positions are the keys of the SparseArrays above.
	 */
	private ArrayList<PlaceType> mPlaceTypes;
	/**
	 * Categories currently shown on the map; the filter dialog toggles its entries, and the search
	 * query restricts suggestions to its type ids.
	 */
	private ArrayList<PlaceType> mSelectedCategories;
	/**
	 * Becomes true once places are on the map or saved, which makes onCreateOptionsMenu show
	 * search and build the suggestion adapter; notifyUser resets it to false.
	 */
	private boolean createSearchViewCreated;
	private String mAddress;
	private double[] mAddressLatLng;
	/**
	 * When set, only places whose search key equals this value are clustered and searched, and
	 * tapping an info window returns the place to the caller instead of opening details.
	 */
	private String mMarkerType;
	/**
	 * True whenever any arguments bundle was supplied; it suppresses the weekly update prompt and
	 * the saving of places after clustering.
	 */
	private boolean isFromService;
	private double[] mUserLatLng;	
    /**
     * Count of finished icon-URL lookups in the current addNewPlacesToMap run; together with
     * mBaloonCounter it tells when every lookup is done and the menu can be rebuilt.
     */
    private int mIconCounter;
    private int mBaloonCounter;    
    /**
     * Cancelled both in onDestroyView and when a search suggestion is chosen.
     */
    private AsyncTask<LatLng, Void, PolylineOptions> mDrawRouteAsyncTask = null;
	private Polyline mCurrentRoute = null;	
	private static final int MAX_NUMBER_OF_COORDINATES = 2;
	private SupportMapFragment mMapFragment;
	/**
	 * Built in loadMapData; onResume only restarts location updates once this exists.
	 */
	private LocationRequest mLocationRequest;
	private FusedLocationProviderClient locationProviderClient;
	/**
	 * Recentres the camera on each location fix at zoom 12, so every update moves the view back to
	 * the user even after they pan away.
	 */
	private LocationCallback locationCallback = new LocationCallback(){
		@Override
		public void onLocationResult(LocationResult locationResult) {
			super.onLocationResult(locationResult);
			Location location = locationResult.getLastLocation();
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(location.getLatitude(), location.getLongitude()), 12.0f));
		}
	};
	/**
	 * Read from the "noFilters" argument and false otherwise; when true the filter menu item is
	 * hidden and the search view is never set up.
	 */
	private boolean noFilters;

    /**
     * Any non-null bundle, even an empty one, makes onCreateView treat the fragment as opened with
     * arguments and set isFromService.
     */
    public static NearbyFragment newInstance(Bundle bundle) {
		NearbyFragment fragment = new NearbyFragment();
        fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		locationProviderClient = LocationServices.getFusedLocationProviderClient(getContext());
        getActivity().setTitle(R.string.title_nearby);
		// Starting with false puts the menu in its loading state until places are available.
		createSearchViewCreated = false;
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_nearby, container, false);
		if (getArguments()!=null) {
			mAddress = getArguments().getString(ExtrasUtils.EXTRA_MARKER_ADDRESS);
			mAddressLatLng = getArguments().getDoubleArray(ExtrasUtils.EXTRA_MARKER_LAT_LNG);			
			mMarkerType = getArguments().getString(ExtrasUtils.EXTRA_MARKER_TYPE);
			// Set regardless of which keys are present, so a bundle holding only "noFilters" still
			// counts as coming from a service.
			isFromService = true;
            if (getArguments().containsKey("noFilters")) {
                noFilters = getArguments().getBoolean("noFilters");
            } else {
                noFilters = false;
            }
		} else {
			isFromService = false;
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		setUpMapIfNeeded();
		if (mMap != null && mLocationRequest != null && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			locationProviderClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper());
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((BaseActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.imageViewLogo).setVisibility(View.VISIBLE);
		((BaseActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.loadingIcon).setVisibility(View.GONE);
		// Only a task that is currently RUNNING is cancelled; one still PENDING or already
		// FINISHED is left alone.
		if (mGetPlacesAsyncTask != null && mGetPlacesAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mGetPlacesAsyncTask.cancel(true);
		}
		if (mSavePlacesAsyncTask != null && mSavePlacesAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSavePlacesAsyncTask.cancel(true);
		}						
		for (int i=0; i<urlIconMarkersRequests.size(); i++) {
			if (urlIconMarkersRequests.valueAt(i) != null) {
				urlIconMarkersRequests.valueAt(i).cancel();
			}
		}
		for (int i=0; i<iconMarkersRequests.size(); i++) {
			if (iconMarkersRequests.valueAt(i) != null) {
				iconMarkersRequests.valueAt(i).cancel();
			}
		}
		for (int i=0; i<urlImageBalloonsRequests.size(); i++) {
			if (urlImageBalloonsRequests.valueAt(i) != null) {
				urlImageBalloonsRequests.valueAt(i).cancel();
			}
		}
		for (int i=0; i<imageBalloonsRequests.size(); i++) {
			if (imageBalloonsRequests.valueAt(i) != null) {
				imageBalloonsRequests.valueAt(i).cancel();
			}
		}		
		if (mDrawRouteAsyncTask!=null) {
			mDrawRouteAsyncTask.cancel(true);
		}
		Log.e("canceled", "canceled");
		RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("nearby_markers");
		// The child map fragment is stopped directly here as well as through the fragment
		// lifecycle.
		mMapFragment.onStop();
	}
	
	@Override
    public void onStop() {
        super.onStop();
		// Location updates are started in loadMapData, started again in onResume and stopped
		// here, so the callback does not outlive the visible fragment.
		locationProviderClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Reuses a map fragment already present in the container, for example after recreation, so a
     * second one is not added; mMap is only assigned, and loadMapData only runs, when the async
     * callback fires.
     */
    private void setUpMapIfNeeded() {
		if (mMap == null) {
			FragmentManager fm = getChildFragmentManager();
			mMapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map_fragment_container);
			if (mMapFragment==null) {
				mMapFragment = SupportMapFragment.newInstance();
				fm.beginTransaction().add(R.id.map_fragment_container, mMapFragment).commit();
			}
			mMapFragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					mMap = googleMap;
					loadMapData();
				}
			});
		}
		
	}

	/**
	 * Location requests use a 120000 ms (two-minute) interval for both normal and fastest
	 * delivery; on Android M and later fine location must be granted at runtime, and older
	 * versions start updates directly.
	 */
	private void loadMapData() {
		if (mMap != null) {
			mLocationRequest = new LocationRequest();
			mLocationRequest.setInterval(120000);
			mLocationRequest.setFastestInterval(120000);
			mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					locationProviderClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper());
					mMap.setMyLocationEnabled(true);
				} else {
                    // The request code 101 is the one onRequestPermissionsResult checks for.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
				}
			} else {
                locationProviderClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper());
				mMap.setMyLocationEnabled(true);
			}
			
			// On success the server categories replace mPlaceTypes and InitializeDatabaseAsyncTask
			// stores them before clustering starts. On failure without network an error dialog
			// closes the screen through onBackPressed; with network, startClustering still runs so
			// places come from the database or bundled file.
			NearbyData.getMarkers(getActivity(), new Response.Listener<ArrayList<PlaceType>>() {
				@Override
				public void onResponse(ArrayList<PlaceType> response) {
					mPlaceTypes = response;
					// populate database in an asynchronous task
					new InitializeDatabaseAsyncTask().execute();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("", "error getting markers: " + error);
					if (!NetworkUtils.isNetworkAvailable(getActivity())) {
						GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
							@Override
							public void onClick(CustomDialog dialog) {
								 dialog.dismiss();
								getActivity().onBackPressed();
							}
						});
					} else {
						startClustering();
					}
				}
			});
		}
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 101) {
            if (ActivityCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (mMap != null) {
                    mMap.setMyLocationEnabled(true);
                }
            }
        }
    }



    /**
     * Routes map marker, info-window and camera events through the cluster manager and picks what
     * to show. With an address, coordinates and no marker type a single pin is placed at zoom 15
     * and no places are loaded; otherwise GetPlacesAsyncTask loads the stored categories.
     */
    private void startClustering() {
		mClusterManager = new ClusterManager<Place>(getActivity(), mMap);
		mMap.setOnMarkerClickListener(mClusterManager);
		mMap.setOnInfoWindowClickListener(mClusterManager);
		mMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());
		mClusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<Place>() {
			@Override
			public void onClusterItemInfoWindowClick(Place place) {
				// With a marker type the place is matched by code against mPlaceTypes and returned
				// as the activity result; if no code matches, a null extra is returned.
				if (mMarkerType!=null) {
					Place clickPlace = null;
					// The labelled break leaves both loops at the first place whose code matches.
					search:
					for(PlaceType type: mPlaceTypes) {
						for (Place p: type.getPlaces()) {
							if (p.getCode().equals(place.getCode())) {
								clickPlace = p;
								break search;
							}
						}
					}	
					Intent intent = new Intent();
					intent.putExtra(ExtrasUtils.EXTRA_SELECTED_PLACE_TYPE, clickPlace);
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				} else {
					Intent intent = new Intent(getActivity(), NearbyItemActivity.class);
					intent.putExtra(ExtrasUtils.EXTRA_PLACE, place);
					startActivity(intent);
				}
			}
		});
		mClusterManager.getMarkerCollection().setOnInfoWindowAdapter(new PlaceInfoWindowAdapter(getActivity().getLayoutInflater(), getActivity()));
		// A cluster tap zooms two levels closer on the cluster's centre, for example from zoom 10
		// to 12; returning true stops the default marker handling.
		mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<Place>() {
			@Override
			public boolean onClusterClick(final Cluster<Place> cluster) {
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						cluster.getPosition(), mMap.getCameraPosition().zoom + 2));
				return true;
			}
        });
        // Returning false keeps the map's default handling for a single place marker, such as
        // showing its info window.
        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<Place>() {
            @Override
            public boolean onClusterItemClick(Place place) {
                return false;
            }
        });
        mClusterManager.setRenderer(new NearbyClusterRenderer(getActivity(), mMap, mClusterManager));
		// Reclusters on each camera change, so zooming splits or merges clusters.
		mMap.setOnCameraChangeListener(mClusterManager);
		if (mAddress != null && mAddressLatLng != null && mMarkerType==null) {
			// Replaces the marker-manager info window adapter set above, so in single-address mode
			// the address pin uses PlaceInfoWindowAdapter directly.
			mMap.setInfoWindowAdapter(new PlaceInfoWindowAdapter(getActivity().getLayoutInflater(), getActivity()));
			mMap.addMarker(new MarkerOptions()
					.position(new LatLng(mAddressLatLng[0], mAddressLatLng[1]))
					.title(mAddress)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icn_pin_map_default)));
			LatLng location = new LatLng(mAddressLatLng[0], mAddressLatLng[1]);	
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 15));	
		} else {
			mGetPlacesAsyncTask = new GetPlacesAsyncTask();
			mGetPlacesAsyncTask.execute(getActivity());
		} 
    }

	/**
	 * True only when more than one week has passed since the stored last update time. For example,
	 * eight days is 691200000 ms, which exceeds 604800000, so it returns true; exactly seven days
	 * is not greater and returns false.
	 */
	private boolean needsToUpdate() {
		long dateMillis = SharedPreferencesUtils.getLastMapUpdateDate(getActivity());
		Date lastUpdateDate = new Date(dateMillis);
		long diff = new Date().getTime() - lastUpdateDate.getTime();
		// one week in milliseconds
		return diff > 604800000L;
    }

	/**
	 * After the user closes the dialog, the stored places and clusters are cleared and the
	 * in-memory categories are downloaded again and reclustered. clusterPlaces then saves them
	 * back, and the current time becomes the new last-update date.
	 */
	private void notifyUser() {
		Log.e("Gettings new pointss", "Getting new points...");
		Log.e("", "Got New Markers. Getting images...");
		final CustomDialog dialog = new CustomDialog(getActivity(), 2);
		dialog.setTitle(R.string.title_alert);
		dialog.setMessage(R.string.new_points_available);
		dialog.setCloseButtonLabel(R.string.close);
		dialog.setOnCloseListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// Resetting the flag returns the menu to its loading state until
				// SavePlacesAsyncTask sets it again and invalidates the menu.
				createSearchViewCreated = false;
				updatePlacesDB();
				addNewPlacesToMap();
				SharedPreferencesUtils.setLastMapUpdateDate(getActivity(), new Date().getTime());
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Empties both tables through the content provider and removes every marker; it needs
	 * mClusterManager already created by startClustering.
	 */
	private void updatePlacesDB(){
		getActivity().getContentResolver().delete(Contract.Place.CONTENT_URI, null, null);
		getActivity().getContentResolver().delete(Contract.PlaceType.CONTENT_URI, null, null);		
		mClusterManager.clearItems();
		mClusterManager.cluster();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.nearby_actions, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		final MenuItem item = menu.findItem(R.id.action_filter);
		final MenuItem fav = menu.findItem(R.id.action_favorites);
		fav.setVisible(false);
		mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		if (noFilters) {
		    item.setVisible(false);
            ((BaseActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.imageViewLogo).setVisibility(View.VISIBLE);
            ((BaseActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.loadingIcon).setVisibility(View.GONE);
        } else if (createSearchViewCreated) {
			// The suggestion adapter is built here rather than earlier because the SearchView only
			// exists after the menu is inflated.
			createSearchViewPlaces();
			searchItem.setVisible(true);
			if(mMarkerType!=null) {
				item.setVisible(false);
			} else {
				item.setVisible(true);
			}
			((BaseActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.imageViewLogo).setVisibility(View.VISIBLE);
			((BaseActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.loadingIcon).setVisibility(View.GONE);
		} else if (mAddress != null) {
			searchItem.setVisible(false);
			item.setVisible(false);
			((BaseActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.imageViewLogo).setVisibility(View.GONE);
			((BaseActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.loadingIcon).setVisibility(View.VISIBLE);
		} else {
			searchItem.setVisible(false);
			item.setVisible(false);
			((BaseActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.imageViewLogo).setVisibility(View.GONE);
			((BaseActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.loadingIcon).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Expects a cursor already moved to its first row. Each place-type row becomes a PlaceType
	 * whose places come from a separate join query by type id, with places of status id 2 left
	 * out. An empty cursor leaves both category lists empty, and every loaded category starts out
	 * selected.
	 */
	private void getPlacesFromCursor(Cursor cursor) {
		Log.e("From database", "From database...");
		mSelectedCategories = new ArrayList<>();
		PlaceType placeType;
		Place place;
		ArrayList<Place> placesArray;
		// The loop ends when the cursor is null, has no rows, or moveToNext finds no further row.
		while (cursor != null) {
			if (cursor.getCount() == 0) {
				break;
			}
			placeType = new PlaceType();
			placeType.setStatusId(cursor.getInt(cursor.getColumnIndex("place_type_status_id")));
			placeType.setPlaceTypeId(cursor.getInt(cursor.getColumnIndex("place_type_place_type_id")));
			placeType.setName(cursor.getString(cursor.getColumnIndex("place_type_name")));
			placeType.setDisplayNameKz(cursor.getString(cursor.getColumnIndex("place_type_display_name_kz")));
			placeType.setDisplayNameRu(cursor.getString(cursor.getColumnIndex("place_type_display_name_ru")));
			placeType.setSearchKey(cursor.getString(cursor.getColumnIndex("place_type_search_key")));

			Database database = new Database(getActivity());
			database.getReadableDatabase();
			// The join returns only the places of the current type; a null or empty result gives
			// the type an empty place list.
			Cursor places = database.joinTables(placeType.getPlaceTypeId());
			if (places == null || places.getCount() <= 0) {
				placeType.setPlaces(new ArrayList<Place>());
			} else {
				places.moveToFirst();
				placesArray = new ArrayList<>();
				while (true) {
					place = new Place(places.getDouble(places.getColumnIndex("place_latitude")),
							places.getDouble(places.getColumnIndex("place_longitude")));

					place.setId(places.getInt(places.getColumnIndex("place_id")));
					place.setStatusId(places.getInt(places.getColumnIndex("place_status_id")));
					place.setPlaceTypeId(places.getInt(places.getColumnIndex("place_place_type_id")));
					place.setSearchKey(places.getString(places.getColumnIndex("place_search_key")));
					place.setDescription(places.getString(places.getColumnIndex("place_description")));
					place.setDetails(places.getString(places.getColumnIndex("place_details")));
					place.setCode(places.getString(places.getColumnIndex("place_code")));
					place.setCity(places.getString(places.getColumnIndex("place_city")));
					place.setName(places.getString(places.getColumnIndex("place_name")));
					place.setPhone(places.getString(places.getColumnIndex("place_phone")));
					place.setFax(places.getString(places.getColumnIndex("place_fax")));
					place.setExternalId(places.getString(places.getColumnIndex("place_external_id")));
					place.setLatitude(places.getDouble(places.getColumnIndex("place_latitude")));
					place.setLongitude(places.getDouble(places.getColumnIndex("place_longitude")));
					place.setImagePath(places.getString(places.getColumnIndex("place_imagepath")));
					place.setDisplayName(places.getString(places.getColumnIndex("place_display_name")));
					place.setDisplayAddress(places.getString(places.getColumnIndex("place_display_address")));
					// The category's search key replaces the per-place column value, so every
					// place carries its type's key.
					place.setSearchKey(placeType.getSearchKey());
					if (place.getStatusId() != 2) {
						placesArray.add(place);
					}
					if (!places.moveToNext()) {
						break;
					}
				}
				placeType.setPlaces(placesArray);
			}
			places.close();
			database.close();
			mSelectedCategories.add(placeType);
			if (!cursor.moveToNext()) {
				break;
			}
		}
		// mPlaceTypes gets its own list holding the same PlaceType objects, so removing a category
		// from the selection never removes it from mPlaceTypes.
		mPlaceTypes = new ArrayList<>();
		mPlaceTypes.addAll(mSelectedCategories);
		Log.e("End from database", "End from database...");
	}

	/**
	 * Reads the bundled raw JSON resource in 2048-character chunks and parses it with Gson into
	 * the category list, then selects all categories; on an I/O, encoding or missing-resource
	 * error it only logs, leaving mPlaceTypes and mSelectedCategories as they were.
	 */
	private void getPlacesFromFile() {
		Log.e("From file", "From file...");
		try {
			InputStream inputStream = getActivity().getResources().openRawResource(R.raw.nearby);
			InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
			StringWriter writer = new StringWriter();
			BufferedWriter bw = new BufferedWriter(writer);
			char[] buffer = new char[2048];
			String json;
			int n;
			try {
				Reader reader2 = new BufferedReader(reader);
				while ((n = reader2.read(buffer)) != -1) {						
					bw.write(buffer, 0, n);
				}
			} catch (OutOfMemoryError ome) {
				Log.e("error", ome.toString());
			} finally {
				// The BufferedWriter must be flushed before writer.toString() reads the text,
				// otherwise up to a buffer's worth of characters would still be held back.
				reader.close();
				bw.flush();
				bw.close();
			}
			json = writer.toString();
			Gson gson = new Gson();
			mPlaceTypes = gson.fromJson(json, new TypeToken<ArrayList<PlaceType>>() {
			}.getType());
			mSelectedCategories = new ArrayList<>();
			mSelectedCategories.addAll(mPlaceTypes);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("End from file", "End from file...");
	}

	/**
	 * Wires the SearchView to the system searchable configuration and to a suggestion adapter
	 * whose cursor comes from a content-provider query rebuilt on every text change. A suggestion
	 * tap moves the camera to that place.
	 */
	private void createSearchViewPlaces() {
		searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
		mSearchView.setQueryHint(getResources().getString(R.string.search_places));
		mSearchAdapter = new NearbySearchAdapter(getActivity(), null, true);
		mSearchAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				if (constraint == null) {
                    return null;
                }
				mSearchAdapter.setBoldText(constraint);
				ContentResolver cr = getActivity().getContentResolver();
				String where = "";
				ArrayList<String> whereArgs = new ArrayList<>();
				where = "place_display_name_upper" + " LIKE ?";
				// Uppercasing the typed text matches the uppercased column written at save time,
				// which makes the search case-insensitive.
				whereArgs.add("%" + constraint.toString().toUpperCase() + "%");
				if (mSelectedCategories.size() > 0) {
					boolean isFirst = true;
					where += " AND (";
					for (PlaceType type : mSelectedCategories) {
						where += (isFirst ? "" : " OR ") + "(" + "place_place_type_id" + "=" + type.getPlaceTypeId() + ")";
						isFirst = false;
					}
					where += ")";
					if (mMarkerType!=null) {
						where += " AND " + "place_search_key" + " = ?";
						whereArgs.add(mMarkerType);
					}
					return cr.query(Contract.Place.CONTENT_URI, null, where, whereArgs.toArray(new String[whereArgs.size()]), null);
				}
				return null;
			}
		});
		mSearchView.setSuggestionsAdapter(mSearchAdapter);
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves submit handling to the SearchView itself.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Every keystroke reruns the filter, which calls runQuery above with the new text.
				mSearchAdapter.getFilter().filter(newText);
				return true;
			}
		});

		mSearchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
			@Override
			public boolean onSuggestionSelect(int position) {
				return false;
			}

			@Override
			public boolean onSuggestionClick(int position) {
				mSearchView.clearFocus();
				// The adapter returns its cursor moved to the tapped row, so the coordinates are
				// read from that row.
				Cursor place = (Cursor)mSearchAdapter.getItem(position);
				LatLng desLatLng = new LatLng(place.getDouble(place.getColumnIndex("place_latitude")),
						place.getDouble(place.getColumnIndex("place_longitude")));
				// The camera is centred on the chosen place at zoom 15, and any pending route task
				// is cancelled.
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(desLatLng, 15));
				if (mDrawRouteAsyncTask!=null) {
					mDrawRouteAsyncTask.cancel(true);
					mDrawRouteAsyncTask = null;
				}
				return true;
			}
		});
	}

	/**
	 * Starts a new round of asynchronous lookups: for each category the icon URL and balloon URL
	 * are requested, or stored as empty strings when offline. When the last pending lookup of a
	 * kind answers, its image step runs with the full index-to-URL map, and once both counters
	 * reach the category count the menu is rebuilt. With no categories nothing further runs. All
	 * categories become selected again.
	 */
	private void addNewPlacesToMap() {
		mIconCounter = 0;
		mBaloonCounter = 0;
		if (mPlaceTypes != null && mPlaceTypes.size() > 0) {
			mSelectedCategories = new ArrayList<>();
			urlIconMarkers = new SparseArray<>();
			urlIconMarkersRequests = new SparseArray<>();
			urlImageBallons = new SparseArray<>();
			urlImageBalloonsRequests = new SparseArray<>();
			// The density bucket name is sent with each URL lookup; see getDensityName for how it
			// is chosen.
			final String density = getDensityName(getActivity());
			for (int i=0; i<mPlaceTypes.size(); i++) {
				mSelectedCategories.add(mPlaceTypes.get(i));
				if (NetworkUtils.isNetworkAvailable(getActivity())) {
					final int index = i;
					MgovRequest<String> urlIconMarkerReq = NearbyData.getPlaceIconUrl(getActivity(), mPlaceTypes.get(index).getSearchKey(), density, new Response.Listener<String>() {						
						@Override
						public void onResponse(String url) {
								// Success and error both record an entry and drop the pending
								// request, so a failed lookup still counts towards completion with
								// an empty URL.
								urlIconMarkers.append(index, url);
								urlIconMarkersRequests.delete(index);
								if (urlIconMarkersRequests.size()==0) {
									getIconMarkers(urlIconMarkers);
								}
								mIconCounter++;
								if (mIconCounter == mPlaceTypes.size() && mBaloonCounter == mPlaceTypes.size()) {
									getActivity().invalidateOptionsMenu();
								}
						}												
					}, new Response.ErrorListener() {						
						@Override
						public void onErrorResponse(VolleyError error) {
							urlIconMarkers.append(index, "");
							urlIconMarkersRequests.delete(index);
							if (urlIconMarkersRequests.size()==0) {
								getIconMarkers(urlIconMarkers);
							}
							mIconCounter++;
							if (mIconCounter == mPlaceTypes.size() && mBaloonCounter == mPlaceTypes.size()) {
								getActivity().invalidateOptionsMenu();
							}
						}														
					});
					// The pending entry is stored only after the request has been created.
					urlIconMarkersRequests.append(i, urlIconMarkerReq);									
				} else {					
					urlIconMarkers.append(i, "");
					// Offline, the image step starts at the last index once every category has an
					// entry. For example, three categories offline give {0:"", 1:"", 2:""},
					// getIconMarkers runs at index 2, and both counters reach 3.
					if (i == mPlaceTypes.size() - 1 && urlIconMarkers.size() == mPlaceTypes.size()) {
						getIconMarkers(urlIconMarkers);
					}
					mIconCounter++;
					if (mIconCounter == mPlaceTypes.size() && mBaloonCounter == mPlaceTypes.size()) {
						getActivity().invalidateOptionsMenu();
					}
				}
				// get icon balloons
				if (NetworkUtils.isNetworkAvailable(getActivity())) {
					final int index = i;
					MgovRequest<String> urlImageBalloonReq = NearbyData.getPlaceIconBalloonUrl(getActivity(), mPlaceTypes.get(index).getSearchKey(), density, new Response.Listener<String>() {						
						@Override
						public void onResponse(String url) {								
							urlImageBallons.append(index, url);
							urlImageBalloonsRequests.delete(index);
							if (urlImageBalloonsRequests.size()==0) {
								getImageBalloons(urlImageBallons);
							}							
							mBaloonCounter++;
							if (mIconCounter == mPlaceTypes.size() && mBaloonCounter == mPlaceTypes.size()) {
								getActivity().invalidateOptionsMenu();
							}
						}												
					}, new Response.ErrorListener() {						
						@Override
						public void onErrorResponse(VolleyError error) {
							urlImageBallons.append(index, "");
							urlImageBalloonsRequests.delete(index);
							if (urlImageBalloonsRequests.size()==0) {
								getImageBalloons(urlImageBallons);
							}
							mBaloonCounter++;
							if (mIconCounter == mPlaceTypes.size() && mBaloonCounter == mPlaceTypes.size()) {
								getActivity().invalidateOptionsMenu();
							}
						}														
					});
					urlImageBalloonsRequests.append(i, urlImageBalloonReq);									
				}  else {					
					urlImageBallons.append(i, "");
					if (i == mPlaceTypes.size() - 1 && urlImageBallons.size() == mPlaceTypes.size()) {
						getImageBalloons(urlImageBallons);
					}
					mBaloonCounter++;
					if (mIconCounter == mPlaceTypes.size() && mBaloonCounter == mPlaceTypes.size()) {
						getActivity().invalidateOptionsMenu();
					}
				}
			}
		}
	}

	/**
	 * For each category with a non-empty URL, while online, the icon is downloaded, scaled to 40
	 * dp high keeping its aspect ratio, and written as a PNG named from the lowercased search key.
	 * clusterPlaces runs once the last download ends, or immediately when there is nothing to
	 * download.
	 */
	private void getIconMarkers(SparseArray<String> iconMarkers) {
        int index1;
        if (iconMarkers.size() > 0) {
			iconMarkersRequests = new SparseArray<>();
            for (index1 = 0; index1 < iconMarkers.size(); index1++) {				
				final int index = index1;
				// Entries are read by position index, which matches their keys because
				// addNewPlacesToMap always keys them 0 to n-1.
				final String iconFileName = mPlaceTypes.get(index).getSearchKey().toLowerCase() + ".png";
				if (NetworkUtils.isNetworkAvailable(getActivity()) && !"".equals(iconMarkers.get(index))) {
					ImageRequest iconMarkerReq = new ImageRequest(iconMarkers.get(index), new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {
							if (response != null) {
								try {
									FileOutputStream fos = getActivity().openFileOutput(iconFileName, android.content.Context.MODE_PRIVATE);
									// get the ideal icon size
									int width = response.getWidth(),
											height = response.getHeight();
									int normalHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getActivity().getResources().getDisplayMetrics());
									// At density 2.0 the height is 80 px; a 120 x 60 source then
									// becomes 80 * 120 / 60 = 160 px wide.
									int normalWidth = normalHeight * width / height;
									Bitmap bitmapResized = Bitmap.createScaledBitmap(response, normalWidth, normalHeight, true);
									bitmapResized.compress(Bitmap.CompressFormat.PNG, 100, fos);
									fos.flush();
									fos.close();
								} catch (Exception ignored) {}
							}
                            // Success and failure both remove the pending entry, so a failed image
                            // never blocks clustering.
                            iconMarkersRequests.delete(index);
							if (iconMarkersRequests.size() == 0) {
								clusterPlaces();
							}
						}
					}, 0, 0, null, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
                            iconMarkersRequests.delete(index);
							if (iconMarkersRequests.size() == 0) {
								clusterPlaces();
							}
						}
					});
					// Volley is told not to cache this response; the scaled copy on disk serves
					// later screens.
					iconMarkerReq.setShouldCache(false);
					RequestManager.getInstance(getActivity()).addToRequestQueue(iconMarkerReq);
					iconMarkersRequests.append(index, iconMarkerReq);
				} else {
					// When no request is pending, clustering is started when the loop reaches the
					// last index.
					if (index == iconMarkers.size() - 1 && iconMarkersRequests.size() == 0) {
						clusterPlaces();
					}
				}
			}
		} else {
			clusterPlaces();
		}
	}

	/**
	 * Downloads each category's balloon image, scales it to 30 dp high keeping aspect ratio, and
	 * saves it as the search key plus "_balloon.png", the file FilterListAdapter reads back.
	 * Completion only clears the pending entries and does not trigger clustering.
	 */
	private void getImageBalloons(SparseArray<String> balloonUrls) {
        int index1;
        if (balloonUrls.size() > 0) {
			imageBalloonsRequests = new SparseArray<>();
            for (index1 = 0; index1 < balloonUrls.size(); index1++) {
				final int index = index1;
				if (NetworkUtils.isNetworkAvailable(getActivity()) && !"".equals(balloonUrls.get(index))) {
					ImageRequest r = new ImageRequest(balloonUrls.get(index), new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {
							try {
								String balloonFileName = mPlaceTypes.get(index).getSearchKey().toLowerCase() + "_balloon.png";
                                // The file is opened before the null check, so a null bitmap
                                // leaves an empty file; it decodes to null, and FilterListAdapter
                                // then shows the default balloon.
                                FileOutputStream fos = getActivity().openFileOutput(balloonFileName, android.content.Context.MODE_PRIVATE);
								if (response != null) {
									int width = response.getWidth(),
											height = response.getHeight();
									int normalHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getActivity().getResources().getDisplayMetrics());
									int normalWidth = normalHeight * width / height;
									Bitmap bitmapResized = Bitmap.createScaledBitmap(response, normalWidth, normalHeight, true);
									bitmapResized.compress(Bitmap.CompressFormat.PNG, 100, fos);
								}
								fos.flush();
								fos.close();
							} catch (Exception ignored) {}
                            imageBalloonsRequests.delete(index);
						}
					}, 0, 0, null, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
                            imageBalloonsRequests.delete(index);
						}
					});
					r.setShouldCache(false);
					RequestManager.getInstance(getActivity()).addToRequestQueue(r);
					imageBalloonsRequests.append(index, r);
				}
			}
		}
	}

	/**
	 * Rebuilds the clusters from mPlaceTypes, skipping categories without a search key, categories
	 * other than mMarkerType when one is set, and places with status id 2. Unless arguments were
	 * supplied, it then saves everything through SavePlacesAsyncTask, whose completion enables the
	 * search menu.
	 */
	private void clusterPlaces() {
		mClusterManager.clearItems();
		for (PlaceType type : mPlaceTypes) {
			if (type.getSearchKey() != null && !type.getSearchKey().equals("")) {
				if ((mMarkerType!=null && type.getSearchKey().equals(mMarkerType)) || mMarkerType==null) {
					for (Place place: type.getPlaces()) {
						if (place.getStatusId()!=2) {
							// The place takes its category's search key before being added, so
							// every clustered item carries its category key.
							place.setSearchKey(type.getSearchKey());
							mClusterManager.addItem(place);
						}
					}
				}
			}
		}
		mClusterManager.cluster();
		Log.e("", "Added New Places to Map");
		if (!isFromService) {
			mSavePlacesAsyncTask = new SavePlacesAsyncTask();
			mSavePlacesAsyncTask.execute();
		}
		
	}
	
	/**
	 * Maps display density to a bucket name by descending thresholds: 2.625 gives "xhdpi" and 1.5
	 * gives "hdpi", while anything below 1.0, such as 0.75, falls through to "xxhdpi".
	 */
	private static String getDensityName(Context context) {
	    double density = context.getResources().getDisplayMetrics().density;
	    if (density >= 3.0) {
	        return "xxhdpi";
	    }
	    if (density >= 2.0) {
	        return "xhdpi";
	    }
	    if (density >= 1.5) {
	        return "hdpi";
	    }
	    if (density >= 1.0) {
	        return "mdpi";
	    }
	    return "xxhdpi";
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_filter) {
			item.setEnabled(false);
			showFiltersDialog(item);
			return true;
		}
		return true;
	}

	/**
	 * Replaces all markers with every place of the given categories; unlike clusterPlaces, it
	 * applies no search-key, marker-type or status filtering.
	 */
	private void addItemsToCluster(ArrayList<PlaceType> selectedCategories) {
		mClusterManager.clearItems();
		for (PlaceType type : selectedCategories) {
			mClusterManager.addItems(type.getPlaces());
		}
		mClusterManager.cluster();
	}

	/**
	 * Each tap flips the row's checkbox and adds or removes that category from mSelectedCategories
	 * by its position in mPlaceTypes, with membership decided by PlaceType equality. The map only
	 * changes when the dialog is dismissed, when the clusters are rebuilt from the selection.
	 */
	private void showFiltersDialog(final MenuItem menuItem) {
		CustomDialog dialog = new CustomDialog(getActivity(), 2);
		dialog.setTitle(R.string.title_nearby_filter);
		dialog.setItems(new FilterListAdapter(getActivity(), mPlaceTypes), new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CheckBox cbActive = (CheckBox) view.findViewById(R.id.cbActive);
				cbActive.setChecked(!cbActive.isChecked());

				PlaceType type = mPlaceTypes.get(position);
				if (mSelectedCategories.contains(type)) {
					mSelectedCategories.remove(type);
				} else {
					mSelectedCategories.add(type);
				}
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				addItemsToCluster(mSelectedCategories);
				menuItem.setEnabled(true);
			}
		});
		dialog.show();
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.nearbyFragmentActionBarTitle);
	}

	/**
	 * Loads the categories in the background and reports whether the network was available. On the
	 * main thread it then shows any stored places at once and starts addNewPlacesToMap to refresh
	 * icons and recluster. The only difference online is that a stale cache outside argument mode
	 * shows the update prompt instead.
	 */
	private class GetPlacesAsyncTask extends AsyncTask<Context, Void, Boolean> {
        private Context mContext;
        private ArrayList<LatLng> mRouteTrace;

        @Override
		protected Boolean doInBackground(Context... contexts) {
            mContext = contexts[0];
            boolean hasInternet = getPlaceTypes();
			return hasInternet;
		}

		@Override
		protected void onPostExecute(Boolean hasInternet) {
			// Setting createSearchViewCreated here does not rebuild the menu; the rebuild happens
			// later, when the icon and balloon counters complete or the save finishes.
			if (!hasInternet) {
				if (mSelectedCategories!=null && mSelectedCategories.size()>0) {
					addItemsToCluster(mSelectedCategories);
					Log.e("", "Added Old Places to Map");
					if (!createSearchViewCreated) {
						createSearchViewCreated = true;
					}
				}
				addNewPlacesToMap();
			} else {
				if (!isFromService && needsToUpdate()) {
					notifyUser();
				} else {
					if (mSelectedCategories!=null && mSelectedCategories.size()>0) {
						addItemsToCluster(mSelectedCategories);
						Log.e("", "Added Old Places to Map");
						if (!createSearchViewCreated) {
							createSearchViewCreated = true;
						}
					}
					addNewPlacesToMap();
				}
			}
		}

		/**
		 * Runs on the background thread. The bundled file is used when there is no cursor, or when
		 * the table is empty and there is no network; an empty table with network goes through
		 * getPlacesFromCursor and yields empty category lists.
		 */
		private boolean getPlaceTypes() {			
			Cursor cursor = getActivity().getContentResolver().query(Contract.PlaceType.CONTENT_URI, null,
					null, null, null);
			boolean hasInternet = NetworkUtils.isNetworkAvailable(getActivity());
			if (cursor == null || (cursor.getCount() == 0 && !hasInternet)) {
				getPlacesFromFile();				
			} else {
				cursor.moveToFirst();
			    getPlacesFromCursor(cursor);
			}						
			cursor.close();
			return hasInternet;
		}

        /**
         * Builds a directions query from the user's position to the destination, reads the whole
         * response line by line without line breaks, and hands it to MapUtils for XML parsing. For
         * user {43.2, 76.9} and destination {43.25, 76.95} the parameters are
         * "?origin=43.2,76.9&destination=43.25,76.95&sensor=false&units=metric"; on an IOException
         * an empty string is parsed instead.
         */
        private Document getNavigationInstructions(double[] destCoord, double[] userCoord) {
            HttpURLConnection urlConnection = null;
            URL url = null;
            String result = "";

            String googleDirectionsPathAPI = UrlEnum.GOOGLE_PATH_GEO_LOCATION_API.get();
            String mapsParams = String.format("?origin=%s,%s&destination=%s,%s&sensor=false&units=metric",
                    Double.toString(userCoord[0]), Double.toString(userCoord[1]),
                    Double.toString(destCoord[0]), Double.toString(destCoord[1]));
            String googleDirectionsAPI = googleDirectionsPathAPI + mapsParams;
            try {
                url = new URL(googleDirectionsAPI);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();

                InputStream in = urlConnection.getInputStream();
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(in));

                StringBuffer responseStrBuilder = new StringBuffer();

                String inputStr;
                while ((inputStr = streamReader.readLine()) != null)
                    responseStrBuilder.append(inputStr);

                result = responseStrBuilder.toString();
                streamReader.close();
                in.close();
            } catch (IOException e) {
                Log.d("Exception:", e.toString());
            } finally {
                urlConnection.disconnect();
            }
            return MapUtils.convertStringToDocument(result);
        }

        /**
         * Draws the given points as a 4-pixel line in the primary colour; because it adds to the
         * map, it has to run on the main thread.
         */
        private void handleGetDirectionsResult(ArrayList directionPoints) {
            PolylineOptions rectLine = new PolylineOptions().width(4).color(
                    mContext.getResources().getColor(R.color.primary));

            for(int i = 0 ; i < directionPoints.size() ; i++) {
                rectLine.add((LatLng) directionPoints.get(i));
            }
            mMap.addPolyline(rectLine);
        }
	}

	/**
	 * Replaces the stored categories and places with the current contents of mPlaceTypes, then
	 * marks places as requested and enables the search menu.
	 */
	private class SavePlacesAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			return saveToDatabase(arg0);
		}

		@Override
		protected void onPostExecute(String res) {
			onPlacesSaved(res);
		}

		/**
		 * Both tables are emptied through the content provider before the transaction starts, so
		 * the deletes stay in effect even if the inserts are rolled back. All inserts then go
		 * straight to SQLite inside one transaction, which commits only if the loop finishes.
		 */
		protected String saveToDatabase(Void... arg0) {
			Database database = new Database(getActivity());
			SQLiteDatabase db = database.getWritableDatabase();
			// Delete all previous places and types
			getActivity().getContentResolver().delete(Contract.Place.CONTENT_URI, null, null);
			getActivity().getContentResolver().delete(Contract.PlaceType.CONTENT_URI, null, null);

			db.beginTransaction();
			try {
			// save new places and types

			for (PlaceType type : mPlaceTypes) {
				// Categories without a search key are neither stored nor clustered, which keeps
				// the database and the map consistent.
				if (type.getSearchKey() != null && !type.getSearchKey().equals("")) {
					ContentValues cv = new ContentValues();
					cv.put("place_type_status_id", type.getStatusId());
					cv.put("place_type_place_type_id", type.getPlaceTypeId());
					cv.put("place_type_name", type.getName());
					cv.put("place_type_display_name_kz", type.getDisplayNameKz());
					cv.put("place_type_display_name_ru", type.getDisplayNameRu());
					cv.put("place_type_search_key", type.getSearchKey());

					db.insert("place_types", null, cv);
					Log.e("", "Saved New Place Type: " + type.getSearchKey());
					if (!type.getPlaces().isEmpty()) {
						for (Place place : type.getPlaces()) {
							ContentValues cvPlace = new ContentValues();
							// Places with out-of-range coordinates are dropped; for example, a
							// latitude of 95 or a longitude of -181 is skipped.
							if (place.getLatitude() > 90 || place.getLatitude() < -90 ||
									place.getLongitude() > 180 || place.getLongitude() < -180) {
								continue;
							}
							cvPlace.put("place_latitude", place.getLatitude());
							cvPlace.put("place_longitude", place.getLongitude());
							cvPlace.put("place_place_type_id", place.getPlaceTypeId());
							cvPlace.put("place_search_key", type.getSearchKey());
							cvPlace.put("place_imagepath", place.getImagePath());
							cvPlace.put("place_display_address", place.getDisplayAddress());
							cvPlace.put("place_id", place.getId());
							cvPlace.put("place_status_id", place.getStatusId());
							cvPlace.put("place_description", place.getDescription());
							cvPlace.put("place_name", place.getName());
							cvPlace.put("place_phone", place.getPhone());
							cvPlace.put("place_fax", place.getFax());
							cvPlace.put("place_external_id", place.getExternalId());
							cvPlace.put("place_details", place.getDetails());
							cvPlace.put("place_code", place.getCode());
							cvPlace.put("place_city", place.getCity());
							cvPlace.put("place_display_name", place.getDisplayName());
							// The uppercased copy is what the search suggestion query matches
							// against; a null name is stored as an empty string.
							cvPlace.put("place_display_name_upper", (place.getDisplayName()!=null) ? place.getDisplayName().toUpperCase() : "");
							db.insert("places", null, cvPlace);
						}
					}
					Log.e("", "Saved " + type.getPlaces().size() + " New Places for " + type.getSearchKey());
				}
			}
			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				database.close();
			}
			return null;
		}

		/**
		 * The menu is rebuilt only the first time the flag turns true, which switches
		 * onCreateOptionsMenu to the search branch.
		 */
		protected void onPlacesSaved(String res) {
			Log.e("", "Saved New Places");
			SharedPreferencesUtils.setRequestedPlacesToMap(getActivity(), true);
			if (!createSearchViewCreated) {
				createSearchViewCreated = true;
				getActivity().invalidateOptionsMenu();
			}
		}
	}	

	/**
	 * Builds one row per category for the filter dialog, with its localised name, a checkbox
	 * reflecting mSelectedCategories, and the balloon image saved by getImageBalloons.
	 */
	private class FilterListAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<PlaceType> listItems;
		private ViewHolder viewHolder;

		public FilterListAdapter(Context ctx, ArrayList<PlaceType> items) {
			context = ctx;
			listItems = items;
		}

		@Override
		public int getCount() {
			if (listItems != null) {
                return listItems.size();
            }
			return 0;
		}

		@Override
		public PlaceType getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView nameView;
			CheckBox activeCheckBox;
			ImageView iconView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Bitmap bitmap = null;
			PlaceType row;
			if (convertView == null) {
				// A new row gets a new holder, and a recycled row reuses the holder stored in its
				// tag.
				viewHolder = new ViewHolder();
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}					
			if (convertView == null) {
				LayoutInflater mInflater = LayoutInflater.from(context);
				convertView = mInflater.inflate(R.layout.nearby_filter_list_item, parent, false);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.tvName);
				viewHolder.activeCheckBox = (CheckBox) convertView.findViewById(R.id.cbActive);
				viewHolder.iconView = (ImageView) convertView.findViewById(R.id.ivIcon);
				convertView.setTag(viewHolder);
			} 			
			row = getItem(position);
			if (row != null) {
				viewHolder.nameView.setText(row.getName(context));
				viewHolder.activeCheckBox.setChecked(mSelectedCategories.contains(row));
				// Needs a non-null search key; the default balloon drawable is used when the file
				// is missing or cannot be decoded.
				String balloonFileName = row.getSearchKey().toLowerCase() + "_balloon.png";
				File dir = getActivity().getFilesDir();
				File notFile = new File(dir, balloonFileName);

				if (notFile.exists()) {
					bitmap = BitmapFactory.decodeFile(getActivity().getFilesDir() + "/" + balloonFileName);
				}
				if (!notFile.exists() || bitmap == null) {
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icn_balloon_map_default);
				}
				viewHolder.iconView.setImageBitmap(bitmap);
			}

			return convertView;
		}

	}

	/**
	 * Stores the categories just received from the server using the same rules as
	 * SavePlacesAsyncTask, then starts clustering.
	 */
	private class InitializeDatabaseAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			return populateDatabase(arg0);
		}

		@Override
		protected void onPostExecute(String res) {
			onDatabaseReady(res);
		}

		/**
		 * As in SavePlacesAsyncTask, the tables are emptied through the content provider outside
		 * the transaction, and places with out-of-range coordinates or categories without a search
		 * key are skipped.
		 */
		protected String populateDatabase(Void... arg0) {
			Database database = new Database(getActivity());
			SQLiteDatabase db = database.getWritableDatabase();
			// Delete all previous places and types
			getActivity().getContentResolver().delete(Contract.Place.CONTENT_URI, null, null);
			getActivity().getContentResolver().delete(Contract.PlaceType.CONTENT_URI, null, null);

			// save new places and types
			db.beginTransaction();
			try {
			for (PlaceType type : mPlaceTypes) {
				if (type.getSearchKey() != null && !type.getSearchKey().equals("")) {
					ContentValues cv = new ContentValues();
					cv.put("place_type_status_id", type.getStatusId());
					cv.put("place_type_place_type_id", type.getPlaceTypeId());
					cv.put("place_type_name", type.getName());
					cv.put("place_type_display_name_kz", type.getDisplayNameKz());
					cv.put("place_type_display_name_ru", type.getDisplayNameRu());
					cv.put("place_type_search_key", type.getSearchKey());

					db.insert("place_types", null, cv);
					Log.e("", "Saved New Place Type: " + type.getSearchKey());
					if (!type.getPlaces().isEmpty()) {
						for (Place place : type.getPlaces()) {
							ContentValues cvPlace = new ContentValues();
							if (place.getLatitude() > 90 || place.getLatitude() < -90 ||
									place.getLongitude() > 180 || place.getLongitude() < -180) {
								continue;
							}
							cvPlace.put("place_latitude", place.getLatitude());
							cvPlace.put("place_longitude", place.getLongitude());
							cvPlace.put("place_place_type_id", place.getPlaceTypeId());
							cvPlace.put("place_search_key", type.getSearchKey());
							cvPlace.put("place_imagepath", place.getImagePath());
							cvPlace.put("place_display_address", place.getDisplayAddress());
							cvPlace.put("place_id", place.getId());
							cvPlace.put("place_status_id", place.getStatusId());
							cvPlace.put("place_description", place.getDescription());
							cvPlace.put("place_name", place.getName());
							cvPlace.put("place_phone", place.getPhone());
							cvPlace.put("place_fax", place.getFax());
							cvPlace.put("place_external_id", place.getExternalId());
							cvPlace.put("place_details", place.getDetails());
							cvPlace.put("place_code", place.getCode());
							cvPlace.put("place_city", place.getCity());
							cvPlace.put("place_display_name", place.getDisplayName());
							cvPlace.put("place_display_name_upper", (place.getDisplayName()!=null) ? place.getDisplayName().toUpperCase() : "");
							db.insert("places", null, cvPlace);
						}
					}
					Log.e("", "Saved " + type.getPlaces().size() + " New Places for " + type.getSearchKey());
				}
			}
			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				database.close();
			}
			return null;
		}
		
		protected void onDatabaseReady(String res) {
			// Clustering is skipped if the fragment was detached while the database was being
			// written, since startClustering needs the activity.
			if (getActivity()!=null) {
				startClustering();
			}
		}

	}
	
	/**
	 * Fetches a route between the first two coordinates through MapUtils and turns it into a 5 dp
	 * polyline, checking for cancellation before and after the fetch and before each point. A
	 * cancelled task skips onPostExecute, as AsyncTask does.
	 */
	private class DrawRouteAsyncTask extends AsyncTask<LatLng, Void, PolylineOptions> {

	    protected PolylineOptions doInBackground(LatLng... latlngs) {
	    	if (isCancelled()) {
				return null;
			} else {
				ArrayList<LatLng> routeTrace = MapUtils.getMapRoute(latlngs[0], latlngs[1]);
				if (!isCancelled()) {
					if (routeTrace != null) {
						PolylineOptions rectLine = new PolylineOptions().width(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics())).color(getResources().getColor(R.color.map_layer_color));
						for (Iterator<LatLng> iterator = routeTrace.iterator(); iterator
								.hasNext();) {
							if (isCancelled()) {
								return null;
							}
							LatLng latLng = iterator.next();
							rectLine.add(latLng);
						}
						return rectLine;
					} else {
						return null;
					}
				} else {
					return null;
				}
			}                        
	    }

	    protected void onPostExecute(PolylineOptions result) {
	    	// The previous route is removed even when the new result is null, so a failed fetch
	    	// clears the old line.
	    	if (mCurrentRoute!=null) {
	    		mCurrentRoute.remove();
	    	}	    	
	    	if (result!=null) {
	    		mCurrentRoute = mMap.addPolyline(result);
	    	}                       
	    }
	}
	
	/**
	 * Builds a route polyline from the individual steps returned by MapUtils by decoding each
	 * step's "polyline" "points" string and appending the points in step order. A JSONException
	 * stops at the failing step but keeps the points gathered so far.
	 */
	private class DrawRouteStepsAsyncTask extends AsyncTask<LatLng, Void, PolylineOptions> {

	    protected PolylineOptions doInBackground(LatLng... latlngs) {
	    	if (isCancelled()) {
				return null;
			} 
	    	
	    	JSONArray steps = MapUtils.getMapRouteSteps(latlngs[0], latlngs[1]);	    	
	    	
	    	ArrayList<LatLng> routeTrace = new ArrayList<LatLng>();
	    	try {
                   for(int i =0; i<steps.length(); i++){

                   JSONObject sub = steps.getJSONObject(i);
                   JSONObject poly = sub.getJSONObject("polyline");

                   routeTrace.addAll(MapUtils.decodePoly(poly.getString("points")));
                    }

               } 
	    	catch (JSONException e) {
                   e.printStackTrace();
                    }
						
			if (!isCancelled()) {
				// routeTrace is always a list here, so an empty or partial route still produces a
				// polyline.
				if (routeTrace != null) {
					PolylineOptions rectLine = new PolylineOptions().width(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics())).color(getResources().getColor(R.color.map_layer_color));
					for (Iterator<LatLng> iterator = routeTrace.iterator(); iterator
							.hasNext();) {
						if (isCancelled()) {
							return null;
						}
						LatLng latLng = iterator.next();
						rectLine.add(latLng);
					}
					return rectLine;
				} else {
					return null;
				}
			} else {
				return null;				
			}
	    }

	    protected void onPostExecute(PolylineOptions result) {
	    	// As in DrawRouteAsyncTask, the old route is removed before any new one is drawn, and
	    	// mCurrentRoute is only replaced when a polyline was produced.
	    	if (mCurrentRoute!=null) {
	    		mCurrentRoute.remove();
	    	}	    	
	    	if (result!=null) {
	    		mCurrentRoute = mMap.addPolyline(result);
	    	}                       
	    }
	}
}

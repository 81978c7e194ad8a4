/*
 * Shows one tag whose details arrive as intent extras, and lets the user connect to it over
 * Bluetooth LE GATT, make it beep, view a location on a map and rename it on screen. A Connect or
 * Disconnect tap first tries to show an interstitial ad. The chosen action is kept in one of two
 * flags and runs when the ad is dismissed or fails to show, or at once when no ad is loaded. The
 * GATT callback hands connection changes to mainHandler, so the connection flags, bluetoothGatt
 * and the views change on the main thread. Beeping writes an alert level to the characteristic
 * found during service discovery, and repeats on alertHandler until stopped. The location shown
 * for the tag is the phone's own fused location, gathered once a connect attempt starts.
 */
package com.cydarix.smarttagsfinder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Lint's missing-permission check is off for the whole class. The runtime checks are
 * BLUETOOTH_CONNECT in executeConnect on API 31 and up, and fine location in startLocationTracking
 * and onMapReady.
 */
@SuppressLint("MissingPermission")
public class SmartTagDetailActivity extends AppCompatActivity implements OnMapReadyCallback {
    private static final String TAG = "SmartTagDetailActivity";
    private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Request code that onRequestPermissionsResult matches to restart location tracking after the
     * user answers the fine-location prompt.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1004;

    // Standard Bluetooth SIG UUIDs for Immediate Alert Service
    private static final UUID IMMEDIATE_ALERT_SERVICE = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
    /**
     * Looked up in whichever of the two services discovery finds first, with Immediate Alert tried
     * before Link Loss.
     */
    private static final UUID ALERT_LEVEL_CHAR = UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb");
    /**
     * Used only when the tag exposes no Immediate Alert service; the same Alert Level
     * characteristic is then taken from this service.
     */
    private static final UUID LINK_LOSS_SERVICE = UUID.fromString("00001803-0000-1000-8000-00805f9b34fb");

    // Alert levels for Immediate Alert service
    private static final byte ALERT_NONE = 0x00;
    private static final byte ALERT_MILD = 0x01;
    /**
     * ALERT_HIGH is written on every beep cycle while locating, and ALERT_NONE is written once by
     * stopLocating to silence the tag.
     */
    private static final byte ALERT_HIGH = 0x02;

    // UI Elements
    private TextView tagNameDetail, tagAddressDetail, tagSignalDetail, tagStatusDetail, tagLastSeenDetail, tagLocationDetail;
    private Button btnConnect, btnLocate, btnLocateOnMap, btnRename;
    /**
     * Shown and hidden by showTagOnMap, always in step with isMapShown and the Locate on Map
     * button label.
     */
    private CardView mapCard;

    // Bluetooth
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Assigned 100 ms after a connect starts. It is set back to null after close() on disconnect,
     * timeout or destroy, so null means no open GATT client.
     */
    private BluetoothGatt bluetoothGatt;
    private BluetoothDevice bluetoothDevice;
    /**
     * Filled in by onServicesDiscovered and cleared on any disconnect. While it is null, locateTag
     * refuses to beep and sendAlertToTag writes nothing.
     */
    private BluetoothGattCharacteristic alertCharacteristic;

    // Location tracking
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    /**
     * The phone's latest fix from the fused provider, not a position reported by the tag. It stays
     * null until the first fix arrives.
     */
    private Location tagLocation;

    // Map
    private GoogleMap googleMap;
    private boolean isMapShown = false;

    // Handlers
    private Handler mainHandler;
    /**
     * Kept apart from mainHandler so that stopLocating can drop every beep callback with
     * removeCallbacksAndMessages(null) without cancelling the connect delay or the connect timeout
     * posted on mainHandler.
     */
    private Handler alertHandler;

    // Tag data
    private String tagName, tagAddress, tagSignal, tagStatus;
    /**
     * Epoch milliseconds taken from the intent. It defaults to the time of reading when the extra
     * is absent, so such a tag shows as just seen.
     */
    private long tagLastSeen;

    // Flags
    private boolean isConnecting = false;
    /**
     * Set true only by the STATE_CONNECTED post, and false on disconnect. It decides whether the
     * button connects or disconnects, and it overrides tagStatus on screen.
     */
    private boolean isConnected = false;
    /**
     * True from the first beep write until stopLocating. The repeating beep runnable checks it
     * before each resend.
     */
    private boolean isLocating = false;
    /**
     * Keeps at most one ad load in flight. Every path that ends a load, whether it succeeds or
     * fails, sets this back to false.
     */
    private boolean isLoadingAd = false;

    // Interstitial Ad
    private InterstitialAd interstitialAd;
    /**
     * Pending action to run when the current ad closes. The two show methods set one of these and
     * clear the other, so at most one is true at a time.
     */
    private boolean shouldConnectAfterAd = false;
    private boolean shouldDisconnectAfterAd = false;

    // The "Connecting" dialog, dismissed as soon as the connection is made
    private AlertDialog connectingDialog;

    // Bluetooth callback
    private final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        // Runs on a Bluetooth binder thread, so every change to activity state is posted to
        // mainHandler. Only newState decides the branch; status is just logged.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            Log.d(TAG, "Connection state: status=" + status + ", newState=" + newState);

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.d(TAG, "✓ Connected! Discovering services...");

                // Dismisses the connecting dialog at once. The 15 s timeout still fires later, but
                // it finds isConnected true and only dismisses the dialog again.
                mainHandler.post(() -> {
                    if (connectingDialog != null) connectingDialog.dismiss();
                    isConnected = true;
                    isConnecting = false;
                    tagStatus = "CONNECTED";
                    displayTagDetails();
                    updateConnectButton();
                    Toast.makeText(SmartTagDetailActivity.this,
                            "✓ Connected to " + tagName, Toast.LENGTH_SHORT).show();
                });

                // Discover services after a short delay
                mainHandler.postDelayed(() -> {
                    // Runs 600 ms after the link comes up. The null check matters because a
                    // disconnect in that window closes and nulls bluetoothGatt.
                    if (bluetoothGatt != null) {
                        bluetoothGatt.discoverServices();
                    }
                }, 600);

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.d(TAG, "Disconnected");

                // Covers any drop reported by the stack. When executeDisconnect or the timeout has
                // already closed and nulled the GATT, the null check skips a second close.
                mainHandler.post(() -> {
                    isConnected = false;
                    isConnecting = false;
                    // Cleared so that beeping cannot write to a characteristic from a link that no
                    // longer exists.
                    alertCharacteristic = null;
                    // The dropped link's GATT is closed, so a new Connect starts a fresh one.
                    if (bluetoothGatt != null) {
                        bluetoothGatt.close();
                        bluetoothGatt = null;
                    }
                    tagStatus = "OFFLINE";
                    displayTagDetails();
                    updateConnectButton();
                });
            }
        }

        // On any status other than GATT_SUCCESS nothing happens, so alertCharacteristic stays null
        // and beeping stays unavailable for this connection.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            Log.d(TAG, "Services discovered: status=" + status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                List<BluetoothGattService> services = gatt.getServices();
                Log.d(TAG, "Found " + services.size() + " services");

                // Try to find the Immediate Alert Service (standard)
                BluetoothGattService alertService = gatt.getService(IMMEDIATE_ALERT_SERVICE);

                // For example, a tag that exposes only Link Loss gets its alert characteristic
                // from that service. A tag that exposes both uses Immediate Alert.
                if (alertService == null) {
                    // Try Link Loss Service as alternative
                    alertService = gatt.getService(LINK_LOSS_SERVICE);
                }

                if (alertService != null) {
                    // Assigned here on the callback thread rather than through mainHandler. Only
                    // the toasts below are posted.
                    alertCharacteristic = alertService.getCharacteristic(ALERT_LEVEL_CHAR);

                    if (alertCharacteristic != null) {
                        Log.d(TAG, "✓ Alert characteristic found! SmartTag can beep.");
                        mainHandler.post(() -> {
                            Toast.makeText(SmartTagDetailActivity.this,
                                    "✓ SmartTag ready! Press 'Make Tag Beep' to find it.",
                                    Toast.LENGTH_LONG).show();
                        });
                    } else {
                        Log.w(TAG, "Alert characteristic not found");
                        mainHandler.post(() -> {
                            Toast.makeText(SmartTagDetailActivity.this,
                                    "Warning: This device may not support remote beeping",
                                    Toast.LENGTH_LONG).show();
                        });
                    }
                } else {
                    Log.w(TAG, "Alert service not found");
                }

                // Log all services for debugging
                for (BluetoothGattService service : services) {
                    // Logs the UUID of every discovered service and characteristic, whether or not
                    // the alert lookup above succeeded.
                    Log.d(TAG, "Service: " + service.getUuid());
                    List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                    for (BluetoothGattCharacteristic characteristic : characteristics) {
                        Log.d(TAG, "  Characteristic: " + characteristic.getUuid());
                    }
                }
            }
        }

        // Only logs the outcome of each write. The beep loop resends every 2 s whatever the
        // result, and the user sees no failure here.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // Writes use WRITE_TYPE_DEFAULT, which asks for a response from the tag, so each write
            // gets a status report here.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "✓ Alert command sent successfully to SmartTag!");
            } else {
                Log.e(TAG, "Failed to write alert command: status=" + status);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_tag_detail);

        // The first ad load starts only after the ads SDK finishes initializing. onResume may also
        // try to load, and the isLoadingAd guard stops the two from overlapping.
        MobileAds.initialize(this, initializationStatus -> loadInterstitialAd());

        mainHandler = new Handler(Looper.getMainLooper());
        // Posts to the main looper like mainHandler, so beep runnables read and write the flags on
        // the same thread as the UI.
        alertHandler = new Handler(Looper.getMainLooper());
        // Returns null on a device without Bluetooth; executeConnect stops early in that case.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // The order matters: views must exist before displayTagDetails, and the extras must be
        // read before it renders. locationCallback is created last but before any click can start
        // tracking.
        initViews();
        setupToolbar();
        getIntentData();
        displayTagDetails();
        setupButtons();
        setupLocationCallback();
    }

    private void initViews() {
        tagNameDetail = findViewById(R.id.tagNameDetail);
        tagAddressDetail = findViewById(R.id.tagAddressDetail);
        tagSignalDetail = findViewById(R.id.tagSignalDetail);
        tagStatusDetail = findViewById(R.id.tagStatusDetail);
        tagLastSeenDetail = findViewById(R.id.tagLastSeenDetail);
        tagLocationDetail = findViewById(R.id.tagLocationDetail);

        btnConnect = findViewById(R.id.btnConnect);
        btnLocate = findViewById(R.id.btnLocate);
        btnLocateOnMap = findViewById(R.id.btnLocateOnMap);
        btnRename = findViewById(R.id.btnRename);
        mapCard = findViewById(R.id.mapCard);
    }

    private void setupToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Tag Details");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // Any missing string extra stays null. The format helpers then show "Unknown", and
        // displayTagDetails prints "Address: null".
        if (intent != null) {
            tagName = intent.getStringExtra("tag_name");
            tagAddress = intent.getStringExtra("tag_address");
            tagSignal = intent.getStringExtra("tag_signal");
            tagStatus = intent.getStringExtra("tag_status");
            tagLastSeen = intent.getLongExtra("tag_last_seen", System.currentTimeMillis());
        }
    }

    /**
     * Rebuilds every detail view from the current fields, so each state change just calls this
     * again. It also replaces the "Tag Details" toolbar title with tagName.
     */
    private void displayTagDetails() {
        if (tagNameDetail != null) tagNameDetail.setText(tagName);
        if (tagAddressDetail != null) tagAddressDetail.setText("Address: " + tagAddress);
        if (tagSignalDetail != null) tagSignalDetail.setText("Signal: " + formatSignalStrength(tagSignal));

        if (tagStatusDetail != null) {
            // isConnected wins over tagStatus, so a tag passed in as OFFLINE shows Connected once
            // the link is up.
            String status = isConnected ? "CONNECTED" : tagStatus;
            tagStatusDetail.setText("Status: " + formatStatus(status));
        }

        if (tagLastSeenDetail != null) {
            tagLastSeenDetail.setText("Last seen: " + formatLastSeen(tagLastSeen));
        }

        if (tagLocationDetail != null) {
            if (tagLocation != null) {
                // Locale.US keeps a dot as the decimal mark on any device, giving for example
                // "Location: 37.422000, -122.084000".
                tagLocationDetail.setText(String.format(Locale.US, "Location: %.6f, %.6f",
                        tagLocation.getLatitude(), tagLocation.getLongitude()));
            } else {
                tagLocationDetail.setText("Location: Not available");
            }
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(tagName);
        }
    }

    /**
     * Matches without regard to case, so "medium" gives "Medium". Any other text, such as "-70",
     * gives "Unknown".
     */
    private String formatSignalStrength(String signal) {
        if (signal == null) return "Unknown";
        switch (signal.toUpperCase()) {
            case "STRONG": return "Strong";
            case "MEDIUM": return "Medium";
            case "WEAK": return "Weak";
            case "NONE": return "None";
            default: return "Unknown";
        }
    }

    /**
     * Only CONNECTED and OFFLINE are recognized. Any other status, or null, is shown as Unknown.
     */
    private String formatStatus(String status) {
        if (status == null) return "Unknown";
        switch (status.toUpperCase()) {
            case "CONNECTED": return "Connected";
            case "OFFLINE": return "Offline";
            default: return "Unknown";
        }
    }

    /**
     * Uses whole-unit integer division. A diff of 4,999 ms gives "Just now", 90,000 gives "1
     * minutes ago", and 7,200,000 gives "2 hours ago". A day or more falls through to a full date.
     * A timestamp in the future gives a negative diff and also shows "Just now".
     */
    private String formatLastSeen(long timestamp) {
        long diff = System.currentTimeMillis() - timestamp;
        if (diff < 5000) return "Just now";
        if (diff < 60000) return (diff / 1000) + " seconds ago";
        if (diff < 3600000) return (diff / 60000) + " minutes ago";
        if (diff < 86400000) return (diff / 3600000) + " hours ago";
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault());
        return sdf.format(new Date(timestamp));
    }

    private void setupLocationCallback() {
        // Updates are delivered on the main looper passed in startLocationTracking, so this
        // callback can update views directly.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult.getLastLocation() != null) {
                    tagLocation = locationResult.getLastLocation();
                    displayTagDetails();
                    Log.d(TAG, "Location updated: " + tagLocation.getLatitude() + ", " + tagLocation.getLongitude());
                }
            }
        };
    }

    /**
     * On success it installs a full-screen callback that runs any pending connect or disconnect
     * and then loads the next ad. On failure it does not retry; the next attempt comes from
     * onResume or from a Connect tap when no ad is ready.
     */
    private void loadInterstitialAd() {
        if (isLoadingAd) return;
        isLoadingAd = true;

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, INTERSTITIAL_AD_UNIT_ID, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                interstitialAd = ad;
                isLoadingAd = false;

                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // The reference is dropped after one showing, so a second tap cannot show
                        // the same ad again and falls back to acting at once.
                        interstitialAd = null;

                        // Runs the action the user tapped for, now that the ad has closed, and
                        // clears its flag so a later ad cannot run it again.
                        if (shouldConnectAfterAd) {
                            shouldConnectAfterAd = false;
                            executeConnect();
                        } else if (shouldDisconnectAfterAd) {
                            shouldDisconnectAfterAd = false;
                            executeDisconnect();
                        }

                        loadInterstitialAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        // Handled the same way as a dismissal, so a failed show still runs the
                        // tapped action instead of losing it.
                        interstitialAd = null;

                        if (shouldConnectAfterAd) {
                            shouldConnectAfterAd = false;
                            executeConnect();
                        } else if (shouldDisconnectAfterAd) {
                            shouldDisconnectAfterAd = false;
                            executeDisconnect();
                        }

                        loadInterstitialAd();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Leaves no ad loaded, so the next Connect or Disconnect tap acts at once and
                // starts a new load.
                interstitialAd = null;
                isLoadingAd = false;
            }
        });
    }

    private void setupButtons() {
        if (btnConnect != null) {
            // Chooses connect or disconnect from isConnected at the moment of the tap; both go
            // through the ad step first.
            btnConnect.setOnClickListener(v -> {
                if (isConnected) {
                    showInterstitialAdAndDisconnect();
                } else {
                    showInterstitialAdAndConnect();
                }
            });
        }

        if (btnLocate != null) {
            btnLocate.setOnClickListener(v -> locateTag());
        }

        if (btnLocateOnMap != null) {
            btnLocateOnMap.setOnClickListener(v -> showTagOnMap());
        }

        if (btnRename != null) {
            btnRename.setOnClickListener(v -> renameTag());
        }

        // Sets the initial label and colour from the flags, which are both false here, so the
        // button reads Connect.
        updateConnectButton();
    }

    /**
     * The label and tint follow isConnected. The enabled state follows only isConnecting, so the
     * button is disabled during an attempt and for nothing else.
     */
    private void updateConnectButton() {
        if (btnConnect != null) {
            if (isConnected) {
                btnConnect.setText("Disconnect");
                btnConnect.setBackgroundTintList(getColorStateList(android.R.color.holo_red_light));
            } else {
                btnConnect.setText("Connect");
                btnConnect.setBackgroundTintList(getColorStateList(android.R.color.holo_blue_bright));
            }
            btnConnect.setEnabled(!isConnecting);
        }
    }

    /**
     * With an ad loaded, the connect waits for the ad callbacks. Without one, the connect runs now
     * and a load is started for next time.
     */
    private void showInterstitialAdAndConnect() {
        shouldConnectAfterAd = true;
        shouldDisconnectAfterAd = false;

        if (interstitialAd != null) {
            interstitialAd.show(SmartTagDetailActivity.this);
        } else {
            // Cleared before connecting so that a later ad dismissal cannot start a second
            // connect.
            shouldConnectAfterAd = false;
            executeConnect();
            if (!isLoadingAd) loadInterstitialAd();
        }
    }

    private void showInterstitialAdAndDisconnect() {
        shouldDisconnectAfterAd = true;
        shouldConnectAfterAd = false;

        if (interstitialAd != null) {
            interstitialAd.show(SmartTagDetailActivity.this);
        } else {
            // Cleared before the direct disconnect, for the same reason as in the connect path.
            shouldDisconnectAfterAd = false;
            executeDisconnect();
            if (!isLoadingAd) loadInterstitialAd();
        }
    }

    /**
     * Starts location tracking, shows a modal connecting dialog, opens the GATT client after 100
     * ms, and arms a 15 s timeout. The outcome arrives through bluetoothGattCallback.
     */
    private void executeConnect() {
        if (isConnecting || bluetoothAdapter == null) {
            Toast.makeText(this, "Connection in progress", Toast.LENGTH_SHORT).show();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Bluetooth permission required", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Set before any async work. It is cleared by the connected or disconnected post, by the
        // timeout, or by the catch below.
        isConnecting = true;
        updateConnectButton();

        // Start location tracking
        startLocationTracking();

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Connecting")
                .setMessage("Connecting to " + tagName + "...\nPlease wait...")
                .setCancelable(false)
                .create();
        dialog.show();
        // Kept in a field so that the connected callback can dismiss it early.
        connectingDialog = dialog;

        try {
            // An address that is not a valid Bluetooth address makes getRemoteDevice throw, and
            // the catch turns that into a failure toast.
            bluetoothDevice = bluetoothAdapter.getRemoteDevice(tagAddress);

            mainHandler.postDelayed(() -> {
                // autoConnect is false, so this makes a direct connection attempt. TRANSPORT_LE
                // forces Low Energy on dual-mode devices. Here "this" is the activity, since the
                // lambda does not rebind it.
                bluetoothGatt = bluetoothDevice.connectGatt(this, false, bluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);
            }, 100);

            // The dialog is dismissed on connection, or else after 15 s. Only if no connection was
            // reported by then is the GATT closed and the button re-enabled.
            mainHandler.postDelayed(() -> {
                // Fires 15 s after the start of every attempt, successful or not. Only when no
                // connection was reported does it reset the flags and close the GATT.
                dialog.dismiss();
                if (!isConnected) {
                    Toast.makeText(this, "Connection timeout. Please try again.", Toast.LENGTH_LONG).show();
                    isConnecting = false;
                    updateConnectButton();
                    if (bluetoothGatt != null) {
                        bluetoothGatt.close();
                        bluetoothGatt = null;
                    }
                }
            }, 15000);

        } catch (Exception e) {
            // Reached when the device lookup or a posting step throws. The dialog is dismissed and
            // the button re-enabled; no delayed GATT task was queued.
            Log.e(TAG, "Connection error", e);
            dialog.dismiss();
            Toast.makeText(this, "Connection failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
            isConnecting = false;
            updateConnectButton();
        }
    }

    /**
     * Without fine location it asks for the permission and returns. onRequestPermissionsResult
     * calls this again once permission is granted. Updates are requested about every 5 s at high
     * accuracy, and never closer together than 2 s.
     */
    private void startLocationTracking() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            return;
        }

        LocationRequest locationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 5000)
                .setMinUpdateIntervalMillis(2000)
                .build();

        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());

        // Shows the provider's cached fix, if any, before the first fresh update arrives; a null
        // result is ignored.
        fusedLocationClient.getLastLocation().addOnSuccessListener(location -> {
            if (location != null) {
                tagLocation = location;
                displayTagDetails();
            }
        });
    }

    /**
     * Safe to call when tracking never started: both fields are created in onCreate, and removing
     * updates only unregisters this callback.
     */
    private void stopLocationTracking() {
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Toggles the map card. With no location yet, it offers to start location tracking instead.
     */
    private void showTagOnMap() {
        if (tagLocation == null) {
            new AlertDialog.Builder(this)
                    .setTitle("Location Not Available")
                    .setMessage("Please connect to the SmartTag first to track its location, or ensure location permissions are granted.")
                    .setPositiveButton("Request Location", (dialog, which) -> startLocationTracking())
                    .setNegativeButton("Cancel", null)
                    .show();
            return;
        }

        if (!isMapShown) {
            mapCard.setVisibility(View.VISIBLE);
            isMapShown = true;
            btnLocateOnMap.setText("Hide Map");

            // Reuses an existing map fragment in mapContainer and creates one only when none is
            // there. getMapAsync then triggers onMapReady each time the map is shown.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.mapContainer);
            if (mapFragment == null) {
                mapFragment = SupportMapFragment.newInstance();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.mapContainer, mapFragment)
                        .commit();
            }
            mapFragment.getMapAsync(this);
        } else {
            // Hiding keeps the fragment and GoogleMap alive; showing again only redraws the
            // marker.
            mapCard.setVisibility(View.GONE);
            isMapShown = false;
            btnLocateOnMap.setText("📍 Locate on Map");
        }
    }

    /**
     * Clears the map and places one blue marker at tagLocation, zoomed to level 15. The marker
     * snippet is the formatted last-seen time passed in by intent.
     */
    @Override
    public void onMapReady(@NonNull GoogleMap map) {
        googleMap = map;

        if (tagLocation != null) {
            LatLng tagLatLng = new LatLng(tagLocation.getLatitude(), tagLocation.getLongitude());

            googleMap.clear();
            googleMap.addMarker(new MarkerOptions()
                    .position(tagLatLng)
                    .title(tagName)
                    .snippet("Last seen: " + formatLastSeen(tagLastSeen))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));

            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(tagLatLng, 15));

            // The my-location layer is turned on only with fine location granted, since enabling
            // it without that permission throws a SecurityException.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
            }

            // Returning true consumes the tap, so the map's default marker behaviour, showing the
            // info window and centring, does not run. Only the navigation dialog appears.
            googleMap.setOnMarkerClickListener(marker -> {
                showNavigationOptions();
                return true;
            });
        }
    }

    /**
     * Tries the Maps app's navigation URI first. If no activity resolves it, it opens the web
     * directions URL with the same coordinates instead.
     */
    private void showNavigationOptions() {
        if (tagLocation == null) return;

        new AlertDialog.Builder(this)
                .setTitle("Navigate to SmartTag")
                .setMessage("Open in navigation app?")
                .setPositiveButton("Google Maps", (dialog, which) -> {
                    // Coordinates come from Double's default string form, for example
                    // "google.navigation:q=37.4219983,-122.084".
                    Uri gmmIntentUri = Uri.parse("google.navigation:q=" + tagLocation.getLatitude() + "," + tagLocation.getLongitude());
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    if (mapIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(mapIntent);
                    } else {
                        Uri browserUri = Uri.parse("https://www.google.com/maps/dir/?api=1&destination=" +
                                tagLocation.getLatitude() + "," + tagLocation.getLongitude());
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, browserUri);
                        startActivity(browserIntent);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Asks for confirmation, and Cancel leaves the link as it is. On confirm, beeping is stopped
     * first so that its ALERT_NONE write goes out while the GATT is still open.
     */
    private void executeDisconnect() {
        new AlertDialog.Builder(this)
                .setTitle("Disconnect Tag")
                .setMessage("Disconnect from " + tagName + "?")
                .setPositiveButton("Disconnect", (dialog, which) -> {
                    if (isLocating) {
                        stopLocating();
                    }

                    stopLocationTracking();

                    // Closes right after disconnect and resets the state here, instead of waiting
                    // for the STATE_DISCONNECTED callback.
                    if (bluetoothGatt != null) {
                        bluetoothGatt.disconnect();
                        bluetoothGatt.close();
                        bluetoothGatt = null;
                    }

                    isConnected = false;
                    alertCharacteristic = null;
                    tagStatus = "OFFLINE";
                    displayTagDetails();
                    updateConnectButton();
                    Toast.makeText(this, "Disconnected", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Checks in order: connected with an open GATT, then a second tap while beeping to stop it,
     * then an alert characteristic from discovery. Only after all three does beeping start.
     */
    private void locateTag() {
        if (!isConnected || bluetoothGatt == null) {
            new AlertDialog.Builder(this)
                    .setTitle("Not Connected")
                    .setMessage("Please connect to the SmartTag first by pressing the 'Connect' button.")
                    .setPositiveButton("OK", null)
                    .show();
            return;
        }

        if (isLocating) {
            stopLocating();
            return;
        }

        if (alertCharacteristic == null) {
            Toast.makeText(this, "SmartTag doesn't support remote alerts", Toast.LENGTH_LONG).show();
            return;
        }

        isLocating = true;
        btnLocate.setText("Stop Beeping");
        btnLocate.setBackgroundTintList(getColorStateList(android.R.color.holo_red_light));

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("🔊 SmartTag is Beeping!")
                .setMessage("Your SmartTag device is now making a sound.\n\nThis will continue for 30 seconds or until you press 'Stop'.")
                .setPositiveButton("Stop", (d, w) -> stopLocating())
                .setCancelable(false)
                .create();
        // The dialog is not cancelable, so it closes through its Stop button or through the 30 s
        // auto-stop.
        dialog.show();

        // Send high alert to make SmartTag beep
        sendAlertToTag(ALERT_HIGH);

        // Repeat alert every 2 seconds to keep it beeping
        Runnable alertRunnable = new Runnable() {
            // Reschedules itself every 2000 ms while beeping, the GATT and the characteristic all
            // remain. Writes go out at 0, 2, 4 s and so on, and the loop ends on the first check
            // that fails.
            @Override
            public void run() {
                if (isLocating && bluetoothGatt != null && alertCharacteristic != null) {
                    sendAlertToTag(ALERT_HIGH);
                    alertHandler.postDelayed(this, 2000);
                }
            }
        };
        // The first repeat is delayed 2 s because the initial write was just sent directly.
        alertHandler.postDelayed(alertRunnable, 2000);

        // Auto-stop after 30 seconds
        alertHandler.postDelayed(() -> {
            // Posted on alertHandler, so a manual stop removes it together with the repeat loop
            // through removeCallbacksAndMessages(null).
            if (dialog.isShowing()) dialog.dismiss();
            stopLocating();
        }, 30000);

        Toast.makeText(this, "✓ SmartTag device is beeping!", Toast.LENGTH_LONG).show();
    }

    /**
     * Writes a one-byte alert level. API 33 and up use the overload that returns a status int.
     * Older versions set the value on the characteristic and call the boolean write. Either result
     * is only logged.
     */
    private void sendAlertToTag(byte alertLevel) {
        if (bluetoothGatt == null || alertCharacteristic == null) return;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                int result = bluetoothGatt.writeCharacteristic(alertCharacteristic,
                        new byte[]{alertLevel}, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                Log.d(TAG, "Write result (API 33+): " + result);
            } else {
                // For older Android versions
                alertCharacteristic.setValue(new byte[]{alertLevel});
                alertCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                boolean result = bluetoothGatt.writeCharacteristic(alertCharacteristic);
                Log.d(TAG, "Write result: " + result);
            }
            Log.d(TAG, "Alert command sent to SmartTag: level=" + alertLevel);
        } catch (Exception e) {
            // Callers all run on the main thread, so the toast can be shown directly from this
            // catch.
            Log.e(TAG, "Error sending alert to SmartTag", e);
            Toast.makeText(this, "Failed to make SmartTag beep", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resets the button and removes every pending alertHandler callback, including the 30 s
     * auto-stop. It then sends ALERT_NONE if a link and characteristic remain, and always shows
     * the stopped toast.
     */
    private void stopLocating() {
        isLocating = false;
        btnLocate.setText("Make Tag Beep");
        btnLocate.setBackgroundTintList(getColorStateList(android.R.color.holo_orange_light));
        alertHandler.removeCallbacksAndMessages(null);

        if (bluetoothGatt != null && alertCharacteristic != null) {
            sendAlertToTag(ALERT_NONE);
        }
        Toast.makeText(this, "SmartTag stopped beeping", Toast.LENGTH_SHORT).show();
    }

    /**
     * Changes only this activity's tagName and what is displayed; nothing in this code writes the
     * new name to the tag.
     */
    private void renameTag() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Rename Tag");

        EditText input = new EditText(this);
        input.setText(tagName);
        input.selectAll();
        builder.setView(input);

        builder.setPositiveButton("Rename", (dialog, which) -> {
            String newName = input.getText().toString().trim();
            // The input is trimmed first, so blank input or the unchanged name is ignored and
            // shows no toast.
            if (!newName.isEmpty() && !newName.equals(tagName)) {
                tagName = newName;
                displayTagDetails();
                Toast.makeText(this, "Renamed to '" + newName + "'", Toast.LENGTH_SHORT).show();
            }
        });

        builder.setNegativeButton("Cancel", null);
        builder.show();
        input.requestFocus();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the location request code is handled here; other request codes pass through to the
        // superclass alone.
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // An empty result array, which comes from an interrupted prompt, is treated as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationTracking();
            } else {
                Toast.makeText(this, "Location permission required for map feature", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores an ad after one was shown or failed to load; the two checks prevent a duplicate
        // load.
        if (interstitialAd == null && !isLoadingAd) loadInterstitialAd();
    }

    /**
     * Stops beeping while the GATT is still open so the tag gets ALERT_NONE. It then stops
     * location updates, closes the GATT, and clears both handlers so no delayed connect, timeout
     * or beep runs after destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (isLocating) stopLocating();
        stopLocationTracking();

        if (bluetoothGatt != null) {
            try {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
            } catch (Exception e) {
                Log.e(TAG, "Error closing GATT", e);
            }
            bluetoothGatt = null;
        }

        if (mainHandler != null) mainHandler.removeCallbacksAndMessages(null);
        if (alertHandler != null) alertHandler.removeCallbacksAndMessages(null);
        interstitialAd = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts the same as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Shows the Bluetooth LE devices that a scan reports, with one row per device address, in a list
 * that the RecyclerView adapter reads directly. onCreate wires up the adapter, then either starts
 * the scan at once or first asks for the scan permission. If the permission is granted,
 * onRequestPermissionsResult starts the scan. Each scan result builds a new SmartTag, which either
 * replaces the row with the same address or is appended, and the adapter is told the affected
 * position. A tapped row is handed to SmartTagDetailActivity as plain extras, and onDestroy stops
 * the scan if one was started.
 */
package com.cydarix.smarttagsfinder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists the Bluetooth LE devices found by a scan, one row per address. A tap opens
 * SmartTagDetailActivity with the extras it reads.
 */
@SuppressLint("MissingPermission")
public class SmartTagsActivity extends AppCompatActivity {
    private static final String TAG = "SmartTagsActivity";
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this screen's own request;
     * the tests deny it by passing 1001.
     */
    private static final int REQUEST_BLUETOOTH_SCAN = 1001;

    private RecyclerView recyclerViewSmartTags;
    private SmartTagAdapter adapter;
    /**
     * The same list object is given to the adapter, so a change here shows on screen only after
     * the matching notify call; only onScanResult changes it.
     */
    private final List<SmartTag> smartTags = new ArrayList<>();

    /**
     * Stays null when startScan returns early, which is why onDestroy checks it before stopping.
     */
    private BluetoothLeScanner bluetoothLeScanner;

    /**
     * Kept in a field so that stopScan in onDestroy receives the same instance that startScan
     * registered.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String address = result.getDevice().getAddress();
            // The name is null when the result has no scan record or the device advertises no
            // name; the address is then used as the display name, as the test's unnamed device
            // shows.
            String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;

            // Every result yields a fresh tag that is OFFLINE and last seen now, starting at NONE
            // until updateSignal maps the RSSI; in the tests -40 becomes Strong, -75 becomes Weak
            // and -90 stays None.
            SmartTag tag = new SmartTag(name != null ? name : address, address,
                    SmartTag.SignalStrength.NONE, SmartTag.ConnectionStatus.OFFLINE, new Date());
            tag.updateSignal(result.getRssi());

            // SmartTag.equals compares addresses, so a device seen again replaces its own row.
            int index = smartTags.indexOf(tag);
            // For example, 01 at -40 and then 01 again at -75 replace row 0 instead of adding a
            // third row, so the list keeps two rows and row 0 shows Weak.
            if (index >= 0) {
                smartTags.set(index, tag);
                adapter.notifyItemChanged(index);
            } else {
                smartTags.add(tag);
                // After add, the new row sits at size minus one, which is the position the adapter
                // must animate in.
                adapter.notifyItemInserted(smartTags.size() - 1);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.e(TAG, "Scan failed: " + errorCode);
            // Inside the anonymous callback, the outer activity has to be named explicitly to
            // serve as the toast's context.
            Toast.makeText(SmartTagsActivity.this, "Scan failed: " + errorCode, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_tags);

        // The action bar can be absent, depending on the theme, so it is hidden only when present.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        recyclerViewSmartTags = findViewById(R.id.recyclerViewSmartTags);
        // The adapter gets the shared list plus a method reference that it calls with the tapped
        // tag.
        adapter = new SmartTagAdapter(smartTags, this::openTagDetail);
        recyclerViewSmartTags.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewSmartTags.setAdapter(adapter);

        // BLUETOOTH_SCAN is a runtime permission only from API 31 (S).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            // Scanning is deferred until onRequestPermissionsResult reports a grant.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN}, REQUEST_BLUETOOTH_SCAN);
        } else {
            startScan();
        }
    }

    /**
     * Before registering the callback, returns with a toast when there is no adapter or Bluetooth
     * is off; in either case bluetoothLeScanner stays null.
     */
    private void startScan() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available on this device", Toast.LENGTH_LONG).show();
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            Toast.makeText(this, "Please turn on Bluetooth to scan for tags", Toast.LENGTH_LONG).show();
            return;
        }

        bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        // Starts without filters or settings, so every advertising device reaches onScanResult.
        bluetoothLeScanner.startScan(scanCallback);
    }

    /**
     * Enums travel as their name() strings and last seen as epoch milliseconds; a tag built by
     * onScanResult always has a non-null last seen date.
     */
    private void openTagDetail(SmartTag tag) {
        Intent intent = new Intent(this, SmartTagDetailActivity.class);
        intent.putExtra("tag_name", tag.getName());
        intent.putExtra("tag_address", tag.getAddress());
        intent.putExtra("tag_signal", tag.getSignalStrength().name());
        intent.putExtra("tag_status", tag.getConnectionStatus().name());
        intent.putExtra("tag_last_seen", tag.getLastSeen().getTime());
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_BLUETOOTH_SCAN) {
            // An empty result array, for example from a request that was interrupted, is treated
            // the same as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScan();
            } else {
                Toast.makeText(this, "Bluetooth scan permission required to find tags", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no scan was ever started, for example because of a denied permission,
        // Bluetooth being off, or no adapter.
        if (bluetoothLeScanner != null) {
            bluetoothLeScanner.stopScan(scanCallback);
        }
    }
}

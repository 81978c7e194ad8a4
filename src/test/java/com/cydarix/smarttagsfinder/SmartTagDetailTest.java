/*
 * Tests SmartTagDetailActivity as the tag list opens it, covering the details shown, connecting
 * and disconnecting over a simulated GATT link, the connect timeout, alert writes for beeping,
 * renaming, the map location, and a denied location permission. listIntent drives
 * SmartTagsActivity through SmartTagsTest's helpers, so the extras are exactly those that
 * openTagDetail writes. connect grants BLUETOOTH_CONNECT, taps Connect, and then plays the device
 * side: it adds a service and reports the link as up.
 */
package com.cydarix.smarttagsfinder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

public class SmartTagDetailTest extends AppTestCase {
    /**
     * Has to be a well-formed MAC address, because the adapter's getRemoteDevice parses it both in
     * the scan result and in connect.
     */
    private static final String ADDRESS = "AA:BB:CC:DD:EE:01";

    /** Opens the detail of a scanned tag the way the tag list does. */
    private static Intent listIntent() {
        // Granting before openList makes SmartTagsActivity scan at once, so push finds the single
        // registered callback.
        grant(Manifest.permission.BLUETOOTH_SCAN);
        SmartTagsActivity list = SmartTagsTest.openList();
        // The name "Tag A" and an RSSI of -40 become the name and Strong signal that
        // showsTheTappedTag expects.
        SmartTagsTest.push(SmartTagsTest.result(ADDRESS, "Tag A", -40));
        ((ViewGroup) list.findViewById(R.id.recyclerViewSmartTags)).getChildAt(0).performClick();
        // The tap's intent is only captured here; the caller starts the detail activity with it.
        return shadowOf(list).getNextStartedActivity();
    }

    private static SmartTagDetailActivity openDetail() {
        return start(SmartTagDetailActivity.class, listIntent());
    }

    /**
     * Presses the dialog button by its DialogInterface constant, then advances 100 ms so the
     * dismissal and any posted work complete.
     */
    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        advance(100);
    }

    /** Connects to the tag, which offers the Immediate Alert service's Alert Level characteristic. */
    private static BluetoothGatt connect(SmartTagDetailActivity detail) {
        // Without this grant, Connect only shows "Bluetooth permission required", as
        // connectWithoutPermissionOrWithABadAddressSaysSo checks.
        grant(Manifest.permission.BLUETOOTH_CONNECT);
        detail.findViewById(R.id.btnConnect).performClick();
        // The button stays disabled while the connection is pending.
        assertFalse(detail.findViewById(R.id.btnConnect).isEnabled());
        dialog("Connecting");
        advance(100);

        // The same address yields the device whose shadow recorded the activity's connectGatt
        // call.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // Uses the standard 16-bit UUIDs 0x1802 and 0x2A06 on the Bluetooth base UUID, so the
        // activity finds the characteristic it writes the alert to.
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("00001802-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(
                UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        // The service is added before the connection change so that the discovery which follows
        // the connection can see it.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // Gives the activity's steps after connecting time to finish before the status, button
        // text and toast are checked.
        advance(700);
        return gatt;
    }

    @Test
    public void showsTheTappedTag() {
        SmartTagDetailActivity detail = openDetail();

        assertEquals("Tag A", text(detail, R.id.tagNameDetail));
        assertEquals("Tag A", detail.getSupportActionBar().getTitle());
        assertEquals("Address: " + ADDRESS, text(detail, R.id.tagAddressDetail));
        assertEquals("Signal: Strong", text(detail, R.id.tagSignalDetail));
        assertEquals("Status: Offline", text(detail, R.id.tagStatusDetail));
        // "Just now" holds because onScanResult stamped the tag with the current time moments
        // earlier; there is no location fix yet.
        assertEquals("Last seen: Just now", text(detail, R.id.tagLastSeenDetail));
        assertEquals("Location: Not available", text(detail, R.id.tagLocationDetail));
    }

    @Test
    public void connectsFindsTheAlertAndDisconnectsAfterAsking() {
        SmartTagDetailActivity detail = openDetail();
        BluetoothGatt gatt = connect(detail);

        assertEquals("Status: Connected", text(detail, R.id.tagStatusDetail));
        assertEquals("Disconnect", text(detail, R.id.btnConnect));
        assertEquals("✓ SmartTag ready! Press 'Make Tag Beep' to find it.", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.btnConnect).performClick();
        // Confirming the "Disconnect Tag" dialog closes the GATT client and resets the status and
        // the button label.
        click(dialog("Disconnect Tag"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals("Status: Offline", text(detail, R.id.tagStatusDetail));
        assertEquals("Connect", text(detail, R.id.btnConnect));
    }

    @Test
    public void aLinkTheTagDropsIsClosedAndConnectStartsAFreshOne() {
        SmartTagDetailActivity detail = openDetail();
        BluetoothGatt gatt = connect(detail);
        BluetoothDevice device = gatt.getDevice();

        // Simulates the tag dropping the link without any user action.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        advance(100);
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals("Status: Offline", text(detail, R.id.tagStatusDetail));

        detail.findViewById(R.id.btnConnect).performClick();
        advance(100);
        // A second recorded GATT shows that Connect opened a new client instead of reusing the
        // closed one.
        assertEquals(2, shadowOf(device).getBluetoothGatts().size());
    }

    @Test
    public void connectWithoutPermissionOrWithABadAddressSaysSo() {
        // listIntent grants only BLUETOOTH_SCAN, so this first connect attempt lacks
        // BLUETOOTH_CONNECT.
        Intent fromList = listIntent();
        SmartTagDetailActivity detail = start(SmartTagDetailActivity.class, fromList);
        detail.findViewById(R.id.btnConnect).performClick();
        assertEquals("Bluetooth permission required", ShadowToast.getTextOfLatestToast());

        grant(Manifest.permission.BLUETOOTH_CONNECT);
        // The copied intent keeps every other extra but has an address that getRemoteDevice
        // rejects, which leads to the failure toast and a re-enabled button.
        Intent badAddress = new Intent(fromList).putExtra("tag_address", "not-an-address");
        SmartTagDetailActivity bad = start(SmartTagDetailActivity.class, badAddress);
        bad.findViewById(R.id.btnConnect).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Connection failed: "));
        assertTrue(bad.findViewById(R.id.btnConnect).isEnabled());
    }

    @Test
    public void connectTimesOutAfterFifteenSeconds() {
        grant(Manifest.permission.BLUETOOTH_CONNECT);
        SmartTagDetailActivity detail = openDetail();
        detail.findViewById(R.id.btnConnect).performClick();
        Dialog connecting = dialog("Connecting");

        // Moving the clock the full 15 seconds with no connection change triggers the timeout
        // path.
        advance(15000);

        assertEquals("Connection timeout. Please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(connecting.isShowing());
        assertTrue(detail.findViewById(R.id.btnConnect).isEnabled());
        assertEquals("Status: Offline", text(detail, R.id.tagStatusDetail));
    }

    @Test
    public void beepWritesAlertLevelsOnlyWhenConnected() {
        SmartTagDetailActivity detail = openDetail();
        // Before connecting, the beep button only shows a "Not Connected" dialog and writes
        // nothing.
        detail.findViewById(R.id.btnLocate).performClick();
        click(dialog("Not Connected"), DialogInterface.BUTTON_POSITIVE);

        BluetoothGatt gatt = connect(detail);
        detail.findViewById(R.id.btnLocate).performClick();
        Dialog beeping = dialog("🔊 SmartTag is Beeping!");
        // Starting the beep writes 2 to the characteristic, and stopping it later writes 0.
        assertArrayEquals(new byte[]{2}, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals("Stop Beeping", text(detail, R.id.btnLocate));

        // Two seconds pass while the tag beeps, with the dialog still open.
        advance(2000);
        click(beeping, DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new byte[]{0}, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals("Make Tag Beep", text(detail, R.id.btnLocate));
    }

    @Test
    public void renameTakesOnlyANewName() {
        SmartTagDetailActivity detail = openDetail();
        // The pairs check the rename rules: an empty name keeps "Tag A", the same name keeps it,
        // and "  Keys  " is trimmed to "Keys".
        String[] names = {"", "Tag A", "  Keys  "};
        String[] expected = {"Tag A", "Tag A", "Keys"};
        for (int i = 0; i < names.length; i++) {
            detail.findViewById(R.id.btnRename).performClick();
            Dialog rename = dialog("Rename Tag");
            // The dialog's focused view is its EditText, which starts with the current name.
            EditText input = (EditText) rename.getCurrentFocus();
            assertEquals(text(detail, R.id.tagNameDetail), input.getText().toString());
            input.setText(names[i]);
            click(rename, DialogInterface.BUTTON_POSITIVE);
            assertEquals(expected[i], text(detail, R.id.tagNameDetail));
            assertEquals(expected[i], detail.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void locateOnMapShowsTheTagAndOffersNavigation() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        SmartTagDetailActivity detail = openDetail();
        detail.findViewById(R.id.btnLocateOnMap).performClick();
        // Before any fix exists, the first press only reports that the location is unavailable.
        click(dialog("Location Not Available"), DialogInterface.BUTTON_POSITIVE);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // The simulated fix is shown with six decimals, as 52.520000, 13.405000.
        shadowOf(locationManager).simulateLocation(fix);
        advance(100);
        assertEquals("Location: 52.520000, 13.405000", text(detail, R.id.tagLocationDetail));

        detail.findViewById(R.id.btnLocateOnMap).performClick();
        advance(100);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.mapCard).getVisibility());
        // The map view is the first child of mapContainer, and the marker label is its last child.
        ViewGroup map = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.mapContainer)).getChildAt(0);
        TextView marker = (TextView) map.getChildAt(map.getChildCount() - 1);
        assertEquals("Tag A @ 52.520000, 13.405000", marker.getText().toString());
        marker.performClick();
        // Declining the navigation offer leaves the map open.
        click(dialog("Navigate to SmartTag"), DialogInterface.BUTTON_NEGATIVE);

        // Pressing again while the map is shown hides the map card.
        detail.findViewById(R.id.btnLocateOnMap).performClick();
        assertEquals(View.GONE, detail.findViewById(R.id.mapCard).getVisibility());
    }

    @Test
    public void deniedLocationPermissionSaysSo() {
        SmartTagDetailActivity detail = openDetail();
        detail.findViewById(R.id.btnLocateOnMap).performClick();
        click(dialog("Location Not Available"), DialogInterface.BUTTON_POSITIVE);

        // 1004 is the request code that the detail screen uses for the location permission.
        deny(detail, 1004, Manifest.permission.ACCESS_FINE_LOCATION);

        assertEquals("Location permission required for map feature", ShadowToast.getTextOfLatestToast());
    }
}

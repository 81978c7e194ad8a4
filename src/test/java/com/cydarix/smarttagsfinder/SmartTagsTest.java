/*
 * Tests the tag list fed with synthetic scan results, SmartTag's RSSI thresholds, and the
 * adapter's wording of how long ago a tag was seen. result, openList and push are shared with
 * SmartTagDetailTest. openList reaches the list through the scan screen's button, and push
 * delivers results through the one registered scan callback.
 */
package com.cydarix.smarttagsfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

public class SmartTagsTest extends AppTestCase {

    /** A scan result as a device advertises it; a null name advertises none. */
    static ScanResult result(String address, String name, int rssi) {
        // With no name, the record stays empty, so getDeviceName returns null and the list falls
        // back to the address.
        byte[] record = new byte[0];
        if (name != null) {
            byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
            record = new byte[bytes.length + 2];
            // A single advertising structure: the length byte counts the type byte plus the name,
            // and 0x09 marks a complete local name; "Tag A" becomes 7 bytes, starting with 6 and
            // 0x09.
            record[0] = (byte) (bytes.length + 1);
            record[1] = 0x09;
            System.arraycopy(bytes, 0, record, 2, bytes.length);
        }
        // The last argument is the result's timestamp in nanoseconds, which the list does not
        // read.
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address),
                ScanRecord.parseFromBytes(record), rssi, 0);
    }

    /** Opens the tag list as the scan screen's "Go to list" does. */
    static SmartTagsActivity openList() {
        // An enabled adapter keeps startScan from returning early with the "turn on Bluetooth"
        // toast.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        TagAnimationActivity scan = start(TagAnimationActivity.class, null);
        scan.findViewById(R.id.buttonGoList).performClick();
        // Gives the scan screen 300 ms to act on the button before startNext checks which activity
        // it started.
        advance(300);
        return startNext(scan, SmartTagsActivity.class);
    }

    static void push(ScanResult... results) {
        // Exactly one callback means exactly one scan was started; the list registers nothing
        // until it holds the permission.
        Set<ScanCallback> callbacks = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks();
        assertEquals(1, callbacks.size());
        for (ScanResult result : results) {
            // Results are delivered straight on the test thread, and the 100 ms advance afterwards
            // lets RecyclerView lay out the new rows.
            callbacks.iterator().next().onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        advance(100);
    }

    private static String row(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void scannedDevicesShowOnceEachAndATapOpensTheDetail() {
        grant(Manifest.permission.BLUETOOTH_SCAN);
        SmartTagsActivity list = openList();

        push(result("AA:BB:CC:DD:EE:01", "Tag A", -40),
                result("AA:BB:CC:DD:EE:02", null, -90),
                result("AA:BB:CC:DD:EE:01", "Tag A", -75));

        RecyclerView rows = list.findViewById(R.id.recyclerViewSmartTags);
        // The two results from address 01 share a row, and the later one, at -75, has replaced
        // Strong with Weak.
        assertEquals(2, rows.getChildCount());
        assertEquals("Tag A", row(rows, 0, R.id.tagName));
        assertEquals("Signal: Weak", row(rows, 0, R.id.signalStrength));
        assertEquals("Last seen: Just now", row(rows, 0, R.id.lastSeen));
        assertEquals("Offline", row(rows, 0, R.id.connectionStatus));
        assertEquals("AA:BB:CC:DD:EE:02", row(rows, 1, R.id.tagName));
        // -90 falls below the Weak range, which ends at -85, so the row shows None.
        assertEquals("Signal: None", row(rows, 1, R.id.signalStrength));

        rows.getChildAt(0).performClick();
        SmartTagDetailActivity detail = startNext(list, SmartTagDetailActivity.class);
        assertEquals("Tag A", text(detail, R.id.tagNameDetail));
        assertEquals("Address: AA:BB:CC:DD:EE:01", text(detail, R.id.tagAddressDetail));
        assertEquals("Signal: Weak", text(detail, R.id.tagSignalDetail));
        assertEquals("Status: Offline", text(detail, R.id.tagStatusDetail));
    }

    @Test
    public void deniedScanPermissionSaysSoAndDoesNotScan() {
        // No permission is granted, so onCreate requests BLUETOOTH_SCAN instead of scanning.
        SmartTagsActivity list = start(SmartTagsActivity.class, null);

        deny(list, 1001, Manifest.permission.BLUETOOTH_SCAN);

        assertEquals("Bluetooth scan permission required to find tags", ShadowToast.getTextOfLatestToast());
        // No callback is registered, which shows that the denial never reached startScan.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void signalStrengthBoundsAreInclusive() {
        SmartTag tag = new SmartTag("t", "a", SmartTag.SignalStrength.NONE, SmartTag.ConnectionStatus.OFFLINE, null);
        // Each threshold is paired with the value one step beyond it, so the exact edges -50, -70
        // and -85 are proven inclusive.
        int[] rssi = {-50, -51, -70, -71, -85, -86};
        SmartTag.SignalStrength[] expected = {SmartTag.SignalStrength.STRONG, SmartTag.SignalStrength.MEDIUM,
                SmartTag.SignalStrength.MEDIUM, SmartTag.SignalStrength.WEAK, SmartTag.SignalStrength.WEAK,
                SmartTag.SignalStrength.NONE};
        for (int i = 0; i < rssi.length; i++) {
            tag.updateSignal(rssi[i]);
            assertEquals("rssi " + rssi[i], expected[i], tag.getSignalStrength());
        }
    }

    @Test
    public void lastSeenIsWordedByAge() {
        long now = System.currentTimeMillis();
        // Examples: 29 seconds is still "Just now", 90 seconds rounds down to "1 min ago", and 47
        // hours reads as "Yesterday".
        long[] ago = {29_000, 45_000, 90_000, 3_600_000, 7_200_000, 47 * 3_600_000L, 3 * 86_400_000L};
        String[] expected = {"Just now", "45 sec ago", "1 min ago", "1 hour ago", "2 hours ago", "Yesterday", "3 days ago"};
        for (int i = 0; i < ago.length; i++) {
            assertEquals(expected[i], lastSeen(new Date(now - ago[i])));
        }
        assertEquals("Never", lastSeen(null));
    }

    private static String lastSeen(Date date) {
        SmartTag tag = new SmartTag("t", "a", SmartTag.SignalStrength.NONE, SmartTag.ConnectionStatus.OFFLINE, date);
        // A null click listener is enough here, because nothing is tapped.
        SmartTagAdapter adapter = new SmartTagAdapter(Collections.singletonList(tag), null);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // The holder is inflated against an unattached FrameLayout, so the binding can be read
        // without any RecyclerView.
        SmartTagAdapter.SmartTagViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        String text = ((TextView) holder.itemView.findViewById(R.id.lastSeen)).getText().toString();
        // Only the wording after the fixed prefix is returned for comparison.
        return text.substring("Last seen: ".length());
    }
}

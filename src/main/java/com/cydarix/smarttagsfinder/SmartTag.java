/*
 * Holds one tag's name, address, raw RSSI, signal band, connection status and last-seen time.
 * updateSignal stores a reading and maps it to a band. Equality and hashing use the address alone,
 * so same-address tags count as one in collections.
 */
package com.cydarix.smarttagsfinder;

import java.util.Date;

public class SmartTag {
    private String name;
    private String address;
    /**
     * The constructor does not set this, so it reads 0 until setRssi or updateSignal runs.
     */
    private int rssi;
    private SignalStrength signalStrength;
    private ConnectionStatus connectionStatus;
    private Date lastSeen;

    public enum SignalStrength {
        NONE, WEAK, MEDIUM, STRONG
    }

    public enum ConnectionStatus {
        CONNECTED, OFFLINE, SEARCHING
    }

    /**
     * The band is stored as given, and no RSSI value is derived from it.
     */
    public SmartTag(String name, String address, SignalStrength signalStrength, 
                    ConnectionStatus connectionStatus, Date lastSeen) {
        this.name = name;
        this.address = address;
        this.signalStrength = signalStrength;
        this.connectionStatus = connectionStatus;
        this.lastSeen = lastSeen;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public SignalStrength getSignalStrength() {
        return signalStrength;
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    public Date getLastSeen() {
        return lastSeen;
    }
    
    public int getRssi() {
        return rssi;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setSignalStrength(SignalStrength signalStrength) {
        this.signalStrength = signalStrength;
    }

    public void setConnectionStatus(ConnectionStatus connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public void setLastSeen(Date lastSeen) {
        this.lastSeen = lastSeen;
    }
    
    /**
     * Stores the reading without touching signalStrength; updateSignal keeps the two in step.
     */
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
    
    /**
     * Each band includes its upper bound. -50 is STRONG, -60 is MEDIUM (at least -70), -80 is
     * WEAK, and anything below -85, such as -90, is NONE.
     */
    public void updateSignal(int rssi) {
        this.rssi = rssi;
        if (rssi >= -50) {
            signalStrength = SignalStrength.STRONG;
        } else if (rssi >= -70) {
            signalStrength = SignalStrength.MEDIUM;
        } else if (rssi >= -85) {
            signalStrength = SignalStrength.WEAK;
        } else {
            signalStrength = SignalStrength.NONE;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SmartTag that = (SmartTag) o;
        // Two tags with the same address are equal whatever their other fields hold, and two null
        // addresses also match.
        return address != null ? address.equals(that.address) : that.address == null;
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals, and a null address hashes to 0.
        return address != null ? address.hashCode() : 0;
    }
}

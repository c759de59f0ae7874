/*
 * Estimates the server's current time from a stored offset to the local clock; reset clears only
 * the flag and keeps the last offset.
 */
package com.teltaria.aidlservice.internal;

public class ServerClock  {

    private boolean calibrated = false;
    private long serverTime = 0;
    // difference between the server clock and the local clock
    private long timeOffset = 0;

    public void reset() {
        calibrated = false;
    }

    public void setCalibrated(boolean calibrated) {
        this.calibrated = calibrated;
    }

    public boolean isCalibrated() {
        return calibrated;
    }

    public void calibrate(long serverTime) {
        this.serverTime = serverTime;
        // Example: a server time of 10,000 with a local time of 9,400 gives an offset of 600,
        // which currentServerTime adds to each later local reading.
        timeOffset = this.serverTime - System.currentTimeMillis();
        calibrated = true;
    }

    public long currentServerTime() {
        return System.currentTimeMillis() + timeOffset;
    }
}

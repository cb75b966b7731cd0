package com.nokia.mid.ui;

/**
 * Stand-in for the phone's Nokia UI API (not served by any registry). There is no backlight or
 * vibration motor here, so each call only keeps the last request in the public fields.
 */
public class DeviceControl {
    public static int lightNum = -1;
    public static int lightLevel = -1;
    public static int vibraFreq;
    public static int vibraMillis;
    public static boolean vibrating;

    /**
     * Accepts any level here, while the Nokia API throws IllegalArgumentException for a level
     * outside 0 to 100.
     */
    public static void setLights(int num, int level) {
        lightNum = num;
        lightLevel = level;
    }

    public static void startVibra(int freq, long duration) {
        vibraFreq = freq;
        vibraMillis = (int) duration;
        vibrating = true;
    }

    public static void stopVibra() {
        vibrating = false;
    }
}

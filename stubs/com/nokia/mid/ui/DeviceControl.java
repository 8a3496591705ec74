package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia phone's DeviceControl, which a Nokia phone brings itself: it prints the
 * vibration the phone would make.
 */
public class DeviceControl {
    /**
     * Accepts any frequency, whereas Nokia's throws outside 0 to 100.
     */
    public static void startVibra(int frequency, long duration) {
        System.out.println("DeviceControl: vibrate " + duration + " ms at " + frequency);
    }

    public static void stopVibra() {
        System.out.println("DeviceControl: stop vibrating");
    }
}

/*
 * Stand-in for the Settings app's SoundAndDisplaySettings, which a device's system image holds.
 * Shell calls it to turn the HDMI output off on a screen size it does not support. There is no
 * HDMI output here: it only keeps the state it is given, so that a run can read it.
 */
package com.android.settings;

public class SoundAndDisplaySettings {
    /** The last state given to setHDMIstate, -1 while none was given. */
    public static int hdmiState = -1;

    public void setHDMIstate(int state) {
        hdmiState = state;
    }
}

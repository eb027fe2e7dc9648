// Stand-in for the Nokia phone's own device control: there is no vibrator, so it says what the
// phone would do.
package com.nokia.mid.ui;

public class DeviceControl
{
    public static void startVibra(int freq, long duration)
    {
        System.out.println("vibra: " + freq + "% for " + duration + " ms");
    }
}

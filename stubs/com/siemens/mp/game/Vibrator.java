// Stand-in for the Siemens phone's own vibrator API: it says what the phone would do.
package com.siemens.mp.game;

public class Vibrator
{
    public static void triggerVibrator(int duration)
    {
        System.out.println("vibrator: " + duration + " ms");
    }
}

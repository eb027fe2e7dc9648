// Stand-in for the Nokia phone's own sound API. It keeps only the playing state:
// it does not decode or play the tones.
package com.nokia.mid.sound;

public class Sound
{
    public static final int FORMAT_TONE = 1;

    private int state = 1;

    public Sound(byte[] data, int type)
    {
    }

    public void play(int loop)
    {
        state = 0;
    }

    public void stop()
    {
        state = 1;
    }

    public void setGain(int gain)
    {
    }

    public int getState()
    {
        return state;
    }
}

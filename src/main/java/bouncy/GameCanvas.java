/*
 * Serves as the full-screen canvas that sizes a centred 128x128 play area and routes each paint,
 * key press and key release to either the game or the menu, depending on BouncyMIDlet.inGame. It
 * also owns the sound system, all held in static fields. The constructor calls loadSounds, which
 * reads eight tone sounds from one cached resource. playSound, stopSound and checkSoundTimeout
 * then share currentSound, currentSoundLoops and soundStartTime. The star loop restarts only when
 * checkSoundTimeout is called repeatedly, since nothing else reads the timer.
 */
package bouncy;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas
{
    /**
     * Used only for the instance calls paintGame and menuKeyPressed; every other BouncyMIDlet
     * member used here is static.
     */
    private BouncyMIDlet midlet = null;

    public static final boolean enabledFlag = true;
    public static final boolean dirtyFlag = true;
    public static final boolean debugFlag = true;
    public static final String leftKeys = "1,4,7";
    public static final String rightKeys = "3,6,9";

    public static final int backgroundColor = 0x99BBFF;
    public static final int timeoutMillis = 14934;

    /**
     * Gates the constructor's loadSounds and every sound method, so when it is false sounds stays
     * null and is never indexed.
     */
    static boolean soundEnabled = true;
    static Sound[] sounds;
    static Sound currentSound;
    static long soundStartTime;
    static Thread soundThread;
    static Hashtable resourceCache = null;
    /**
     * Copied from soundLoopFlags for the sound last started; playSound uses it to decide whether a
     * repeated request restarts that sound.
     */
    static boolean currentSoundLoops;
    /**
     * One flag per sound slot, indexed by the sfx constants below; for example, index 7
     * (sfxStarLoop) is true.
     */
    static boolean[] soundLoopFlags = {
        true, true, false, false,
        true, true, false, true
    };

    static final byte sfxApple = 0;
    static final byte sfxExplosion = 1;
    static final byte sfxGameOver = 2;
    static final byte sfxHighScore = 3;
    static final byte sfxCoin = 4;
    static final byte sfxPowerDown = 5;
    static final byte sfxPowerDownIce = 6;
    static final byte sfxStarLoop = 7;

    public GameCanvas(BouncyMIDlet midlet)
    {
        this.midlet = midlet;
        BouncyMIDlet.screenWidth = getWidth();
        BouncyMIDlet.screenHeight = getHeight();
        BouncyMIDlet.areaWidth = 128;
        BouncyMIDlet.areaHeight = 128;
        // The subtraction binds before the shift, so a width of 176 gives (176 - 128) >> 1 = 24,
        // and a screen narrower than 128 gives a negative offset.
        BouncyMIDlet.areaX = BouncyMIDlet.screenWidth - BouncyMIDlet.areaWidth >> 1;
        BouncyMIDlet.areaY = BouncyMIDlet.screenHeight - BouncyMIDlet.areaHeight >> 1;
        // The content band runs from areaY + 32 to areaY + 117; for example, a height of 208 gives
        // areaY 40 and a band from 72 to 157.
        BouncyMIDlet.contentTop = BouncyMIDlet.areaY + 32;
        BouncyMIDlet.contentBottom = BouncyMIDlet.areaY + 117;

        // The sound methods index sounds without a null check and rely only on soundEnabled, so
        // this call must come before any of them.
        if (soundEnabled)
            loadSounds();
    }

    /**
     * Any failure yields null instead of an exception, so callers must check the result.
     */
    public static Image loadImage(String resourcePath) {
        try {
            return Image.createImage(resourcePath);
        } catch (Exception e) {
            return null;
        }
    }

    // Maps soft keys, game actions and number keys to the game's own action codes; -1 if unmapped
    public static int mapKeyToAction(int keyCode, int gameAction)
    {
        // Soft-key codes are tested before the game action. The result codes are 0 for select or
        // fire, 1 for -7, 2 for up, 3 for down, 4 for LEFT or GAME_A, and 5 for RIGHT or GAME_B.
        if (keyCode == -6 || keyCode == -5)
            return 0;
        if (keyCode == -7)
            return 1;

        switch (gameAction)
        {
        case Canvas.FIRE:
            return 0;
        case Canvas.UP:
            return 2;
        case Canvas.DOWN:
            return 3;
        case Canvas.GAME_A:
            return 4;
        case Canvas.RIGHT:
            return 5;
        case Canvas.GAME_B:
            return 5;
        case Canvas.LEFT:
            return 4;
        // A game action of 0 means the key has none, so number keys are mapped directly; for
        // example, KEY_NUM7 returns 4, the same as LEFT.
        case 0:
            switch (keyCode)
            {
            case Canvas.KEY_NUM1:
                return 4;
            case Canvas.KEY_NUM2:
                return 2;
            case Canvas.KEY_NUM4:
                return 4;
            case Canvas.KEY_NUM5:
                return 0;
            case Canvas.KEY_NUM3:
                return 5;
            case Canvas.KEY_NUM6:
                return 5;
            case Canvas.KEY_NUM8:
                return 3;
            case Canvas.KEY_NUM7:
                return 4;
            case Canvas.KEY_NUM9:
                return 5;
            }
            break;
        }
        return -1;
    }

    public void hideNotify() {
        BouncyMIDlet.pause();
    }

    public void showNotify() {
        BouncyMIDlet.needsRepaint = true;
    }

    protected synchronized void paint(Graphics graphics)
    {
        if (BouncyMIDlet.inGame) {
            midlet.paintGame(graphics);
        } else {
            graphics.setFont(BouncyMIDlet.menuFont);
            BouncyMIDlet.paintMenu(graphics);
        }
    }

    protected void keyPressed(int keyCode)
    {
        // Key presses are translated to action codes, while keyReleased forwards the raw key code.
        int action = mapKeyToAction(keyCode, getGameAction(keyCode));
        if (BouncyMIDlet.inGame)
            BouncyMIDlet.gameKeyPressed(action);
        else
            midlet.menuKeyPressed(action);
    }

    protected void keyReleased(int keyCode)
    {
        // Releases are dropped while the menu is showing.
        if (BouncyMIDlet.inGame)
            BouncyMIDlet.gameKeyReleased(keyCode);
    }

    protected static void vibrate()
    {
        try {
            // Intensity 50 for 300 ms
            DeviceControl.startVibra(50, 300);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the vibra call also turns off BouncyMIDlet.vibraEnabled.
            BouncyMIDlet.vibraEnabled = false;
        }
    }

    static byte[] readStream(InputStream in) throws Exception
    {
        byte[] buf = new byte[512];

        // A null stream returns null, so the caller sees no data and gets no exception.
        if (in == null)
            return null;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataInputStream dis = new DataInputStream(in);
        int nread;
        // The stream is drained in chunks of up to 512 bytes until read returns -1, so the result
        // is exactly the stream's length.
        while ((nread = dis.read(buf, 0, buf.length)) != -1)
            out.write(buf, 0, nread);
        byte[] data = out.toByteArray();
        try {
            out.close();
            dis.close();
        } catch (IOException ex) {}
        return data;
    }

    static byte[] readResource(String res) throws Exception
    {
        // The Sound array's class object is used only to reach getResourceAsStream, so sounds must
        // already be assigned; loadSounds does this before loading. The leading slash makes the
        // path absolute.
        InputStream in = sounds.getClass().getResourceAsStream(res);
        if (in == null)
            System.err.println("WARNING:" + res + " is null");
        return readStream(in);
    }

    static DataInputStream loadCachedResource(String res)
    {
        byte[] data = null;

        // The first call creates the table, and each later call runs garbage collection before the
        // lookup.
        if (resourceCache == null)
            resourceCache = new Hashtable();
        else
            System.gc();
        data = (byte[])resourceCache.get(res);
        // On a cache miss the bytes are read and stored. A failed read is swallowed and nothing is
        // cached, so the next call tries again.
        if (data == null) {
            try {
                data = readResource(res);
                resourceCache.put(res, data);
            } catch (Exception ex) {}
        }
        // Each call returns a new stream over the shared cached bytes, so every reader starts at
        // position 0.
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    static void loadSounds()
    {
        sounds = new Sound[8];
        try {
            // The blob holds eight records in slot order, each an unsigned length byte followed by
            // that many tone bytes, so one sound can be at most 255 bytes.
            DataInputStream dis = loadCachedResource("/sfx/s40sound_bouncy.bin");
            for (int i = 0; i < 8; i++) {
                int size = dis.readUnsignedByte();
                // A length of 0 leaves the slot null, and playSound then ignores that slot.
                if (size > 0) {
                    byte[] buf = new byte[size];
                    dis.read(buf, 0, size);
                    sounds[i] = new Sound(buf, Sound.FORMAT_TONE);
                }
            }

            dis.close();
        } catch (IOException ex) {}
    }

    // Once the star loop has run for 2.5 s, it is started again
    static void checkSoundTimeout()
    {
        if (!soundEnabled)
            return;

        // A soundStartTime of 0 means no timer is running. For example, a start at 1000 ms and a
        // check at 3500 ms gives exactly 2500, which triggers the restart.
        if (soundStartTime > 0
                && System.currentTimeMillis() - soundStartTime >= 2500) {
            // The timer and the current sound are cleared first. Otherwise the star loop guard in
            // playSound would block the restart and the timer would not re-arm.
            soundStartTime = 0;
            currentSound = null;
            playSound(sfxStarLoop, false);
        }
    }

    static synchronized void playSound(int i, boolean loop)
    {
        // While the star loop is current, no other sound can start. Only stopSound or
        // checkSoundTimeout clears it.
        if (!soundEnabled
                || sounds[i] == null
                || currentSound == sounds[sfxStarLoop])
            return;

        // When the same sound is requested while its state is 0, a non-looping one is left playing
        // and a looping one is stopped and started again.
        if (currentSound == sounds[i]
                && currentSound.getState() == 0) {
            if (!currentSoundLoops)
                return;
            currentSound.stop();
        }

        // Gain is set again on every start, before play.
        sounds[i].setGain(120);
        sounds[i].play(1);

        currentSound = sounds[i];
        currentSoundLoops = soundLoopFlags[i];

        // The star loop arms the timeout only when no timer is running, so a repeat request does
        // not push the restart back.
        if (i == sfxStarLoop && soundStartTime == 0)
            soundStartTime = System.currentTimeMillis();
    }

    static void stopSound(int i)
    {
        if (!soundEnabled)
            return;

        // Stopping any slot cancels the star loop timer, not just the star loop's.
        soundStartTime = 0;

        if (sounds[i] != null) {
            sounds[i].stop();
            if (currentSound == sounds[i])
                currentSound = null;
        }
    }

    static void stopAllSounds()
    {
        if (!soundEnabled)
            return;

        // Each loaded slot goes through stopSound, which also clears the star timer and
        // currentSound when it matches.
        for (int i = 0; i < sounds.length; i++)
            if (sounds[i] != null)
                stopSound(i);
    }
}

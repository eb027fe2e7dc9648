/*
 * Checks GameCanvas's rules on which sound may start, reloading the sounds and clearing the
 * current sound and its start time before each test. The Sound class shown only keeps a playing
 * state, so a subclass counts calls to play.
 */
package bouncy;

import static org.junit.Assert.*;

import com.nokia.mid.sound.Sound;

import org.junit.Before;
import org.junit.Test;

public class GameCanvasTest
{
    static int plays;

    @Before
    public void load()
    {
        GameCanvas.loadSounds();
        GameCanvas.currentSound = null;
        GameCanvas.soundStartTime = 0;
    }

    @Test
    public void starLoopBlocksOtherSoundsAndRestartsAfter2500ms()
    {
        GameCanvas.playSound(GameCanvas.sfxStarLoop, true);
        // While the star loop plays, slot 0 can't replace it.
        GameCanvas.playSound(0, false);
        assertSame(GameCanvas.sounds[GameCanvas.sfxStarLoop], GameCanvas.currentSound);

        // Moving the start time back 2500 ms makes the loop look expired; checkSoundTimeout keeps
        // it current and gives it a later start time.
        GameCanvas.soundStartTime -= 2500;
        long expired = GameCanvas.soundStartTime;
        GameCanvas.checkSoundTimeout();
        assertSame(GameCanvas.sounds[GameCanvas.sfxStarLoop], GameCanvas.currentSound);
        assertTrue(GameCanvas.soundStartTime > expired);

        GameCanvas.stopSound(GameCanvas.sfxStarLoop);
        GameCanvas.playSound(0, false);
        assertSame(GameCanvas.sounds[0], GameCanvas.currentSound);
    }

    static Sound counted()
    {
        return new Sound(new byte[1], Sound.FORMAT_TONE) {
            public void play(int loop)
            {
                plays++;
                super.play(loop);
            }
        };
    }

    @Test
    public void loopingSlotRestartsWhileNonLoopingKeepsPlaying()
    {
        // Slot 0 is started again on a second call, while slot 2, still in its playing state, is
        // not.
        GameCanvas.sounds[0] = counted();
        GameCanvas.sounds[2] = counted();
        plays = 0;
        GameCanvas.playSound(0, false);
        GameCanvas.playSound(0, false);
        assertEquals(2, plays);
        plays = 0;
        GameCanvas.playSound(2, false);
        GameCanvas.playSound(2, false);
        assertEquals(1, plays);
    }
}

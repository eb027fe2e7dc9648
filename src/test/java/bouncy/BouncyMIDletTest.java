/*
 * Starts the game once in a headless emulator and drives it through its menu, pause, exit and play
 * paths. It checks BouncyMIDlet's static state and the sound GameCanvas reports as current. The
 * tests share that state, so each begins where the previous one left off.
 */
package bouncy;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// The MIDlet runs once in the emulator; the tests follow it in name order, and the Exit in the
// third ends its thread, so that the play test drives the steps itself.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BouncyMIDletTest
{
    /**
     * Raw key codes passed straight to the canvas's key handlers.
     */
    static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, RIGHT_SOFT = -7;
    static GameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception
    {
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "bouncy.BouncyMIDlet" });
        // Waits up to 100 ticks of 50 ms, five seconds in all, for the MIDlet to build its canvas
        // and show it.
        for (int i = 0; i < 100 && (canvas == null || !canvas.isShown()); i++) {
            Thread.sleep(50);
            canvas = BouncyMIDlet.canvas;
        }
    }

    static void key(int keyCode)
    {
        // Press and release together; in a game the release also stops steering, so the steering
        // checks call the two separately.
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    static int pixel(int x, int y)
    {
        // Paints a full frame into an off-screen image and reads one pixel, masking off alpha so
        // the value compares with plain RGB colours.
        Image image = Image.createImage(BouncyMIDlet.screenWidth, BouncyMIDlet.screenHeight);
        canvas.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void aStartShowsTheMenu()
    {
        assertSame(canvas, Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent());
        assertEquals(176, BouncyMIDlet.screenWidth);
        assertEquals(220, BouncyMIDlet.screenHeight);
        assertEquals(24, BouncyMIDlet.areaX);
        assertEquals(46, BouncyMIDlet.areaY);
        for (int i = 0; i < 8; i++)
            assertNotNull(GameCanvas.sounds[i]);
        assertFalse(BouncyMIDlet.inGame);
        // These four pixels pin the area's top-left corner at x 24, y 46 and its last column at x
        // 151, because x 23 and x 152 are black.
        assertEquals(0, pixel(23, 46));
        assertEquals(GameCanvas.backgroundColor, pixel(24, 46));
        assertEquals(GameCanvas.backgroundColor, pixel(151, 173));
        assertEquals(0, pixel(152, 173));
    }

    @Test
    public void bPauseHoldsTheGameUntilFire() throws Exception
    {
        // Fire with Play chosen starts a game; star time and its loop are set so that resuming
        // must replay the loop.
        key(FIRE);
        assertTrue(BouncyMIDlet.inGame);
        BouncyMIDlet.starTime = 5000;
        GameCanvas.playSound(GameCanvas.sfxStarLoop, true);
        canvas.hideNotify();
        assertNull(GameCanvas.currentSound);
        // The first sleep lets any tick already under way finish; after that the ball must not
        // move for six ticks.
        Thread.sleep(100);
        int y = BouncyMIDlet.ballY;
        Thread.sleep(300);
        assertEquals(y, BouncyMIDlet.ballY);
        // With star time left, resuming makes the star loop the current sound again.
        key(FIRE);
        assertSame(GameCanvas.sounds[GameCanvas.sfxStarLoop], GameCanvas.currentSound);
        Thread.sleep(300);
        assertNotEquals(y, BouncyMIDlet.ballY);
        key(RIGHT_SOFT);
        assertFalse(BouncyMIDlet.inGame);
        assertNull(GameCanvas.currentSound);
    }

    @Test
    public void cMenuKeysPlayAndExit() throws Exception
    {
        // Down chooses Exit and Fire then ends the MIDlet, so it is no longer the emulator's
        // current MIDlet.
        key(DOWN);
        key(FIRE);
        assertFalse(BouncyMIDlet.inGame);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof BouncyMIDlet);
    }

    // Places an item of this kind on the ball and takes one step
    static void catchItem(int kind)
    {
        // Each step moves the ball at most 4 px on each axis and the item 2 px down, so their
        // offsets stay below 8 and the squares still overlap.
        BouncyMIDlet.itemKind = kind;
        BouncyMIDlet.itemX = BouncyMIDlet.ballX;
        BouncyMIDlet.itemY = BouncyMIDlet.ballY;
        BouncyMIDlet.step();
    }

    // Places the item at the area's left edge, away from the ball, and takes one step
    static void stepWithItemAt(int y)
    {
        // At the left edge the item stays clear of the ball, which starts at x 84 and moves only a
        // few pixels in this test.
        BouncyMIDlet.itemX = BouncyMIDlet.areaX;
        BouncyMIDlet.itemY = y;
        BouncyMIDlet.step();
    }

    static void assertPlaying(int slot)
    {
        assertSame(GameCanvas.sounds[slot], GameCanvas.currentSound);
    }

    @Test
    public void dPlay()
    {
        // Up chooses Play again, because the previous test left Exit chosen.
        key(UP);
        key(FIRE);
        assertTrue(BouncyMIDlet.inGame);
        int x = BouncyMIDlet.ballX;
        canvas.keyPressed(RIGHT);
        // One step with right held moves the ball 4 px at normal speed.
        stepWithItemAt(BouncyMIDlet.contentTop);
        assertEquals(x + 4, BouncyMIDlet.ballX);
        canvas.keyReleased(RIGHT);
        stepWithItemAt(BouncyMIDlet.contentTop);
        assertEquals(x + 4, BouncyMIDlet.ballX);

        // From contentBottom the item falls 2 px past it and is replaced at the top.
        stepWithItemAt(BouncyMIDlet.contentBottom);
        assertEquals(BouncyMIDlet.contentTop, BouncyMIDlet.itemY);

        catchItem(BouncyMIDlet.APPLE);
        assertEquals(5, BouncyMIDlet.score);
        assertPlaying(GameCanvas.sfxApple);
        catchItem(BouncyMIDlet.COIN);
        assertEquals(15, BouncyMIDlet.score);
        assertPlaying(GameCanvas.sfxCoin);
        catchItem(BouncyMIDlet.ICE);
        assertPlaying(GameCanvas.sfxPowerDownIce);
        canvas.keyPressed(RIGHT);
        x = BouncyMIDlet.ballX;
        stepWithItemAt(BouncyMIDlet.contentTop);
        assertEquals(x + 2, BouncyMIDlet.ballX);

        catchItem(BouncyMIDlet.STAR);
        // The catch and the first countdown happen in the same step, so the timer is 50 ms short
        // of the full timeout.
        assertEquals(GameCanvas.timeoutMillis - 50, BouncyMIDlet.starTime);
        assertPlaying(GameCanvas.sfxStarLoop);
        // Under star power the bomb costs no life.
        catchItem(BouncyMIDlet.BOMB);
        assertEquals(3, BouncyMIDlet.lives);
        BouncyMIDlet.starTime = 50;
        stepWithItemAt(BouncyMIDlet.contentTop);
        assertEquals(0, BouncyMIDlet.starTime);
        assertPlaying(GameCanvas.sfxPowerDown);
        catchItem(BouncyMIDlet.BOMB);
        assertEquals(2, BouncyMIDlet.lives);
        assertPlaying(GameCanvas.sfxExplosion);
        // Two more bombs take lives from 2 to 0 and end the game; 15 beats the old best of 0, so
        // the high-score sound plays.
        catchItem(BouncyMIDlet.BOMB);
        catchItem(BouncyMIDlet.BOMB);
        assertFalse(BouncyMIDlet.inGame);
        assertEquals(15, BouncyMIDlet.bestScore);
        assertPlaying(GameCanvas.sfxHighScore);

        // Fire starts a new game at score 0; three bombs end it without beating 15, so the
        // game-over sound plays.
        key(FIRE);
        for (int i = 0; i < 3; i++)
            catchItem(BouncyMIDlet.BOMB);
        assertFalse(BouncyMIDlet.inGame);
        assertEquals(15, BouncyMIDlet.bestScore);
        assertPlaying(GameCanvas.sfxGameOver);
    }
}

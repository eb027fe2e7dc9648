/*
 * Runs a small catch game as a MIDlet: a ball bounces up and down inside a play area while the
 * player steers it sideways to catch falling items, each of which scores, costs a life or starts a
 * timed power. All game state is held in static fields, so the canvas, the tests and the game loop
 * read and change the same values. startApp builds the canvas and a thread whose run loop calls
 * step every 50 ms while a game runs unpaused, then asks for repaints. The key handlers move
 * between the menu and a game by setting inGame and paused.
 */
package bouncy;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class BouncyMIDlet extends MIDlet implements Runnable
{
    public static int screenWidth, screenHeight;
    public static int areaWidth, areaHeight, areaX, areaY;
    public static int contentTop, contentBottom;
    /**
     * needsRepaint asks the loop for a single repaint when no game runs; while inGame the loop
     * repaints on every tick anyway.
     */
    public static boolean needsRepaint, inGame;
    public static boolean vibraEnabled = true;
    public static Font menuFont;
    // Star power's time left in ms, counted down by each step
    public static long starTime;

    /**
     * Pixel sizes of the ball and the square item; step and newItem use them to keep both wholly
     * inside the area.
     */
    static final int BALL = 8, ITEM = 8;
    static final int APPLE = 0, COIN = 1, BOMB = 2, STAR = 3, ICE = 4;
    /**
     * Indexed by the kind constants above, so its order must match APPLE through ICE.
     */
    static final int[] itemColors = { 0xFF0000, 0xFFCC00, 0x000000, 0xFFFFFF, 0x00FFFF };

    static GameCanvas canvas;
    static Thread thread;
    static Random random = new Random();
    static int menuChoice;
    static boolean paused;
    static int score, bestScore, lives;
    static int ballX, ballY, ballDX, ballDY;
    static long iceTime;
    static int itemX, itemY, itemKind;

    protected void startApp()
    {
        // A second start, such as after pauseApp, finds the canvas already built and only asks for
        // a repaint; a paused game stays paused until Fire.
        if (canvas != null) {
            needsRepaint = true;
            return;
        }
        menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        canvas = new GameCanvas(this);
        Display.getDisplay(this).setCurrent(canvas);
        thread = new Thread(this);
        thread.start();
    }

    protected void pauseApp()
    {
        pause();
    }

    protected void destroyApp(boolean unconditional)
    {
        GameCanvas.stopAllSounds();
        // Clearing thread makes the run loop's identity check fail, so the loop ends after its
        // current tick.
        thread = null;
    }

    public void run()
    {
        while (thread == Thread.currentThread()) {
            if (inGame && !paused)
                step();
            GameCanvas.checkSoundTimeout();
            if (inGame || needsRepaint) {
                needsRepaint = false;
                canvas.repaint();
            }
            try {
                // The 50 ms sleep per tick matches the 50 ms that step takes off the power timers.
                Thread.sleep(50);
            } catch (InterruptedException e) {}
        }
    }

    public static void pause()
    {
        // Outside a game there is nothing to pause, so the menu and its sounds are left alone.
        if (inGame) {
            paused = true;
            GameCanvas.stopAllSounds();
        }
    }

    static void paintArea(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(GameCanvas.backgroundColor);
        g.fillRect(areaX, areaY, areaWidth, areaHeight);
        g.setColor(0);
    }

    public static void paintMenu(Graphics g)
    {
        paintArea(g);
        String[] lines = {
            menuChoice == 0 ? "> Play <" : "Play",
            menuChoice == 1 ? "> Exit <" : "Exit",
            "Score " + score,
            "Best " + bestScore
        };
        // Spaces the four lines a quarter of the content height apart; with contentTop 60 and
        // contentBottom 160 they sit at y 60, 85, 110 and 135.
        for (int i = 0; i < lines.length; i++)
            g.drawString(lines[i], screenWidth / 2, contentTop + i * (contentBottom - contentTop) / 4,
                    Graphics.TOP | Graphics.HCENTER);
    }

    public void menuKeyPressed(int action)
    {
        // Up chooses Play, down Exit
        if (action == 2 || action == 3)
            menuChoice = action - 2;
        else if (action == 0 && menuChoice == 0)
            newGame();
        else if (action == 0 || action == 1) {
            // destroyApp stops the sounds and ends the loop before the platform is told the MIDlet
            // is gone.
            destroyApp(true);
            notifyDestroyed();
        }
        needsRepaint = true;
    }

    static void newGame()
    {
        score = 0;
        lives = 3;
        starTime = iceTime = 0;
        paused = false;
        // Centres the ball; with an area at x 24 and 128 wide, it starts at x 84, at the top of
        // the content, falling 4 px per step.
        ballX = areaX + (areaWidth - BALL) / 2;
        ballY = contentTop;
        ballDX = 0;
        ballDY = 4;
        newItem();
        inGame = true;
    }

    static void newItem()
    {
        itemKind = random.nextInt(5);
        // A bound of areaWidth - ITEM + 1 gives offsets from 0 to areaWidth - ITEM inclusive, so
        // the item never sticks out past the right edge; an area narrower than ITEM makes the
        // bound non-positive and nextInt throws.
        itemX = areaX + random.nextInt(areaWidth - ITEM + 1);
        itemY = contentTop;
    }

    public void paintGame(Graphics g)
    {
        paintArea(g);
        g.drawString("Score " + score, areaX + 2, areaY + 2, Graphics.TOP | Graphics.LEFT);
        g.drawString("Lives " + lives, areaX + areaWidth - 2, areaY + 2, Graphics.TOP | Graphics.RIGHT);
        g.setColor(itemColors[itemKind]);
        g.fillRect(itemX, itemY, ITEM, ITEM);
        // The ball turns magenta while star power lasts.
        g.setColor(starTime > 0 ? 0xFF00FF : 0x0000CC);
        g.fillArc(ballX, ballY, BALL, BALL, 0, 360);
        if (paused) {
            g.setColor(0);
            g.drawString("Paused", screenWidth / 2, (contentTop + contentBottom) / 2,
                    Graphics.BASELINE | Graphics.HCENTER);
        }
    }

    public static void gameKeyPressed(int action)
    {
        // Action 1 leaves the game for the menu from any state; while paused only action 0 has an
        // effect, resuming play and restarting the star loop that pause stopped if star time
        // remains.
        if (action == 1) {
            GameCanvas.stopAllSounds();
            inGame = paused = false;
            needsRepaint = true;
        } else if (paused) {
            if (action == 0) {
                paused = false;
                if (starTime > 0)
                    GameCanvas.playSound(GameCanvas.sfxStarLoop, true);
            }
        } else if (action == 4 || action == 5)
            ballDX = action == 4 ? -1 : 1;
    }

    public static void gameKeyReleased(int keyCode)
    {
        // Any key release stops sideways motion, whichever key it was.
        ballDX = 0;
    }

    // One 50 ms step of the play
    static void step()
    {
        // Clamping and then testing for equality turns the ball at either edge; with contentBottom
        // 160, y 150 plus 4 clamps to 152, which equals 160 - 8, so ballDY flips to -4.
        ballY = Math.max(contentTop, Math.min(contentBottom - BALL, ballY + ballDY));
        if (ballY == contentTop || ballY == contentBottom - BALL)
            ballDY = -ballDY;
        // Ice halves the sideways speed from 4 to 2 px per step.
        int speed = iceTime > 0 ? 2 : 4;
        ballX = Math.max(areaX, Math.min(areaX + areaWidth - BALL, ballX + ballDX * speed));

        // The item falls 2 px before the overlap test; once its top passes contentBottom a new one
        // appears at the top.
        itemY += 2;
        // Strict overlap test of the two 8 px squares; squares that only touch along an edge don't
        // count.
        if (itemX < ballX + BALL && ballX < itemX + ITEM && itemY < ballY + BALL && ballY < itemY + ITEM) {
            catchItem();
            newItem();
        } else if (itemY > contentBottom)
            newItem();

        // Ice time is only compared with zero, so a remainder that drops below zero still counts
        // as over.
        if (iceTime > 0)
            iceTime -= 50;
        // Star time is reduced and tested in one condition, so the step that takes it to zero or
        // below also stops the loop and plays the power-down; a value of 50 ends here.
        if (starTime > 0 && (starTime -= 50) <= 0) {
            starTime = 0;
            GameCanvas.stopSound(GameCanvas.sfxStarLoop);
            GameCanvas.playSound(GameCanvas.sfxPowerDown, false);
        }
    }

    static void catchItem()
    {
        // Apple and coin add 5 and 10 points; star and ice set their timers to the same timeout,
        // which step then counts down.
        switch (itemKind) {
        case APPLE:
            score += 5;
            GameCanvas.playSound(GameCanvas.sfxApple, false);
            break;
        case COIN:
            score += 10;
            GameCanvas.playSound(GameCanvas.sfxCoin, false);
            break;
        case BOMB:
            GameCanvas.playSound(GameCanvas.sfxExplosion, false);
            // The explosion sound and vibration still happen under star power; only the life is
            // spared.
            if (vibraEnabled)
                GameCanvas.vibrate();
            // Star power shields the ball from bombs
            if (starTime == 0 && --lives == 0)
                gameOver();
            break;
        case STAR:
            starTime = GameCanvas.timeoutMillis;
            GameCanvas.playSound(GameCanvas.sfxStarLoop, true);
            break;
        case ICE:
            iceTime = GameCanvas.timeoutMillis;
            GameCanvas.playSound(GameCanvas.sfxPowerDownIce, false);
            break;
        }
    }

    static void gameOver()
    {
        GameCanvas.stopAllSounds();
        // Only a strictly higher score becomes the new best; a tie plays the game-over sound.
        if (score > bestScore) {
            bestScore = score;
            GameCanvas.playSound(GameCanvas.sfxHighScore, false);
        } else
            GameCanvas.playSound(GameCanvas.sfxGameOver, false);
        // Clearing inGame stops further steps; needsRepaint then gets the menu drawn once.
        inGame = false;
        needsRepaint = true;
    }
}

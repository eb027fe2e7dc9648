/*
 * Sets up a full-screen 132x176 play area in shared static fields of BouncyMIDlet. It sends paint
 * and key events to either the game or the menu code, depending on BouncyMIDlet.inGame. Pressed
 * keys are reduced by translateKey to small action codes before they are passed on, while released
 * keys pass the raw code. Sounds are loaded into an eight-slot array when the canvas is built with
 * soundOn set, and playSound relies on that array already existing.
 */
package unnamed;

import bouncy.BouncyMIDlet;

import com.siemens.mp.game.Vibrator;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas
{
  private BouncyMIDlet midlet = null;
  private static Display display;
  public static boolean soundOn = true;
  public static MidiClip[] sounds;
  public static Thread gameThread;

  public GameCanvas(BouncyMIDlet midlet)
  {
    this.midlet = midlet;
    setFullScreenMode(true);
    display = Display.getDisplay(midlet);
    // The area and content fields below are all derived from these fixed sizes, not from the
    // canvas size.
    BouncyMIDlet.screenWidth = 132;
    BouncyMIDlet.screenHeight = 176;
    BouncyMIDlet.areaWidth = BouncyMIDlet.screenWidth;
    BouncyMIDlet.areaHeight = BouncyMIDlet.screenHeight;
    // The area equals the screen here, so this offset is always 0.
    BouncyMIDlet.areaX = BouncyMIDlet.areaWidth - BouncyMIDlet.screenWidth >> 1;
    BouncyMIDlet.areaY = 0;
    BouncyMIDlet.contentTop = BouncyMIDlet.areaY;
    // With areaY at 0 this gives 117 + 40 - 32 = 125.
    BouncyMIDlet.contentBottom = BouncyMIDlet.areaY + 117 + 40 - 32;
    if (soundOn)
      loadSounds();
  }
  /**
   * Any failure yields null, so callers must check the result.
   */
  public static Image loadImage(String path) {
    try {
      return Image.createImage(path); } catch (Exception e) {
    }
    return null;
  }

  /**
   * Codes -1 and -4 return 0 and 1 before the game action is looked at. Otherwise the results are:
   * 2 for up, 3 for down, 4 for left, 5 for right, 0 for fire and -1 for unmapped keys.
   */
  public static int translateKey(int keyCode, int gameAction)
  {
    if (keyCode == -1) return 0;
    if (keyCode == -4) return 1;
    // keys 7 and 9 act like 4 and 6
    if (keyCode == Canvas.KEY_NUM7) {
      gameAction = 0;
      keyCode = Canvas.KEY_NUM4;
    }
    if (keyCode == Canvas.KEY_NUM9) {
      gameAction = 0;
      keyCode = Canvas.KEY_NUM6;
    }
    // Number keys count only when the device reports no game action (0). For example, KEY_NUM7
    // becomes KEY_NUM4 with action 0, which gives 4, the same as LEFT.
    switch (gameAction) {
    case 0:
      switch (keyCode) {
      case Canvas.KEY_NUM1:
        return 4;
      case Canvas.KEY_NUM2:
        return 2;
      case Canvas.KEY_NUM3:
        return 5;
      case Canvas.KEY_NUM4:
        return 4;
      case Canvas.KEY_NUM5:
        return 0;
      case Canvas.KEY_NUM6:
        return 5;
      case Canvas.KEY_NUM7:
        return 4;
      case Canvas.KEY_NUM8:
        return 3;
      case Canvas.KEY_NUM9:
        return 5;
      default:
        return -1;
      }
    case Canvas.UP:
      return 2;
    case Canvas.LEFT:
      return 4;
    case Canvas.RIGHT:
      return 5;
    case Canvas.DOWN:
      return 3;
    case Canvas.FIRE:
      return 0;
    case Canvas.GAME_A:
      return 4;
    case Canvas.GAME_B:
      return 5;
    default:
      break;
    }
    return -1;
  }

  public void hideNotify()
  {
    BouncyMIDlet.pause();
  }

  public void showNotify()
  {
    BouncyMIDlet.needsRepaint = true;
  }
  public synchronized void paint(Graphics graphics) {
    // This runs on every repaint while starTime is positive, but play returns early while a clip
    // is still started.
    if (BouncyMIDlet.starTime > 0)
      playSound(7, true);
    // Resetting the clip on each paint keeps clipping from earlier drawing from carrying over.
    graphics.setClip(0, 0, BouncyMIDlet.areaWidth, BouncyMIDlet.areaHeight);
    if (BouncyMIDlet.inGame)
      this.midlet.paintGame(graphics);
    else {
      graphics.setFont(BouncyMIDlet.menuFont);
      BouncyMIDlet.paintMenu(graphics);
    }
  }

  public void keyPressed(int keyCode)
  {
    // Unmapped keys still arrive as -1.
    int action = translateKey(keyCode, getGameAction(keyCode));
    if (BouncyMIDlet.inGame)
      BouncyMIDlet.gameKeyPressed(action);
    else
      this.midlet.menuKeyPressed(action);
  }

  public void keyReleased(int keyCode)
  {
    // The untranslated key code is passed on, unlike in keyPressed.
    if (BouncyMIDlet.inGame)
      BouncyMIDlet.gameKeyReleased(keyCode);
  }

  public static void vibrate()
  {
    try {
      Vibrator.triggerVibrator(130);
    } catch (Exception e) {
      e.printStackTrace();
      // After one failure, vibraEnabled is turned off.
      BouncyMIDlet.vibraEnabled = false;
    }
  }

  public static void loadSounds() {
    try {
      // If a load throws, the slots after it stay null.
      sounds = new MidiClip[8];
      sounds[0] = new MidiClip("/sfx/bouncy_apple_pick_up.mid");
      sounds[1] = new MidiClip("/sfx/bouncy_explosion.mid");
      sounds[2] = new MidiClip("/sfx/bouncy_game_over.mid");
      sounds[3] = new MidiClip("/sfx/bouncy_high_score.mid");
      sounds[4] = new MidiClip("/sfx/bouncy_pick_up_coin.mid");
      sounds[5] = new MidiClip("/sfx/bouncy_power_down.mid");
      sounds[6] = new MidiClip("/sfx/bouncy_power_down_ice.mid");
      sounds[7] = new MidiClip("/sfx/bouncy_star_loop.mid");
    }
    catch (Exception e) {
      System.out.println("loading:" + e.getMessage());
    }
  }

  public static void placeholder()
  {
  }

  public static void playSound(int index, boolean loop)
  {
    // The index must be 0 to 7, and play does nothing while sound is off.
    sounds[index].play();
  }
}

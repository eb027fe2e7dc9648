package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiClip
{
  private static boolean soundEnabled = true;
  private Player player = null;
  private static MidiClip currentClip = null;
  public String resourcePath;

  private void loadPlayer(String path)
  {
    InputStream resourceAsStream = getClass().getResourceAsStream(path);
    try {
      String contentType = "audio/midi";
      if (path.endsWith(".amr"))
        contentType = "audio/amr";
      this.player = Manager.createPlayer(resourceAsStream, contentType);
      this.player.realize();
      // Realize and prefetch are done at load, and any failure leaves player null, which makes
      // play a no-op.
      this.player.prefetch();
    } catch (Exception e) {
    }
  }

  public MidiClip(String resourcePath) {
    this.resourcePath = resourcePath;
    loadPlayer(resourcePath);
  }

  public void stop() {
    if (this.player != null)
      try {
        if (this.player.getState() == Player.STARTED)
          this.player.stop();
      } catch (Exception e) {
      }
  }

  public final void play() {
    soundEnabled = GameCanvas.soundOn;
    if (!soundEnabled) {
      return;
    }
    if (this.player == null) {
      return;
    }
    // a clip that is still playing is not interrupted
    if (currentClip != null) {
      Player currentPlayer = currentClip.player;
      if ((currentPlayer != null) && (currentPlayer.getState() == Player.STARTED)) {
        return;
      }
    }
    if (currentClip != null) {
      currentClip.stop();
    }
    try
    {
      // The player is closed and rebuilt from the resource whenever the clip differs from the
      // last one played, so a clip never restarts from a stale position.
      if (currentClip != this) {
        this.player.close();
        loadPlayer(this.resourcePath);
      }
      this.player.start();
      currentClip = this;
    }
    catch (Exception e)
    {
    }
  }
}

/*
 * Reads MidiClip's private player field by reflection to check that play replaces the player the
 * constructor built and closes the one it replaces.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

public class MidiClipTest
{
    @Test
    public void playingAnotherClipClosesThePlayerItReplaces() throws Exception
    {
        Field field = MidiClip.class.getDeclaredField("player");
        field.setAccessible(true);
        MidiClip clip = new MidiClip("/clip.mid");
        Player loaded = (Player) field.get(clip);
        assertNotNull(loaded);

        clip.play();
        assertNotSame(loaded, field.get(clip));
        assertEquals(Player.CLOSED, loaded.getState());
        clip.stop();
    }
}

/*
 * Steps the audio option through its four levels on the Options screen and checks, by reading
 * SoundController's private static player field, whether a sound creates a new Player, with any
 * earlier one closed, or leaves none. It then checks that an out-of-range index keeps the playing
 * sound and that stopSound closes and clears it.
 */
package belnovio.vp.core;

import static belnovio.vp.core.Emulator.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

import belnovio.util.SoundController;
import belnovio.vp.game.VideoPokerGame;
import belnovio.vp.logi.Texts;

public class SoundTest
{
	private static Player player() throws Exception
	{
		Field player = SoundController.class.getDeclaredField("player");
		player.setAccessible(true);
		return (Player) player.get(null);
	}

	@Test
	public void soundsPlayAndStopAsTheAudioOptionSays() throws Exception
	{
		start("memory");
		key(DOWN);
		key(FIRE);
		// Audio/Vib On, Audio On, Vibrate On, Off: each level in turn from the Options screen.
		boolean[] plays = { true, true, false, false };
		// Each FIRE in Options steps musicLevel down by one, so plays is read at index 3 - level.
		for (int level = 3; level >= 0; level--)
		{
			assertEquals(level, VideoPokerGame.musicLevel);
			Player before = player();
			SoundController.playSound(7, 4);
			if (plays[3 - level])
			{
				assertNotNull(player());
				assertNotSame(before, player());
				assertTrue(before == null || before.getState() == Player.CLOSED);
			}
			else
			{
				assertNull(player());
			}
			key(FIRE);
		}

		SoundController.playSound(9, 10);
		Player playing = player();
		// An index equal to the number of sound files leaves the playing Player in place.
		SoundController.playSound(Texts.soundFiles.length, 10);
		assertSame(playing, player());
		SoundController.stopSound();
		assertNull(player());
		assertEquals(Player.CLOSED, playing.getState());
	}
}

/*
 * Starts the MIDlet on the memory store and checks that the menu canvas ends up current as Main
 * Menu, with five labelled commands in order.
 */
package belnovio.vp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Command;

import org.junit.Test;

public class StartTest
{
	@Test
	public void splashGivesWayToTheMainMenu() throws Exception
	{
		VideoPokerMIDlet midlet = Emulator.start("memory");

		assertSame(midlet.menuCanvas, Emulator.current());
		assertEquals("Main Menu", midlet.menuCanvas.title);
		String[] expected = { "Select Game", "Options", "About Video Poker", "Credits", "Quit" };
		assertEquals(expected.length, midlet.menuCanvas.items.size());
		for (int i = 0; i < expected.length; i++)
		{
			// The menu's items are Command objects, compared here by their labels.
			assertEquals(expected[i], ((Command) midlet.menuCanvas.items.elementAt(i)).getLabel());
		}
	}
}

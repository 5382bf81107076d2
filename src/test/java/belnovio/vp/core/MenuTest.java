/*
 * Drives the real MIDlet through MicroEmulator's headless host with the Emulator helpers, pressing
 * keys and sending commands, then checks what the menu canvas and info canvas hold. Each test
 * starts a fresh MIDlet on an in-memory record store and destroys it afterwards, so every test
 * begins at the Main Menu. Static game settings outlive the MIDlet, so they are set again before
 * each test. Private fields are read by reflection, and the pay table and stats checks trace the
 * arithmetic InfoCanvas does.
 */
package belnovio.vp.core;

import static belnovio.vp.core.Emulator.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import belnovio.vp.canvas.GameCanvas;
import belnovio.vp.game.VideoPokerGame;
import belnovio.vp.logi.Texts;

public class MenuTest
{
	private VideoPokerMIDlet midlet;

	@Before
	public void startMidlet() throws Exception
	{
		midlet = start("memory");
		// musicLevel and assistLevel are static, so a value changed by an earlier test would
		// otherwise carry into the next one.
		VideoPokerGame.musicLevel = 3;
		VideoPokerGame.assistLevel = 1;
	}

	@After
	public void stopMidlet() throws Exception
	{
		stop(midlet);
	}

	/**
	 * getDeclaredField looks only at the owner's runtime class, not its superclasses, so the field
	 * must be declared there.
	 */
	private static Object field(Object owner, String name) throws Exception
	{
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * Joins the menu's items with "|": commands give their label, string items their text and any
	 * other item its string form, so an empty text row shows as two bars together.
	 */
	private String labels()
	{
		String text = "";
		for (int i = 0; i < midlet.menuCanvas.items.size(); i++)
		{
			Object item = midlet.menuCanvas.items.elementAt(i);
			text += (i > 0 ? "|" : "") + (item instanceof Command ? ((Command) item).getLabel()
					: item instanceof StringItem ? ((StringItem) item).getText() : item);
		}
		return text;
	}

	/** From the Main Menu, opens the variant's game menu. */
	private void openVariant(int variant) throws Exception
	{
		key(FIRE);
		// The Select Game menu keeps its cursor row between visits, so the UP presses come first
		// to bring the cursor back before DOWN counts the variant.
		keys(UP, 4);
		keys(DOWN, variant);
		key(FIRE);
	}

	@Test
	public void menusRunTheHighlightedCommand() throws Exception
	{
		key(DOWN);
		key(DOWN);
		key(UP);
		assertEquals(1, midlet.menuCanvas.selectedIndex);
		key(UP);
		command(midlet.okCommand);
		assertEquals("Select Game", midlet.menuCanvas.title);
		assertEquals("Jacks or Better|Dueces Wild|Joker Wild|Double Bonus|Vegas Dbl. Joker", labels());

		keys(UP, 4);
		keys(DOWN, 3);
		key(FIRE);
		assertEquals("Double Bonus", midlet.menuCanvas.title);
		assertEquals("Play|Options|Payoffs|Strategy|Stats|Help", labels());
		command(midlet.backCommand);
		assertEquals("Select Game", midlet.menuCanvas.title);
		// Back returns to Select Game with the cursor still on the variant that was opened.
		assertEquals(3, midlet.menuCanvas.selectedIndex);
	}

	@Test
	public void optionsStepTheirLabelsAndReturnWhereOpened() throws Exception
	{
		key(DOWN);
		key(FIRE);
		assertEquals("Options", midlet.menuCanvas.title);
		// Label rows and option rows alternate; FIRE on an option row steps it to its next
		// setting.
		assertEquals("Audio/Vibrate|Audio/Vib On|Game Assistance|On", labels());
		key(FIRE);
		assertEquals("Audio/Vibrate|Audio On|Game Assistance|On", labels());
		key(RIGHT);
		key(LEFT);
		assertEquals(0, VideoPokerGame.musicLevel);
		key(FIRE);
		assertEquals("Audio/Vibrate|Audio/Vib On|Game Assistance|On", labels());

		// Down skips the label rows, and stays on the last command.
		key(DOWN);
		assertEquals(2, midlet.menuCanvas.selectedIndex);
		key(DOWN);
		assertEquals(2, midlet.menuCanvas.selectedIndex);
		key(FIRE);
		assertEquals(0, VideoPokerGame.assistLevel);
		assertEquals("Audio/Vibrate|Audio/Vib On|Game Assistance|Off", labels());
		key(UP);
		assertEquals(0, midlet.menuCanvas.selectedIndex);
		command(midlet.backCommand);
		assertEquals("Main Menu", midlet.menuCanvas.title);

		openVariant(1);
		keys(DOWN, 1);
		key(FIRE);
		assertEquals("Options", midlet.menuCanvas.title);
		command(midlet.backCommand);
		assertEquals("Dueces Wild", midlet.menuCanvas.title);
	}

	@Test
	public void textScreensWrapAtSlashesAndScroll() throws Exception
	{
		keys(DOWN, 3);
		key(FIRE);
		assertEquals("Credits", midlet.menuCanvas.title);
		// The empty item between two bars is a blank line in the credits text.
		assertTrue(labels().startsWith(" Optimal| Video Poker| Version j1.0| www.pokerstudio.example|| Concept, Design|"));
		key(DOWN);
		assertEquals(1, field(midlet.menuCanvas, "scrollOffset"));
		key(UP);
		assertEquals(0, field(midlet.menuCanvas, "scrollOffset"));
		command(midlet.backCommand);

		keys(DOWN, 2);
		key(FIRE);
		assertEquals("About Video Poker", midlet.menuCanvas.title);
		String text = "";
		for (int i = 0; i < midlet.menuCanvas.items.size(); i++)
		{
			String row = (String) midlet.menuCanvas.items.elementAt(i);
			// 176 is the width the emulator paints, so no wrapped row may overflow it.
			assertTrue(row, GameCanvas.captionFont.stringWidth(row) < 176);
			text += row;
		}
		String expected = "";
		for (int i = 0; i < Texts.strategyTips.length; i++)
		{
			expected += Texts.strategyTips[i];
		}
		// Spaces are dropped on both sides because wrapping may move or remove them at the breaks.
		assertEquals(expected.replace(" ", ""), text.replace(" ", ""));
		command(midlet.backCommand);
		assertEquals("Main Menu", midlet.menuCanvas.title);

		openVariant(0);
		keys(DOWN, 5);
		key(FIRE);
		assertEquals("Help", midlet.menuCanvas.title);
		command(midlet.backCommand);
		assertEquals("Jacks or Better", midlet.menuCanvas.title);
	}

	@Test
	public void strategyShowsTheLinesAndTheLegend() throws Exception
	{
		openVariant(1);
		keys(DOWN, 3);
		key(FIRE);
		assertSame(midlet.infoCanvas, current());
		assertEquals(9, midlet.infoCanvas.screen);
		// '%' group headings are drawn in red.
		boolean red = false;
		for (int pixel : screen())
		{
			// Pixels come back as ARGB with full alpha, so the heading colour 0xAA0000 reads as
			// 0xFFAA0000.
			red |= pixel == 0xFFAA0000;
		}
		assertTrue(red);
		// On screen 9 a digit key goes to the listener, which here opens the legend, screen 11.
		key(Canvas.KEY_NUM3);
		assertEquals(11, midlet.infoCanvas.screen);
		command(midlet.backCommand);
		assertEquals(9, midlet.infoCanvas.screen);
		command(midlet.abbrevCommand);
		assertEquals(11, midlet.infoCanvas.screen);
		command(midlet.backCommand);
		command(midlet.backCommand);
		assertSame(midlet.menuCanvas, current());
		assertEquals("Dueces Wild", midlet.menuCanvas.title);

		key(FIRE);
		// FIRE starts play from the variant menu; KEY_NUM0 on the table opens the same strategy
		// list, and Back then returns to the table rather than the menu.
		key(Canvas.KEY_NUM0);
		assertEquals(9, midlet.infoCanvas.screen);
		assertSame(midlet.infoCanvas, current());
		command(midlet.backCommand);
		assertSame(midlet.gameCanvas, current());
	}

	@Test
	public void payoffsChangeALinesPayAndThePayback() throws Exception
	{
		openVariant(0);
		keys(DOWN, 2);
		key(FIRE);
		assertEquals(8, midlet.infoCanvas.screen);
		assertEquals("Payback 99.54%", midlet.infoCanvas.headline);
		// Two Pair's step takes 12.930 points: the thousandths borrow a whole percent, then carry it back.
		keys(DOWN, 7);
		key(LEFT);
		assertEquals("Payback 86.61%", midlet.infoCanvas.headline);
		// The step lowers the row's value and is written into the game's pay table too, so it
		// holds for the next hand.
		assertEquals(1, ((int[]) field(midlet.infoCanvas, "values"))[7]);
		key(RIGHT);
		assertEquals("Payback 99.54%", midlet.infoCanvas.headline);

		// Raising row 8 one step adds 21.46 points: 99.54 becomes 121.00.
		key(DOWN);
		key(RIGHT);
		assertEquals("Payback 121.00%", midlet.infoCanvas.headline);
		command(midlet.backCommand);
		key(FIRE);
		GameCanvas table = (GameCanvas) current();
		seed(table.game, 27);
		key(Canvas.KEY_NUM8);
		waitForState(table.game, 2);
		key(Canvas.KEY_NUM1);
		key(Canvas.KEY_NUM2);
		key(Canvas.KEY_NUM9);
		waitForState(table.game, 5);
		// Seed 27 deals a pair of jacks, held by keys 1 and 2; the raised line now pays it 2 a
		// coin, so the five coins bet return ten.
		assertEquals(500 - 5 + 2 * 5, table.game.account);
	}

	@Test
	public void statsCountTheHandsPlayed() throws Exception
	{
		openVariant(0);
		key(FIRE);
		GameCanvas table = (GameCanvas) current();
		seed(table.game, 27);
		key(Canvas.KEY_NUM8);
		waitForState(table.game, 2);
		key(Canvas.KEY_NUM9);
		waitForState(table.game, 3);
		// With assistance on, the first draw stops at state 3 with a hint; the second NUM9 draws
		// anyway and the hand loses.
		key(Canvas.KEY_NUM9);
		waitForState(table.game, 0);
		command(midlet.backCommand);
		// A game under way offers Resume and Restart in place of Play.
		assertEquals("Resume|Restart|Options|Payoffs|Strategy|Stats|Help", labels());
		keys(DOWN, 5);
		key(FIRE);
		assertEquals(10, midlet.infoCanvas.screen);

		int[] values = (int[]) field(midlet.infoCanvas, "values");
		// Payback, won/lost, hands, hands won, errors; then one count per pay line.
		assertEquals(10000 - 10000, values[0]);
		assertEquals(-5, values[1]);
		assertEquals(1, values[2]);
		assertEquals(0, values[3]);
		assertEquals(1, values[4]);
		assertEquals(0, values[7 + 8]);
		command(midlet.backCommand);
		assertEquals("Jacks or Better", midlet.menuCanvas.title);

		// 300000 coins lost on 1000000 bet: the payback's product must not overflow int.
		table.game.totalBet = 1000000;
		table.game.totalWon = -300000;
		// The command rebuilds screen 10, so it reads the totals just set.
		command(midlet.statsCommand);
		// A totalBet of exactly 1000000 takes the finest branch: -300000 * 10000L / 1000000 is
		// -3000, and 10000 - 3000 gives 7000.
		assertEquals(7000, ((int[]) field(midlet.infoCanvas, "values"))[0]);
	}

	@Test
	public void quitAsksFirst() throws Exception
	{
		command(midlet.quitCommand);
		assertTrue(midlet.menuCanvas.popupVisible);
		assertEquals("Quit Game?", midlet.menuCanvas.popupTitle);
		// While the popup shows, DOWN leaves the menu cursor where it was.
		key(DOWN);
		assertEquals(0, midlet.menuCanvas.selectedIndex);
		command(midlet.quitNoCommand);
		assertFalse(midlet.menuCanvas.popupVisible);
		key(DOWN);
		assertEquals(1, midlet.menuCanvas.selectedIndex);
		command(midlet.quitCommand);
		command(midlet.quitYesCommand);
		// Yes destroys the MIDlet, so the bridge moves off it.
		waitFor(() -> org.microemu.MIDletBridge.getCurrentMIDlet() != midlet);
	}
}

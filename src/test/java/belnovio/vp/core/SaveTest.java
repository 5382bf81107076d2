/*
 * Drives the MIDlet through the emulator's keys and commands and checks that games and settings
 * written to the file record store come back after a restart, a pause, a variant change or a
 * confirmed reset, and that a record one byte short yields a new account. Before each test the
 * store's record files are deleted and the MIDlet is started with its static settings reset, so
 * any value read later can only come from a saved record. Each deal takes a bet of 5, so a new
 * account of 500 reads 495 after one deal.
 */
package belnovio.vp.core;

import static belnovio.vp.core.Emulator.*;
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import belnovio.vp.canvas.GameCanvas;
import belnovio.vp.game.Card;
import belnovio.vp.game.VideoPokerGame;

/**
 * Saves kept in MicroEmulator's file record store, in a temporary home folder. Seed 27 deals
 * Jh Js 3s Td Ac (see PlayTest).
 */
public class SaveTest
{
	private static final int JACKS = 0, DEUCES = 1, DOUBLE_BONUS = 3;

	private VideoPokerMIDlet midlet;

	@BeforeClass
	public static void temporaryHome() throws Exception
	{
		// Set once, before any MIDlet starts; the store that is cleared before each test lies
		// below this folder.
		System.setProperty("user.home", Files.createTempDirectory("videopoker").toString());
	}

	@Before
	public void startMidlet() throws Exception
	{
		File store = new File(System.getProperty("user.home"), ".microemulator");
		// Deletes each suite's record files but keeps the folders; when no store folder exists
		// yet, the loop runs over an empty array.
		for (File suite : store.exists() ? store.listFiles() : new File[0])
		{
			for (File record : suite.listFiles())
			{
				record.delete();
			}
		}
		restart();
	}

	@After
	public void stopMidlet() throws Exception
	{
		stop(midlet);
	}

	/** Starts the MIDlet again, its classes as freshly loaded. */
	private void restart() throws Exception
	{
		// JUnit makes a new instance for each test, so the call from startMidlet finds midlet null
		// and stops nothing.
		if (midlet != null)
		{
			stop(midlet);
		}
		// Defaults set before the start; the restart test expects 2 and 0 afterwards, so those
		// values must come from the store.
		VideoPokerGame.musicLevel = 3;
		VideoPokerGame.assistLevel = 1;
		VideoPokerGame.gameIndex = -1;
		midlet = start("file");
	}

	private VideoPokerGame dealSeed27(int variant) throws Exception
	{
		// Seeding before key 8 makes the deal repeatable; the test waits for state 2 before
		// reading the game.
		GameCanvas table = play(variant);
		seed(table.game, 27);
		key(Canvas.KEY_NUM8);
		waitForState(table.game, 2);
		return table.game;
	}

	private void leaveVariant() throws Exception
	{
		command(midlet.backCommand);
		command(midlet.backCommand);
		command(midlet.backCommand);
	}

	@Test
	public void aGameAndTheSettingsComeBackAfterARestart() throws Exception
	{
		// In Options one FIRE steps music from 3 to 2, and two rows lower one FIRE steps assist
		// from 1 to 0.
		key(DOWN);
		key(FIRE);
		key(FIRE);
		keys(DOWN, 2);
		key(FIRE);
		command(midlet.backCommand);
		VideoPokerGame game = dealSeed27(DOUBLE_BONUS);
		// Keys 1 and 2 hold the first two cards, Jh and Js, which sets 0x03 in bits 8 to 12 of
		// holdFlags.
		key(Canvas.KEY_NUM1);
		key(Canvas.KEY_NUM2);
		leaveVariant();
		command(midlet.quitCommand);
		command(midlet.quitYesCommand);

		restart();
		assertEquals(2, VideoPokerGame.musicLevel);
		assertEquals(0, VideoPokerGame.assistLevel);
		// Select Game reopens on row 3, the variant played last, and that variant's menu now leads
		// with Resume.
		key(FIRE);
		assertEquals(3, midlet.menuCanvas.selectedIndex);
		key(FIRE);
		assertSame(midlet.resumeCommand, midlet.menuCanvas.items.elementAt(0));
		VideoPokerGame restored = midlet.game;
		assertEquals(495, restored.account);
		assertEquals(1, restored.handsPlayed);
		assertEquals(0x03, restored.holdFlags >>> 8 & 0x1f);
		for (int i = 0; i < 54; i++)
		{
			assertEquals(game.deck.cards[i].rank, restored.deck.cards[i].rank);
			assertEquals(game.deck.cards[i].suit, restored.deck.cards[i].suit);
		}

		key(FIRE);
		assertSame(midlet.gameCanvas, current());
		// Drawing to the held jacks makes Pair Jacks+, which pays the bet of 5 back: 495 + 5 =
		// 500.
		key(Canvas.KEY_NUM9);
		waitForState(restored, 5);
		assertEquals("Pair Jacks+", GameCanvas.message);
		assertEquals(500, restored.account);
	}

	@Test
	public void pausingSavesTheGame() throws Exception
	{
		dealSeed27(JACKS);
		// A fresh game reading the Jacks record sees 495, so pausing saved the account left after
		// the deal.
		org.microemu.MIDletBridge.getMIDletAccess().pauseApp();
		assertEquals(495, new VideoPokerGame(JACKS).account);
	}

	@Test
	public void restartAsksThenStartsANewAccountOrPlaysOn() throws Exception
	{
		// Both variants are dealt once, so the end of the test can show that restarting Jacks
		// leaves the Deuces record at 495.
		dealSeed27(DEUCES);
		leaveVariant();
		dealSeed27(JACKS);
		command(midlet.backCommand);
		key(DOWN);
		key(FIRE);
		assertTrue(midlet.menuCanvas.popupVisible);
		assertEquals("Delete Game Data?", midlet.menuCanvas.popupTitle);
		command(midlet.confirmNoCommand);
		assertSame(midlet.gameCanvas, current());
		assertEquals(495, midlet.game.account);

		command(midlet.backCommand);
		key(DOWN);
		key(FIRE);
		command(midlet.confirmYesCommand);
		assertSame(midlet.gameCanvas, current());
		assertEquals(500, midlet.gameCanvas.game.account);
		assertSame(midlet.game, midlet.gameCanvas.game);
		// The old hand's Draw would take the new game's bet twice.
		assertFalse(offers(midlet.drawCommand));
		// The new account pays its own bet of 5: 500 - 5 = 495, with one hand played.
		key(Canvas.KEY_NUM8);
		waitForState(midlet.game, 2);
		assertEquals(495, midlet.game.account);
		leaveVariant();
		assertEquals(495, new VideoPokerGame(JACKS).account);
		assertEquals(1, new VideoPokerGame(JACKS).handsPlayed);
		assertEquals(495, new VideoPokerGame(DEUCES).account);
	}

	@Test
	public void resetOnStatsZeroesTheFigures() throws Exception
	{
		dealSeed27(JACKS);
		command(midlet.backCommand);
		keys(DOWN, 5);
		key(FIRE);
		key(Canvas.KEY_STAR);
		assertTrue(midlet.menuCanvas.popupVisible);
		command(midlet.confirmNoCommand);
		assertSame(midlet.infoCanvas, current());
		// Index 2 of the screen's figures counts the one hand dealt, and it stays 1 after No.
		assertEquals(1, values()[2]);

		command(midlet.resetCommand);
		command(midlet.confirmYesCommand);
		assertSame(midlet.infoCanvas, current());
		assertEquals(10, midlet.infoCanvas.screen);
		assertEquals(0, values()[2]);
		assertSame(midlet.game, midlet.infoCanvas.state);
	}

	private int[] values() throws Exception
	{
		Field values = midlet.infoCanvas.getClass().getDeclaredField("values");
		values.setAccessible(true);
		return (int[]) values.get(midlet.infoCanvas);
	}

	@Test
	public void theRecordKeepsEverySavedField() throws Exception
	{
		VideoPokerGame game = new VideoPokerGame(JACKS);
		game.account = 123456;
		game.handsPlayed = 77;
		game.totalBet = 385;
		game.totalWon = -60;
		// 0x1031f03 holds 0x01, 0x03, 0x1f and 0x03 from bit 24 down, and -60 checks that a
		// negative total survives.
		game.holdFlags = 0x1031f03;
		game.hintCycle = 9;
		game.handsWon = 30;
		game.playSeconds = 4000;
		game.state = 0;
		game.payoutMode = 1;
		game.helpIndex = 4;
		game.winKind = 8;
		game.patternIndex = 14;
		game.winRank = 12;
		game.bet = 3;
		game.hand.slots[2].suit = 3;
		game.hand.slots[2].rank = 11;
		game.deck.cards[53] = new Card(2, 7);
		game.handCounts[8] = 21;
		game.saveGame();

		VideoPokerGame loaded = new VideoPokerGame(JACKS);
		int[] expected = { 123456, 77, 385, -60, 0x1031f03, 9, 30, 4000, 0, 1, 4, 8, 14, 12, 3, 3, 11, 2, 7, 21 };
		int[] actual = { loaded.account, loaded.handsPlayed, loaded.totalBet, loaded.totalWon, loaded.holdFlags, loaded.hintCycle,
				loaded.handsWon, loaded.playSeconds, loaded.state, loaded.payoutMode, loaded.helpIndex, loaded.winKind,
				loaded.patternIndex, loaded.winRank, loaded.bet, loaded.hand.slots[2].suit, loaded.hand.slots[2].rank,
				loaded.deck.cards[53].suit, loaded.deck.cards[53].rank, loaded.handCounts[8] };
		assertArrayEquals(expected, actual);
	}

	@Test
	public void aRecordCutShortStartsANewAccount() throws Exception
	{
		VideoPokerGame game = new VideoPokerGame(JACKS);
		game.account = 900;
		byte[] record = game.encodeGame();
		// false requires the store to exist already; record 1 is then rewritten with all but its
		// last byte.
		RecordStore store = RecordStore.openRecordStore("Videopoker_Jacks or Better", false);
		store.setRecord(1, record, 0, record.length - 1);
		store.closeRecordStore();

		VideoPokerGame loaded = new VideoPokerGame(JACKS);
		assertEquals(500, loaded.account);
		assertEquals(-1, loaded.state);
		assertEquals(5, loaded.bet);
	}
}

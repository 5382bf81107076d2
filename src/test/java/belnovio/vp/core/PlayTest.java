package belnovio.vp.core;

import static belnovio.vp.core.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import belnovio.vp.canvas.GameCanvas;
import belnovio.vp.game.VideoPokerGame;
import belnovio.vp.logi.Texts;

/**
 * Plays hands on the game canvas. The seeds make the program's own shuffle deal known cards. In
 * a 52-card deck, seed 27 deals Jh Js 3s Td Ac, then 2d 5s Qd 4d 9s in the places of the cards
 * not held; seed 123929 deals Ac 7c 4d Kd 3s, then Kh Jh Ah Qh Th; seed 2 deals 7c 2h 5c 3h Ah,
 * then 9c As 5h Qh Tc. In Joker Wild's 53 cards, seed 13 deals 6h 3s joker Ac 8c.
 */
public class PlayTest
{
	private static final int JACKS = 0, DEUCES = 1, JOKER = 2;

	private VideoPokerMIDlet midlet;

	@Before
	public void startMidlet() throws Exception
	{
		midlet = start("memory");
		VideoPokerGame.assistLevel = 1;
	}

	@After
	public void stopMidlet() throws Exception
	{
		stop(midlet);
	}

	private VideoPokerGame deal(int variant, long seed) throws Exception
	{
		GameCanvas table = play(variant);
		seed(table.game, seed);
		key(Canvas.KEY_NUM8);
		waitForState(table.game, 2);
		return table.game;
	}

	@Test
	public void upAndDownSetTheBetFromOneToFive() throws Exception
	{
		VideoPokerGame game = play(JACKS).game;
		assertEquals(5, game.bet);
		key(UP);
		assertEquals(5, game.bet);
		keys(DOWN, 5);
		assertEquals(1, game.bet);
		key(UP);
		assertEquals(2, game.bet);
	}

	@Test
	public void dealTakesTheBetAndOffersDraw() throws Exception
	{
		VideoPokerGame.assistLevel = 0;
		VideoPokerGame game = play(JACKS).game;
		assertTrue(offers(midlet.betCommand));
		key(DOWN);
		key(FIRE);
		waitForState(game, 2);
		assertEquals(496, game.account);
		assertArrayEquals(Texts.royalPrompt, GameCanvas.messageLines);
		assertTrue(offers(midlet.drawCommand));
		assertFalse(offers(midlet.betCommand));
		for (int i = 0; i < 5; i++)
		{
			for (int j = 0; j < i; j++)
			{
				assertFalse(game.deck.cards[i].rank == game.deck.cards[j].rank && game.deck.cards[i].suit == game.deck.cards[j].suit);
			}
		}

		command(midlet.drawCommand);
		waitForState(game, 0);
		int credits = game.account;
		command(midlet.betCommand);
		waitForState(game, 2);
		// The royal prompt shows once a game.
		assertArrayEquals(Texts.holdPrompt, GameCanvas.messageLines);
		assertEquals(credits - 4, game.account);
	}

	@Test
	public void holdKeysAndCursorToggleCards() throws Exception
	{
		VideoPokerGame.assistLevel = 0;
		VideoPokerGame game = deal(JACKS, 27);
		key(Canvas.KEY_NUM2);
		key(Canvas.KEY_NUM5);
		assertEquals(0x12, game.holdFlags >>> 8 & 0x1f);
		key(Canvas.KEY_NUM5);
		key(LEFT);
		assertEquals(3, GameCanvas.selectedCard);
		key(FIRE);
		assertEquals(0x0a, game.holdFlags >>> 8 & 0x1f);
		key(RIGHT);
		assertEquals(0, GameCanvas.selectedCard);
		key(DOWN);
		assertEquals(5, GameCanvas.selectedCard);
		key(FIRE);
		waitForState(game, 0);
		assertEquals("2d Js Qd Td 9s", cards(game));
	}

	@Test
	public void drawReplacesTheCardsNotHeldAndPaysTheHand() throws Exception
	{
		VideoPokerGame game = deal(JACKS, 27);
		key(Canvas.KEY_NUM1);
		key(Canvas.KEY_NUM2);
		key(Canvas.KEY_NUM9);
		waitForState(game, 5);
		assertEquals("Pair Jacks+", GameCanvas.message);
		assertEquals(500, game.account);
		assertEquals("Jh Js Qd 4d 9s", cards(game));
		waitForState(game, 0);
		assertTrue(offers(midlet.betCommand));
		assertEquals(0, game.hintCycle);
	}

	@Test
	public void belowBetFiveARoyalPays250AUnit() throws Exception
	{
		VideoPokerGame.assistLevel = 0;
		GameCanvas table = play(JACKS);
		seed(table.game, 123929);
		key(DOWN);
		key(Canvas.KEY_NUM8);
		waitForState(table.game, 2);
		key(Canvas.KEY_NUM9);
		waitForState(table.game, 5);
		assertEquals("Royal Flush", GameCanvas.message);
		assertEquals(500 - 4 + 250 * 4, table.game.account);
	}

	@Test
	public void assistanceStopsAWrongDrawWithAHint() throws Exception
	{
		VideoPokerGame game = deal(JACKS, 27);
		key(Canvas.KEY_NUM1);
		key(Canvas.KEY_NUM2);
		key(Canvas.KEY_NUM5);
		key(Canvas.KEY_NUM9);
		waitFor(() -> "cards (kickers)!".equals(GameCanvas.messageLines[1]));
		assertEquals("Do not hold extra", GameCanvas.messageLines[0]);
		assertEquals(3, game.state);
		assertEquals(1 << 4, game.holdFlags >>> 16 & 0x1f);
		assertEquals(4, GameCanvas.selectedCard);
		assertEquals(1, game.hintCycle);

		key(Canvas.KEY_NUM5);
		assertEquals(0, game.holdFlags >>> 16);
		key(Canvas.KEY_NUM9);
		waitForState(game, 5);
		assertEquals(500, game.account);
	}

	@Test
	public void withoutAssistanceAWrongDrawCountsAnErrorAndDraws() throws Exception
	{
		VideoPokerGame.assistLevel = 0;
		VideoPokerGame game = deal(JACKS, 2);
		key(Canvas.KEY_NUM9);
		// A losing hand goes straight back to betting.
		waitForState(game, 0);
		assertEquals(1, game.hintCycle);
		assertEquals("9c As 5h Qh Tc", cards(game));
		assertEquals(495, game.account);
		assertTrue(offers(midlet.betCommand));
	}

	@Test
	public void wildCardsScoreAndShowAsWild() throws Exception
	{
		deal(DEUCES, 2);
		int[] screen = screen();
		// The wild marker lies over the bottom of the deuce's card, and of no other.
		assertEquals(0xFFFF00FF, screen[70 * 176 + 88 + GameCanvas.cardOffsetX[1]]);
		assertEquals(0xFFFFFFFF, screen[70 * 176 + 88 + GameCanvas.cardOffsetX[3]]);

		stop(midlet);
		midlet = start("memory");
		deal(JOKER, 13);
		assertEquals("Pair Kings+", GameCanvas.message);
		screen = screen();
		assertEquals(0xFFFFF0C8, screen[58 * 176 + 88 + GameCanvas.cardOffsetX[2]]);
		assertEquals(0xFFFFFFFF, screen[58 * 176 + 88 + GameCanvas.cardOffsetX[0]]);
	}

	private static String cards(VideoPokerGame game)
	{
		String text = "";
		for (int i = 0; i < 5; i++)
		{
			text += (i > 0 ? " " : "") + "23456789TJQKA".charAt(game.deck.cards[i].rank - 1) + "shdc".charAt(game.deck.cards[i].suit);
		}
		return text;
	}
}

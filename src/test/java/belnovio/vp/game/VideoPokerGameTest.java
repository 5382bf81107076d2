/*
 * Tests scoring and hold advice without the keypad: deal writes five cards into the first deck
 * slots, then analyseHand and evaluateHolds score the hand. made names the hand through the
 * variant's texts[1] row, and bestHold keeps the low five bits of holdFlags after findPayPattern,
 * one bit per card, with bit 0 for the first card. The MIDlet is started once for the whole class.
 */
package belnovio.vp.game;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import belnovio.vp.core.Emulator;

/** Hands set in the deck, scored and played by each variant's own tables. */
public class VideoPokerGameTest
{
	private static final int JACKS = 0, DEUCES = 1, JOKER = 2, DOUBLE_BONUS = 3, VEGAS = 4;

	@BeforeClass
	public static void startMidlet() throws Exception
	{
		// The game draws through the MIDlet's canvas and keeps its records in the emulator's store.
		Emulator.start("memory");
	}

	/** Deals "Ts Js Qs Ks As" (value, then suit s h d c; "Jk" a joker) and analyses it. */
	private static VideoPokerGame deal(int variant, String cards)
	{
		VideoPokerGame game = new VideoPokerGame(variant);
		String[] names = cards.split(" ");
		for (int i = 0; i < 5; i++)
		{
			// Suit is the letter's index in "shdc" and rank is its index in "23456789TJQKA" plus
			// one, so "2h" is Card(1, 1) and "As" is Card(0, 13); a joker is Card(0, 14).
			game.deck.cards[i] = names[i].equals("Jk") ? new Card(0, 14)
					: new Card("shdc".indexOf(names[i].charAt(1)), "23456789TJQKA".indexOf(names[i].charAt(0)) + 1);
		}
		game.analyseHand();
		game.evaluateHolds(game.hand);
		return game;
	}

	private static String made(int variant, String cards)
	{
		VideoPokerGame game = deal(variant, cards);
		// A negative winKind means the hand pays nothing.
		return game.winKind < 0 ? "nothing" : game.texts[1][game.winKind];
	}

	private static int bestHold(int variant, String cards)
	{
		VideoPokerGame game = deal(variant, cards);
		game.findPayPattern(game.hand, 0, false);
		return game.holdFlags & 0x1f;
	}

	@Test
	public void madeHandsAreScoredByTheVariantsOwnTable()
	{
		assertEquals("Royal Flush", made(JACKS, "Ts Js Qs Ks As"));
		assertEquals("Pair Jacks+", made(JACKS, "Jh Jd 3c 5s 9h"));
		assertEquals("nothing", made(JACKS, "2h 2d 3c 5s 9h"));
		assertEquals("Straight", made(JACKS, "2h 3d 4c 5s Ah"));
		assertEquals("Four 2's", made(DEUCES, "2h 2d 2c 2s 9h"));
		assertEquals("Royal Flush", made(DEUCES, "Ts Js Qs Ks 2h"));
		assertEquals("Natural Royal", made(DEUCES, "Ts Js Qs Ks As"));
		assertEquals("Five of a Kind", made(JOKER, "Jk Ah Ad Ac As"));
		assertEquals("nothing", made(JOKER, "Qh Qd 3c 5s 9h"));
		assertEquals("Four A's", made(DOUBLE_BONUS, "Ah Ad Ac As 3h"));
		assertEquals("Four 2-4's", made(DOUBLE_BONUS, "3h 3d 3c 3s 9h"));
		assertEquals("Five of a Kind", made(VEGAS, "Jk Jk Ac As Ah"));
		assertEquals("Two Pair", made(VEGAS, "Kh Kd 3c 3s 9h"));
	}

	@Test
	public void bestHoldKeepsTheStrongestDraw()
	{
		assertEquals(0x0f, bestHold(JACKS, "Ah Kh Qh Jh 3c"));
		assertEquals(0x03, bestHold(JACKS, "2h 2d 3c 5s 9h"));
		assertEquals(0x01, bestHold(DEUCES, "2h 3d 5c 8s Kh"));
		assertEquals(0x0f, bestHold(DEUCES, "2h 2d 2c 2s 9h"));
	}

	@Test
	public void chooseHoldsJudgesTheSelectionAgainstTheBestHold()
	{
		VideoPokerGame game = deal(JACKS, "Jh Jd 3c 5s 9h");
		game.findPayPattern(game.hand, 0, false);
		int best = game.holdFlags;

		// Bits 8 to 12 take the player's holds; holding just the two jacks matches the best hold.
		game.holdFlags = best | 0x03 << 8;
		assertTrue(game.chooseHolds(game.hand));

		// Holding 9h as well fails, and bits 16 to 20 mark the extra card: 0x13 without 0x03
		// leaves 0x10.
		game.holdFlags = best | 0x13 << 8;
		assertFalse(game.chooseHolds(game.hand));
		assertEquals(0x10, game.holdFlags >>> 16 & 0x1f);

		// Holding nothing fails, and bits 24 to 28 mark the cards of the best hold that were left
		// out, 0x03.
		game.holdFlags = best;
		assertFalse(game.chooseHolds(game.hand));
		assertEquals(0x03, game.holdFlags >>> 24 & 0x1f);
	}
}

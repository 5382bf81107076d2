/*
 * Runs one video poker variant: the constructor copies that variant's tables, builds the deck,
 * restores the saved game from the record store or starts a new one, and sets the canvas commands
 * for the restored state. During play, shuffleDeck randomises the front of deck.cards and
 * analyseHand sorts the first five cards into hand. evaluateHolds then records the best made hand
 * through recordWin in winKind, handRank and the low bits of holdFlags. findPayPattern walks the
 * payoffs lines through the match helpers to set patternIndex and the recommended hold, and it
 * must run after evaluateHolds because it compares each line with handRank. chooseHolds compares
 * the player's selection in holdFlags bits 8 to 12 with that line, and replaceCards swaps
 * unselected cards with deck positions 5 to 9. encodeGame, saveGame and the constructor share one
 * field order for the per-game record, and loadSettings and saveGame keep the static settings in a
 * second store.
 */
package belnovio.vp.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import belnovio.util.SafeRandom;
import belnovio.vp.canvas.GameCanvas;
import belnovio.vp.logi.Texts;

/**
 * One video poker variant. The constructor loads its tables by gameIndex, restores the saved hand
 * from the record store named "Videopoker_" + texts[0][0], and works out the recommended hold.
 */
public final class VideoPokerGame {

  /**
   * These are static values shared by every game object. saveGame writes them as bytes 0 and 1 of
   * record 1 in the VideoPoker_setting store and loadSettings reads them back, so only values from
   * -128 to 127 survive.
   */
  public static int musicLevel = 3, assistLevel = 1;
  /**
   * Stays -1 until a game object is built or loadSettings restores it, and saveGame does nothing
   * while it is -1. It is stored as byte 2 of the settings record.
   */
  public static int gameIndex = -1;

  /**
   * The constructor picks its table branch by comparing gameNames[gameIndex] with a string literal
   * using ==. This matches because identical literals are interned, so the literal in each branch
   * must be character for character the same as its entry here.
   */
  public static final String[] gameNames = {
    "Jacks or Better", "Dueces Wild", "Joker Wild", "Double Bonus", "Vegas Dbl. Joker"
  };

  /**
   * Game phase, labelled by the constructor's switch as -1 pregame, 0 bet, 1 deal, 2 pick cards, 3
   * correct, 4 draw and 5 finish. It is saved as one byte, and any value of 1 or more makes the
   * constructor re-analyse the restored hand.
   */
  public int state;

  /**
   * deck.cards[0..4] form the dealt hand and [5..9] are the replacement cards that replaceCards
   * swaps in. initDeck replaces this object with a newly built deck.
   */
  public Deck deck      = new Deck();

  /**
   * Sorted view of the five dealt cards, rebuilt by analyseHand from deck.cards. Its slot values
   * are saved, but whenever state is 1 or more analyseHand replaces them with values derived from
   * the deck.
   */
  public Hand hand = new Hand();

  /**
   * Saved as a single byte, so only -128 to 127 round-trip. resetGame sets it to 5.
   */
  public int bet;

  /**
   * Saved as an int. resetGame sets it to 500.
   */
  public int account;

  public int handsPlayed;

  public int totalBet;

  /**
   * Saved as a short. showHint uses hintCycle % 3 to choose among three optimalPhrases, so for
   * example 4 selects phrase 1.
   */
  public int hintCycle;

  /**
   * Saved as a short, so only values from -32768 to 32767 come back unchanged after a reload.
   */
  public int handsWon;

  /**
   * Saved as a short like handsWon, so 32768 seconds would reload as -32768.
   */
  public int playSeconds;

  /**
   * Saved as one byte and cleared to 0 by resetGame.
   */
  public int payoutMode;

  /**
   * Set to payoffs.length by the constructor, and bounds findPayPattern's main loop.
   */
  public int payoffCount;

  public int totalWon;
  /**
   * Saved as a byte and handed to GameCanvas.selectedCard when a game is built. resetGame leaves
   * it at 0.
   */
  public int helpIndex;

  /**
   * Number of payTable lines. It bounds recordWin's scan when winKind is -1 and sizes handCounts,
   * which in turn fixes the length of the saved record.
   */
  public int payLineCount;

  /**
   * recordWin sets this to the matched entry's handType. 64 means no made hand, and findPayPattern
   * compares each line's level against it.
   */
  public int handRank;

  public int lastWin;

  public int winStreak;

  // bits 0-4: cards to hold, 8-12: player's selection, 16+ and 24+: differences to the best hold
  public int holdFlags;

  /**
   * Value passed with the last successful recordWin, or the group value found by findPayPattern's
   * case 59. It is -1 after resetGame and is saved as a byte.
   */
  public int winRank;

  /**
   * Index into payoffs, and so into texts[2], of the line chosen by findPayPattern, and
   * chooseHolds restarts its check from here. It is saved as a byte, so an index above 127 would
   * not come back from a reload.
   */
  public int patternIndex;

  /**
   * This indexes payTable for the best made hand, or is -1 when there is none. It also bounds
   * recordWin's scan.
   */
  public int winKind;

  /**
   * One counter per payTable line, saved as shorts at the end of the record. resetGame replaces it
   * with a zeroed array.
   */
  public int[] handCounts;

  /**
   * Card value that counts as wild, taken from config[1] and copied into deck.wildRank. -1 means
   * no value is wild, because no card has that rank.
   */
  public int wildRank     = -1;

  /**
   * Number of extra rank-14 cards that initDeck appends after the 52 normal cards, taken from
   * config[0].
   */
  public int jokerCount;

  /**
   * Total wild cards in the deck: the jokers plus four more when a wild value exists. It becomes
   * deck.range, and chooseHolds treats range 0 as a game without wild cards.
   */
  public int wildCardCount;

  /**
   * config holds [0] jokerCount, [1] wildRank and [2] the colour stored in GameCanvas.textColor.
   * payback is copied from each variant's table.
   */
  public int[] config, payback;
  /**
   * Copied row by row using the width of the variant's first row.
   */
  public int[][] payStep;

  /**
   * Made-hand lines from best to worst. recordWin reads handType, rankMask and kickerMask and
   * takes the first line that accepts a hand, so this order decides which line a hand is credited
   * to.
   */
  public Sprite[] payTable;

  /**
   * Strategy lines for the hold advice, in the order findPayPattern tries them. Each line's
   * wildCount, level, rankMask and kickerMask are read.
   */
  public Payoff[] payoffs;

  public String[][] texts;

  public boolean royalInfoShown = false;

  /**
   * Source of shuffleDeck's random positions.
   */
  private SafeRandom random = new SafeRandom();

  public static GameCanvas canvas;

  /**
   * Each name branch must set config, payback, payStep, payTable, payoffs and texts,
   * because the code after the branches reads config and texts. variant must index
   * gameNames.
   */
  public VideoPokerGame(int variant) {
    // gameIndex is static, so building a game also makes it the selection that saveGame writes to
    // the settings store.
    gameIndex = variant;

    // Jacks or Better
    if(gameNames[gameIndex] == "Jacks or Better") {
      // config entries: [0] becomes jokerCount, [1] wildRank with -1 for none, and [2]
      // GameCanvas.textColor. With no jokers and no wild value here, wildCardCount comes out 0.
      int[] a0 = {0, -1, 0x00FFFFFF, 0};
      // The two values are copied into payback.
      int[] a1 = {99, 540};

      // payStep rows are copied using the width of the first row. Every row therefore needs at
      // least three values, and values beyond that in a longer row would be dropped.
      int[][] a2 = {{100,0,248},{5,0,55},{1,0,236},{1,1,151},{1,1,102},
                {1,1,122},{1,7,445},{1,12,930},{1,21,460}};
                
      // recordWin returns on the first line that accepts a hand, so lines must stay ordered from
      // the best hand down.
      Sprite[] a3 = {new Sprite(800, 0, 16383, 16383), new Sprite(50, 3, 16383, 16383),
                     new Sprite(25, 6, 16383, 16383),  new Sprite(9, 7, 16383, 16383),
                     new Sprite(6, 8, 16383, 16383),   new Sprite(4, 9, 16383, 16383),
                     new Sprite(3, 10, 16383, 16383),  new Sprite(2, 11, 16383, 16383),
                     new Sprite(1, 12, 15360, 16383)};

      // findPayPattern takes the first line that fits the hand, so the order of these entries is
      // the strategy. Each entry also pairs by index with a name in texts[2].
      Payoff[] a4 = {
        new Payoff(0, 0, 0, 16383, 16383),   new Payoff(0, 3, 3, 16383, 16383),     new Payoff(0, 6, 6, 16383, 16383),
        new Payoff(0, 0, 13, 16383, 16383),  new Payoff(0, 7, 7, 16383, 16383),     new Payoff(0, 8, 8, 16383, 16383),
        new Payoff(0, 9, 9, 16383, 16383),   new Payoff(0, 6, 10, 16383, 16383),    new Payoff(0, 7, 11, 16383, 16383),
        new Payoff(0, 3, 25, 16383, 16383),  new Payoff(0, 12, 12, 16383, 15360),     new Payoff(0, 0, 14, 16383, 16383),
        new Payoff(0, 8, 43, 16383, 16383),  new Payoff(0, 9, 50, 16383, 4096),     new Payoff(0, 6, 61, 16383, 16383),
        new Payoff(0, 9, 50, 16383, 3072),    new Payoff(0, 3, 34, 16383, 6144),    new Payoff(0, 3, 32, 16383, 1024),
        new Payoff(0, 9, 50, 16383, 8190),  new Payoff(0, 3, 37, 16383, 6144),    new Payoff(0, 3, 33, 16383, 3072),
        new Payoff(0, 3, 29, 16383, 16383), new Payoff(0, 0, 19, 16383, 2048),  new Payoff(0, 9, 50, 16383, 8192),
        new Payoff(0, 0, 19, 16383, 12288),   new Payoff(0, 9, 54, 16383, 12288),    new Payoff(0, 3, 35, 16383, 16383),
        new Payoff(0, 3, 30, 16383, 16383),  new Payoff(0, 9, 57, 16383, 4096),    new Payoff(0, 12, 62, 16383, 7168), 
        new Payoff(0, 12, 62, 16383, 15360), new Payoff(0, 0, 18, 16383, 7168), new Payoff(0, 12, 63, 16383, 15360), 
        new Payoff(0, 3, 31, 16383, 1008),  new Payoff(0, 64, 64, 16383, 0)
      };

      // [0][0] is the title and also names the record store, so changing it loses access to saved
      // games. [1] has one name per payTable entry, and [2] has one name per payoffs entry in
      // the same order.
      String[][] a5 = {{"Jacks or Better"},
        {"Royal Flush", "Straight Flush", "Four of a Kind", "Full House", "Flush", "Straight", "Three of a Kind", "Two Pair", "Pair Jacks+"},
        {"Royal Flush", "Straight Flush", "Four of a Kind", "4C Royal", "Full House", "Flush",
          "Straight", "Three of a Kind", "Two Pair", "4C Str. Flush", "Pair Jacks+", "3C Royal", "4C Flush", "4C Straight KQJT", "Pair",
          "4C Straight 1HC+", "3C i Str.Flush 2HC", "3C Str.Flush JT9", "4C Straight 0HC", "3C i2 Str.Flush 2HC",
          "3C i Str.Flush 1HC", "3C Str.Flush", "2C Royal QJ", "AKQJ", "2C Royal no Ten", "4C i Straight 3HC", "3C i2 Str.Flush 1HC", "3C i Str.Flush", "KQJ", "2HC no Ace", "2HC with Ace", "2C Royal with Ten",
          "1HC", "3C i2 Str.Flush", "Nothing"
        }
      };

      // Initialize config
      this.config = new int[a0.length];
      // Each table is copied element by element into a new array sized from the local table and
      // owned by this object.
      for (int i = 0; i < a0.length; i++) {
        this.config[i] = a0[i];
      }

      // Initialize payback
      this.payback = new int[a1.length];
      for (int i = 0; i < a1.length; i++) {
        this.payback[i] = a1[i];
      }

      // Initialize payStep
      this.payStep = new int[a2.length][a2[0].length];
      // A row shorter than a2[0] would throw here, because the inner loop uses the first row's
      // length for every row.
      for (int i = 0; i < a2.length; i++) {
        for (int j = 0; j < a2[0].length; j++) {
          this.payStep[i][j] = a2[i][j];
        }
      }


      // Initialize payTable
      payLineCount = a3.length;
      // payLineCount is set before this loop, which uses it as its bound. handCounts is sized from
      // it after the branches.
      this.payTable = new Sprite[payLineCount];
      for (int i = 0; i < payLineCount; i++) {
        this.payTable[i] = new Sprite(a3[i]);
      }

      // Initialize payoffs
      payoffCount = a4.length;
      // The copy keeps the same order, which patternIndex, stopAt and the names in texts[2] all
      // index.
      payoffs = new Payoff[payoffCount];
      for (int i = 0; i < payoffCount; i++) {
        payoffs[i] = new Payoff(a4[i]);
      }

      // Initialize texts
      this.texts = new String[a5.length][0];
      // Each texts row is sized from its own source row, so the three rows may differ in length.
      for (int i = 0; i < a5.length; i++) {
        this.texts[i] = new String[a5[i].length];
        for (int j = 0; j < a5[i].length; j++) {
          this.texts[i][j] = a5[i][j];
        }
      }
    }

    // Deuces Wild
    if(gameNames[gameIndex] == "Dueces Wild") {
      // config[1] = 1 makes every card of value 1 wild. With no jokers, wildCardCount becomes 0 +
      // 4 = 4.
      int[] a0 = {0, 1, 0, 1};
      int[] a1 = {100, 760};

      int[][] a2 = {{100,0,221},{50,1,18},{5,0,898},{1,0,320},{1,0,412},
                {1,6,494},{1,2,123},{1,1,652},{1,5,662},{1,28,450}};
      Sprite[] a3 = {new Sprite(800, 0, 16383, 16383), new Sprite(200, 6, 2, 16383),
                    new Sprite(25, 1, 16383, 16383), new Sprite(15, 4, 16383, 16383),
                    new Sprite(9, 3, 16383, 16383), new Sprite(5, 6, 16383, 16383),
                    new Sprite(3, 7, 16383, 16383), new Sprite(2, 8, 16383, 16383),
                    new Sprite(2, 9, 16383, 16383), new Sprite(1, 10, 16383, 16383)};

      // The lines are read in order. findPayPattern's opening skip expects lines meant for more
      // wild cards to come before lines meant for fewer.
      Payoff[] a4 = {new Payoff(4, 6, 6, 16383, 32768), new Payoff(3, 1, 1, 16383, 16383),
          new Payoff(3, 4, 4, 16383, 16383), new Payoff(3, 6, 10, 16383, 32768),
          new Payoff(2, 1, 1, 16383, 16383), new Payoff(2, 4, 4, 16383, 16383),
          new Payoff(2, 3, 3, 16383, 16383), new Payoff(2, 4, 6, 16383, 16383),
          new Payoff(2, 1, 13, 16383, 16383), new Payoff(2, 3, 24, 16383, 960),
          new Payoff(2, 6, 12, 16383, 32768), new Payoff(1, 1, 1, 16383, 16383),
          new Payoff(1, 4, 4, 16383, 16383), new Payoff(1, 3, 3, 16383, 16383),
          new Payoff(1, 4, 6, 16383, 16383), new Payoff(1, 1, 13, 16383, 16383),
          new Payoff(1, 7, 7, 16383, 16383), new Payoff(1, 3, 24, 16383, 1984),
          new Payoff(1, 4, 10, 16383, 16383), new Payoff(1, 8, 8, 16383, 16383),
          new Payoff(1, 9, 9, 16383, 16383), new Payoff(1, 3, 26, 16383, 16383),
          new Payoff(1, 1, 14, 16383, 16383), new Payoff(1, 3, 29, 16383, 960),
          new Payoff(1, 6, 63, 16383, 32768), new Payoff(0, 0, 0, 16383, 16383),
          new Payoff(0, 0, 13, 16383, 16383), new Payoff(0, 3, 3, 16383, 16383),
          new Payoff(0, 4, 6, 16383, 16383), new Payoff(0, 7, 7, 16383, 16383),
          new Payoff(0, 4, 10, 16383, 16383), new Payoff(0, 8, 8, 16383, 16383),
          new Payoff(0, 9, 9, 16383, 8128), new Payoff(0, 3, 25, 16383, 16383),
          new Payoff(0, 0, 14, 16383, 16383), new Payoff(0, 10, 61, 16383, 16383),
          new Payoff(0, 8, 43, 16383, 16383), new Payoff(0, 9, 50, 16383, 8128),
          new Payoff(0, 3, 29, 16383, 2032), new Payoff(0, 3, 30, 16383, 4032),
          new Payoff(0, 0, 16, 16383, 1024), new Payoff(0, 3, 31, 16383, 8128),
          new Payoff(0, 0, 16, 16383, 2048), new Payoff(0, 3, 30, 16383, 32),
          new Payoff(0, 9, 52, 16383, 16382), new Payoff(0, 0, 20, 16383, 4096),
          new Payoff(0, 64, 64, 16383, 0)
      };

      String[][] a5 = {{"Dueces Wild"},
          {"Natural Royal", "Four 2's", "Royal Flush", "Five of a Kind",
            "Straight Flush", "Four of a Kind", "Full House", "Flush", "Straight", "Three of a Kind"},
          {"%4 Wild Cards", "Four 2's", "%3 Wild Cards", "Wild Royal",
            "Five of a Kind", "Three 2's", "%2 Wild Cards", "Wild Royal", "Five of a Kind", "Straight Flush",
            "Four of a Kind", "4C Royal", "4C Str.Flush 7+", "Pair 2's", "%1 Wild Card", "Wild Royal",
            "Five of a Kind", "Straight Flush", "Four of a Kind", "4C Royal", "Full House", "4C Str. Flush",
            "Three of a Kind", "Flush", "Straight", "4C i2+ Str.Flush", "3C Royal", "3C Str.Flush 7+",
            "Wild 2", "%0 Wild Cards", "Royal", "4C Royal", "Straight Flush", "Four of a Kind", "Full House",
            "Three of a Kind", "Flush", "Straight", "4C Str. Flush", "3C Royal", "Pair", "4C Flush",
            "4C Straight 7-K", "3C Str. Flush 5-J", "3C i Str.Flush 7-Q", "2C Royal JT",
            "3C i2 Str.Flush 7-K", "2C Royal QJ QT", "3C Str.Flush 346 356", "4C i Str. no A345", "2C Royal Kx **",
            "Nothing"}
      };

      // Initialize config
      this.config = new int[a0.length];
      for (int i = 0; i < a0.length; i++) {
        this.config[i] = a0[i];
      }

      // Initialize payback
      this.payback = new int[a1.length];
      for (int i = 0; i < a1.length; i++) {
        this.payback[i] = a1[i];
      }

      // Initialize payStep
      this.payStep = new int[a2.length][a2[0].length];
      for (int i = 0; i < a2.length; i++) {
        for (int j = 0; j < a2[0].length; j++) {
          this.payStep[i][j] = a2[i][j];
        }
      }


      // Initialize payTable
      payLineCount = a3.length;
      this.payTable = new Sprite[payLineCount];
      for (int i = 0; i < payLineCount; i++) {
        this.payTable[i] = new Sprite(a3[i]);
      }

      // Initialize payoffs
      payoffCount = a4.length;
      payoffs = new Payoff[payoffCount];
      for (int i = 0; i < payoffCount; i++) {
        payoffs[i] = new Payoff(a4[i]);
      }

      // Initialize texts
      this.texts = new String[a5.length][0];
      for (int i = 0; i < a5.length; i++) {
        this.texts[i] = new String[a5[i].length];
        for (int j = 0; j < a5[i].length; j++) {
          this.texts[i][j] = a5[i][j];
        }
      }
    }

    // Joker Wild
    if(gameNames[gameIndex] == "Joker Wild") {
      // One joker and no wild value: jokerCount is 1 and wildRank is -1, so wildCardCount is 1 and
      // the deck holds 53 cards.
      int[] a0 = {1, -1, 0, 1};
      int[] a1 = {100, 640};

      int[][] a2 = {{100,0,242},{20,0,187},{10,0,104},{5,0,287},{1,0,856},
                {1,1,568},{1,1,558},{1,1,659},{1,13,390},{1,11,90},{1,14,200}};
      Sprite[] a3 = {new Sprite(800, 0, 16383, 16383), new Sprite(200, 4, 16383, 16383),
                new Sprite(100, 1, 16383, 16383), new Sprite(50, 3, 16383, 16383),
                new Sprite(20, 6, 16383, 16383), new Sprite(7, 7, 16383, 16383),
                new Sprite(5, 8, 16383, 16383), new Sprite(3, 9, 16383, 16383),
                new Sprite(2, 10, 16383, 16383), new Sprite(1, 11, 16383, 16383),
                new Sprite(1, 12, 12288, 16383)};
                
      // As in every table, the order of these lines is the order in which findPayPattern tries
      // them.
      Payoff[] a4 = {
        new Payoff(1, 4, 4, 16383, 16383),
        new Payoff(1, 1, 1, 16383, 16383),
        new Payoff(1, 3, 3, 16383, 16383),
        new Payoff(1, 4, 6, 16383, 16383),
        new Payoff(1, 7, 7, 16383, 16383),
        new Payoff(1, 1, 13, 16383, 16383),
        new Payoff(1, 3, 24, 16383, 2032),
        new Payoff(1, 8, 8, 16383, 16383),
        new Payoff(1, 3, 25, 16383, 16383),
        new Payoff(1, 3, 27, 16383, 4113),
        new Payoff(1, 4, 10, 16383, 16383),
        new Payoff(1, 3, 26, 16383, 16383),
        new Payoff(1, 9, 9, 16383, 16383),
        new Payoff(1, 1, 14, 16383, 4096),
        new Payoff(1, 8, 44, 16383, 12288),
        new Payoff(1, 1, 14, 16383, 9216),
        new Payoff(1, 3, 29, 16383, 1008),
        new Payoff(1, 3, 38, 16383, 4113),
        new Payoff(1, 3, 14, 16383, 2048),
        new Payoff(1, 3, 30, 16383, 2040),
        new Payoff(1, 12, 61, 16383, 12288),
        new Payoff(1, 3, 31, 16383, 16383),
        new Payoff(1, 8, 43, 16383, 16383),
        new Payoff(1, 9, 50, 16383, 2032),
        new Payoff(1, 3, 63, 16383, 1008),
        new Payoff(1, 6, 63, 16383, 32768),
        new Payoff(0, 0, 0, 16383, 16383),
        new Payoff(0, 3, 3, 16383, 16383),
        new Payoff(0, 6, 6, 16383, 16383),
        new Payoff(0, 0, 13, 16383, 16383),
        new Payoff(0, 7, 7, 16383, 16383),
        new Payoff(0, 8, 8, 16383, 16383),
        new Payoff(0, 6, 10, 16383, 16383),
        new Payoff(0, 3, 25, 16383, 16383),
        new Payoff(0, 9, 9, 16383, 16383),
        new Payoff(0, 7, 11, 16383, 16383),
        new Payoff(0, 0, 14, 16383, 6144),
        new Payoff(0, 0, 15, 16383, 8192),
        new Payoff(0, 6, 12, 16383, 12288),
        new Payoff(0, 0, 14, 16383, 8192),
        new Payoff(0, 8, 43, 16383, 16383),
        new Payoff(0, 10, 61, 16383, 16383),
        new Payoff(0, 3, 29, 16383, 2032),
        new Payoff(0, 9, 50, 16383, 4096),
        new Payoff(0, 3, 30, 16383, 8190),
        new Payoff(0, 3, 36, 16383, 4113),
        new Payoff(0, 0, 17, 16383, 8192),
        new Payoff(0, 9, 50, 16383, 8190),
        new Payoff(0, 3, 31, 16383, 16383),
        new Payoff(0, 0, 16, 16383, 4096),
        new Payoff(0, 10, 62, 16383, 12288),
        new Payoff(0, 10, 63, 16383, 12288),
        new Payoff(0, 0, 16, 16383, 3072),
        new Payoff(0, 64, 64, 16383, 0)
      };

      String[][] a5 = {{"Joker Wild"},
          {"Natural Royal", "Five of a Kind", "Royal Flush", "Straight Flush",
            "Four of a Kind", "Full House", "Flush", "Straight", "Three of a Kind", "Two Pair",
            "Pair Kings+"
          },
          {"%1 Wild Card", "Five of a Kind", "Royal Flush", "Straight Flush", "Four of a Kind", "Full House", "4C Royal", "4C Str.Flush 345+",
            "Flush", "4C i Str.Flush", "4C i2 Str.Flush 1HC", "Three of a Kind", "4C i2 Str.Flush", "4C i2 Str.Flush",
            "Straight", "3C Royal with K", "4C Flush 1HC", "3C Royal Ax,Jx", "3C Str.Flush 45-9T", "3C i2+ Str.Flush 1HC",
            "3C Royal Qx", "3C i Str.Flush 24-9J", "Pair A's or K's", "3C i2 Str.Flush", "4C Flush", "4C Straight 345-89T",
            "Joker w 6-8,T,5,9", "Joker",
            "%0 Wild Cards", "Royal", "Straight Flush", "Four of a Kind", "4C Royal", "Full House", "Flush", "Three of a Kind",
            "4C Str. Flush", "Straight", "Two Pair", "3C Royal no A", "3C Royal with AK", "Pair A's or K's", "3C Royal with A",
            "4C Flush", "Pair", "3C Str.Flush 345-9TJ", "4C Straight KQJT", "3C i+ Str.Flush no A", "3C i2 Str.Flush 1HC",
            "2C Royal AK", "4C Straight no A", "3C i2 Str.Flush", "2C Royal w K", "2HC", "1HC", "2C Royal QJ", "Nothing"
          }
      };

      // Initialize config
      this.config = new int[a0.length];
      for (int i = 0; i < a0.length; i++) {
        this.config[i] = a0[i];
      }

      // Initialize payback
      this.payback = new int[a1.length];
      for (int i = 0; i < a1.length; i++) {
        this.payback[i] = a1[i];
      }

      // Initialize payStep
      this.payStep = new int[a2.length][a2[0].length];
      for (int i = 0; i < a2.length; i++) {
        for (int j = 0; j < a2[0].length; j++) {
          this.payStep[i][j] = a2[i][j];
        }
      }


      // Initialize payTable
      payLineCount = a3.length;
      this.payTable = new Sprite[payLineCount];
      for (int i = 0; i < payLineCount; i++) {
        this.payTable[i] = new Sprite(a3[i]);
      }

      // Initialize payoffs
      payoffCount = a4.length;
      payoffs = new Payoff[payoffCount];
      for (int i = 0; i < payoffCount; i++) {
        payoffs[i] = new Payoff(a4[i]);
      }

      // Initialize texts
      this.texts = new String[a5.length][0];
      for (int i = 0; i < a5.length; i++) {
        this.texts[i] = new String[a5[i].length];
        for (int j = 0; j < a5[i].length; j++) {
          this.texts[i][j] = a5[i][j];
        }
      }
    }

    // Double Bonus
    if(gameNames[gameIndex] == "Double Bonus") {
      // No jokers and no wild value, so deck.range is 0. That allows chooseHolds' shortcut for a
      // selected natural four of a kind.
      int[] a0 = {0, -1, 0, 2};
      int[] a1 = {100, 170};

      int[][] a2 = {{100,0,206},{5,0,58},{10,0,202},{5,0,262},
                    {5,0,286},{5,0,523},{1,1,119},{1,1,537},
                    {1,1,413},{1,7,251},{1,12,510},{1,19,145}};

      Sprite[] a3 = {new Sprite(800, 0, 16383, 16383), new Sprite(50, 3, 16383, 16383),
                    new Sprite(160, 6, 8192, 16383), new Sprite(80, 6, 14, 16383),
                    new Sprite(50, 6, 7168, 16383), new Sprite(50, 6, 1008, 16383),
                    new Sprite(10, 7, 16383, 16383), new Sprite(7, 8, 16383, 16383),
                    new Sprite(5, 9, 16383, 16383), new Sprite(3, 10, 16383, 16383),
                    new Sprite(1, 11, 16383, 16383), new Sprite(1, 12, 15360, 16383)};

      Payoff[] a4 = {new Payoff(0, 0, 0, 16383, 16383), new Payoff(0, 3, 3, 16383, 16383),
          new Payoff(0, 6, 6, 16383, 16383), new Payoff(0, 0, 13, 16383, 16383),
          new Payoff(0, 6, 59, 16383, 8192), new Payoff(0, 7, 7, 16383, 16383),
          new Payoff(0, 8, 8, 16383, 16383), new Payoff(0, 9, 9, 16383, 16383),
          new Payoff(0, 6, 10, 16383, 16383), new Payoff(0, 3, 25, 16383, 16383),
          new Payoff(0, 7, 11, 16383, 16383), new Payoff(0, 6, 61, 16383, 8192),
          new Payoff(0, 0, 14, 16383, 2048), new Payoff(0, 12, 12, 16383, 7168),
          new Payoff(0, 8, 43, 16383, 16383), new Payoff(0, 0, 14, 16383, 12288),
          new Payoff(0, 9, 50, 16383, 8190), new Payoff(0, 6, 61, 16383, 14),
          new Payoff(0, 3, 29, 16383, 1024), new Payoff(0, 3, 34, 16383, 2048),
          new Payoff(0, 6, 61, 16383, 1008), new Payoff(0, 3, 29, 16383, 1008),
          new Payoff(0, 9, 50, 16383, 8192), new Payoff(0, 3, 37, 16383, 6144),
          new Payoff(0, 3, 33, 16383, 6144), new Payoff(0, 9, 54, 16383, 12288),
          new Payoff(0, 12, 19, 16383, 2048), new Payoff(0, 3, 30, 16383, 8190),
          new Payoff(0, 3, 35, 16383, 16383), new Payoff(0, 3, 47, 16383, 16383),
          new Payoff(0, 0, 19, 16383, 12288), new Payoff(0, 9, 55, 16383, 16383),
          new Payoff(0, 9, 57, 16383, 6144), new Payoff(0, 9, 56, 16383, 16383),
          new Payoff(0, 0, 16, 16383, 1024), new Payoff(0, 12, 62, 16383, 3072),
          new Payoff(0, 3, 31, 16383, 16383), new Payoff(0, 8, 48, 16383, 16383),
          new Payoff(0, 0, 18, 16383, 2048), new Payoff(0, 12, 62, 16383, 7168),
          new Payoff(0, 12, 63, 16383, 8192), new Payoff(0, 0, 18, 16383, 4096),
          new Payoff(0, 12, 63, 16383, 7168), new Payoff(0, 9, 52, 16383, 16383),
          new Payoff(0, 8, 49, 16383, 16383), new Payoff(0, 64, 64, 16383, 0)
      };

      String[][] a5 = {{"Double Bonus"},
          {"Royal Flush", "Straight Flush", "Four A's", "Four 2-4's", "Four J-K's", "Four 5-T's",
            "Full House", "Flush", "Straight", "Three of a Kind", "Two Pair", "Pair Jacks+"
          },
          {"Royal Flush", "Straight Flush", "Four of a Kind", "4C Royal", "Three A's", "Full House", "Flush", "Straight",
            "Three of a Kind", "4C i Str.Flush", "Two Pair", "Pair A's", "QJT Royal", "Pair J or K", "4C Flush",
            "3C Royal", "4C Straight 2345-TJQK", "Pair 2-4's", "JT9 Str.Flush", "QJ9 Str.Flush", "Pair 5-T's","3C Str.Flush 345-89T", "AKQJ",
            "3C i Str.Flush 2HC", "3C i2 Str. Flush 1 HC", "4C i Straight 3HC", "QJ Royal", "3C i Str.Flush", "3C i2 Str.Flush 1HC", "3C Flush 2HC", "2C Royal no T",
            "4C i Straight 2HC", "KQJ or QJT", "4C i Straight 1HC", "JT Royal", "QJ", "3C i2 Str.Flush",
            "3C Flush 1HC", "QT Royal", "KQ,KJ", "A", "KT Royal", "1HC", "4C i Straight", "3C Flush", "Nothing"
          }
      };

      // Initialize config
      this.config = new int[a0.length];
      for (int i = 0; i < a0.length; i++) {
        this.config[i] = a0[i];
      }

      // Initialize payback
      this.payback = new int[a1.length];
      for (int i = 0; i < a1.length; i++) {
        this.payback[i] = a1[i];
      }

      // Initialize payStep
      this.payStep = new int[a2.length][a2[0].length];
      for (int i = 0; i < a2.length; i++) {
        for (int j = 0; j < a2[0].length; j++) {
          this.payStep[i][j] = a2[i][j];
        }
      }


      // Initialize payTable
      payLineCount = a3.length;
      this.payTable = new Sprite[payLineCount];
      for (int i = 0; i < payLineCount; i++) {
        this.payTable[i] = new Sprite(a3[i]);
      }

      // Initialize payoffs
      payoffCount = a4.length;
      payoffs = new Payoff[payoffCount];
      for (int i = 0; i < payoffCount; i++) {
        payoffs[i] = new Payoff(a4[i]);
      }

      // Initialize texts
      this.texts = new String[a5.length][0];
      for (int i = 0; i < a5.length; i++) {
        this.texts[i] = new String[a5[i].length];
        for (int j = 0; j < a5[i].length; j++) {
          this.texts[i][j] = a5[i][j];
        }
      }
    }

    // Vegas Dbl. Joker
    if(gameNames[gameIndex] == "Vegas Dbl. Joker") {
      // Two jokers and no wild value: the deck holds 54 cards and wildCardCount is 2.
      int[] a0 = {2, -1, 0x00FFFFFF, 0};
      int[] a1 = {100, 640};
      int[][] a2 = {{100,0,202},{20,0,595},{10,0,400},{5,0,716},
                    {1,1,768},{1,1,769},{1,2,596},{1,3,846},
                    {1,16,590},{1,8,984}};

      Sprite[] a3 = {new Sprite(940, 0, 16383, 16383), new Sprite(100, 1, 16383, 16383),
                    new Sprite(50, 4, 16383, 16383), new Sprite(25, 3, 16383, 16383),
                    new Sprite(10, 6, 16383, 16383), new Sprite(9, 7, 16383, 16383),
                    new Sprite(6, 8, 16383, 16383), new Sprite(4, 9, 16383, 16383),
                    new Sprite(1, 10, 16383, 16383), new Sprite(1, 11, 16383, 16383)};

      Payoff[] a4 = {new Payoff(2, 1, 1, 16383, 16383), new Payoff(2, 4, 4, 16383, 16383),
          new Payoff(2, 3, 3, 16383, 16383), new Payoff(2, 4, 6, 16383, 16383),
          new Payoff(2, 1, 13, 16383, 16383), new Payoff(2, 3, 24, 16383, 1008),
          new Payoff(2, 8, 8, 16383, 16383), new Payoff(2, 3, 28, 16383, 16383),
          new Payoff(2, 4, 10, 16383, 512), new Payoff(2, 4, 10, 16383, 1024),
          new Payoff(2, 9, 9, 16383, 16383), new Payoff(2, 4, 10, 16383, 8192),
          new Payoff(2, 4, 10, 16383, 2048), new Payoff(2, 4, 10, 16383, 496),
          new Payoff(2, 4, 10, 16383, 4096), new Payoff(2, 6, 61, 16383, 32768),
          new Payoff(1, 1, 1, 16383, 16383), new Payoff(1, 4, 4, 16383, 16383),
          new Payoff(1, 3, 3, 16383, 16383), new Payoff(1, 4, 6, 16383, 16383),
          new Payoff(1, 7, 7, 16383, 16383), new Payoff(1, 1, 13, 16383, 16383),
          new Payoff(1, 8, 8, 16383, 16383), new Payoff(1, 3, 24, 16383, 2032),
          new Payoff(1, 9, 9, 16383, 16383), new Payoff(1, 3, 26, 16383, 16383),
          new Payoff(1, 4, 10, 16383, 16383), new Payoff(1, 1, 14, 16383, 7168),
          new Payoff(1, 9, 50, 16383, 4080), new Payoff(1, 8, 43, 16383, 16383),
          new Payoff(1, 3, 29, 16383, 1008), new Payoff(1, 3, 14, 16383, 8192),
          new Payoff(1, 3, 30, 16383, 2040), new Payoff(1, 9, 52, 16383, 16383),
          new Payoff(1, 3, 38, 16383, 16383), new Payoff(1, 3, 63, 16383, 512),
          new Payoff(1, 9, 57, 16383, 496), new Payoff(1, 3, 63, 16383, 496),
          new Payoff(1, 3, 63, 16383, 1024), new Payoff(1, 6, 63, 16383, 32768),
          new Payoff(0, 0, 0, 16383, 16383), new Payoff(0, 3, 3, 16383, 16383),
          new Payoff(0, 0, 13, 16383, 16383), new Payoff(0, 6, 6, 16383, 16383),
          new Payoff(0, 7, 7, 16383, 16383), new Payoff(0, 8, 8, 16383, 16383),
          new Payoff(0, 9, 9, 16383, 16383), new Payoff(0, 3, 24, 16383, 4080),
          new Payoff(0, 3, 25, 16383, 16383), new Payoff(0, 6, 10, 16383, 16383),
          new Payoff(0, 7, 11, 16383, 16383), new Payoff(0, 0, 14, 16383, 16383),
          new Payoff(0, 8, 43, 16383, 16383), new Payoff(0, 9, 50, 16383, 8190),
          new Payoff(0, 3, 29, 16383, 2040), new Payoff(0, 3, 30, 16383, 2032),
          new Payoff(0, 6, 61, 16383, 16383), new Payoff(0, 3, 31, 16383, 16383),
          new Payoff(0, 9, 52, 16383, 16383), new Payoff(0, 0, 16, 16383, 3072),
          new Payoff(0, 8, 49, 16383, 16383), new Payoff(0, 0, 16, 16383, 4096),
          new Payoff(0, 3, 39, 16383, 1008), new Payoff(0, 9, 57, 16383, 4080),
          new Payoff(0, 0, 16, 16383, 8192), new Payoff(0, 3, 40, 16383, 2032),
          new Payoff(0, 3, 41, 16383, 8190), new Payoff(0, 3, 63, 16383, 512),
          new Payoff(0, 64, 64, 16383, 0)
      };

      String[][] a5 = {{"Vegas Dbl. Joker"},
          {"Natural Royal", "Royal Flush", "Five of a Kind", "Straight Flush",
            "Four of a Kind", "Full House", "Flush", "Straight", "Three of a Kind",
            "Two Pair"
          },
          {"%2 Wild Cards", "Wild Royal", "Five of a Kind", "Straight Flush", "Four of a Kind", "4C Royal", "4C Str.Flush 45-9T", "Flush",
            "4C i3+ Str.Flush", "Three T's", "Three J's", "Straight", "Three A's", "Three Q's", "Three 5-9's", "Three K's", "2 Jokers",
            "%1 Wild Card", "Wild Royal", "Five of a Kind", "Straight Flush", "Four of a Kind", "Full House", "4C Royal", "Flush", "4C Str.Flush 345-9TJ",
            "Straight", "4C i2+ Str.Flush", "Three of a Kind", "3C Royal no A", "4C Str. Flush 345-TJQ", "4C Flush", "3C Str.Flush 45-9T", "3C Royal",
            "3C i+ Str.Flush 24-9J", "4C i Straight", "3C i3+ Str.Flush", "Pair T's", "3C Straight 45-89", "Pair 5-9's", "Pair J's", "Joker",
            "%0 Wild Cards", "Royal Flush", "Straight Flush", "4C Royal", "Four of a Kind", "Full House", "Flush", "Straight", "4C Str.Flush 2345-9TJQ",
            "4C i Str.Flush", "Three of a Kind", "Two Pair", "3C Royal", "4C Flush", "4C Straight no A", "3C Str.Flush 234-9TJ", "3C i Str.Flush 235+",
            "Pair", "3C i2+ Str.Flush", "4C i Straight", "2C Royal Qx,JT", "3C Flush", "2C Royal Kx", "2C Str.Flush 45-9T", "3C Straight 345-TJQ",
            "2C Royal Ax", "2C i Str.Flush 35-9J", "2C i2 Str.Flush no A", "T", "Nothing"
          }
      };


      // Initialize config
      this.config = new int[a0.length];
      for (int i = 0; i < a0.length; i++) {
        this.config[i] = a0[i];
      }

      // Initialize payback
      this.payback = new int[a1.length];
      for (int i = 0; i < a1.length; i++) {
        this.payback[i] = a1[i];
      }

      // Initialize payStep
      this.payStep = new int[a2.length][a2[0].length];
      for (int i = 0; i < a2.length; i++) {
        for (int j = 0; j < a2[0].length; j++) {
          this.payStep[i][j] = a2[i][j];
        }
      }


      // Initialize payTable
      payLineCount = a3.length;
      this.payTable = new Sprite[payLineCount];
      for (int i = 0; i < payLineCount; i++) {
        this.payTable[i] = new Sprite(a3[i]);
      }

      // Initialize payoffs
      payoffCount = a4.length;
      payoffs = new Payoff[payoffCount];
      for (int i = 0; i < payoffCount; i++) {
        payoffs[i] = new Payoff(a4[i]);
      }

      // Initialize texts
      this.texts = new String[a5.length][0];
      for (int i = 0; i < a5.length; i++) {
        this.texts[i] = new String[a5[i].length];
        for (int j = 0; j < a5[i].length; j++) {
          this.texts[i][j] = a5[i][j];
        }
      }
    }

    // config[0] and config[1] become the deck's joker count and wild value, so one of the branches
    // must have filled config by this point.
    wildRank = config[1];
    jokerCount  = config[0];

    // The colour is static on GameCanvas, so the last game built sets it for all drawing.
    GameCanvas.textColor = config[2];

    // With config[1] = 1 and no jokers this gives 4. With config {2, -1, ...} it gives 2.
    if(wildRank != -1) {
      wildCardCount = jokerCount + 4;
    } else {
      wildCardCount = jokerCount;
    }

    // Must be sized before loading, because one short is read per entry. Changing payLineCount
    // changes the record size, so older records fail to load and the game resets.
    handCounts = new int[payLineCount];

    // The deck must exist before loading, because the saved suit and rank bytes are written into
    // the Card objects that initDeck creates.
    initDeck(wildRank, jokerCount, wildCardCount);

    // A new Hand whose slots receive the saved suit and rank bytes.
    hand = new Hand();

    boolean loadFail = false;
    try {
      System.out.print("Load: "+texts[0][0]+": ");
      // Opening with create set to true makes an empty store when none exists. getRecord(1) then
      // throws, the inner catch marks the load as failed, and resetGame writes a first record.
      RecordStore rs = RecordStore.openRecordStore("Videopoker_" + texts[0][0], true);
      try
      {
        // Only record 1 is used, matching the single record that resetGame adds and saveGame
        // overwrites.
        ByteArrayInputStream bis = new ByteArrayInputStream(rs.getRecord(1));
        DataInputStream dis = new DataInputStream(bis);

        // Fields must be read in exactly the order encodeGame writes them. A record that ends
        // early throws, which counts as a load failure and resets the game.
        account = dis.readInt();
        handsPlayed = dis.readInt();
        totalBet = dis.readInt();
        totalWon = dis.readInt();

        holdFlags = dis.readInt();
        // These three were written as shorts and are sign-extended on read.
        hintCycle = dis.readShort();
        handsWon = dis.readShort();
        playSeconds = dis.readShort();

        // Seven single bytes follow. Negative values such as -1 for winKind come back as written.
        state = dis.readByte();
        payoutMode = dis.readByte();
        helpIndex = dis.readByte();
        winKind = dis.readByte();
        patternIndex = dis.readByte();
        winRank = dis.readByte();
        bet = dis.readByte();

        // Two bytes per slot, suit then rank, for every entry of hand.slots and not only the
        // natural cards.
        for (int i = 0; i < hand.slots.length; i++) {
          hand.slots[i].suit = dis.readByte();
          hand.slots[i].rank = dis.readByte();
        }
        // Every entry of deck.cards is overwritten in place, so the deck order, and with it the
        // dealt and replacement cards, comes back as saved.
        for (int i = 0; i < deck.cards.length; i++) {
          deck.cards[i].suit = dis.readByte();
          deck.cards[i].rank = dis.readByte();
        }
        for (int i =0; i < handCounts.length; i++) {
          handCounts[i] = dis.readShort();
        }
        // The analysis itself is not stored. While a hand is in play it is recomputed from the
        // restored deck.
        if(state >= 1) {
          analyseHand();
          evaluateHolds(hand);
        }
      }
      catch(Exception e) {loadFail = true;}
      // This is reached after a read failure too, because the inner catch returns control here.
      // The store is therefore closed before resetGame deletes it.
      rs.closeRecordStore();
    }
    catch(Exception e) {
      // Failures to open or close the store land here.
      System.out.println("GameInit: Load: " + e);
      loadFail = true;}

    // On any failure resetGame overwrites the counters and state that were partly read and writes
    // a new record.
    if(loadFail) {
      resetGame();
    } else {
      System.out.println("SUCCESSFUL");
    }

    // helpIndex is narrowed to a byte for the canvas.
    GameCanvas.selectedCard = (byte) helpIndex;
    GameCanvas.message = "Press 0 for strategy!";
    GameCanvas.messageColor = 16777215;

    // Loads the three bet prompt lines, which showHint later replaces.
    for (int i = 0; i < 3; i++) {
      GameCanvas.messageLines[i] = Texts.betPrompt[i];
    }

    // Recomputes the made hand and its hold for a restored hand. After a reset, state is -1 and
    // this is skipped.
    if(state > 0) {
      analyseHand();
      evaluateHolds(hand);
    }

    // In state 3 the canvas is told to show the holds straight away.
    if(state == 3) {
      canvas.holdsShown = true;
    }

    // canvas must be set before construction, since it is static and used here. States 1 to 4
    // offer collect, -1, 0 and 5 offer new game, and any other value adds no command. The command
    // the game before left on the canvas is taken away first.
    canvas.removeCommand(GameCanvas.newGameCommand);
    canvas.removeCommand(GameCanvas.collectCommand);
    switch(state) {
    case -1:
      System.out.println("START->(STATE_PREGAME)");

      canvas.addCommand(GameCanvas.newGameCommand);
      break;
    case 0:
      System.out.println("START->(STATE_BET)");

      canvas.addCommand(GameCanvas.newGameCommand);

      break;

    case 1:
      canvas.addCommand(GameCanvas.collectCommand);

      System.out.println("START->(STATE_DEAL)");
      break;
    case 2:
      canvas.addCommand(GameCanvas.collectCommand);

      System.out.println("START->(STATE_PICK_CARDS)");
      break;

    case 3:
      canvas.addCommand(GameCanvas.collectCommand);

      System.out.println("START->(STATE_CORRECT)");

      break;
    case 4:
      canvas.addCommand(GameCanvas.collectCommand);

      System.out.println("START->(STATE_DRAW)");

      break;
    case 5:
      canvas.addCommand(GameCanvas.newGameCommand);

      System.out.println("START->(STATE_FINISH)");

      break;
    }

    royalInfoShown = false;
  }

  /**
   * sample must be a valid payoffs index, since the text is chosen by that line's level. The
   * optimal phrase rotates with hintCycle % 3.
   */
  public final void showHint(int sample)
  {
    switch(payoffs[sample].level)
    {
      // Levels 13 to 20 are the draws that findPayPattern tests with matchSingle.
      case 13: case 14: case 15: case 16: case 17: case 18: case 19: case 20:
        GameCanvas.messageLines[0] = "Try for the royal";
        GameCanvas.messageLines[1] = "flush or straight";
        GameCanvas.messageLines[2] = "or flush! ";
        break;

      // Levels 21 to 23 are the lines that findPayPattern tests with matchWithKicker.
      case 21: case 22: case 23:
        GameCanvas.messageLines[0] = "This natural ";
        GameCanvas.messageLines[1] = "straight flush ";
        GameCanvas.messageLines[2] = Texts.optimalPhrases[hintCycle % 3];
        break;

      case 24:
        GameCanvas.messageLines[0] = "This 4 card ";
        GameCanvas.messageLines[1] = "straight flush ";
        GameCanvas.messageLines[2] = Texts.optimalPhrases[hintCycle % 3];
        break;

      // Levels 25 to 28 are matchSequence draws that allow gaps in the run.
      case 25: case 26: case 27: case 28:
        GameCanvas.messageLines[0] = "This 4 card inside ";
        GameCanvas.messageLines[1] = "straight flush ";
        GameCanvas.messageLines[2] = Texts.optimalPhrases[hintCycle % 3];
        break;

      case 29: case 32:
        GameCanvas.messageLines[0] = "This 3 card ";
        GameCanvas.messageLines[1] = "straight flush ";
        GameCanvas.messageLines[2] = Texts.optimalPhrases[hintCycle % 3];
        break;

      case 30: case 31: case 33: case 34: case 35: case 36: case 37: case 38:
        GameCanvas.messageLines[0] = "This 3 card inside ";
        GameCanvas.messageLines[1] = "straight flush ";
        GameCanvas.messageLines[2] = Texts.optimalPhrases[hintCycle % 3];
        break;

      case 39:
        GameCanvas.messageLines[0] = "This 2 card ";
        GameCanvas.messageLines[1] = "straight flush ";
        GameCanvas.messageLines[2] = Texts.optimalPhrases[hintCycle % 3];
        break;

      case 40: case 41: case 42:
        GameCanvas.messageLines[0] = "This 2 card inside ";
        GameCanvas.messageLines[1] = "straight flush ";
        GameCanvas.messageLines[2] = Texts.optimalPhrases[hintCycle % 3];
        break;

      // Levels 43 to 49 are matchGroup's suit draws. They use optimalPhrases[3] and set only two
      // lines.
      case 43: case 44: case 45: case 46: case 47: case 48: case 49:
        GameCanvas.messageLines[0] = "This flush";
        GameCanvas.messageLines[1] = Texts.optimalPhrases[3];
        break;

      // Levels 50 to 58 are the any-suit run draws tested by matchSpread.
      case 50: case 51:
        GameCanvas.messageLines[0] = "This 4 card ";
        GameCanvas.messageLines[1] = "straight";
        GameCanvas.messageLines[2] = Texts.optimalPhrases[hintCycle % 3];
        break;

      case 52: case 53: case 54: case 55: case 56:
        GameCanvas.messageLines[0] = "This 4 card inside ";
        GameCanvas.messageLines[1] = "straight";
        GameCanvas.messageLines[2] = Texts.optimalPhrases[hintCycle % 3];
        break;

      case 57:
        GameCanvas.messageLines[0] = "This 3 card ";
        GameCanvas.messageLines[1] = "straight";
        GameCanvas.messageLines[2] = Texts.optimalPhrases[hintCycle % 3];
        break;

      case 58:
        GameCanvas.messageLines[0] = "This 2 card ";
        GameCanvas.messageLines[1] = "straight";
        GameCanvas.messageLines[2] = Texts.optimalPhrases[hintCycle % 3];
        break;

      // Level 61 is the value-group test in findPayPattern's case 61.
      case 61:
        GameCanvas.messageLines[0] = "Your best odds are";
        GameCanvas.messageLines[1] = "to keep the pair!";
        break;
      // Every other level lands here, including made hands and levels 59, 60 and 62 to 64.
      default:
        GameCanvas.messageLines[0] = "These cards give";
        GameCanvas.messageLines[1] = "the best return!";
        break;
    }
  }

  /**
   * Builds 52 ordinary cards and then jokerCount cards made from (0, 14); analyseHand counts any
   * card with rank 14 as wild.
   */
  public final void initDeck(int wildRank, int jokerCount, int wildCardCount)
  {
    // A new Deck replaces the old one, so any earlier card order, including a loaded one, is
    // discarded.
    deck = new Deck();

    deck.wildRank = wildRank;

    deck.jokerCount = jokerCount;

    // range records the total number of wild cards.
    deck.range = wildCardCount;

    // size bounds shuffleDeck's random choice, so jokers take part in shuffles.
    deck.size = 52 + jokerCount;

    // Suit is i / 13 and value is i % 13 + 1, giving values 1 to 13. For example, i = 27 gives
    // suit 2, value 2, and i = 12 gives suit 0, value 13.
    for(int i = 0; i < 52; i++) {
      deck.cards[i] = new Card(i / 13, i % 13 + 1);
    }
    // Jokers go to positions 52 onward, so deck.cards needs room for 52 + jokerCount cards.
    for(int j = 0; j < jokerCount; j++) {
      deck.cards[j + 52] = new Card(0, 14);
    }
  }

  /**
   * Draws a replacement for every card the player did not select in holdFlags bits 8 to 12. Deck
   * position i is swapped with i + 5 rather than overwritten, so each card stays in the deck
   * exactly once.
   */
  public final void replaceCards()
  {
    for(int i = 0; i < 5; i++) {
      // >>> binds looser than + and & binds looser than >>>, so this reads bit 8 + i. For example,
      // a selection of 0b00101 swaps positions 1, 3 and 4 with 6, 8 and 9.
      if((holdFlags >>> 8 + i & 1) == 0) {
        Card card = new Card(deck.cards[i]);

        deck.cards[i] = new Card(deck.cards[i + 5]);
        deck.cards[i + 5] = new Card(card);

      }
    }

  }

  /**
   * Randomises only the first i positions. Each position j receives the card from position j plus
   * a random offset bounded by deck.size - j, so later positions serve only as the pool being
   * drawn from.
   */
  public final void shuffleDeck(int i)
  {
    for(int j = 0; j < i; j++) {
      // Each swap stores new Card objects made from the two cards.
      int k = random.nextBoundedInt(deck.size - j) + j;
      Card card = new Card(deck.cards[k]);

      deck.cards[k] = new Card(deck.cards[j]);
      deck.cards[j] = new Card(card);

    }
  }

  /**
   * Rebuilds hand from deck.cards[0..4]. Cards whose rank equals deck.wildRank, and cards with
   * rank 14, are counted in wildCount and wildMask by their position. The others are sorted into
   * slots[0..lastIndex], and position keeps each card's original position from 0 to 4.
   */
  public final void analyseHand()
  {
    // A new Hand starts each analysis, so slots beyond lastIndex hold only the values a new Hand
    // gives them.
    hand = new Hand();

    int wildRank = deck.wildRank;
    hand.lastIndex = -1;
    hand.wildCount = 0;
    hand.wildMask = 0;
    hand.wildSuits = 0;
    hand.pairIndex = -1;
    // Only deck.cards[0..4] are read. Position i becomes bit i in wildMask and is stored as each
    // slot's position.
    for(int i = 0; i < 5; i++) {
      // The wildRank test comes before the rank 14 test, and only cards matching wildRank set bits
      // in wildSuits. With wildRank -1 no card matches here.
      if(deck.cards[i].rank == wildRank) {
        hand.wildSuits |= 1 << deck.cards[i].suit;
        hand.wildCount++;
        hand.wildMask |= 1 << i;
      } else if(deck.cards[i].rank != 14) {
        // insertion sort, highest value first
        int j = hand.lastIndex;
        while(j >= 0) {
          // Slots holding a lower value shift up one place to make room. Because the walk starts
          // at the lowest slot, the slots stay ordered from high to low.
          if(hand.slots[j].rank < deck.cards[i].rank) {
            hand.slots[j + 1].rank = hand.slots[j].rank;
            hand.slots[j + 1].suit = hand.slots[j].suit;
            hand.slots[j + 1].position = hand.slots[j].position;
            // pairIndex follows its slot when that slot shifts.
            if(hand.pairIndex == j) {
              hand.pairIndex = (short) (j + 1);
            }
            j--;
            continue;
          }
          // On an equal value the new card is placed just after the match, and pairIndex points at
          // the earlier of the two, moving only to a higher paired value. For example, values 5,
          // 9, 5 give slots 9, 5, 5 with pairIndex 1.
          if(hand.slots[j].rank == deck.cards[i].rank && (hand.pairIndex < 0 || hand.slots[hand.pairIndex].rank < hand.slots[j].rank)) {
            hand.pairIndex = (short) j;
          }
          break;
        }

        // j + 1 is the gap left by the shifting, or lastIndex + 1 when nothing shifted.
        hand.slots[j + 1].rank = deck.cards[i].rank;
        hand.slots[j + 1].suit = deck.cards[i].suit;
        hand.slots[j + 1].position = (byte) i;
        hand.lastIndex++;
      } else {
        // Rank-14 cards are counted as wild but leave wildSuits unchanged.
        hand.wildCount++;
        hand.wildMask |= 1 << i;
      }
    }

  }

  /**
   * Scans payTable[0, limit), where limit is the current winKind, or all entries
   * when it is -1. A later call can therefore only replace the result with an entry listed
   * earlier, so better hands must come first.
   */
  public final void recordWin(int type, int rank, int kickerMask, int holdBits)
  {
    // kickerMask is 1 << value of the odd card for four of a kind and 16383 for every other call
    // from evaluateHolds. 16383 sets bits 0 to 13 and so accepts every card value.
    short kicker = (short) kickerMask;
    int limit;
    // Once a result is recorded, limit shrinks to its index. That is why repeated calls can only
    // improve the result.
    if((limit = this.winKind) < 0) {
      limit = payLineCount;
    }
    for(int i = 0; i < limit; i++) {
      // A type 2 result is credited under the first line that accepts it as either type 2 or type
      // 3. Once raised, type stays 3 for the rest of the scan.
      if(payTable[i].handType == 3 && type == 2 && (payTable[i].rankMask & 1 << rank) != 0 && (payTable[i].kickerMask & kicker) != 0) {
        type = 3;
      }
      // The same raising applies from type 5 to type 6.
      if(payTable[i].handType == 6 && type == 5 && (payTable[i].rankMask & 1 << rank) != 0 && (payTable[i].kickerMask & kicker) != 0) {
        type = 6;
      }
      // rank is tested as bit 1 << rank, so the value 15 used for wild-only results matches only
      // lines whose rankMask has bit 15 set.
      if(payTable[i].handType == type && (payTable[i].rankMask & 1 << rank) != 0 && (payTable[i].kickerMask & kicker) != 0) {
        this.winKind = i;
        handRank = payTable[i].handType;
        winRank = rank;
        // The old hold bits are cleared only when a line matched, so a call that finds nothing
        // leaves the previous hold in place.
        holdFlags &= ~0x1f;
        // A line with a narrowed kicker mask depends on the fifth card, so all five cards are
        // held.
        if(payTable[i].kickerMask != 16383) {
          holdFlags |= 0x1f;
          return;
        }
        // Otherwise only the positions named by holdBits are held.
        holdFlags |= holdBits;
        return;
      }
    }
  }

  /**
   * Recomputes the best made hand. It starts from no result (winKind -1, handRank
   * 64) and calls recordWin for every pattern it finds. recordWin keeps only improvements, so
   * calling it several times for the same hand does no harm.
   */
  public final void evaluateHolds(Hand hand)
  {
    // Starting from no result lets the first recordWin scan every payTable line.
    winKind = -1;
    handRank = 64;
    short last = hand.lastIndex;
    short wilds = hand.wildCount;
    // Only the recommended-hold bits are cleared. The selection and difference bits above bit 7
    // are kept.
    holdFlags &= ~0x1f;
    // The straight test applies only when no natural value repeats. It runs before the slot loop
    // because the suit test below reads handRank 9 to upgrade to a straight flush.
    if(hand.pairIndex < 0) {
      int top;
      // top is the highest value the run can reach: the lowest natural plus last + wilds, which
      // totals 4 for five cards, capped at 13. For example, naturals 9, 8, 6 with two wild cards
      // give 6 + 2 + 2 = 10, which is at least 9, so a straight to 10 is recorded.
      if((top = hand.slots[last].rank + last + wilds) > 13) {
        top = 13;
      }
      // A straight holds all five cards, since 31 sets all five position bits.
      if(top >= hand.slots[0].rank) {
        recordWin(9, top, 16383, 31);
      } else if(hand.slots[0].rank == 13 && last > 0 && hand.slots[1].rank <= 4) {
        recordWin(9, 4, 16383, 31);
      }
    }

    // sameRankCount and sameRankMask are the number and position mask of slots sharing this slot's
    // value. sameSuitCount and sameSuitMask do the same for the suit. The sequence fields count
    // only slots of the same suit whose value is 9 (ten) or more.
    for(int i = 0; i <= last; i++) {
      hand.slots[i].sameRankCount = 1;
      hand.slots[i].sameSuitCount = 1;
      hand.slots[i].sameRankMask = 1 << hand.slots[i].position;
      hand.slots[i].sameSuitMask = 1 << hand.slots[i].position;
      // A slot below 9 starts with empty sequence fields. Since slots fall from high to low, every
      // later slot is below 9 too.
      if(hand.slots[i].rank >= 9) {
        hand.slots[i].sequenceCount = 1;
        hand.slots[i].sequenceMask = 1 << hand.slots[i].position;
        hand.slots[i].sequenceRanks = 1 << hand.slots[i].rank;
      } else {
        hand.slots[i].sequenceCount = 0;
        hand.slots[i].sequenceMask = 0;
        hand.slots[i].sequenceRanks = 0;
      }
    }

    // pairRank is the highest value seen so far that appears exactly twice among the naturals, and
    // pairMask holds its positions.
    byte pairRank = -1;
    int pairMask = 0;
    for(int i = 0; i <= last; i++) {
      // Each pair of slots is compared once and both sides are updated, so a slot's counts are
      // complete when its own inner loop ends and the checks below can use them.
      for(int j = i + 1; j <= last; j++) {
        if(hand.slots[i].rank == hand.slots[j].rank) {
          hand.slots[i].sameRankCount++;
          hand.slots[j].sameRankCount++;
          hand.slots[i].sameRankMask |= 1 << hand.slots[j].position;
          hand.slots[j].sameRankMask |= 1 << hand.slots[i].position;
        }
        if(hand.slots[i].suit == hand.slots[j].suit) {
          hand.slots[i].sameSuitCount++;
          hand.slots[j].sameSuitCount++;
          hand.slots[i].sameSuitMask |= 1 << hand.slots[j].position;
          hand.slots[j].sameSuitMask |= 1 << hand.slots[i].position;
          // Only slot i gains sequence entries here. A slot's sequenceCount therefore covers
          // itself and the lower same-suit slots after it, and the first slot of a suit carries
          // the full count that matchSingle looks for.
          if(hand.slots[j].rank >= 9) {
            hand.slots[i].sequenceCount++;
            hand.slots[i].sequenceMask |= 1 << hand.slots[j].position;
            hand.slots[i].sequenceRanks |= 1 << hand.slots[j].rank;
          }
        }
      }

      // Both slots of a pair have sameRankCount 2. The second has the same value as pairRank and
      // passes through both branches.
      if(hand.slots[i].sameRankCount == 2) {
        if(hand.slots[i].rank > pairRank) {
          pairRank = hand.slots[i].rank;
          pairMask = hand.slots[i].sameRankMask;
          // A three of a kind recorded at a higher slot plus this lower pair makes type 7. For
          // example, 9, 9, 9, 4, 4 records type 10 at the nines and type 7 when the fours are
          // reached, and the later type 12 call for the fours then finds nothing earlier in the
          // table.
          if(wilds < 2 && winKind >= 0 && handRank == 10) {
            recordWin(7, hand.slots[i].rank, 16383, 31);
          }
        } else if(hand.slots[i].rank < pairRank) {
          // A lower second pair with a wild card makes three of one value plus a pair, recorded as
          // type 7.
          if(wilds != 0) {
            recordWin(7, hand.slots[i].rank, 16383, 31);
          } else {
            // Two natural pairs make type 11, which holds both pairs and drops the fifth card.
            recordWin(11, hand.slots[i].rank, 16383, pairMask | hand.slots[i].sameRankMask);
          }
        }
      }

      // All naturals share the suit. After a straight, handRank is 9, and this upgrades the
      // hand to the straight-flush types. Otherwise it is type 8.
      if(hand.slots[i].sameSuitCount + wilds == 5) {
        if(handRank == 9) {
          // With the lowest natural at 9 or more, every natural is 9 or above, so the run is the
          // top one: type 0 without wild cards and type 1 with them.
          if(hand.slots[last].rank >= 9) {
            if(wilds > 0) {
              recordWin(1, hand.slots[i].rank, 16383, 31);
            } else {
              recordWin(0, hand.slots[i].rank, 16383, 31);
            }
          } else if(wilds == 0) {
            // Other straight flushes are type 2 without wild cards.
            recordWin(2, hand.slots[i].rank, 16383, 31);
          } else {
            recordWin(3, hand.slots[i].rank, 16383, 31);
          }
          // A single wild card whose suit matches, and whose wildRank value fits the run, is
          // also offered as type 2. It fits when it sits just above or just below the run, inside
          // the span of 4, or at the low end of an ace-low run.
          if(wilds == 1 && (hand.wildSuits & 1 << hand.slots[0].suit) != 0 && (deck.wildRank == hand.slots[0].rank + 1
              && hand.slots[0].rank == hand.slots[hand.lastIndex].rank + 3 || deck.wildRank == hand.slots[hand.lastIndex].rank - 1 && hand.slots[0].rank == hand.slots[hand.lastIndex].rank + 3
              || deck.wildRank > hand.slots[hand.lastIndex].rank && deck.wildRank < hand.slots[0].rank && hand.slots[0].rank == hand.slots[hand.lastIndex].rank + 4
              || hand.slots[0].rank == 13 && deck.wildRank <= 4 && hand.slots[1].rank <= 4)) {
            recordWin(2, hand.slots[i].rank, 16383, 31);
          }
        } else {
          // Without a straight, five cards of one suit, counting wild cards, make type 8.
          recordWin(8, hand.slots[i].rank, 16383, 31);
        }
      }

      // These record results made from the wild cards alone and hold only them. Rank 15 lies above
      // every card value.
      if(wilds == 5) {
        recordWin(4, 15, 16383, hand.wildMask);
      } else if(wilds == 4) {
        recordWin(6, deck.wildRank, 16383, hand.wildMask);
      } else if(wilds == 3) {
        recordWin(10, 15, 16383, hand.wildMask);
      }

      // sameRankCount + wilds counts the cards of this value once wild cards join them: 5 gives
      // type 4, 4 gives type 5 or 6, 3 gives type 10 or 7, and 2 gives type 12.
      if(hand.slots[i].sameRankCount + wilds == 5) {
        recordWin(4, hand.slots[i].rank, 16383, 31);
      } else if(hand.slots[i].sameRankCount + wilds == 4) {
        int single;
        // With a group of four, exactly one natural card lies outside it and its value is unique,
        // so this search always finds it. Its value becomes the kicker bit.
        for(single = hand.lastIndex; single >= 0 && hand.slots[single].sameRankCount != 1; single--) {}
        // A natural four of a kind is type 5 and one with wild cards is type 6. Both hold the
        // group plus the wild cards.
        if(wilds == 0) {
          recordWin(5, hand.slots[i].rank, 1 << hand.slots[single].rank, hand.wildMask | hand.slots[i].sameRankMask);
        } else {
          recordWin(6, hand.slots[i].rank, 1 << hand.slots[single].rank, hand.wildMask | hand.slots[i].sameRankMask);
        }
      } else if(hand.slots[i].sameRankCount + wilds == 3) {
        // With no wild cards, a higher pair already seen makes type 7. A lower pair is handled
        // when its own slot is reached.
        if(wilds == 0 && pairRank != -1) {
          recordWin(7, hand.slots[i].rank, 16383, 31);
        } else {
          recordWin(10, hand.slots[i].rank, 16383, hand.wildMask | hand.slots[i].sameRankMask);
        }
      } else if(hand.slots[i].sameRankCount + wilds == 2) {
        // With one wild card, every natural makes a type 12 pair here, and recordWin keeps the
        // earliest line that accepts one.
        recordWin(12, hand.slots[i].rank, 16383, hand.wildMask | hand.slots[i].sameRankMask);
      }
    }
  }

  /**
   * Counts set bits. The unsigned shift fills with zeros, so a negative argument also ends after
   * 32 steps. For example, 0b10110 gives 3.
   */
  public final byte countBits(int i)
  {
    byte count = 0;
    for(; i != 0; i >>>= 1) {
      if((i & 1) != 0) {
        count++;
      }
    }

    return count;
  }

  /**
   * Checks the player's selection against the recommended line. It rebuilds a hand from the
   * selected natural cards, asks findPayPattern whether that line still fits, and marks differing
   * cards in holdFlags from bits 16 and 24. It returns true when the selection needs no change,
   * and it reads handRank and patternIndex, so evaluateHolds and findPayPattern must have run
   * first.
   */
  public final boolean chooseHolds(Hand hand)
  {
    Hand hand2 = new Hand();
    // The original flags are kept so they can be ORed back when the line does not fit.
    int hold = holdFlags;
    int selected = holdFlags >>> 8 & 0x1f;
    // Shortcut for a natural four of a kind, type 5, in a game without wild cards when all five
    // cards are selected. 7936 is 0x1F00, all five selection bits, and 7967 is 0x1F1F, marking all
    // five as both recommended and selected with no difference bits.
    if(handRank == 5 && deck.range == 0 && (holdFlags & 0x1f00) == 7936) {
      holdFlags = 7967;
      return true;
    }

    // The wild cards are carried over from the full hand whether or not they were selected.
    hand2.wildCount = hand.wildCount;
    hand2.wildMask = hand.wildMask;
    hand2.lastIndex = -1;
    hand2.pairIndex = -1;

    for(int i = 0; i < 5; i++) {
      // Only selected slots are copied, tested by their original position, and hand2 keeps the
      // high-to-low order.
      if((selected & 1 << hand.slots[i].position) != 0) {
        short slot = ++hand2.lastIndex;

        hand2.slots[slot].rank = hand.slots[i].rank;
        hand2.slots[slot].suit = hand.slots[i].suit;
        hand2.slots[slot].position = hand.slots[i].position;

        // Masks are cut down to the selected positions and the counts are recomputed from them.
        // selected fits in five bits, so the byte cast keeps it whole.
        hand2.slots[slot].sameRankMask = hand.slots[i].sameRankMask & (byte) selected;
        hand2.slots[slot].sameSuitMask = hand.slots[i].sameSuitMask & (byte) selected;
        hand2.slots[slot].sequenceMask = hand.slots[i].sequenceMask & (byte) selected;
        hand2.slots[slot].sameRankCount = countBits(hand2.slots[slot].sameRankMask);
        hand2.slots[slot].sameSuitCount = countBits(hand2.slots[slot].sameSuitMask);
        hand2.slots[slot].sequenceCount = countBits(hand2.slots[slot].sequenceMask);
        // sequenceRanks is cleared, so any test on it sees no values in the rebuilt hand.
        hand2.slots[slot].sequenceRanks = 0;
        // If two pairs are selected, pairIndex ends on the later slot, which holds the lower pair.
        if(hand2.slots[slot].sameRankCount == 2) {
          hand2.pairIndex = slot;
        }

      }
    }

    // With flag set, only the first eligible line is tried. On success, findPayPattern has already
    // replaced holdFlags with that line's hold mask.
    if(findPayPattern(hand2, patternIndex, true)) {
      // j holds the cards the line keeps that the player did not select, stored from bit 24.
      int j = holdFlags & 0x1f & ~selected;
      if(j != 0) {
        holdFlags |= j << 24;
      }

      // k holds the cards the player selected that the line does not keep, stored from bit 16.
      int k = ~(holdFlags & 0x1f) & selected;
      if(k != 0) {
        holdFlags |= k << 16;
      }

      // findPayPattern overwrote holdFlags, so the selection bits are put back.
      holdFlags |= selected << 8;
      // Any bit above 15 is a difference. For example, selecting positions 0 and 1 when the line
      // holds 0, 1 and 2 sets bit 26 and returns false.
      if((holdFlags & ~0xffff) != 0) {
        return false;
      }
      return true;
    }

    // ORing the saved flags back restores the earlier bits, combined with anything findPayPattern
    // wrote before it failed.
    holdFlags |= hold;
    return false;
  }

  /**
   * Searches payoffs for the first line that fits the hand and records it in patternIndex, with
   * the cards to hold in the low bits of holdFlags. A line whose type equals handRank keeps the
   * made hand. Any other line goes to a type-specific matcher that looks for a draw. With flag
   * set, only the first eligible line is tried and false means it did not fit. With flag clear,
   * stopAt closes the search at the end of the current wild-count group and holds only the wild
   * cards.
   */
  public final boolean findPayPattern(Hand hand, int start, boolean flag)
  {
    // last, wilds and wildMask describe the hand passed in, which in chooseHolds is the rebuilt
    // selection rather than this.hand.
    short last = hand.lastIndex;
    short wilds = hand.wildCount;
    short wildMask = hand.wildMask;
    int pending = 0;
    int mask = 0;
    int cursor = 0;
    int inner = 0;
    int highRank = 0;
    int k;

    // The search begins at line start and skips the lines meant for more wild cards than the hand
    // holds. It only works because each table lists the groups with larger hand values first.
    for(k = start; k < payoffs.length && payoffs[k].wildCount > wilds; k++) {}
    // Lines are tried in table order. Each line either keeps the made hand, fits a draw shape, or
    // passes control to the next line.
    for(; k < payoffCount; k++) {
      byte type;
      // handRank comes from evaluateHolds on the full hand and is 64 when there is no made hand.
      if((type = payoffs[k].level) == this.handRank) {
        byte pairRank;
        // pairRank is the value at pairIndex, or -1 when no natural value repeats.
        if(hand.pairIndex >= 0) {
          pairRank = hand.slots[hand.pairIndex].rank;
        } else {
          pairRank = -1;
        }

        // Every path through this branch returns true with patternIndex = k. stopAt also resets
        // holdFlags to the wild mask, but only when k is the last line of its wild-count group.
        if(type == 6) {
          byte kicker;
          // When the naturals are a pair plus one card, the other card is the last slot if the
          // pair is on top and the first slot otherwise.
          if(hand.pairIndex == 0) {
            kicker = hand.slots[last].rank;
          } else {
            kicker = hand.slots[0].rank;
          }

          // If the line rejects the pair value or the kicker and it ends its group, stopAt holds
          // only the wild cards. Otherwise the hold that evaluateHolds recorded is kept.
          if(((payoffs[k].rankMask & 1 << (short) pairRank) == 0 || (payoffs[k].kickerMask & 1 << (short) kicker) == 0) && stopAt(k, hand.wildCount, hand.wildMask)) {
            return true;
          }
        } else if(type == 10 && hand.wildCount == 2 || type == 12 && hand.wildCount == 1) {
          // A natural pair must have its value in rankMask, or at the end of the group only the
          // wild cards are held.
          if(pairRank >= 0) {
            if((payoffs[k].rankMask & 1 << (short) pairRank) == 0 && stopAt(k, hand.wildCount, hand.wildMask)) {
              return true;
            }
          } else {
            // With no pair, the first slot whose value bit is in rankMask is held together with the
            // wild cards.
            for(int slotIndex = 0; slotIndex <= hand.lastIndex; slotIndex++) {
              byte cardValue = hand.slots[slotIndex].rank;
              if((payoffs[k].rankMask & 1 << (short) cardValue) != 0) {
                holdFlags = wildMask | 1 << hand.slots[slotIndex].position;
                patternIndex = k;
                return true;
              }
            }

            if(stopAt(k, hand.wildCount, hand.wildMask)) {
              return true;
            }
          }
        }
        // Reaching here leaves holdFlags as evaluateHolds set it.
        patternIndex = k;
        return true;
      }

      search: {
        // Levels 13 and above are draws. Each case calls the matcher for its shape, and the count
        // passed as needed is the number of naturals required, usually reduced by the wild cards
        // held.
        if(type >= 13) {
          int minHigh = 0;
          switch(type) {
          // matchSingle with four same-suit cards of value 9 or more, less one for each wild card.
          case 13:
            if(matchSingle(cursor, inner, last, 4 - wilds, hand.slots, k, type, wildMask)) {
              return true;
            }
            break search;

          // Three such cards.
          case 14:
          case 15:
            if(matchSingle(cursor, inner, last, 3 - wilds, hand.slots, k, type, wildMask)) {
              return true;
            }
            break search;

          // Two such cards.
          case 16:
          case 17:
          case 18:
          case 19:
          case 20:
            if(matchSingle(cursor, inner, last, 2 - wilds, hand.slots, k, type, wildMask)) {
              return true;
            }
            break search;

          // Here needed is not reduced by the wild cards. Level 21 needs three suited cards, level
          // 22 also needs three but allows one gap, and level 23 needs two.
          case 21:
            if(matchWithKicker(cursor, last, 3, 0, 0, hand.slots, k, hand.wildSuits, 0, 0, pending, highRank, type, wildMask, mask, inner)) {
              return true;
            }
            break search;

          case 22:
            if(matchWithKicker(cursor, last, 3, 0, 0, hand.slots, k, hand.wildSuits, 1, 0, pending, highRank, type, wildMask, mask, inner)) {
              return true;
            }
            break search;

          case 23:
            if(matchWithKicker(cursor, last, 2, 0, 0, hand.slots, k, hand.wildSuits, 0, 0, pending, highRank, type, wildMask, mask, inner)) {
              return true;
            }
            break search;

          // Four-card straight-flush draws with gaps 0, 1, 2, 2 and 3 for levels 24 to 28. With
          // minHigh 0, highLeft starts at 0 and only counts down, so highRank cannot block these.
          case 24:
            if(matchSequence(cursor, last, 4 - wilds, 0, 0, k, pending, 0, mask, wildMask, hand.slots, inner, 0, highRank, type)) {
              return true;
            }
            break search;

          case 25:
            if(matchSequence(cursor, last, 4 - wilds, 0, 0, k, pending, 0, mask, wildMask, hand.slots, inner, 1, highRank, type)) {
              return true;
            }
            break search;

          case 26:
            if(matchSequence(cursor, last, 4 - wilds, 0, 0, k, pending, 0, mask, wildMask, hand.slots, inner, 2, highRank, type)) {
              return true;
            }
            break search;

          // Level 27 also needs one held card of 12 or more.
          case 27:
            highRank = 12;
            if(matchSequence(cursor, last, 4 - wilds, 0, 1, k, pending, 0, mask, wildMask, hand.slots, inner, 2, 12, type)) {
              return true;
            }
            break search;

          case 28:
            if(matchSequence(cursor, last, 4 - wilds, 0, 0, k, pending, 0, mask, wildMask, hand.slots, inner, 3, highRank, type)) {
              return true;
            }
            break search;

          // Level 29 leaves the switch with a plain break and reaches the shared matchSequence
          // call after it, with no gaps and no high-card need.
          case 29:
            break;

          // Level 34 sets its needs and falls into case 30, a three-card draw with one gap. 34
          // also needs two cards of 10 or more.
          case 34:
            minHigh = 2;
            highRank = 10;
          case 30:
            if(matchSequence(cursor, last, 3 - wilds, 0, minHigh, k, pending, 0, mask, wildMask, hand.slots, inner, 1, highRank, type)) {
              return true;
            }
            break search;

          // Level 37 likewise falls into case 31, which allows two gaps.
          case 37:
            minHigh = 2;
            highRank = 10;
          case 31:
            if(matchSequence(cursor, last, 3 - wilds, 0, minHigh, k, pending, 0, mask, wildMask, hand.slots, inner, 2, highRank, type)) {
              return true;
            }
            break search;

          // Level 32 uses the shared call after the switch, with no gaps and one card of 10 or
          // more required.
          case 32:
            minHigh = 1;
            highRank = 10;
            break;

          // Levels 33, 35 and 36 each need one card at 10, 10 and 12 or more, with one, two and
          // two gaps. Level 38 allows three gaps with no high-card need.
          case 33:
            highRank = 10;
            if(matchSequence(cursor, last, 3 - wilds, 0, 1, k, pending, 0, mask, wildMask, hand.slots, inner, 1, 10, type)) {
              return true;
            }
            break search;

          case 35:
            highRank = 10;
            if(matchSequence(cursor, last, 3 - wilds, 0, 1, k, pending, 0, mask, wildMask, hand.slots, inner, 2, 10, type)) {
              return true;
            }
            break search;

          case 36:
            highRank = 12;
            if(matchSequence(cursor, last, 3 - wilds, 0, 1, k, pending, 0, mask, wildMask, hand.slots, inner, 2, 12, type)) {
              return true;
            }
            break search;

          case 38:
            if(matchSequence(cursor, last, 3 - wilds, 0, 0, k, pending, 0, mask, wildMask, hand.slots, inner, 3, highRank, type)) {
              return true;
            }
            break search;

          // Two-card draws with 0 to 3 gaps for levels 39 to 42. With two wild cards needed drops
          // to 0 and matchSequence finds nothing. With one wild card it is 1, and any accepted
          // value fits at once.
          case 39:
            if(matchSequence(cursor, last, 2 - wilds, 0, 0, k, pending, 0, mask, wildMask, hand.slots, inner, 0, highRank, type)) {
              return true;
            }
            break search;

          case 40:
            if(matchSequence(cursor, last, 2 - wilds, 0, 0, k, pending, 0, mask, wildMask, hand.slots, inner, 1, highRank, type)) {
              return true;
            }
            break search;

          case 41:
            if(matchSequence(cursor, last, 2 - wilds, 0, 0, k, pending, 0, mask, wildMask, hand.slots, inner, 2, highRank, type)) {
              return true;
            }
            break search;

          case 42:
            if(matchSequence(cursor, last, 2 - wilds, 0, 0, k, pending, 0, mask, wildMask, hand.slots, inner, 3, highRank, type)) {
              return true;
            }
            break search;

          // Suit draws: matchGroup needs exactly this many naturals of one suit, with minHigh of
          // them at highRank or more. Level 43 has no high-card need.
          case 43:
            if(matchGroup(cursor, last, 4 - wilds, hand.slots, 0, 0, inner, highRank, k, type, wildMask)) {
              return true;
            }
            break search;

          // Level 44 needs four cards with one at 12 or more. 45, 46, 47 and 48 need three cards
          // with two at 12+, one at 12+, two at 10+ and one at 10+, and 49 needs three with no
          // high-card need, all less the wild cards.
          case 44:
            highRank = 12;
            if(matchGroup(cursor, last, 4 - wilds, hand.slots, 0, 1, inner, 12, k, type, wildMask)) {
              return true;
            }
            break search;

          case 45:
            highRank = 12;
            if(matchGroup(cursor, last, 3 - wilds, hand.slots, 0, 2, inner, 12, k, type, wildMask)) {
              return true;
            }
            break search;

          case 46:
            highRank = 12;
            if(matchGroup(cursor, last, 3 - wilds, hand.slots, 0, 1, inner, 12, k, type, wildMask)) {
              return true;
            }
            break search;

          case 47:
            highRank = 10;
            if(matchGroup(cursor, last, 3 - wilds, hand.slots, 0, 2, inner, 10, k, type, wildMask)) {
              return true;
            }
            break search;

          case 48:
            highRank = 10;
            if(matchGroup(cursor, last, 3 - wilds, hand.slots, 0, 1, inner, 10, k, type, wildMask)) {
              return true;
            }
            break search;

          case 49:
            if(matchGroup(cursor, last, 3 - wilds, hand.slots, 0, 0, inner, highRank, k, type, wildMask)) {
              return true;
            }
            break search;

          // Level 51 falls into case 50 with one card of 10 or more required. Both are four-card
          // runs without gaps.
          case 51:
            minHigh = 1;
            highRank = 10;
          case 50:
            if(matchSpread(cursor, inner, last, 4 - wilds, 0, minHigh, k, pending, 0, hand.slots, 0, 0, mask, wildMask, highRank, type)) {
              return true;
            }
            break search;

          // Level 53 falls into case 52, which allows one gap, and needs two cards of 12 or more.
          case 53:
            minHigh = 2;
            highRank = 12;
          case 52:
            if(matchSpread(cursor, inner, last, 4 - wilds, 0, minHigh, k, pending, 0, hand.slots, 0, 1, mask, wildMask, highRank, type)) {
              return true;
            }
            break search;

          // Levels 54 to 56 allow one gap and need three, two or one cards of 10 or more.
          case 54:
            highRank = 10;
            if(matchSpread(cursor, inner, last, 4 - wilds, 0, 3, k, pending, 0, hand.slots, 0, 1, mask, wildMask, 10, type)) {
              return true;
            }
            break search;

          case 55:
            highRank = 10;
            if(matchSpread(cursor, inner, last, 4 - wilds, 0, 2, k, pending, 0, hand.slots, 0, 1, mask, wildMask, 10, type)) {
              return true;
            }
            break search;

          case 56:
            highRank = 10;
            if(matchSpread(cursor, inner, last, 4 - wilds, 0, 1, k, pending, 0, hand.slots, 0, 1, mask, wildMask, 10, type)) {
              return true;
            }
            break search;

          // Three- and two-card runs with no gaps and no high-card need.
          case 57:
            if(matchSpread(cursor, inner, last, 3 - wilds, 0, 0, k, pending, 0, hand.slots, 0, 0, mask, wildMask, highRank, type)) {
              return true;
            }
            break search;

          case 58:
            if(matchSpread(cursor, inner, last, 2 - wilds, 0, 0, k, pending, 0, hand.slots, 0, 0, mask, wildMask, highRank, type)) {
              return true;
            }
            break search;

          // This holds three slots that share the value at cursor, if that value's bit is in
          // rankMask. The bound last - 2 leaves room for the two further matches counted by pending.
          // winRank receives the value.
          case 59:
            mask = 0;
            for(cursor = 0; cursor <= last - 3 + 1; cursor++) {
              if((payoffs[k].rankMask & 1 << hand.slots[cursor].rank) != 0) {
                pending = 2;
                mask = 1 << hand.slots[cursor].position;
                for(inner = cursor + 1; inner <= last; inner++) {
                  if(hand.slots[inner].rank == hand.slots[cursor].rank) {
                    mask |= 1 << hand.slots[inner].position;
                    if(--pending == 0) {
                      patternIndex = k;
                      holdFlags = mask;
                      winRank = hand.slots[cursor].rank;
                      return true;
                    }
                  }
                }
              }
            }
            break search;

          // With wild cards, the first slot whose value is in rankMask brings its whole matching
          // group into the hold. Without wild cards, or with no such slot, control falls through
          // to the pair test of case 60.
          case 61:
            if(hand.wildCount > 0) {
              for(cursor = 0; cursor <= last; cursor++) {
                if((payoffs[k].rankMask & 1 << hand.slots[cursor].rank) != 0) {
                  holdFlags |= hand.slots[cursor].sameRankMask;
                  patternIndex = k;
                  return true;
                }
              }
            }
          case 60:
            if(hand.pairIndex >= 0 && (payoffs[k].rankMask & 1 << hand.slots[hand.pairIndex].rank) != 0) {
              // holdFlags is overwritten here before the second-pair test, so it stays changed
              // even when type 60 ends in break search.
              holdFlags = hand.slots[hand.pairIndex].sameRankMask;
              if(type == 60) {
                // Finds another slot with count 2 and a different value, the second pair. Without
                // one, type 60 does not fit.
                for(cursor = 0; cursor <= last && (hand.slots[cursor].sameRankCount != 2 || hand.slots[hand.pairIndex].rank == hand.slots[cursor].rank); cursor++) {}
                if(cursor > last) {
                  break search;
                }
                holdFlags |= hand.slots[cursor].sameRankMask;
              }
              patternIndex = k;
              return true;
            }
            break search;

          case 62:
            {
              // Two slots whose values are in rankMask are needed. Because needed drops after each
              // hit, the cursor bound widens as the loop goes on.
              int needed = 2;
              for(cursor = 0; cursor <= last - needed + 1; cursor++) {
                if((payoffs[k].rankMask & 1 << hand.slots[cursor].rank) != 0) {
                  needed--;
                  mask |= 1 << hand.slots[cursor].position;
                  if(needed == 0) {
                    patternIndex = k;
                    holdFlags = mask;
                    return true;
                  }
                }
              }
              break search;
            }

          case 63:
            // Holds the wild cards plus the first natural whose value the line accepts. The bound
            // last - 1 + 1 covers every natural.
            mask = wildMask;
            for(cursor = 0; cursor <= last - 1 + 1; cursor++) {
              if((payoffs[k].rankMask & 1 << hand.slots[cursor].rank) != 0) {
                int held = mask | 1 << hand.slots[cursor].position;
                patternIndex = k;
                holdFlags = held;
                return true;
              }
            }
            break search;

          case 64:
            // The last-resort line holds nothing.
            patternIndex = k;
            holdFlags = 0;
            return true;

          default:
            break search;
          }
          // cases 29 and 32
          if(matchSequence(cursor, last, 3 - wilds, 0, minHigh, k, pending, 0, mask, wildMask, hand.slots, inner, 0, highRank, type)) {
            return true;
          }
        }
      }

      // In checking mode only the first eligible line counts.
      if(flag) {
        return false;
      }

      // When this line ends its wild-count group, the search stops and holds only the wild cards
      // instead of moving on to lines meant for fewer wild cards.
      if(stopAt(k, hand.wildCount, hand.wildMask)) {
        return true;
      }
    }

    // This is reached only when the loop runs past payoffCount. The last line is then reported.
    patternIndex = k - 1;
    return true;
  }

  /**
   * Finds a slot with sequenceCount equal to needed and its value bit in rankMask, then holds the
   * wild cards plus that slot's sequenceMask. The first candidate that fails its type test ends the
   * search with false; later slots are not tried.
   */
  private final boolean matchSingle(int cursor, int inner, int last, int needed, CardSlot[] slots, int line, int type, int wildMask)
  {
    // Because sequenceCount counts only the slot and the lower ones after it, a slot beyond last -
    // needed + 1 cannot start a group of needed cards.
    for(int k = 0; k <= last - needed + 1; k++) {
      if(slots[k].sequenceCount == needed && (payoffs[line].rankMask & 1 << slots[k].rank) != 0) {
        // Types 15 and 17 need values 12 and 13 among the suited cards, tested as bits 12 and 13
        // of sequenceRanks (0x3000). Type 18 needs value 9 present and type 19 needs it absent,
        // tested as bit 9 (0x200). Type 20 needs every same-suit natural at 9 or more and every
        // other natural at 7 or less.
        if(type != 17 && type != 15) {
          if(type == 18) {
            if((slots[k].sequenceRanks & 0x200) == 0) {
              return false;
            }
          } else if(type == 19) {
            if((slots[k].sequenceRanks & 0x200) != 0) {
              return false;
            }
          } else if(type == 20) {
            for(int m = 0; m <= last; m++) {
              if(slots[m].suit == slots[k].suit) {
                if(slots[m].rank < 9) {
                  return false;
                }
              } else if(slots[m].rank > 7) {
                return false;
              }
            }
          }
        } else if((slots[k].sequenceRanks & 0x3000) != 12288) {
          return false;
        }
        patternIndex = line;
        // The hold is the suited group of cards valued 9 or more plus all wild cards.
        holdFlags = wildMask | slots[k].sequenceMask;
        return true;
      }
    }

    return false;
  }

  /**
   * This handles types 21 to 23. The slot must share its suit with a held wild card, shown by its
   * bit in wildSuits, and must have at least needed cards in its suit group. The
   * lowest usable value is worked out from deck.wildRank. Only the first slot that passes the
   * opening test is judged, whether the result is true or false.
   */
  private final boolean matchWithKicker(int cursor, int last, int needed, int offset, int minHigh, CardSlot[] slots, int line, int wildSuits, int gaps, int extra,
      int pending, int highRank, int type, int wildMask, int mask, int inner)
  {
    for(int k = 0; k <= last - needed + 2; k++) {
      int highLeft = minHigh;
      // Opening test: the value is in rankMask, its suit has at least needed cards, and that suit
      // is present in wildSuits.
      if((payoffs[line].rankMask & 1 << slots[k].rank) != 0 && slots[k].sameSuitCount >= needed && (wildSuits & 1 << slots[k].suit) != 0) {
        int left = needed - 1;
        int lowest;
        // lowest is the least value a later suited card may have. With wildRank 1 and type 21
        // (needed 3, gaps 0), a slot of value 4 gives lowest 4 - 2 - 0 - 1 = 1, which is not above
        // 1, so it is judged. Value 6 gives 3, which is above 1, so the next slot is tried.
        if(deck.wildRank > slots[k].rank) {
          int spare;
          // When wildRank lies above the slot value, the values between them use up the allowed
          // gaps, and a negative remainder fails.
          if((spare = gaps - (deck.wildRank - slots[k].rank - 1)) < 0) {
            return false;
          }
          lowest = deck.wildRank - left - spare - 1;
        } else if(type == 23) {
          // Type 23 only needs left values below the slot.
          lowest = slots[k].rank - left;
        } else if((lowest = slots[k].rank - left - gaps - 1) > deck.wildRank) {
          continue;
        }
        int held = wildMask | 1 << slots[k].position;
        if(slots[k].rank >= highRank) {
          highLeft--;
        }
        // Later slots of the same suit at lowest or above are held until left reaches 0.
        for(int m = k + 1; m <= last && left > 0; m++) {
          if(slots[m].suit == slots[k].suit && slots[m].rank >= lowest) {
            left--;
            held |= 1 << slots[m].position;
            if(slots[m].rank >= highRank) {
              highLeft--;
            }
          }
        }

        // an ace can complete a low straight
        if(lowest <= 0 && (payoffs[line].rankMask & 1) != 0) {
          // Only leading slots of value 13 are checked, and at most one of them is taken.
          for(int m = 0; m < last && slots[m].rank == 13; m++) {
            if(slots[m].suit == slots[k].suit) {
              left--;
              held |= 1 << slots[m].position;
              highLeft--;
              break;
            }
          }
        }
        // All three callers pass minHigh 0, so highLeft never rises above 0 and only left decides.
        if(left == 0) {
          if(highLeft > 0) {
            return false;
          }
          patternIndex = line;
          holdFlags = held;
          return true;
        }
        return false;
      }
    }

    return false;
  }

  /**
   * Straight-flush draws. This collects later slots that share the suit of slot k and lie no
   * lower than lowest. highLeft starts at minHigh and counts down once for each held card with a
   * value of highRank or more, and it must reach 0 or below. For example, type 24 with no wild
   * cards and value 8 gives lowest = 8 - 3 - 0 = 5.
   */
  private final boolean matchSequence(int cursor, int last, int needed, int offset, int minHigh, int line, int pending, int extra, int mask, int wildMask,
      CardSlot[] slots, int inner, int gaps, int highRank, int type)
  {
    // The start slot must have its value in rankMask. Every later same-suit slot at lowest or
    // above is taken until left reaches 0, and since no value repeats within one suit, no
    // duplicate check is needed.
    for(int k = 0; k <= last - needed + 2; k++) {
      int highLeft = minHigh;
      if((payoffs[line].rankMask & 1 << slots[k].rank) != 0) {
        int left = needed - 1;
        // With a gap, type 25 with no wild cards and value 8 gives lowest 8 - 3 - 1 = 4, allowing
        // one missing value among 7 down to 4.
        int lowest = slots[k].rank - left - gaps;
        int held = wildMask | 1 << slots[k].position;
        if(slots[k].rank >= highRank) {
          highLeft--;
        }
        for(int m = k + 1; m <= last && left > 0; m++) {
          if(slots[m].suit == slots[k].suit && slots[m].rank >= lowest) {
            left--;
            held |= 1 << slots[m].position;
            if(slots[m].rank >= highRank) {
              highLeft--;
            }
          }
        }

        // an ace can complete a low straight
        if(lowest <= 0 && (payoffs[line].rankMask & 1) != 0) {
          // For example, type 24 at value 3 gives lowest 0. The same-suit 2 and 1 leave left at 1,
          // and a same-suit 13 at the front closes it. Bit 0 of rankMask, which no card value
          // uses, turns this on.
          for(int m = 0; m < last && slots[m].rank == 13; m++) {
            if(slots[m].suit == slots[k].suit) {
              left--;
              held |= 1 << slots[m].position;
              highLeft--;
              break;
            }
          }
        }
        // A shape that fits but lacks enough high cards returns false at once instead of trying
        // later slots.
        if(left == 0) {
          if(highLeft > 0) {
            return false;
          }
          patternIndex = line;
          holdFlags = held;
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Flush draws. A slot whose suit group has exactly needed cards fits if at least minHigh
   * of those cards have a value of highRank or more. For type 44 that means 4 cards with one at 12
   * or above.
   */
  private final boolean matchGroup(int cursor, int last, int needed, CardSlot[] slots, int offset, int minHigh, int inner, int highRank, int line, int type, int wildMask)
  {
    // Only a suit group of exactly needed cards fits, so a larger group fails this line.
    for(int k = 0; k <= last - needed + 1; k++) {
      if(slots[k].sameSuitCount == needed) {
        int highLeft = minHigh;
        // The scan starts at k. Because k rises from 0, the first slot of each suit is tried
        // before its lower members.
        for(int m = k; m <= last && highLeft > 0; m++) {
          if(slots[m].rank >= highRank && slots[m].suit == slots[k].suit) {
            highLeft--;
          }
        }

        if(highLeft == 0) {
          patternIndex = line;
          // sameSuitMask covers the whole suit group, earlier slots included, so the hold is the
          // full group plus the wild cards.
          holdFlags = wildMask | slots[k].sameSuitMask;
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Any-suit run draws. From slot k it takes later slots in falling order, each at least one below
   * the last one taken, until needed cards are held or values drop below lowest. highLeft works as
   * in matchSequence.
   */
  private final boolean matchSpread(int cursor, int inner, int last, int needed, int offset, int minHigh, int line, int pending, int extra, CardSlot[] slots, int spare,
      int gaps, int mask, int wildMask, int highRank, int type)
  {
    for(int k = 0; k <= last - needed + 1; k++) {
      int highLeft = minHigh;
      if((payoffs[line].rankMask & 1 << slots[k].rank) != 0) {
        int left = needed - 1;
        int lowest = slots[k].rank - left - gaps;
        // next skips repeated values, so a slot equal to the last value taken is passed over. For
        // example, type 50 with no wild cards and slots 10, 9, 9, 8, 7 gives lowest 7 and holds
        // 10, 9, 8, 7.
        int next = slots[k].rank - 1;
        int held = wildMask | 1 << slots[k].position;
        if(slots[k].rank >= highRank) {
          highLeft--;
        }
        int m;
        // The loop stops at the first slot below lowest, since the values only fall from there.
        for(m = k + 1; m <= last && left > 0 && slots[m].rank >= lowest; m++) {
          if(slots[m].rank <= next) {
            left--;
            next = slots[m].rank - 1;
            held |= 1 << slots[m].position;
            if(slots[m].rank >= highRank) {
              highLeft--;
            }
          }
        }

        // an ace can complete a low straight
        if(lowest <= 0 && slots[0].rank == 13 && (payoffs[line].rankMask & 1) != 0) {
          // Any suit will do here, so the 13 at slot 0 is taken directly, once.
          left--;
          held |= 1 << slots[0].position;
          highLeft--;
        }
        if(left == 0) {
          if(highLeft > 0) {
            return false;
          }
          patternIndex = line;
          holdFlags = held;
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Ends a search at the last line of a wild-count group: if line i + 1 is meant for a different
   * number of wild cards, it records line i, holds only the positions in mask k and returns true.
   * payoffs[i + 1] must exist, so a table's final line must return before this is reached, as a
   * level 64 line does.
   */
  private final boolean stopAt(int i, int j, int k)
  {
    i++;
    if(payoffs[i].wildCount != j) {
      i--;
      patternIndex = i;
      holdFlags = k;
      return true;
    } else {
      return false;
    }
  }

  /**
   * Reads the three setting bytes that saveGame writes. With no record or on any error, the static
   * values keep what they had.
   */
  public static final void loadSettings() {
    try {

      // This store name differs from the per-game stores, which are named with "Videopoker_".
      RecordStore rs = RecordStore.openRecordStore("VideoPoker_setting", true);

      // A store with no records has never had settings saved.
      if(rs.getNumRecords() != 0) {
        byte[] settings = rs.getRecord(1);
        
        musicLevel = settings[0];
        assistLevel   = settings[1];

        // A stored -1 comes back as -1, since the byte is read signed.
        gameIndex      = settings[2];

        System.out.println("Settings: Load: Successful");
      } else {
        System.out.println("Settings: Load: No Record");
      }
      rs.closeRecordStore();
    }
    catch (Exception e)
    {
      System.out.println("Settings: Load: " + e);
    }
  }
  /**
   * Starts a fresh game for this variant and replaces its stored record. It needs texts and
   * payLineCount set, and the store must not be open, because a record store cannot be deleted
   * while it is open.
   */
  public final void resetGame() {
    System.out.print("Creating new: ");

    // A new zeroed array keeps the record length tied to payLineCount.
    handCounts = new int[payLineCount];

    account       = 500;

    state         = -1;

    // Some fields are set twice, and the later values win, leaving helpIndex and patternIndex at 0
    // and state at -1.
    helpIndex     = -1;
    winKind = -1;
    patternIndex  = -1;

    winRank      = -1;

    bet     = 5;

    helpIndex     = -1;
    handsPlayed       = 0;
    totalBet        = 0;
    hintCycle          = 0;
    handsWon          = 0;
    playSeconds          = 0;
    totalWon         = 0;
    payoutMode          = 0;
    helpIndex = 0;
    patternIndex        = 0;
    state        = -1;
    holdFlags          = 0;


    try {
      // Deleting first means the first record added to the new store gets ID 1, the ID that
      // getRecord and setRecord use. If the delete throws, for example because no store exists,
      // nothing is written.
      RecordStore.deleteRecordStore("Videopoker_"+texts[0][0]);
      RecordStore rs = RecordStore.openRecordStore("Videopoker_"+texts[0][0], true);
      byte[] jbytes = encodeGame();
      rs.addRecord(jbytes, 0, jbytes.length);
      rs.closeRecordStore();
      System.out.println("Successful");
    }
    catch (Exception e)
    {
      // The reset values stay in memory even when saving fails.
      System.out.println("FAILED");
      System.out.println("GameCreate: " + e);
      e.printStackTrace();
    }
  }

  /**
   * Writes the current game to record 1 of its store and then writes the three settings bytes. A
   * failure in the first part skips the settings as well.
   */
  public final void saveGame() {
    if(gameIndex != -1) {
      System.out.print("saveGame: Saving Game: "+texts[0][0]);
      try {
        // create is false, so this fails when the store does not exist. resetGame is what creates
        // it.
        RecordStore rs = RecordStore.openRecordStore("Videopoker_"+texts[0][0], false);

        byte[] jbytes = encodeGame();

        rs.setRecord(1, jbytes, 0, jbytes.length);

        rs.closeRecordStore();
        System.out.println(" SUCCESSFUL");
        System.out.println("saveGame: Saving Settings:");

        // Settings use their own store, which is created if it is absent.
        RecordStore ers = RecordStore.openRecordStore("VideoPoker_setting", true);

        byte[] settings = new byte[3];
        
        settings[0] = (byte) musicLevel;
        settings[1] = (byte) assistLevel;
        settings[2] = (byte) gameIndex;

        System.out.println("Record: "+ers.getNextRecordID());
        
        // getNextRecordID is 1 only while nothing has ever been added, so the first save adds
        // record 1 and later saves overwrite it.
        if(ers.getNextRecordID() == 1) {
          
          System.out.println("New Record");
          ers.addRecord(settings, 0, settings.length);

        } else {
          
          System.out.println("Set Record");
          ers.setRecord(1, settings, 0, settings.length);

        }
        ers.closeRecordStore();
        System.out.println("Settings: Save: Successful");
      }
      catch (Exception e)
      {
        System.out.println(" FAILED");
        System.out.println("saveGame: " + e);
        e.printStackTrace();
      } 

    }
  }

  /**
   * Serialises the game in the fixed order the constructor reads: four ints, holdFlags, three
   * shorts, seven bytes, then suit and rank bytes for each hand slot and deck card, and one short
   * per handCounts entry. Returns null if writing fails.
   */
  public final byte[] encodeGame() {
    try {
      byte[] jbytes;
      ByteArrayOutputStream bas = new ByteArrayOutputStream();
      DataOutputStream stream = new DataOutputStream(bas);
      stream.writeInt(account);
      stream.writeInt(handsPlayed);
      stream.writeInt(totalBet);
      stream.writeInt(totalWon);

      stream.writeInt(holdFlags);
      stream.writeShort(hintCycle);
      stream.writeShort(handsWon);
      stream.writeShort(playSeconds);

      stream.writeByte(state);
      stream.writeByte(payoutMode);
      stream.writeByte(helpIndex);
      stream.writeByte(winKind);
      stream.writeByte(patternIndex);
      stream.writeByte(winRank);
      stream.writeByte(bet);

      // The slot and card counts come from the arrays themselves, so the arrays must have the same
      // lengths when the record is loaded.
      for (int i = 0; i < hand.slots.length; i++) {
        stream.writeByte(hand.slots[i].suit); stream.writeByte(hand.slots[i].rank);
      }
      for (int i = 0; i < deck.cards.length; i++) {
        stream.writeByte(deck.cards[i].suit); stream.writeByte(deck.cards[i].rank);
      }
      // handCounts comes last, so its length, taken from payLineCount, decides where the record
      // ends.
      for (int i =0; i < handCounts.length; i++) {
        stream.writeShort(handCounts[i]);
      }

      jbytes = bas.toByteArray();

      return jbytes;
    }
    catch (Exception e) {
      System.out.println("FAILED");
      System.out.println("byteEncodeGame: " + e);
      e.printStackTrace();
    }

    return null;
  }


}

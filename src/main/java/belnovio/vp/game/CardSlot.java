package belnovio.vp.game;

final public class CardSlot
{
	public byte rank; // Visible rank
	public byte suit; // Visible suit
	public byte hold; // Visible hold status
	public byte flag; // Visible flag status
	public int state; // Complete state
	public byte mark; // Internal flag
	public int count; // Internal counter
	public int score; // Score earned this hand
	public int timer; // Internal timer
	public int flags; // Where to draw the flag.

	/**
	 * Only rank and suit are copied; hold, flag, counters, score and timers start at zero.
	 */
	public CardSlot( Card card )
	{
		rank = card.rank;
		suit = card.suit;
	}
}

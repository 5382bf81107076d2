package belnovio.vp.game;

final public class Card
{
	public byte rank;
	public byte suit;

	public Card( Card card )
	{
		rank = card.rank;
		suit = card.suit;
	}

	public Card( int r, int s )
	{
		rank = ( byte ) r;
		suit = ( byte ) s;
	}

	/**
	 * A blank card has -1 in both rank and suit.
	 */
	public Card()
	{
		rank = -1;
		suit = -1;
	}
}

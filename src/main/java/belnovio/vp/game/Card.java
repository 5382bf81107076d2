/*
 * Holds one card as suit and rank bytes; -1 in both marks an empty card.
 */
package belnovio.vp.game;

final public class Card
{
	public byte suit;
	public byte rank;

	public Card( Card card )
	{
		rank = card.rank;
		suit = card.suit;
	}

	public Card( int s, int r )
	{
		suit = ( byte ) s;
		rank = ( byte ) r;
	}

	public Card()
	{
		rank = -1;
		suit = -1;
	}
}

package belnovio.vp.game;

final public class Deck
{
	public Card cards[] = new Card[ 54 ];
	public int next; // Index of the next card to deal.
	public int discards; // Index of the next discard.
	public int cursor; // Index of an arbitrary card.
	public int size; // Total number of cards in this deck.
	public int wildRank; // Value that is wild, or -1.
	public int jokerCount; // Number of jokers.
	public int range; // Jokers plus 4 when a rank is wild.

	public Deck()
	{
		// Every one of the 54 entries starts as a blank card, so none is null after construction.
		for ( int i = 0; i < 54; i ++ )
		{
			cards[ i ] = new Card();
		}
	}
}

package belnovio.vp.game;

final public class Hand
{
	public CardSlot slots[] = new CardSlot[ 5 ]; // The entire hand
	public short wildCount; // The number of wild cards
	public short wildMask; // Positions of the wild cards
	public short wildSuits; // Suits of the wild cards
	public short pairIndex; // Slot of the highest pair
	public short lastIndex; // Index of the last natural card

	public Hand()
	{
		// All five slots start from blank cards, so each begins with rank and suit -1.
		for ( int i = 0; i < 5; i ++ )
		{
			slots[ i ] = new CardSlot( new Card() );
		}
	}
}

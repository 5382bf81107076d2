package belnovio.vp.game;

final public class Hand
{
	public CardSlot slots[] = new CardSlot[ 5 ]; // The entire hand
	public short bet; // The current bet
	public short credits; // The number of credits
	public short wins; // The number of hands won
	public short errors; // The number of errors made
	public short hands; // The total number of hands played

	public Hand()
	{
		// All five slots start from blank cards, so each begins with rank and suit -1.
		for ( int i = 0; i < 5; i ++ )
		{
			slots[ i ] = new CardSlot( new Card() );
		}
	}
}

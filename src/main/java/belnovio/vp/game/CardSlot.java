package belnovio.vp.game;

final public class CardSlot
{
	public byte suit; // Suit, 0 to 3
	public byte rank; // Value, 1 (two) to 13 (ace)
	public byte position; // Place of the card in the dealt hand, 0 to 4
	public byte sameRankCount; // Number of slots of this value
	public int sameSuitMask; // Positions of the slots of this suit
	public byte sequenceCount; // Number of slots of this suit valued ten or more
	public int sameRankMask; // Positions of the slots of this value
	public int sequenceRanks; // Values of the slots of this suit valued ten or more
	public int sequenceMask; // Positions of the slots of this suit valued ten or more
	public int sameSuitCount; // Number of slots of this suit

	/**
	 * Only suit and rank are copied; position, counts and masks start at zero.
	 */
	public CardSlot( Card card )
	{
		rank = card.rank;
		suit = card.suit;
	}
}

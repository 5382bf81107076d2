package belnovio.vp.game;

final public class Sprite
{
	public short payout; // coins paid per bet unit
	public byte handType; // type of the made hand
	public short rankMask; // values that make this line
	public short kickerMask; // kickers that make this line

	public Sprite( Sprite sprite )
	{
		payout = sprite.payout;
		handType = sprite.handType;
		rankMask = sprite.rankMask;
		kickerMask = sprite.kickerMask;
	}

	/**
	 * Casts truncate without a check: handType keeps only -128..127, so 200 becomes -56.
	 */
	public Sprite( int payout, int handType, int rankMask, int kickerMask )
	{
		this.payout = ( short ) payout;
		this.handType = ( byte ) handType;
		this.rankMask = ( short ) rankMask;
		this.kickerMask = ( short ) kickerMask;
	}

}

package belnovio.vp.game;

final public class Payoff
{
	public byte wildCount; // Number of wild cards this line is for
	public byte minBet; // Smallest wager with these rules
	public byte level; // Type of the hand or draw
	public short rankMask; // Values that fit this line
	public short kickerMask; // Kickers that fit this line

	public Payoff( Payoff payoff )
	{
		wildCount = payoff.wildCount;
		minBet = payoff.minBet;
		level = payoff.level;
		rankMask = payoff.rankMask;
		kickerMask = payoff.kickerMask;
	}

	/**
	 * Parameter order differs from field order: kickerMask is the fourth argument and rankMask the
	 * fifth, so swapping them silently changes which values fit the line.
	 */
	public Payoff( int w, int lo, int l, int k, int r )
	{
		wildCount = ( byte ) w;
		minBet = ( byte ) lo;
		level = ( byte ) l;
		kickerMask = ( short ) k;
		rankMask = ( short ) r;
	}

}

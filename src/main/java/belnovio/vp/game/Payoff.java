package belnovio.vp.game;

final public class Payoff
{
	public byte hand; // The type of hand
	public byte minBet; // Smallest wager with these rules
	public byte maxBet; // Largest wager with these rules
	public short payout; // Amount to award
	public short bonus; // Bonus amount for this hand

	public Payoff( Payoff payoff )
	{
		hand = payoff.hand;
		minBet = payoff.minBet;
		maxBet = payoff.maxBet;
		payout = payoff.payout;
		bonus = payoff.bonus;
	}

	/**
	 * Parameter order differs from field order: bonus is the fourth argument and payout the fifth,
	 * so swapping them silently misprices a hand.
	 */
	public Payoff( int h, int lo, int hi, int bx, int p )
	{
		hand = ( byte ) h;
		minBet = ( byte ) lo;
		maxBet = ( byte ) hi;
		bonus = ( short ) bx;
		payout = ( short ) p;
	}

}

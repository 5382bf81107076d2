package belnovio.vp.game;

final public class Sprite
{
	public short column; // x position
	public byte row; // y position
	public short width; // length
	public short height; // height

	public Sprite( Sprite sprite )
	{
		column = sprite.column;
		row = sprite.row;
		width = sprite.width;
		height = sprite.height;
	}

	/**
	 * Casts truncate without a check: row keeps only -128..127, so y = 200 becomes -56.
	 */
	public Sprite( int x, int y, int len, int size )
	{
		column = ( short ) x;
		row = ( byte ) y;
		width = ( short ) len;
		height = ( short ) size;
	}

}

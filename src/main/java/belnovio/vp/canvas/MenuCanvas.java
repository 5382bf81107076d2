/*
 * Draws the full-screen menu in one of three modes: a splash screen, a scrollable list of
 * Commands, or word-wrapped scrollable text. An init method picks the mode, fills the items Vector
 * and derives header height, visible rows and row spacing from image and font sizes. paint reads
 * those fields, and keyPressed moves selectedIndex and scrollOffset under the MIDlet's lock and
 * passes chosen commands to commandListener. Images are reloaded in showNotify and released in
 * hideNotify to save memory. A failure in an init method or in key handling sets errorFlag, after
 * which paint shows only the error text.
 */
package belnovio.vp.canvas;

import belnovio.vp.core.VideoPokerMIDlet;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

public final class MenuCanvas extends Canvas
{

	/** Constant Value for Text Screen style menu */
	private final static int TEXTMENU = 0;
	/** Constant Value for Command style menu */
	private final static int COMMANDMENU = 1;
	/** Constant Value for Splash Screen style menu */
	private final static int SPLASHMENU = 2;

	/** Image resources for the header box and the background */
	private final static String MENUBOX_IMAGE_LOCATION = "/menubox.png";
	private final static String MENUBACKGND_IMAGE_LOCATION = "/menubackgnd.png";
	/** Maximum number of visible command rows, also the growth step of the item list */
	private final static int MENU_MAX_ITEMS = 7;
	/** Maximum number of visible text rows */
	private final static int TEXT_MENU_MAX_ROWS = 9;
	/** Colors */
	private final static int MENU_BACKGROUND_COLOR = 0x0858B0;
	/**
	 * Title color in text and command modes.
	 */
	private final static int MENU_TEXT_COLOR = 0xF0E030;
	/**
	 * Color of wrapped text rows and of StringItem rows in a command menu.
	 */
	private final static int MENU_TEXTITEM_COLOR = 0xFFFFFF;
	/**
	 * Color of the popup's two lines, drawn on a box filled with the background color.
	 */
	private final static int MENU_HIGH_TEXT_COLOR = 0xF8C808;
	/** Offsets of a command label inside its item image */
	private final static int MENU_ITEM_VMARGIN = 2;
	private final static int MENU_ITEM_HMARGIN = 2;

	/**
	 * Selects the branch taken in paint, showNotify and keyPressed; a new canvas starts on the
	 * splash.
	 */
	private int menuState = SPLASHMENU;

	/** Width and Height of Screen */
	private int screenWidth, screenHeight;

	/** Center of Screen */
	private int centerX;

	/** Y location of list */
	private int headerHeight;
	/** Height between list items */
	private int itemSpacing;
	/** Number of rows to display, screen size dependant */
	private int visibleRows;
	/** Title to display at top */
	public String title;
	/** Items to Display non-title lines of text */
	public Vector items;
	/** Location of cursor */
	public int selectedIndex;
	/** The first item on display in a list of items bigger than the visible rows */
	private int scrollOffset;
	/** Images used to represent selected and unselected menu items */
	private	Image selectedImage, unselectedImage, upArrowImage, downArrowImage;
	/** Header box and background images */
	private Image boxImage, backgroundImage; 
	/** Fatal error occured, print to screen and stop processing */
	private boolean errorFlag = false;
	/** True if the menu passes selected commands to the listener */
	private boolean menuActive;
	/** Text describing fatal error */
	private String errorText;
	/** True if the whole screen must be cleared and redrawn */
	public boolean needsRepaint;
	/** Listener for commands */
	public CommandListener commandListener;
	/** Height of the boxImage */
	private int boxHeight;

	/** True if a popup message is shown over the menu */
	public boolean popupVisible;
	/** The first line of the popup */
	public String popupTitle;
	/** The second line of the popup */
	public String popupMessage;
	
	/**
	 * Caches the screen size and its horizontal center, which every layout and draw call uses.
	 */
	public MenuCanvas()
	{
		this.screenWidth = this.getWidth();
		this.screenHeight = this.getHeight();
		this.centerX = this.screenWidth / 2;

		// boxHeight is read only here and places the up arrow on the header's lower edge; if the
		// image fails to load it stays 0 and the arrow sits on the top edge.
		try { this.boxHeight = Image.createImage( MENUBOX_IMAGE_LOCATION ).getHeight();}
		catch( final Exception e ) { System.out.println( "MenuScreen: No backtop: " + e ); }
	}
	
	/**
	 * Needs no preloaded images, because the splash branch of paint loads each image itself.
	 */
	public final void showSplash()
	{
		this.menuState = MenuCanvas.SPLASHMENU;
		this.needsRepaint = true;
	}

	/**
	 * Command mode with an empty items list; the layout matches initCommandMenu.
	 */
	public final void initEmptyMenu( final String theTitle )
	{
		this.menuState = MenuCanvas.COMMANDMENU;
		this.needsRepaint = true;

		try
		{
			this.selectedImage = Image.createImage( "/menuon.png" );
			this.unselectedImage = Image.createImage( "/menuoff.png" );
			this.boxImage = Image.createImage( MENUBOX_IMAGE_LOCATION );
			this.upArrowImage = Image.createImage( "/up.png" );
			this.downArrowImage = Image.createImage( "/down.png" );

			this.headerHeight = this.boxImage.getHeight() + 4;
			// Example: a 208 px screen, a 26 px box and a 20 px item image give headerHeight 30
			// and 178 / 21 = 8 rows, capped to 7, so itemSpacing is 178 / 7 = 25. If no row fits,
			// visibleRows is 0, the next line throws ArithmeticException and the catch sets
			// errorFlag.
			this.visibleRows = Math.min( MENU_MAX_ITEMS, (this.screenHeight - this.headerHeight) / ( this.selectedImage.getHeight() + 1 ));
			this.itemSpacing = ( this.screenHeight - this.headerHeight ) / this.visibleRows;

			this.title = theTitle;
			this.items = new Vector( MENU_MAX_ITEMS, MENU_MAX_ITEMS );
			this.selectedIndex = 0;
			this.scrollOffset = 0;
			this.menuActive = true;
		}
		catch ( final Exception e ) { this.errorFlag = true; System.out.println( "MENUINIT: " + e ); this.errorText = e.toString(); }

		// Command mode keeps no header images, because paint reloads them locally each time
		// needsRepaint is set.
		this.boxImage = null;
		this.backgroundImage = null;

		// Asks for a collection so the released images can be reclaimed before the menu is drawn.
		System.gc();
	}

	/**
	 * Lays out a command menu like initEmptyMenu and then appends the commands in order.
	 * selectedIndex starts at 0 and key handling casts that element to Command, so the first
	 * element needs to be a Command.
	 */
	public final void initCommandMenu( final String theTitle, final Command[] theCommands )
	{
		this.menuState = MenuCanvas.COMMANDMENU;
		this.needsRepaint = true;

		try
		{
			this.selectedImage = Image.createImage( "/menuon.png" );
			this.unselectedImage = Image.createImage( "/menuoff.png" );
			this.boxImage = Image.createImage( MENUBOX_IMAGE_LOCATION );
			this.upArrowImage = Image.createImage( "/up.png" );
			this.downArrowImage = Image.createImage( "/down.png" );

			this.headerHeight = this.boxImage.getHeight() + 4;
			this.visibleRows = Math.min( MENU_MAX_ITEMS, (this.screenHeight - this.headerHeight) / ( this.selectedImage.getHeight() + 1 ));
			this.itemSpacing = ( this.screenHeight - this.headerHeight ) / this.visibleRows;

			this.title = theTitle;
			this.items = new Vector( MENU_MAX_ITEMS, MENU_MAX_ITEMS );
			this.selectedIndex = 0;
			this.scrollOffset = 0;
			this.menuActive = true;

			for ( int i = 0; i < theCommands.length; i++ )
			{
				this.items.addElement( theCommands[i] );
				// An errorFlag left set by an earlier failure ends the loop after the first
				// command.
				if ( this.errorFlag ) { break; }
			}
		}
		catch ( final Exception e ) { this.errorFlag = true; System.out.println( "MENUINIT: " + e );
		this.errorText = e.toString(); }

		this.boxImage = null;
		this.backgroundImage = null;

		System.gc();
	}

	/**
	 * Text mode: each string is split into words, wrapped to the screen width with captionFont and
	 * stored as one String per row, and an empty row follows each source string. The box and
	 * background images stay in fields because the text branch of paint draws them on every call.
	 */
	public final void initTextScreen( final String theTitle, final String[] theText )
	{
		this.menuState = MenuCanvas.TEXTMENU;
		this.needsRepaint = true;

		try
		{
			this.selectedImage = null;
			this.unselectedImage = null;
			this.boxImage = Image.createImage( MENUBOX_IMAGE_LOCATION );
			this.backgroundImage = Image.createImage( MENUBACKGND_IMAGE_LOCATION );
			this.upArrowImage = Image.createImage( "/up.png" );
			this.downArrowImage = Image.createImage( "/down.png" );

			this.headerHeight = this.boxImage.getHeight() + 4;
			// Row height comes from captionFont, up to 9 rows; a 14 px font on a 178 px body gives
			// 178 / 15 = 11, capped to 9, so rows are 19 px apart.
			this.visibleRows = Math.min( TEXT_MENU_MAX_ROWS, (this.screenHeight - this.headerHeight) / ( GameCanvas.captionFont.getHeight() + 1 ));
			this.itemSpacing = ( this.screenHeight - this.headerHeight ) / this.visibleRows;

			this.title = theTitle;
			this.items = new Vector( MENU_MAX_ITEMS, MENU_MAX_ITEMS );
			this.selectedIndex = 0;
			this.scrollOffset = 0;

			for ( int i = 0; i < theText.length; i++ )
			{
				final String device = theText[i];
				final Vector words = new Vector( 100, 100 );
				final char[] deviceChars = device.toCharArray();
				String word = new String( "" );
				// split into words; '/' forces a line break
				for ( int j = 0; j < deviceChars.length; j++ )
				{
					// "a b/c" gives the words a, b, /, c; two spaces in a row give an empty word,
					// which later shows as an extra space.
					if ( deviceChars[j] == ' ' )
					{
						words.addElement( word );
						word = new String( "" );
					}
					else if ( deviceChars[j] == '/' )
					{
						words.addElement( word );
						words.addElement( "/" );
						word = new String( "" );
					}
					else { word += deviceChars[j]; }
				}
				// The last word has no following space to flush it, so it is added here unless it
				// is empty.
				if ( word.length() != 0 ) { words.addElement( word ); }

				// Words are appended with a leading space, so a row that starts here or after '/'
				// begins with a space, while a row started by wrapping begins with the word
				// itself.
				String line = new String( "" );
				final Enumeration scan = words.elements();

				// wrap words into lines that fit the screen width
				while ( scan.hasMoreElements() )
				{
					final String scanword;
					// '/' ends the current row even when it is empty, so "//" produces a blank
					// row.
					if (( scanword = (String) scan.nextElement()).equals( "/" ))
					{
						this.items.addElement( line );
						line = "";
					}
					else if ( GameCanvas.captionFont.stringWidth((new String( line + " " + scanword ))) >= this.screenWidth )
					{
						this.items.addElement( line );
						line = scanword;
					}
					else { line+=" " + scanword; }
				}
				// Flushes the unfinished row, then adds the blank row that separates this string
				// from the next.
				if ( line.length() != 0 ) { this.items.addElement( line ); }
				this.items.addElement( "" );
			}
		}
		catch ( final Exception e ) { this.errorFlag = true; System.out.println( "TEXTINIT: " + e );
		this.errorText = e.toString(); }

		System.gc();
	}

	/**
	 * Reloads the images that hideNotify dropped for the current mode; splash mode loads nothing
	 * here. A load failure is only logged.
	 */
	protected final void showNotify()
	{
		this.needsRepaint = true;
		try
		{
			switch ( this.menuState )
			{
			case TEXTMENU:
				this.boxImage = Image.createImage( MENUBOX_IMAGE_LOCATION );
				this.backgroundImage = Image.createImage( MENUBACKGND_IMAGE_LOCATION );
				this.upArrowImage = Image.createImage( "/up.png" );
				this.downArrowImage = Image.createImage( "/down.png" );
				break;

			case COMMANDMENU:
				this.selectedImage = Image.createImage( "/menuon.png" );
				this.unselectedImage = Image.createImage( "/menuoff.png" );
				this.upArrowImage = Image.createImage( "/up.png" );
				this.downArrowImage = Image.createImage( "/down.png" );
				break;
			}

			// Runs on every show, so returning to a menu selects and shows its first row again.
			this.selectedIndex = 0;
			this.scrollOffset = 0;
		}
		catch ( final Exception e ) { System.out.println( "MenuShow: " + e.toString()); }
	}

	/**
	 * Releases every image while the canvas is hidden; showNotify reloads them before it is shown
	 * again.
	 */
	protected final void hideNotify()
	{
		this.selectedImage = null;
		this.unselectedImage = null;
		this.upArrowImage = null;
		this.downArrowImage = null;
		this.boxImage = null;
		this.backgroundImage = null;
		System.gc();
	}

	/**
	 * The screen is cleared only when needsRepaint is set, so other calls draw over the previous
	 * frame. In command mode the header is redrawn only then, while rows, arrows and popup are
	 * drawn on every call.
	 */
	protected final void paint( final Graphics g )
	{
		try
		{
			if(this.needsRepaint)
			{
				g.setColor( MENU_BACKGROUND_COLOR );
				g.fillRect( 0, 0, this.getWidth(), this.getHeight() );
			}

			if ( !this.errorFlag )
			{
				switch ( this.menuState )
				{
				case TEXTMENU:
					g.drawImage( this.boxImage, this.centerX, 0, Graphics.TOP | Graphics.HCENTER );
					g.drawImage( this.backgroundImage, this.centerX, this.boxImage.getHeight(), Graphics.TOP | Graphics.HCENTER );
					g.setFont( GameCanvas.infoFont );
					g.setColor( MENU_TEXT_COLOR );
					g.drawString( this.title, this.centerX, 1, Graphics.TOP | Graphics.HCENTER );
					// Rows are drawn from scrollOffset onward; keyPressed keeps the last index
					// within the Vector.
					final int rowsToDraw3 = Math.min( this.visibleRows, this.items.size() );
					g.setFont( GameCanvas.captionFont );
					g.setColor( MENU_TEXTITEM_COLOR );

					for ( int i = 0; i < rowsToDraw3; i++ )
					{
						final int itemIndex = i + this.scrollOffset;
						final int itemY = this.headerHeight + ( i * this.itemSpacing );
						g.drawString(( String )this.items.elementAt( itemIndex ), this.centerX, itemY, Graphics.TOP | Graphics.HCENTER );
					}

					// The up arrow is centered on the header's lower edge whenever rows are hidden
					// above.
					if ( this.scrollOffset != 0 ){ g.drawImage( this.upArrowImage, this.centerX, this.boxHeight, Graphics.HCENTER | Graphics.VCENTER ); }

					// The down arrow goes away once scrollOffset reaches the text-mode limit of
					// size - 1 - visibleRows.
					if (( this.items.size() > this.visibleRows ) && (( this.scrollOffset + this.visibleRows ) != ( this.items.size() - 1 )))
					{
						//Bottom arrow is centered on the bottom edge of the screen
						g.drawImage( this.downArrowImage, this.centerX, this.screenHeight, Graphics.HCENTER | Graphics.VCENTER );
					}
					break;

				case COMMANDMENU:
					// The header images are local, so they are dropped as soon as this branch
					// ends.
					if(this.needsRepaint)
					{
						try
						{
							final Image localBoxImage;
							final Image localBackgroundImage;

							localBoxImage = Image.createImage( MENUBOX_IMAGE_LOCATION );
							localBackgroundImage = Image.createImage( MENUBACKGND_IMAGE_LOCATION );

							g.drawImage( localBoxImage, this.centerX, 0, Graphics.TOP | Graphics.HCENTER );
							g.drawImage( localBackgroundImage, this.centerX, localBoxImage.getHeight(), Graphics.TOP | Graphics.HCENTER );

							g.setFont( GameCanvas.infoFont );
							g.setColor( MENU_TEXT_COLOR );
							g.drawString( this.title, this.centerX, 1, Graphics.TOP | Graphics.HCENTER );
						}
						catch ( final Exception e ) { System.out.println( "TextDraw: " + e ); }
					}

					final int rowsToDraw = Math.min( this.visibleRows, this.items.size() );

					for ( int i = 0; i < rowsToDraw; i++ )
					{
						final int itemIndex = i + this.scrollOffset;
						final int itemY = this.headerHeight + ( i * this.itemSpacing );
						final Object item = this.items.elementAt( itemIndex );

						// Only Command and StringItem elements are drawn; any other element leaves
						// its row empty.
						if ( item instanceof Command )
						{
							final Command itemCommand = ( Command )item;
							if ( itemIndex == this.selectedIndex ) { g.drawImage( this.selectedImage, this.centerX, itemY, Graphics.TOP | Graphics.HCENTER ); }
							else { g.drawImage( this.unselectedImage, this.centerX, itemY, Graphics.TOP | Graphics.HCENTER ); }

							g.setColor( 0x000000 );
							g.setFont( GameCanvas.tinyFont );

							// The label starts 3 px left of the item image's left edge, but never
							// closer than 4 px to the screen edge. Example: centerX 88 and a 120
							// px image give 88 - 63 = 25, and the margin puts the label at x 27.
							// The selected image's size is used for both states.
							final int textX = Math.max( ( this.centerX - (( this.selectedImage.getWidth() / 2 ) + 3 )), 4 );
							final int textY = itemY + this.selectedImage.getHeight() - MENU_ITEM_VMARGIN;
							g.drawString( itemCommand.getLabel(), ( textX + MENU_ITEM_HMARGIN ), textY, Graphics.BOTTOM | Graphics.LEFT );
						}
						else if ( item instanceof StringItem )
						{
							final StringItem itemText  = ( StringItem )item;
							g.setColor( MENU_TEXTITEM_COLOR );
							g.setFont( GameCanvas.captionFont );
							g.drawString( itemText.getText(), this.centerX, itemY, Graphics.TOP | Graphics.HCENTER );
						}
					}

					if ( this.scrollOffset != 0 ){ g.drawImage( this.upArrowImage, this.centerX, this.boxHeight, Graphics.HCENTER | Graphics.VCENTER ); }

					// Unlike text mode this compares with size, matching the command-mode DOWN
					// limit of scrollOffset = size - visibleRows.
					if (( this.items.size() > this.visibleRows ) && (( this.scrollOffset + this.visibleRows ) != this.items.size() ))
					{ g.drawImage( this.downArrowImage, this.centerX, this.screenHeight, Graphics.HCENTER | Graphics.VCENTER ); }
					
					if( this.popupVisible )
					{
						int popupWidth = ( Math.max( GameCanvas.captionFont.stringWidth( this.popupTitle ),
								GameCanvas.captionFont.stringWidth( this.popupMessage ) ) ) + 20;
						int popupHeight = GameCanvas.captionFont.getHeight() * 2 + 20;
						
						//Draw popup box
						g.setColor( MENU_BACKGROUND_COLOR );
						g.fillRect( this.centerX - (popupWidth >> 1), (this.screenHeight >> 1)- (popupHeight >> 1), popupWidth, popupHeight );
						
						//Draw Text
						g.setColor( MENU_HIGH_TEXT_COLOR );
						g.setFont( GameCanvas.captionFont );
						g.drawString( this.popupTitle, this.centerX, ( this.screenHeight >> 1 ) - 2, Graphics.BOTTOM | Graphics.HCENTER );
						g.drawString( this.popupMessage, this.centerX, ( this.screenHeight >> 1 ) + 2, Graphics.TOP | Graphics.HCENTER );
					}
					break;

				case SPLASHMENU:
					try
					{
						g.setColor( 0x000000 );
						final int screenHeight = this.getHeight();

						Image image;
						image = Image.createImage( MENUBOX_IMAGE_LOCATION );
						final int boxHeight = image.getHeight();

						g.drawImage( image, this.centerX, 0, Graphics.TOP | Graphics.HCENTER );
						image = Image.createImage( MENUBACKGND_IMAGE_LOCATION );
						g.drawImage( image, this.centerX, boxHeight, Graphics.TOP | Graphics.HCENTER );

						image = Image.createImage( "/title.png" );
						g.drawImage( image, this.centerX, boxHeight, Graphics.TOP | Graphics.HCENTER );

						image = Image.createImage( "/copyright.png" );
						g.fillRect( 0, screenHeight - image.getHeight(), this.screenWidth, image.getHeight() );
						g.drawImage( image, this.centerX, screenHeight, Graphics.BOTTOM | Graphics.HCENTER );

						image = Image.createImage( "/titlelogo.png" );
						g.fillRect( 0, 0, this.screenWidth, image.getHeight() );
						g.drawImage( image, this.centerX, 0, Graphics.TOP | Graphics.HCENTER );

						System.gc();
					}
					catch ( final Exception e ) { System.out.println( "SplashDraw: " + e ); }
					break;
				}
			}
			else { g.setColor( 0x000000 ); g.drawString( "ERR: " + this.errorText, 0, 0,  (Graphics.TOP | Graphics.LEFT) ); }
			System.gc();
			// Cleared only after drawing succeeds; if paint throws, the flag stays set and the
			// next paint clears the screen again.
			this.needsRepaint = false;
		}
		catch ( final Exception e ) { g.drawString( "PAINT: " + e, 0, 0, (Graphics.TOP | Graphics.LEFT) ); }
	}

	/**
	 * Holds VideoPokerMIDlet.lock so menu state does not change while other code holding that lock
	 * runs. In command mode the selection moves between Command elements, and FIRE, or LEFT and
	 * RIGHT on ITEM commands, go to commandListener only while menuActive. Text mode only scrolls
	 * and splash mode ignores keys, but every key ends in a repaint.
	 */
	protected final void keyPressed( final int keyCode )
	{
		try
		{
			synchronized ( VideoPokerMIDlet.lock )
			{
				if ( this.menuState == COMMANDMENU )
				{
					switch ( this.getGameAction( keyCode ))
					{
					case UP:
						// Non-Command rows are skipped and the selection stays put if no Command
						// lies above. Example: offset 3, selection 4, a StringItem at 3 and a
						// Command at 2: the scan lands on 2 and the offset becomes 2.
						if(!this.popupVisible && this.selectedIndex > 0 )
						{
							int scanIndex = this.selectedIndex - 1;
							boolean foundChoice = true;
							//search up from selectedIndex for a command
							while(!(this.items.elementAt( scanIndex ) instanceof Command ))
							{
								//if we can't, don't change
								if(scanIndex <= 0) { foundChoice = false; break; }

								scanIndex--;
							}
							if(foundChoice == true)
							{
								this.selectedIndex = scanIndex;
								//may have to scroll up
								if(( this.selectedIndex <= this.scrollOffset ) && ( this.scrollOffset > 0 ))
								{
									this.scrollOffset = this.selectedIndex;
									this.needsRepaint = true;
								}
							}
						}
						break;

					case LEFT:
					case RIGHT:
						{
							// Also runs while a popup is shown, unlike UP, DOWN and FIRE. The cast
							// relies on selectedIndex pointing at a Command.
							final Command choosenCommand = (Command) this.items.elementAt( this.selectedIndex );

							// only item commands react to left and right
							if (( choosenCommand.getCommandType() == Command.ITEM ) && this.menuActive )
							{
								this.commandListener.commandAction( choosenCommand, this );
							}
						}
						break;

					case DOWN:
						if(!this.popupVisible && ( this.selectedIndex < ( this.items.size() - 1 )))
						{
							// Scans downward for the next Command. When the selection passes the
							// last visible row, the list scrolls so the selection becomes the last row.
							int scanIndex = this.selectedIndex + 1;
							boolean foundChoice = true;
							//search down from selectedIndex for a command
							while(!(this.items.elementAt( scanIndex ) instanceof Command ))
							{
								//if we can't, don't change
								if(scanIndex >= ( this.items.size() - 1 )) { foundChoice = false; break; }

								scanIndex++;
							}
							if(foundChoice == true)
							{
								this.selectedIndex = scanIndex;
								//may have to scroll down
								if( this.selectedIndex > (this.scrollOffset + this.visibleRows - 1 ) )
								{
									this.needsRepaint = true;
									// Example: 7 visible rows, offset 0, new selection 8: the
									// offset becomes 2, so rows 2 to 8 show with the selection
									// last.
									this.scrollOffset = this.selectedIndex - this.visibleRows + 1;
								}
							}
							else if(( this.scrollOffset +  this.visibleRows) <= ( this.items.size() - 1 ))
							{
								//if there are hidden choices below
								this.needsRepaint = true;
								// With no Command below, the list still scrolls one row per key to
								// reveal trailing rows. With 9 items and 7 rows, the offset stops
								// at 2.
								this.scrollOffset++;
							}
						}
						break;

					case FIRE:
						if( !this.popupVisible )
						{
							final Command choosenCommand = (Command) this.items.elementAt( this.selectedIndex );

							if ( this.menuActive )
							{
								// commandListener has to be assigned before a command menu takes
								// FIRE; a null listener throws here and errorFlag is set.
								this.commandListener.commandAction( choosenCommand, this );
							}
						}
						break;
					}
				}
				else if ( this.menuState == TEXTMENU )
				{
					switch ( this.getGameAction( keyCode ))
					{
					case UP:
						if ( this.scrollOffset > 0 )
						{
							this.scrollOffset--;
							this.needsRepaint = true;
						}
						break;

					case DOWN:
						// The offset stops at size - 1 - visibleRows, so the empty row that ends
						// the text never scrolls into view. With 12 rows and 9 visible, the offset
						// runs 0 to 2, showing rows up to index 10.
						if ((this.items.size() >  this.visibleRows ) && (( this.scrollOffset +  this.visibleRows ) != ( this.items.size() - 1 )))
						{ this.scrollOffset++; this.needsRepaint = true; }
						break;
					}
				}

				// Repaints after every key, including ignored keys and splash mode.
				this.repaint();
			}	
		}
		catch ( final Exception e )	{ this.errorFlag = true; this.errorText = e.toString(); }
	}
}

package belnovio.vp.canvas;

import belnovio.util.SoundController;
import belnovio.vp.game.Hand;
import belnovio.vp.game.VideoPokerGame;
import belnovio.vp.logi.Texts;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen of the video poker table: draws the table, the cards and the border dots, takes key
 * input, and advances game.state from its own run() loop, which requeues itself with callSerially
 * while the canvas is visible.
 */
public final
class GameCanvas extends Canvas implements Runnable {

	//identifiers of game states
	static final int STATE_INIT = -1;
	/**
	 * Keep these values consecutive and in this order: code moves on with game.state++ (dealing to
	 * holding, replacing to show hand, show hand to win) and tests game.state >= STATE_HOLDING.
	 */
	static final int STATE_IDLE = 0;
	static final int STATE_DEALING = 1;
	static final int STATE_HOLDING = 2;
	static final int STATE_REPLACING = 3;
	static final int STATE_SHOWHAND = 4;
	static final int STATE_WIN = 5;
	
	//states of animation
	static final int ANIM_INIT = -1;
	static final int ANIM_WAITING = 0;
	static final int ANIM_STARTING = 1;

	//offset of cards
	public static final short cardOffsetX[] = {-48, -24, 0, 24, 48};

	//fonts
	public static final Font coinFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);  
	public static final Font messageFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL); 
	public static final Font captionFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL); 
	public static final Font infoFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL); 
	public static final Font tinyFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL); 

	public boolean redraw = true;				

	//graphics	
	public Image background;
	Image dotImage, selectOffImage, 
		selectOnImage, menuOffImage,
		coinsImage, betImage, betDigitsImage,
		suitsImage, suits2Image, redImage, blackImage, wildImage, jokerImage, cardImage, holdImage,
		drawLabelImage, badHoldImage, badDrawImage, winImage;

	//animation state
	int winFrame;

	/** text of the last error */
	private String output;		

	/** determines how elements on the canvas are presented when it starts */
	private int layoutMode;

	//*************************
	// DOTS
	
	private int moveStep, columnCount, rowCount;
	public int topBorderY, leftBorderX, bottomBorderY, rightBorderX, winDelayMs;
	public int[][] dotPositions;
	private int dotSize;
	public int flashIndex;
	public static final int[] flashColors = {0x0000ff, 0x00ff00};
	public boolean stickyHold;	// if true, the cursor jumps to the next card whose hold differs from the reference pattern
	public boolean holdsShown;	// if true, bad hold and bad draw markers are shown
	public boolean blinkPhase;
	public int scanIndex;				// index of the last card scanned by findNextHeld()
	private int screenWidth, screenHeight, centerX, drawY, panelHeight,requiredPanelHeight,gapHeight,tableTop;	

	//which cards are uncovered
	boolean cardHeld[] = new boolean[5];

	public static int textColor = 0xffffff;
	public static int messageColor = 0xffffff;
	/**
	 * 0 to 4 put the cursor on a card, 5 puts it on the draw button, and -1 means no cursor.
	 */
	public static byte selectedCard;
	
	private long cursorBlinkTime, dotsMoveTime, dealTime, messageStartTime;
	
	int messageState, winState, dealState;
	public int lastState, lastCursorCard;
	/**
	 * Set by keyPressed and cleared at the end of paint only when no deal or win animation runs,
	 * so at most one key is handled per painted frame and keys wait out animations.
	 */
	public boolean keyLocked;
	
	public CommandListener commandListener;
	public static Command newGameCommand, collectCommand;
	public Command menuCommand;
	public Display display;
	public VideoPokerGame game;

	public static String[] messageLines = {"", "", ""};
	public static String message = "";
	private long winStartTime,lastShowTime;
	public boolean betChanged;
	private boolean visible;

	/**
	 * Measures the layout once. Images loaded here are dropped again at the end and reloaded on
	 * demand while painting.
	 */
	public GameCanvas() {

		try {

			winDelayMs = 0;

			screenWidth = getWidth();
			screenHeight = getHeight();

			//load images to measure the layout
			menuOffImage = Image.createImage("/menuoff.png");

			dotImage = Image.createImage("/dot1.png");
			winImage = Image.createImage("/win.png");
			background = Image.createImage(Texts.backgroundImages[0]);
			tableTop = menuOffImage.getHeight() + background.getHeight();
			
			dotSize = dotImage.getHeight();
			panelHeight = screenHeight - tableTop;
			// One frame of the ten-frame win strip plus a dot row above and below it. For example,
			// a 400-pixel win.png and 4-pixel dots need 40 + 8 = 48 pixels.
			requiredPanelHeight = winImage.getHeight() / 10 + 2 * dotSize;
			gapHeight = 10;

			//determine background drawing mode according to the screen size
			if (panelHeight >= requiredPanelHeight)
				layoutMode = 0;
			
			else {
				// Modes 1 to 3 find room by moving the table up: mode 1 over the menu bar, mode 2
				// also over gapHeight, and mode 3 by a fixed 22 pixels more.
				if (panelHeight + menuOffImage.getHeight() >= requiredPanelHeight) {
					layoutMode = 1;
					tableTop -= menuOffImage.getHeight();
				}
				else {
					if (panelHeight + gapHeight + menuOffImage.getHeight() >= requiredPanelHeight) {
						layoutMode = 2;
						tableTop -= gapHeight + menuOffImage.getHeight();
					}
					else {
						layoutMode = 3;
						tableTop -= 22 + menuOffImage.getHeight();
					}
				}
			}

			// Only the sizes were needed here. Freeing the images keeps memory low until
			// showNotify and paint reload them.
			menuOffImage = null;
			dotImage = null;
			winImage = null;
			background = null;

			//INIT DOT PROPERTIES
			panelHeight = screenHeight - tableTop;
			// Dots advance two dot sizes per step, and all positions below are in pixels.
			moveStep = 2 * dotSize;
			columnCount = screenWidth / moveStep;
			rowCount = (panelHeight) / moveStep;

			topBorderY = tableTop;
			leftBorderX = 0;
			bottomBorderY = screenHeight - dotSize;
			rightBorderX = screenWidth - dotSize;
			
			// Four dot chains, one starting at the middle of each border edge. Entry [2] is the
			// direction code that moveDot reads: 0 top, 1 right, 2 bottom, 3 left.
			dotPositions = new int[4][3];
			dotPositions[0][0] = screenWidth / 2;
			dotPositions[0][1] = topBorderY;
			dotPositions[0][2] = 0;

			dotPositions[1][0] = rightBorderX;
			dotPositions[1][1] = tableTop + (panelHeight / 2);
			dotPositions[1][2] = 1;

			dotPositions[2][0] = screenWidth / 2;
			dotPositions[2][1] = bottomBorderY;
			dotPositions[2][2] = 2;

			dotPositions[3][0] = leftBorderX;
			dotPositions[3][1] = tableTop + (panelHeight / 2);
			dotPositions[3][2] = 3;

			//screen center
			centerX = screenWidth / 2;
			
			selectedCard = -1;
			dealState = ANIM_INIT;
			messageState = ANIM_INIT;
			winState = ANIM_INIT;

			System.gc();			

		} catch (Exception e) {
			System.out.println();
			output = e.toString();
			System.out.println("gameINIT: " + output);
			System.out.println("          " + e.getMessage());
		}
	}

	protected final void showNotify() {						// goes when the game screen is shown (returning from the menu)
		lastShowTime = System.currentTimeMillis();
		visible = true;
		repaint();
		// Starts the run() loop. visible must already be true, or run() returns without requeuing
		// itself.
		display.callSerially(this);
		redraw = true;

		// With all five marked as shown, the first paint draws the whole hand face up without
		// replaying the deal.
		cardHeld = new boolean[5];
		
		for (int c = 0; c < 5; c++)
			cardHeld[c] = true;
		
		try {
			background = Image.createImage(Texts.backgroundImages[game.config[3]]);
			dotImage = Image.createImage("/dot1.png");
			holdImage = Image.createImage("/hold.png");
			badHoldImage = Image.createImage("/badhold.png");
			badDrawImage = Image.createImage("/baddraw.png");

		} catch (Exception e) {
			output = e.toString();
			System.out.println("gameSHOW: " + output);
		}

		// Syncing lastState stops run() from handling the state left on return from the menu as a
		// new transition.
		lastState = game.state;
	}

	protected final void hideNotify() {			// goes when the game screen is hidden (leaving for the menu)		

		visible = false;

		messageState = ANIM_INIT;
		
		// Animations can't survive a hide: an interrupted deal jumps to holding, and a show-hand
		// or win jumps to idle.
		switch (game.state) {
		
		case GameCanvas.STATE_DEALING:
			dealState = ANIM_INIT;
			game.state = GameCanvas.STATE_HOLDING;
			break;

		case GameCanvas.STATE_SHOWHAND:	
			dealState = ANIM_INIT;
			game.state = GameCanvas.STATE_IDLE;
			break;

		case GameCanvas.STATE_WIN:
			winState = ANIM_INIT;
			winImage = null;
			game.state = GameCanvas.STATE_IDLE;
			break;
		}
		
		dotImage = null;
		background = null;
		winImage = null;
		selectOffImage = null;		
		selectOnImage = null;
		betImage = null;
		betDigitsImage = null;
		drawLabelImage = null;
		holdImage = null;
		badHoldImage = null;
		badDrawImage = null;

		suitsImage = null;
		suits2Image = null;
		redImage = null;
		blackImage = null;
		wildImage = null;
		jokerImage = null;
		cardImage = null;

		// calculate playing time
		long now = System.currentTimeMillis();
		long currentPlay = now - lastShowTime;
		// Whole seconds only, so a 2999 ms visit adds 2.
		game.playSeconds += currentPlay / 1000;

		System.gc();
	}
	
	/** Returns the index of the next card whose hold differs from the reference pattern, or 5 if there is none. */
	public final byte findNextHeld() {
		
		// scanIndex is incremented before the test, so callers set it to -1 to start at card 0.
		// Once it reaches 5, every later call returns 5 at once.
		do 
			if (++scanIndex < 5 && (((game.holdFlags >>> scanIndex + 8) & 1) != (game.holdFlags >>> scanIndex & 1)))
				return (byte)scanIndex;
		while (scanIndex < 5);
		
		return 5;
	}	
	

	protected final void paint(Graphics g) {

		if (visible) {

		long timeNow = System.currentTimeMillis();

		// Each part repaints on its own timer: the cursor blinks every 100 ms, the dots step every
		// 50 ms, and one card is revealed every 150 ms.
		boolean cursorRefresh = cursorBlinkTime + 100 < timeNow;
		boolean dotsRefresh = dotsMoveTime + 50 < timeNow;
		boolean dealRefresh = dealTime + 150 < timeNow && dealState != ANIM_INIT;

		// A message shown inside the table (layout 3) stays for 2 seconds.
		if (messageState == ANIM_STARTING && messageStartTime + 2000 < timeNow) {
			message = "";
			messageState = ANIM_INIT;
			redraw = true;
		}

		//DRAW BACKGROUND
		try {
			
			// Full repaint. Without it, only the parts whose timers expired are painted over the
			// existing screen.
			if (redraw && background != null) {		//redraw only if the animation is not running
				
				//CLEAR BACKGROUND
				g.setColor(0x000000);
				g.fillRect(0, 0, getWidth(), getHeight());

				drawY = 0;

				//depending on the screen size, draw background image
				switch (layoutMode) {

				// Layout 0 adds the menu bar and then shares the drawing of layouts 1 and 2.
				case 0:
					if(menuOffImage == null)
						menuOffImage = Image.createImage("/menuoff.png");
					g.drawImage(menuOffImage, centerX, drawY, Graphics.TOP | Graphics.HCENTER);

					g.drawString(game.texts[0][0], centerX, menuOffImage.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
					drawY += menuOffImage.getHeight();
					
					menuOffImage = null;
					//no break;
				case 1:
				case 2:
					g.drawImage(background, centerX, drawY, Graphics.TOP | Graphics.HCENTER);
					g.setColor(textColor);
					g.setFont(messageFont);
					g.drawString(message, screenWidth / 2, drawY + 12 - 1, Graphics.BOTTOM | Graphics.HCENTER);

					// Layout 2 redraws the part below the 12-pixel message row gapHeight pixels
					// higher.
					if (layoutMode > 1) {
						g.setClip(0,drawY+12,background.getWidth(), background.getHeight());  
						drawY -= gapHeight;
						g.drawImage(background, centerX, drawY, Graphics.TOP | Graphics.HCENTER);
						g.setClip(0,0,screenWidth, screenHeight);
					}
					break;

				case 3:
					
					// Layout 3 has no message row, so the message is shown inside the table for a
					// limited time.
					drawY -= 22;
					g.drawImage(background, centerX, drawY, Graphics.TOP | Graphics.HCENTER);

					if (message != "" && messageState == ANIM_INIT) {
						messageState = ANIM_STARTING;
						messageStartTime = timeNow;
					}
					break;
				}

				//CLEAR TABLE AREA
				g.setColor(0x000000);
				g.fillRect(0, tableTop, screenWidth, panelHeight);

				// SHOW THE MESSAGE INSIDE THE TABLE WHEN THERE IS NO ROOM ABOVE IT
				if (messageState == ANIM_STARTING) {
					g.setColor(0xffffff);
					g.setFont(messageFont);

					// Vertically centred between the top and bottom dot rows.
					int centerY = tableTop + dotSize + (panelHeight - (2 * dotSize)) / 2;
					g.drawString(message, centerX, centerY, Graphics.BOTTOM | Graphics.HCENTER);

				} else {

					//DRAW INFO LINES
					g.setColor(messageColor);
					// The inner table height is split into three rows for the three info lines.
					int dif = (panelHeight - (2 * dotSize)) / 3;
					g.setFont(messageFont);

					int startY = tableTop + dotSize + 2;
					for (int i = 0; i < 3; i++) {
						g.drawString(messageLines[i], centerX, startY, Graphics.TOP | Graphics.HCENTER);
						startY += dif;
					}
				}

				//DRAW COINS
				if (coinsImage == null)
					coinsImage = Image.createImage("/coins.png");

				g.setColor(0x000000);
				g.setClip(0, 0, screenWidth, screenHeight);
				g.drawImage(coinsImage, centerX, drawY + 75, Graphics.VCENTER | Graphics.HCENTER);
				g.setFont(coinFont);
				g.drawString(String.valueOf(game.account), centerX, drawY + 75 + (coinFont.getHeight() / 2) - 1, Graphics.BOTTOM | Graphics.HCENTER);
				coinsImage = null;

				//DRAW BET DIGITS
				if (betDigitsImage == null)
					betDigitsImage = Image.createImage("/betdigits.png");

				// betdigits.png holds the digits 1 to 5 side by side, and the clip shows one of
				// them. For a 50-pixel strip at bet 3, the strip shifts left by (3 - 1) * 50 / 5 =
				// 20.
				g.setClip(centerX - 28, drawY + 71, betDigitsImage.getWidth() / 5, betDigitsImage.getHeight());
				g.drawImage(betDigitsImage, centerX - 28 - ((game.bet - 1) * betDigitsImage.getWidth()) / 5, drawY + 71, Graphics.LEFT | Graphics.TOP);
				betDigitsImage = null;

				//START WIN ANIMATION
				g.setClip(0, 0, getWidth(), getHeight());
				
				// One-time start of the win animation. The background is released while the win
				// strip is in memory.
				if (winState == ANIM_WAITING) {
					winState = ANIM_STARTING;
					background = null;					
					if (winImage == null) 
						winImage = Image.createImage("/win.png");
					
					winStartTime = timeNow;
					
					// Payout in bet units, for example 45 coins won on a bet of 5 is 9. game.bet
					// stays between 1 and 5 through keyPressed.
					int method = game.lastWin / game.bet;
					if(method >= 50){
						SoundController.playSound(5, 10);
						SoundController.vibrate(4000);
					}
					else if(method >= 9){
						SoundController.playSound(10, 10);
						SoundController.vibrate(1500);
					}
					else if(method >= 4){
						SoundController.playSound(9, 10);
						SoundController.vibrate(1000);
					}				
					else{
						SoundController.playSound(11, 10);
						SoundController.vibrate(500);
					}					
				}
				
				System.gc();
			}

			//ANIMATED DOTS
			if (dotsRefresh || redraw) {
				//CLEAR old dots from the screen
				g.setColor(0x000000);
				// Clears only the four border strips the dots run on.
				g.fillRect(leftBorderX, topBorderY, screenWidth, dotSize);
				g.fillRect(leftBorderX, bottomBorderY, screenWidth, dotSize);
				g.fillRect(leftBorderX, tableTop, dotSize, screenHeight);
				g.fillRect(rightBorderX, tableTop, dotSize, screenHeight);

				//DRAW DOTS (also in redraw)
				for (int i = 0; i < 4; i++)
					drawDots(g, 7, dotPositions[i]);

				//RECALCULATE NEW DOT POSITIONS
				if (dotsRefresh)
					for (int i = 0; i < 4; i++) {
						// moveDot returns a new array, so the stored position is replaced rather
						// than changed.
						dotPositions[i] = moveDot(-1, dotPositions[i]);
						dotsMoveTime = timeNow;
					}
			}

			//WIN ANIMATION + FLASHING CENTER
			if (winState == ANIM_STARTING) {
				g.setClip(0, 0, screenWidth, screenHeight);

				//FLASHING BACKGROUND
				g.setColor(flashColors[(flashIndex % flashColors.length)]);	// alternate blue and green
				// Each painted frame switches between the two colours.
				flashIndex++;
				g.fillRect(dotSize, tableTop + dotSize, screenWidth - (2 * dotSize), panelHeight - (2 * dotSize));

				//DRAW WIN IMAGE FRAME
				int winFrameHeight = winImage.getHeight() / 10;			// there are 10 different animation frames		
				// The clip shows one frame of the strip, and shifting the image up by winFrame
				// frame heights selects which one.
				g.setClip(dotSize, tableTop + dotSize + (panelHeight / 2) - (winFrameHeight / 2), screenWidth - (2 * dotSize), winFrameHeight);
				g.drawImage(winImage, centerX, tableTop + dotSize + (panelHeight / 2) - (winFrameHeight / 2) - winFrame * winFrameHeight, Graphics.TOP | Graphics.HCENTER);
				
				// When the delay ends, the background is reloaded and the state goes to idle,
				// which run() turns into the new-game command.
				if (winDelayMs + winStartTime < timeNow) {
					winState = ANIM_INIT;
					winImage = null;
					background = Image.createImage(Texts.backgroundImages[game.config[3]]);
					game.state = GameCanvas.STATE_IDLE;
				}
				//END OF WIN ANIMATION
				System.gc();

				// During the win animation, only full redraws go on to the cursor and cards.
				// Returning here also skips clearing keyLocked, so keys stay blocked.
				if(!redraw) return;

			}
		} catch (Exception e) {
			System.out.println("GameScreen: Paint: BackGround: " + e);
			e.printStackTrace();
		}

		//DRAW CURSOR AND HOLDS
		try {
			//draw selection cursor
			if (cursorRefresh || redraw) {
				
				// Flips on every cursor refresh and picks which half of the cursor image is shown.
				blinkPhase = !blinkPhase;

				switch (game.state) {

				//DRAW BET CURSOR (USES SELECTION BUTTONS)
				case GameCanvas.STATE_INIT:
				case GameCanvas.STATE_IDLE:
										
					g.setClip(0, 0, screenWidth, screenHeight);
										
					//LOAD CURSOR IMAGES
					if (selectOnImage == null)
						selectOnImage = Image.createImage("/select1.png");

					if (betDigitsImage == null)
						betDigitsImage = Image.createImage("/betdigits.png");

					drawLabelImage = null;
					selectOffImage = null;

					//DRAW BET
					if (winState == ANIM_INIT) {
						if (redraw || betChanged) {
							betChanged = false;
							if (betImage == null) 
								betImage = Image.createImage("/bet.png");
							
							g.drawImage(betImage, centerX - 38, drawY + 75, Graphics.VCENTER | Graphics.HCENTER);		//DRAW BET (left)
							betImage = null;
							
							g.setClip(centerX - 28, drawY + 71, betDigitsImage.getWidth() / 5, betDigitsImage.getHeight());	//DRAW BET DIGITS (right)
							g.drawImage(betDigitsImage, centerX - 28 - ((game.bet - 1) * betDigitsImage.getWidth()) / 5, drawY + 71, Graphics.LEFT | Graphics.TOP);
						}
						
						// The cursor image has two halves. The clip is half its width and centred
						// on the target, and drawing it a quarter width right or left shows the
						// left or right half.
						g.setClip(centerX - 38 - (selectOnImage.getWidth() / 4), 
								drawY + 75 - (selectOnImage.getHeight() / 2), 
								selectOnImage.getWidth() / 2,
								selectOnImage.getHeight());
						
						//blink: alternate between the two halves of the cursor image
						if (blinkPhase)
							g.drawImage(selectOnImage, centerX - 38 + (selectOnImage.getWidth() / 4), drawY + 75, Graphics.VCENTER | Graphics.HCENTER);  
						else
							g.drawImage(selectOnImage, centerX - 38 - (selectOnImage.getWidth() / 4), drawY + 75, Graphics.VCENTER | Graphics.HCENTER);
					}
										
					System.gc();
					break;

														
				case GameCanvas.STATE_HOLDING:
				case GameCanvas.STATE_REPLACING:
										
					g.setClip(0, 0, screenWidth, screenHeight);

					//LOAD CURSOR IMAGES
					if (selectOnImage == null)
						selectOnImage = Image.createImage("/select1.png");
					
					if (selectOffImage == null)
						selectOffImage = Image.createImage("/select0.png");
										
					if (drawLabelImage == null) //in this state we use the draw label image
						drawLabelImage = Image.createImage("/draw.png");

					betImage = null;

					if (betDigitsImage == null)
						betDigitsImage = Image.createImage("/betdigits.png");
					
					if (redraw) //redraw draw label only if redrawing
						g.drawImage(drawLabelImage, centerX + 38, drawY + 75, Graphics.VCENTER | Graphics.HCENTER); //DRAW DRAW LABEL (right)
					
					//erase the cursor at its previous position
					if (selectedCard != lastCursorCard) {
						// Erasing means redrawing the background inside the old cursor's clip.
						// Position 5 is the draw button, whose label must be drawn back
						// afterwards.
						if (lastCursorCard != 5) {
							g.setClip(centerX + cardOffsetX[lastCursorCard] - (selectOffImage.getWidth() / 4), 
									drawY + 61 - (selectOffImage.getHeight() / 2), 
									selectOffImage.getWidth() / 2,
									selectOffImage.getHeight());
							g.drawImage(background, centerX, drawY, Graphics.TOP | Graphics.HCENTER);
						}
						else {
							g.setClip(centerX + 38 - (selectOnImage.getWidth() / 4), 
									drawY + 75 - (selectOnImage.getHeight() / 2), 
									selectOnImage.getWidth() / 2,
									selectOnImage.getHeight());

							g.drawImage(background, centerX, drawY, Graphics.TOP | Graphics.HCENTER);
							g.drawImage(drawLabelImage, centerX + 38, drawY + 75, Graphics.VCENTER | Graphics.HCENTER); //restore the draw label						
						}
						
						lastCursorCard = selectedCard;
					}

					if (selectedCard != 5) {
						// lastCursorCard equals selectedCard here after the update above.
						g.setClip(centerX + cardOffsetX[lastCursorCard] - (selectOffImage.getWidth() / 4), 
								drawY + 61 - (selectOffImage.getHeight() / 2), 
								selectOffImage.getWidth() / 2,
								selectOffImage.getHeight());
						
						//blink: alternate between the two halves of the cursor image
						if (blinkPhase)
							g.drawImage(selectOffImage, centerX + cardOffsetX[selectedCard] + (selectOffImage.getWidth() / 4), drawY + 61, Graphics.VCENTER | Graphics.HCENTER);  
						else
							g.drawImage(selectOffImage, centerX + cardOffsetX[selectedCard] - (selectOffImage.getWidth() / 4), drawY + 61, Graphics.VCENTER | Graphics.HCENTER);
					}
					else {
						g.setClip(centerX + 38 - (selectOnImage.getWidth() / 4), 
								drawY + 75 - (selectOnImage.getHeight() / 2), 
								selectOnImage.getWidth() / 2,
								selectOnImage.getHeight());
						
						//blink: alternate between the two halves of the cursor image
						if (blinkPhase)
							g.drawImage(selectOnImage, centerX + 38 + (selectOnImage.getWidth() / 4), drawY + 75, Graphics.VCENTER | Graphics.HCENTER);
						else
							g.drawImage(selectOnImage, centerX + 38 - (selectOnImage.getWidth() / 4), drawY + 75, Graphics.VCENTER | Graphics.HCENTER);
					}	
					
					System.gc();
					break;
					
				default:
					
					drawLabelImage = null;
					selectOffImage = null;		
					selectOnImage = null;
					betImage = null;
					betDigitsImage = null;
					System.gc();
					break;					
				}

				//DRAW HOLDS
				if (game.state >= GameCanvas.STATE_HOLDING) {
					
					if (redraw)
						System.out.print("HOLDS: ");
															
					g.setClip(0, 0, screenWidth, screenHeight);
					
					// When hints are shown, a card takes one marker in priority order: bad hold,
					// bad draw, hold, cursor.
					for (int i = 0; i < 5; i++)
						if (!holdsShown) {

							if (((game.holdFlags >>> i + 8) & 1) == 1) 
								g.drawImage(holdImage, centerX + cardOffsetX[i], drawY + 61, Graphics.VCENTER | Graphics.HCENTER);

							else
								if (i == selectedCard) {
									g.setClip(centerX + cardOffsetX[i] - (selectOffImage.getWidth() / 4), 
											drawY + 61 - (selectOffImage.getHeight() / 2), 
											selectOffImage.getWidth() / 2,
											selectOffImage.getHeight());
									g.drawImage(background, centerX, drawY, Graphics.TOP | Graphics.HCENTER);
									if (blinkPhase)
										g.drawImage(selectOffImage, centerX + cardOffsetX[i] + (selectOffImage.getWidth() / 4), drawY + 61, Graphics.VCENTER | Graphics.HCENTER); 
									else
										g.drawImage(selectOffImage, centerX + cardOffsetX[i] - (selectOffImage.getWidth() / 4), drawY + 61, Graphics.VCENTER | Graphics.HCENTER);
									g.setClip(0, 0, screenWidth, screenHeight);
								}
						}
					
						else
							if (((game.holdFlags >>> (i + 16)) & 1) == 1) //bad hold
								g.drawImage(badHoldImage, centerX + cardOffsetX[i], drawY + 61, Graphics.VCENTER | Graphics.HCENTER);
							
							else
								if (((game.holdFlags >>> (i + 24)) & 1) == 1) //bad discard
									g.drawImage(badDrawImage, centerX + cardOffsetX[i], drawY + 61, Graphics.VCENTER | Graphics.HCENTER);
								
								else
									if (((game.holdFlags >>> (i + 8)) & 1) == 1) //held
										g.drawImage(holdImage, centerX + cardOffsetX[i], drawY + 61, Graphics.VCENTER | Graphics.HCENTER);
									
									else
										if (i == selectedCard) {
											g.setClip(centerX + cardOffsetX[i] - (selectOffImage.getWidth() / 4), 
													drawY + 61 - (selectOffImage.getHeight() / 2), 
													selectOffImage.getWidth() / 2,
													selectOffImage.getHeight());
											g.drawImage(background, centerX, drawY, Graphics.TOP | Graphics.HCENTER);

											if (blinkPhase)
												g.drawImage(selectOffImage, centerX + cardOffsetX[i] + (selectOffImage.getWidth() / 4), drawY + 61, Graphics.VCENTER | Graphics.HCENTER); 
											else
												g.drawImage(selectOffImage, centerX + cardOffsetX[i] - (selectOffImage.getWidth() / 4), drawY + 61, Graphics.VCENTER | Graphics.HCENTER);
											g.setClip(0, 0, screenWidth, screenHeight);
										}
				}
				//end of drawing holds
								
				cursorBlinkTime = timeNow;
				System.gc();
				
			}
			// END OF DRAWING SELECTION CURSOR
		} catch (Exception e) {
			System.out.println("GameScreen: Paint: Cursor: " + e);
			e.printStackTrace();
		}

		//DRAW CARDS
		try {
			if ((dealRefresh || redraw) && game.state != GameCanvas.STATE_INIT) {

				// Start of a deal. Held cards stay face up and every other card is hidden, to be
				// revealed one at a time.
				if (dealState == ANIM_WAITING) {
					dealState = ANIM_STARTING;

					cardHeld = new boolean[5];
					int numHeld = 0;

					for (int i = 0; i < 5; i++) {
						cardHeld[i] = ((game.holdFlags >>> (i + 8)) & 1) == 1;
						if (((game.holdFlags >>> (i + 8)) & 1) == 1)	// count how many are held
							numHeld++;
					}

					// Sound index 4 - numHeld, for example 2 held cards gives sound 2.
					if( numHeld>=0 )
						SoundController.playSound(4 - numHeld, 2); 

					dealTime = timeNow;
					dealRefresh = false;

				}

				//IF DEAL STARTING, REPLACE (COVER) ONE BY ONE
				int replaceIndex = 5;

				// Shows the first hidden card. When none is left, the deal ends and the state
				// advances.
				if (dealRefresh) {// replace one card 
					for (replaceIndex = 0; replaceIndex < 5 && cardHeld[replaceIndex]; replaceIndex++);

					if (replaceIndex < 5) {
						cardHeld[replaceIndex] = true;
						SoundController.vibrate(10);
					}
					else {
						dealState = ANIM_INIT;
						// Dealing becomes holding, and show hand becomes win.
						game.state++;					// deal is finished, go to the next state
					}
					dealTime = timeNow;

				}	else {
					//LAZY LOADING OF IMAGES
					if (game.wildRank != -1) {
						if (suits2Image == null)
							suits2Image = Image.createImage("/suits2.png");
						
						if (wildImage == null)
							wildImage = Image.createImage("/wild.png");
					}

					if (game.deck.jokerCount != 0 && jokerImage == null)
						jokerImage = Image.createImage("/joker.png");

					if (redImage == null)
						redImage = Image.createImage("/red.png");
					
					if (blackImage == null)
						blackImage = Image.createImage("/black.png");
					
					if (suitsImage == null)
						suitsImage = Image.createImage("/suits.png");
					
					if (cardImage == null)
						cardImage = Image.createImage("/card.png");
				}

				//DRAW COMPONENTS OF CARDS
				if (replaceIndex < 5 || redraw) {

					int start, end;

					// During the reveal, only the newly shown card is drawn.
					if (replaceIndex < 5) {		// if drawing replacement animation
						start = replaceIndex; 
						end = replaceIndex + 1;

					} else {							// if not, draw entire hand
						start = 0; 
						end = 5;
					}

					//UNCOVERED CARD
					for (int i = start; i < end; i++) {

						g.setClip(0, 0, screenWidth, screenHeight);

						if (cardHeld[i]) {
							
							if (game.wildRank != -1 && game.deck.cards[i].rank == game.wildRank) {
								// wild card: draw the card with the wild marker
								g.drawImage(cardImage, centerX + cardOffsetX[i], drawY + 39, Graphics.VCENTER | Graphics.HCENTER);

								//DRAW WILD MARKER (BOTTOM)
								g.drawImage(wildImage, centerX + cardOffsetX[i], drawY + 39 + (cardImage.getHeight() / 2), Graphics.BOTTOM | Graphics.HCENTER); 

								//DRAW WILD NUMBER
								g.setClip(centerX + cardOffsetX[i] - 9, drawY + 39 - 13, redImage.getWidth() / 13, redImage.getHeight());
								// red.png and black.png hold 13 rank glyphs side by side, for
								// ranks 1 to 13. With a 130-pixel strip, rank 12 shifts by 110.
								int xPos = ((game.deck.cards[i].rank - 1) * redImage.getWidth()) / 13;

								// Suits 1 and 2 use the red glyphs and all others the black ones.
								if ((2 != game.deck.cards[i].suit) 
										&& (1 != game.deck.cards[i].suit))

									g.drawImage(blackImage, centerX + cardOffsetX[i] - 9 - xPos, drawY + 39 - 13, Graphics.TOP | Graphics.LEFT);
								else
									g.drawImage(redImage, centerX + cardOffsetX[i] - 9 - xPos, drawY + 39 - 13, Graphics.TOP | Graphics.LEFT);

								//DRAW WILD SUIT
								g.setClip(centerX + cardOffsetX[i] + 2, drawY + 39 - 3, suits2Image.getHeight(), suits2Image.getHeight());
								// The suit strips hold four suits side by side, indexed by suit.
								g.drawImage(suits2Image, centerX + cardOffsetX[i] + 2 - (game.deck.cards[i].suit * suits2Image.getWidth() / 4), drawY + 39 - 3, Graphics.TOP | Graphics.LEFT);

							} else
								if (game.deck.cards[i].rank != 14) {
									//DRAW CARD MASK
									g.drawImage(cardImage, centerX + cardOffsetX[i], drawY + 39, Graphics.VCENTER | Graphics.HCENTER);

									//DRAW CARD NUMBER
									g.setClip(centerX + cardOffsetX[i] - 4, drawY + 39 - 13, redImage.getWidth() / 13, redImage.getHeight());
									int xPos = ((game.deck.cards[i].rank - 1) * redImage.getWidth()) / 13;

									if ((2 != game.deck.cards[i].suit) 
											&& (1 != game.deck.cards[i].suit))
										g.drawImage(blackImage, centerX + cardOffsetX[i] - 4 - xPos, drawY + 39 - 13, Graphics.TOP | Graphics.LEFT);
									else
										g.drawImage(redImage, centerX + cardOffsetX[i] - 4 - xPos, drawY + 39 - 13, Graphics.TOP | Graphics.LEFT);
									
									//DRAW CARD SUIT
									g.setClip(centerX + cardOffsetX[i] - 2, drawY + 39 + 2, suitsImage.getWidth() / 4, suitsImage.getHeight());
									g.drawImage(suitsImage, centerX + cardOffsetX[i] - 2 - (game.deck.cards[i].suit * suitsImage.getWidth() / 4), drawY + 39 + 2, Graphics.TOP | Graphics.LEFT);

								}
								else
										if ((game.hand.wildMask & (1 << i)) != 0)
											g.drawImage(jokerImage, centerX + cardOffsetX[i], drawY + 39, Graphics.VCENTER | Graphics.HCENTER);

									} //end of uncovered card
					} // end of uncovered cards

				}

				// Card images are kept only while a deal animation runs.
				if (dealState == ANIM_INIT) {
					suits2Image = null;
					wildImage = null;
					jokerImage = null;
					redImage = null;
					blackImage = null;
					suitsImage = null;
					cardImage = null;

					System.gc();
				}

			} // end of tasks for replacing

		} catch (Exception e) {
			System.out.println("GameScreen: Paint: Cards: " + e);
			e.printStackTrace();
		} // end of drawing cards

		}

		// Also reached when the canvas is hidden, so the next visible paint after showNotify is a
		// full one.
		redraw = false;	

		if (winState == ANIM_INIT && dealState == ANIM_INIT)
			keyLocked = false;
	}

	protected final void keyPressed(int key) {

		// Shared with other code through the static lock object.
		synchronized (lock) {
			if (keyLocked)
				return;

			keyLocked = true;

			if (game.state == GameCanvas.STATE_DEALING || game.state == GameCanvas.STATE_SHOWHAND || game.state == GameCanvas.STATE_WIN)
				return;

			// Many devices map 2, 4, 6, 8 and 5 to game actions as well. Those keys break out here
			// and are handled as number keys below.
			int act = getGameAction(key);

			switch (act) {

			//up: raise the bet or leave the draw button
			case UP:
				if (key == KEY_NUM2)
					break;

				switch (game.state) {

				case STATE_HOLDING: case STATE_REPLACING:
					stickyHold = false;
					// From the draw button, up returns to the first card.
					if (selectedCard == 5) 
						selectedCard = 0;
					break;

				case STATE_INIT: case STATE_IDLE:
					if (game.bet < 5) {
						game.bet++;
						betChanged = true;
					}
					break;
				}
				break;

			//move cursor left
			case LEFT:
				if (key == KEY_NUM4)
					break;

				if (game.state == STATE_HOLDING || game.state == STATE_REPLACING) {
					stickyHold = false;
					selectedCard--;
					// Left wraps from the first card to the last, and from the draw button to card
					// 4.
					if (selectedCard == -1) 
						selectedCard = 4;
				}
				break;

			//move cursor right
			case RIGHT:
				if (key == KEY_NUM6)
					break;

				// Right wraps within the cards and does nothing on the draw button.
				if (game.state == STATE_HOLDING || game.state == STATE_REPLACING)
					if (selectedCard != 5) {
						stickyHold = false;
						selectedCard++;
						if (selectedCard == 5)
							selectedCard = 0;
					}
				break;

			//down: lower the bet or go to the draw button
			case DOWN:
				if (key == KEY_NUM8)
					break;

				switch (game.state) {

				case STATE_HOLDING: case STATE_REPLACING:
					stickyHold = false;
					if (selectedCard != 5)
						selectedCard = 5;
					break;

				case STATE_INIT: case STATE_IDLE:
					if (game.bet > 1) {
						game.bet--;
						betChanged = true;
					}
					break;
				}
				break;

			//fire
			case FIRE:

				//key 5 is handled as a number key below
				if (key == KEY_NUM5)		
					break;

				switch (game.state) {

				case STATE_INIT: case STATE_IDLE:
					game.state = STATE_DEALING;
					break;

				// toggle hold
				case STATE_HOLDING:		
					if (selectedCard != 5) {
						// Bits 8 to 12 of holdFlags are the player's holds, one per card.
						game.holdFlags ^= 1 << (selectedCard + 8);
						selectedCard++;
						if (selectedCard == 5)
							selectedCard = 0;
					}
					else
						game.state = STATE_REPLACING;
					break;

				// Here the cursor does not wrap: after the last card it reaches 5, the draw
				// button. With stickyHold it jumps straight to the next card whose hold differs
				// from the reference pattern.
				case STATE_REPLACING:
					if (selectedCard != 5) {
						game.holdFlags ^= (1 << selectedCard + 8);
						game.holdFlags &= (~(1 << (selectedCard + 16)));	// set bad hold bit to 0
						game.holdFlags &= (~(1 << (selectedCard + 24)));	// set bad draw bit to 0
						//move to the next card
						if (stickyHold)	
							selectedCard = findNextHeld();
						else
							selectedCard++;
					}
					else
						game.state = STATE_SHOWHAND;		// from replacing to show hand
					break;
				}
			}

			//NUMBER KEYS TOGGLE HOLDS
			if (game.state == STATE_REPLACING || game.state == STATE_HOLDING) {

				// Set when a number key chose a card whose hold must be toggled.
				int temp = 0;

				switch (key) {

				case KEY_NUM1:
					selectedCard = 0;
					temp = 1;
					break;

				case KEY_NUM2:
					selectedCard = 1;
					temp = 1;
					break;

				case KEY_NUM3:
					selectedCard = 2;
					temp = 1;
					break;

				case KEY_NUM4:
					selectedCard = 3;
					temp = 1;
					break;

				case KEY_NUM5:
					selectedCard = 4;
					temp = 1;
					break;

				case KEY_NUM9:	// Draw button shortcut
					// Same as fire on the draw button: holding becomes replacing, and replacing
					// becomes show hand.
					game.state++;
					selectedCard = 0;

					break;
				}

				if (temp == 1) {

					game.holdFlags ^= (1 << selectedCard + 8);

					if (game.state == STATE_REPLACING) {	// remove bad hold and bad draw markers
						game.holdFlags &= (~(1 << (selectedCard + 16)));
						game.holdFlags &= (~(1 << (selectedCard + 24)));
					}
				}			

			}

			else
				if (game.state == STATE_IDLE || game.state == STATE_INIT) {
					// In idle, key 8 deals, since its DOWN action was skipped above.
					if (key == KEY_NUM8)
						game.state = STATE_DEALING;
				}

			//KEY 0 OPENS THE MENU
			if (key == KEY_NUM0)
				commandListener.commandAction(menuCommand, this);

		} // end of synchronised
	}

	/**
	 * Draws dots recursively
	 * @param level number of dots left to draw
	 * @param posA array of ints containing x position, y position and the direction of movement
	 */
	private final void drawDots(Graphics g, int level, int[] posA) {
		// dot1.png holds 7 dot frames side by side. The head (level 7) uses frame 0 and each
		// trailing dot the next frame, drawn one step behind the previous one.
		g.setClip(posA[0], posA[1], dotSize, dotSize);
		g.drawImage(dotImage, posA[0] - ((7 - level) * dotSize), posA[1], Graphics.TOP | Graphics.LEFT);

		if (--level > 0)
			drawDots(g, level, moveDot(1, posA));
	}

	/**
	 * Moves a dot along the border, turning at the corners
	 * @param moveStep number of steps to move (negative moves forward)
	 * @param posA x position, y position and direction of the dot
	 * @return new position and direction
	 */
	public final int[] moveDot(int moveStep, int[] posA) {
		// A negative step moves clockwise (right along the top, down the right side, left along
		// the bottom, up the left side), and a positive step moves back the other way. Reaching a
		// border clamps the dot there and turns it.
		moveStep *= this.moveStep;
		
		int[] a = new int[3];

		a[0] = posA[0];
		a[1] = posA[1];
		a[2] = posA[2];

		switch (posA[2]) {

		case 0:
			a[0] -= moveStep;

			if (a[0] <= leftBorderX) {
				a[2] = 3;
				a[0] = leftBorderX;
			} else
				if (a[0] >= rightBorderX) {
					a[2] = 1;
					a[0] = rightBorderX;
				}
			break;

		case 1:
			a[1] -= moveStep;

			if (a[1] <= topBorderY) {
				a[2] = 0;
				a[1] = topBorderY;
			} else
				if (a[1] >= bottomBorderY) {
					a[2] = 2;
					a[1] = bottomBorderY;
				}
			break;

		case 2:
			a[0] += moveStep;
			if (a[0] >= rightBorderX) {
				a[2] = 1;
				a[0] = rightBorderX;
			} else
				if (a[0] <= leftBorderX) {
					a[2] = 3;
					a[0] = leftBorderX;
				}

			break;

		case 3:
			a[1] += moveStep;
			if (a[1] >= bottomBorderY) {
				a[2] = 2;
				a[1] = bottomBorderY;
			} else
				if (a[1] <= topBorderY) {
					a[2] = 0;
					a[1] = topBorderY;
				}
			break;
		}

		return a;
	}

	//*******************************************************************************
	public static Object lock = new Object();	
	/** Handles changes of the game state and keeps repainting while the canvas is visible. */
	public final void run() {		

		// Handles each state change once. The switch is keyed on the state being left.
		if (lastState != game.state) { // CHECK STATE HERE

			switch (lastState) {

			// A new hand: pay the bet first, then reset all flags from the previous hand.
			case STATE_INIT:
			case STATE_IDLE:

				//deduct this hand's bet
				holdsShown = false;
				game.account -= game.bet;			// decrease coins by this hand
				game.totalWon -= game.bet;
				game.totalBet += game.bet;			//increment number of played coins
				game.handsPlayed++;						// increment number of games played
				game.winKind = -1;
				game.lastWin = 0;						// reset win to reflect the newly started game
				game.holdFlags = 0;

				//SHOW PAYTABLE INFO
				if (!game.royalInfoShown && game.bet != 5) {
					
					messageLines[0] = Texts.royalPrompt[0];
					messageLines[1] = Texts.royalPrompt[1];
					messageLines[2] = Texts.royalPrompt[2];

					game.royalInfoShown = true;
					messageColor = 0xff4444;
				}
				else{
					
					messageLines[0] = Texts.holdPrompt[0];
					messageLines[1] = Texts.holdPrompt[1];
					messageLines[2] = Texts.holdPrompt[2];
					messageColor = 0xffffff;
				}
				
				// No card face is shown until the deal animation reveals them.
				cardHeld = new boolean[5];
									
				game.initDeck(game.wildRank, game.jokerCount, game.wildCardCount);
				game.shuffleDeck(10);
				removeCommand(newGameCommand);
				addCommand(collectCommand);
				
				message = "";
				
				game.analyseHand();
				game.evaluateHolds(game.hand);
				game.findPayPattern(game.hand, 0, false);
				
				//start dealing
				dealState = ANIM_WAITING;
				
				// The cursor starts on the first card.
				selectedCard = 0;
				lastCursorCard = 0;	
				break;

			case STATE_DEALING:

				// The dealt five cards already form a win, and its name is shown.
				if (game.winKind != -1) {
					message = game.texts[1][game.winKind];
					SoundController.playSound(7, 4);
					SoundController.vibrate(400);
				}
				break;

			case STATE_HOLDING:

				// holdFlags bits 0 to 4 hold the reference pattern and bits 8 to 12 the player's
				// holds. For reference 00011 and player 00110: bad draw = 00011 & ~00110 = 00001
				// (bit 24), bad hold = ~00011 & 00110 = 00100 (bit 18). The test below looks for
				// any bad mark in bits 16 to 31.
				int m;

				// set "bad draw" flag where the reference pattern holds the card but the player discarded it
				if ((m = game.holdFlags & 0x1f & ~(game.holdFlags >>> 8 )) != 0) 
					game.holdFlags |= m << 24;				

				// set "bad hold" flag where the player holds the card but the reference pattern does not
				if ((m = ~(game.holdFlags & 0x1f) & (game.holdFlags >>> 8)) != 0)
					game.holdFlags |= m << 16;	

				// if any hold is wrong and the holds are not the best ones, give a hint
				if ((game.holdFlags & 0xffff0000) != 0 && !game.chooseHolds(game.hand)) {
					// With a hint, the break below leaves the state at replacing, so the player
					// can change holds before drawing.
					game.hintCycle++;
					
					if (VideoPokerGame.assistLevel != 0) {
						messageColor = 0xff4444;	// set bright red color				
						messageLines[0] = "";
						messageLines[1] = "";
						messageLines[2] = "";

						// if there's any win in hand, return the remark about missed combination
						if (game.winKind >= 0 && game.payoffs[game.patternIndex].level < 13) {

							// True when every reference card is held, so the only errors are extra
							// cards held.
							if ((game.holdFlags & 0x1f & (game.holdFlags >>> 8)) == (game.holdFlags & 0x1f)) {
								messageLines[0] = "Do not hold extra";
								messageLines[1] = "cards (kickers)!";
							}
							else {
								messageLines[0] = "You missed a ";
								messageLines[1] = game.texts[1][game.winKind]; 

							}																				
						}
						else { // otherwise check the player's holds against the best holding suggestion
							// A hand made only of the player's held cards, with their masks cut
							// down to held cards, passed to findPayPattern to judge that choice.
							Hand bestHand = new Hand();

							int oldPattern = game.patternIndex, oldFlags, oldHoldMask;
							oldHoldMask = (oldFlags=game.holdFlags) >>> 8;				// player's holds to the low bits

							// fill the dummy hand according to holding pattern
							bestHand.wildCount = game.hand.wildCount;
							bestHand.wildMask = game.hand.wildMask;							
							// Both are counters starting at -1. lastIndex becomes the index of the
							// last copied slot.
							bestHand.pairIndex = bestHand.lastIndex = -1;

							for (m = 0; m < 5; m++)
								if ((oldHoldMask & (1 << game.hand.slots[m].position)) != 0) {
									++bestHand.lastIndex;
									bestHand.slots[bestHand.lastIndex].rank =  game.hand.slots[m].rank;
									bestHand.slots[bestHand.lastIndex].suit =  game.hand.slots[m].suit;
									bestHand.slots[bestHand.lastIndex].position =  game.hand.slots[m].position;

									// apply also the hold mask
									bestHand.slots[bestHand.lastIndex].sameRankMask =  game.hand.slots[m].sameRankMask & (byte) oldHoldMask;
									bestHand.slots[bestHand.lastIndex].sameSuitMask =  game.hand.slots[m].sameSuitMask & (byte) oldHoldMask;	
									bestHand.slots[bestHand.lastIndex].sequenceMask =  game.hand.slots[m].sequenceMask & (byte) oldHoldMask;

									bestHand.slots[bestHand.lastIndex].sameRankCount = game.countBits(bestHand.slots[bestHand.lastIndex].sameRankMask);
									bestHand.slots[bestHand.lastIndex].sameSuitCount = game.countBits(bestHand.slots[bestHand.lastIndex].sameSuitMask);
									bestHand.slots[bestHand.lastIndex].sequenceCount = game.countBits(bestHand.slots[bestHand.lastIndex].sequenceMask);

									bestHand.slots[bestHand.lastIndex].sequenceRanks = 0;

									if (bestHand.slots[bestHand.lastIndex].sameRankCount == 2){
										bestHand.pairIndex = (short) (bestHand.lastIndex);
									}							
								}

							game.findPayPattern(bestHand, game.patternIndex, false);

							// An unchanged strategy means the held set already fits the best
							// strategy. wildMask is read as a card mask, as in paint.
							if (game.patternIndex == oldPattern) 
								if ((bestHand.wildMask & oldHoldMask) != bestHand.wildMask){
									messageLines[0] = "Hold all wild cards!";									
								}
								else {
									messageLines[0] = "These cards give";
									messageLines[1] = "the best return!";									
								}
							else 
								game.showHint(oldPattern);
				
							// findPayPattern and showHint change holdFlags and patternIndex,
							// but only the hint text is wanted.
							game.holdFlags = oldFlags;		// restore original hold pattern, as only the info is required

							game.patternIndex = oldPattern;		// restore status
						}

						stickyHold = true;
						// Starts the scan at card 0, so the cursor lands on the first card with a
						// wrong hold.
						scanIndex = -1;
						holdsShown = true; //to show hold flags
						selectedCard = findNextHeld();
						
						SoundController.playSound(6, 5);
						SoundController.vibrate(500);
						
						break;
					}
				}

				// No hint was needed, so the case continues into the replacing case and draws the
				// cards at once.
				game.state = STATE_SHOWHAND;									

			case STATE_REPLACING:
				
				holdsShown = false;
				game.replaceCards();			
				game.analyseHand();
				game.evaluateHolds(game.hand);							
				
				// Replaced cards are hidden until the deal animation reveals them. Its end moves
				// show hand on to win.
				cardHeld = new boolean[5];
				dealState = ANIM_WAITING;
				
				break;

			case STATE_SHOWHAND:

				if (game.winKind >= 0)	{// winKind -1 indicates that the hand has no win
					message = game.texts[1][game.winKind];

					// Below the top bet, with payoutMode 0, the pay is capped at 250 units. For
					// example, 800 units at bet 4 pays 250 * 4 = 1000.
					short betUnitsPaid = game.payTable[game.winKind].payout;
					if (game.bet != 5 && game.payoutMode == 0 && betUnitsPaid > 250) 
						betUnitsPaid = 250;

					game.handsWon++; 						//increment number of won games and pay winnings
					game.handCounts[game.winKind]++;			
					game.lastWin = betUnitsPaid * game.bet;			// overall winnings of this hand
					game.account += game.lastWin;				// increment credits by winnings
					game.totalWon += game.lastWin;
										
					if (betUnitsPaid >= 2)			// count streaks of wins paying at least 2
						game.winStreak++;
					else
						game.winStreak = 0;

					//DETERMINE ANIMATION TO SHOW
					if (betUnitsPaid >= 50) {
						winDelayMs = 4000;
						winFrame = 5;

					} else if (betUnitsPaid >= 3 && ((game.holdFlags & 0x1f00) == 0x1f00 || ((~game.holdFlags & 0x1f00) == 0x1f00))) {
						// all five cards held or all five discarded
						winDelayMs = 1500;
						winFrame = 6;
						
					} else if (game.winStreak >= 3) {
						// three wins in a row
						winDelayMs = 1500;
						winFrame = 7;
						// The streak restarts after its animation has been shown.
						game.winStreak = 0;

					} else if (betUnitsPaid >= 15) {
						winDelayMs = 1500;
						winFrame = 0;

					} else if (betUnitsPaid >= 9) {
						winDelayMs = 1500;
						winFrame = 1;

					} else if (betUnitsPaid >= 4) {
						winDelayMs = 1500;
						winFrame = 4;

					} else {
						winDelayMs = 1500;
						winFrame = 9;
					}
					// END OF CHECKING FOR ANIMATION TO SHOW 

									
					winState = ANIM_WAITING;
					
					messageColor = 0xf8c808;	// set brighter shade
														
					messageLines[0] = "WINNER PAID " + betUnitsPaid * game.bet;					
					messageLines[1] = "";
					messageLines[2] = Texts.betPrompt[2];
									
					removeCommand(collectCommand);
					
					break;
				}
				else{
					
					messageColor = 0xffffff;
										
					messageLines[0] = "";
					messageLines[1] = "";
					messageLines[2] = Texts.betPrompt[2];
										
					removeCommand(collectCommand);
					// Back to idle with no win. The case continues into the win case so the
					// new-game command comes back.
					game.state = STATE_IDLE;
				}

			case STATE_WIN:
				selectedCard = -1;
				addCommand(newGameCommand);
				break;
			}

			lastState = game.state;
			redraw = true;

		} else
			try {
				// Paces the loop when nothing changed.
				Thread.sleep(10);
			} catch (Exception e) {
			}

			// Applies after both branches. Once hidden, the loop stops requeuing until showNotify
			// starts it again.
			if (!visible) 
				return;

		// Paints at once, before queuing the next pass.
		repaint();
		serviceRepaints();
		display.callSerially(this);
	}

}

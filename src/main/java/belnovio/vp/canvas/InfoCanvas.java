/*
 * Shows one of four scrolling info screens on a MIDP Canvas: an abbreviation legend (11), help
 * lines (9), an editable pay table (8) and play statistics (10). setScreen copies rows from Texts
 * and the shared VideoPokerGame into items and, for the pay table and statistics, into values,
 * then paints at once. paint draws a header, a headline and a window of eight rows (nine for the
 * legend) starting at scrollOffset. keyPressed scrolls that window, hands number or star keys to
 * listener with command, and on the pay table edits payouts and the payback figure in state
 * directly. state must be set before setScreen, and listener and command before keys arrive on
 * screens 9 and 10.
 */
package belnovio.vp.canvas;

import belnovio.vp.game.VideoPokerGame;
import belnovio.vp.logi.Texts;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InfoCanvas extends Canvas
{
	private int screenWidth;
	private int screenHeight;

	/**
	 * Screen code; any value other than 8 to 11 leaves ready false, so paint takes its error-text
	 * branch.
	 */
	public int screen;

	private int centerX; // screenWidth / 2
	/**
	 * Set when the header image can't be loaded at construction; paint then shows errorText
	 * instead of any list.
	 */
	private boolean failed = false;
	private Image offIcon;
	private Image upIcon;
	private Image downIcon;
	private String errorText;
	public String headline;
	/**
	 * X where the value column starts; -1 for legend and help, which have no values.
	 */
	private int column2;
	/**
	 * Row height for the eight list rows below the header.
	 */
	private int downAt;
	/**
	 * Y of the first list row: header image height, one tinyFont line for the headline, and 2
	 * pixels.
	 */
	private int topY;
	private String[] items;
	private int[] values;
	/**
	 * Net count of LEFT/RIGHT edits per pay-table row since the last setScreen; its sign colours
	 * the value green or red.
	 */
	private byte[] changes;
	private boolean ready;
	private int itemCount;
	public int scrollOffset;
	/**
	 * Highlighted item index; keys move it only on the pay table, where LEFT/RIGHT edit that row.
	 */
	public int selected;
	public CommandListener listener;
	public VideoPokerGame state;
	public Command command;

	public InfoCanvas()
	{
		screenWidth = getWidth();
		screenHeight = getHeight();
		centerX = screenWidth / 2;

		try
		{
			// The header image is loaded only to measure it, then dropped; showNotify reloads it
			// for painting. Example: 20px image, 10px font, 180px screen gives topY 32 and downAt
			// 18.
			offIcon = Image.createImage("/menuoff.png");
			topY = offIcon.getHeight() + GameCanvas.tinyFont.getHeight() + 2;
			downAt = (screenHeight - 2 - topY) / 8;
			offIcon = null;
			System.gc();
		}
		catch (Exception ev)
		{
			failed = true;
			errorText = ev.toString();
		}
	}

	public final void setScreen(int newScreen)
	{
		// paint skips the list while ready is false.
		ready = false;
		screen = newScreen;
		values = null;
		items = null;

		switch (screen)
		{
		case 11: // abbreviation legend
			column2 = -1;
			itemCount = Texts.legend.length;
			items = new String[itemCount];

			for (int z = 0; z < itemCount; z++)
			{
				items[z] = Texts.legend[z];
			}

			headline = "Abbreviation";
			scrollOffset = 0;
			selected = 0;
			ready = true;
			break;
		case 9: // help list
			column2 = -1;
			itemCount = state.texts[2].length;
			items = new String[itemCount];

			for (int z = 0; z < itemCount; z++)
			{
				items[z] = state.texts[2][z];
			}

			ready = true;
			headline = "Press S9 for Help";

			scrollOffset = 0;
			selected = 0;

			// helpIndex remembers a help line; zero means start at the top.
			if (state.helpIndex != 0)
			{
				selected = state.helpIndex;

				// Try to put the remembered help line four rows down the page; near the end, pin
				// the page so it ends at the last items. With 20 items and line 18, scrollOffset
				// becomes 12.
				if (selected - 4 + 8 <= items.length)
				{
					scrollOffset = selected - 4;

					if (scrollOffset < 0)
					{
						scrollOffset = 0;
					}
				}
				else
				{
					scrollOffset = items.length - 8;
				}
			}

			ready = true;
			break;
		case 8: // pay table
			// Leaves room at the right edge for a four-digit payout.
			column2 = screenWidth - GameCanvas.coinFont.stringWidth("0000");
			scrollOffset = 0;
			selected = 0;
			itemCount = state.texts[1].length;
			items = new String[itemCount];
			values = new int[itemCount];

			for (int z = 0; z < itemCount; z++)
			{
				items[z] = state.texts[1][z];
			}

			for (int z = 0; z < itemCount; z++)
			{
				values[z] = state.payTable[z].payout;
			}

			// payback holds whole percent in [0] and thousandths of a percent in [1]; the headline
			// shows two decimals, so {99, 544} reads Payback 99.54%.
			int pbExtra = state.payback[1] / 10;
			String pbExtra2;

			if (pbExtra < 10)
			{
				pbExtra2 = "0" + pbExtra;
			}
			else if (pbExtra < 100)
			{
				pbExtra2 = String.valueOf(pbExtra);
			}
			else
			{
				pbExtra2 = "00";
			}

			headline = "Payback " + state.payback[0] + "." + pbExtra2 + "%";
			ready = true;
			break;
		case 10: // statistics
			column2 = screenWidth - GameCanvas.coinFont.stringWidth("00:00:00");
			headline = "Use * to reset stats";
			scrollOffset = 0;
			selected = 0;
			// Statistics rows are the stat labels followed by one row per hand name from texts[1];
			// values 0 to 6 fill the stat rows and handCounts fill from index 7, so this relies on
			// seven stat labels.
			int count1 = Texts.statLabels.length;
			int count2 = state.texts[1].length;
			itemCount = count1 + count2;
			items = new String[itemCount];
			values = new int[itemCount];

			for (int z = 0; z < Texts.statLabels.length; z++)
			{
				items[z] = Texts.statLabels[z];
			}

			for (int z = 0; z < state.texts[1].length; z++)
			{
				items[z + count1] = state.texts[1][z];
			}

			int XX;

			// scaled down for large totals; the products are taken as long, so large totals
			// don't overflow int
			if (state.totalBet > 10000000)
			{
				XX = (int)((state.totalWon * 100L) / (state.totalBet / 100));
			}
			else
			{
				if (state.totalBet > 1000000)
				{
					XX = (int)((state.totalWon * 1000L) / (state.totalBet / 10));
				}
				else
				{
					if (state.totalBet > 0)
					{
						XX = (int)((state.totalWon * 10000L) / state.totalBet);
					}
					else
					{
						XX = 0;
					}
				}
			}

			// Stored with 10000 added; paint shows it as a percent with two decimals, so 2500
			// reads 125.00%.
			values[0] = 10000 + XX;
			values[1] = state.totalWon;
			values[2] = state.handsPlayed;
			values[3] = state.handsWon;
			values[4] = state.hintCycle;
			values[5] = state.playSeconds;

			if (state.playSeconds == 0)
			{
				values[6] = 0;
			}
			else
			{
				// Hands per hour: 100 hands in 7200 seconds gives 50.
				values[6] = (3600 * state.handsPlayed) / state.playSeconds;
			}

			for (int z = 0; z < state.handCounts.length; z++)
			{
				values[z + 7] = state.handCounts[z];	
			}

			ready = true;
			break;
		}

		// A fresh zeroed changes array each time, sized to the new list.
		changes = new byte[itemCount];
		repaint();
		// Forces the new screen to be painted before returning.
		serviceRepaints();
	}

	/**
	 * Images are held only while shown and released in hideNotify; paint draws offIcon, upIcon and
	 * downIcon, so it relies on this load.
	 */
	protected final void showNotify()
	{
		try
		{
			offIcon = Image.createImage("/menuoff.png");
			upIcon = Image.createImage("/up.png");
			downIcon = Image.createImage("/down.png");
		}
		catch (Exception ding)
		{
			System.out.println("ITEXTSHOW: " + ding.toString());
		}
	}

	protected final void hideNotify()
	{
		offIcon = null;
		upIcon = null;
		downIcon = null;
		System.gc();
	}

	protected final void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());

		if ((!failed) && (ready))
		{
			g.setFont(GameCanvas.infoFont);
			g.drawImage(offIcon, centerX, 0, Graphics.TOP | Graphics.HCENTER);

			if (screen != 11)
			{
				g.drawString(state.texts[0][0], centerX, 1, Graphics.TOP | Graphics.HCENTER);
			}
			else
			{
				g.drawString("Abbreviation", centerX, 1, Graphics.TOP | Graphics.HCENTER);
			}

			int rowOffset = topY;
			int downAt2 = downAt;
			int drawMax;
			g.setFont(GameCanvas.tinyFont);

			if (screen != 11)
			{
				g.setColor(0xF8C808);
				g.drawString(headline, centerX, 0 + offIcon.getHeight() + 1, 
					Graphics.TOP | Graphics.HCENTER);
				// Screens other than the legend show eight rows in coinFont under the yellow
				// headline.
				drawMax = Math.min(8, itemCount);
				g.setFont(GameCanvas.coinFont);
			}
			else
			{
				// The legend has no headline, so it starts right under the header image and fits
				// nine rows in tinyFont.
				drawMax = Math.min(9, itemCount);
				rowOffset = offIcon.getHeight() + 2;
				downAt2 = (screenHeight - rowOffset) / 9;
			}

			for (int z = 0; z < drawMax; z++)
			{
				g.setColor(0xFFFFFF);
				int t = z + scrollOffset;
				int y = rowOffset + (z * downAt2) + 2;
				boolean addon = true;

				if (screen != 11)
				{
					// The selected row gets a grey bar behind it.
					if (t == selected)
					{
						g.setColor(0x333333);
						g.fillRect(0, y - 1, screenWidth, downAt2);
						g.setColor(0xFFFFFF);
					}

					// A leading % marks a special row: help draws it in red without the %; on
					// other screens only rows 0 and 5 are drawn, with their values formatted here,
					// and any other % row stays blank.
					if (items[t].startsWith("%"))
					{
						if (screen == 9)
						{
							g.setColor(0xAA0000);
							g.drawString(items[t].substring(1), 2, 0 + y, Graphics.TOP | Graphics.LEFT);
							g.setColor(0xFFFFFF);
						}
						else
						{
							addon = false;

							if (t == 0)
							{
								int pbExtra = values[t] % 100;
								String pbExtra2 = "";

								if (pbExtra < 10)
								{
									pbExtra2 = "0" + pbExtra;
								}
								else if (pbExtra < 100)
								{
									pbExtra2 = String.valueOf(pbExtra);
								}
								else
								{
									pbExtra2 = "00";
								}

								// Label followed by the value, centred: 12500 prints 125.00%.
								g.drawString(items[t].substring(1)
									+ (values[t] / 100) + "." + pbExtra2 + "%",
									centerX, 0 + y, Graphics.TOP | Graphics.HCENTER);
							}
							else if (t == 5)
							{
								g.drawString(items[t].substring(1), 2, 0 + y,
									Graphics.TOP | Graphics.LEFT);
								// Example: 3725 seconds prints 1:02:05; hours are not padded.
								int secs = values[t];
								int hours = secs / 3600;
								secs %= 3600;
								int mins = secs / 60;
								secs %= 60;
								String stime1 = "";

								if (mins < 10)
								{
									stime1 = "0" + mins;
								}
								else if (mins < 100)
								{
									stime1 = String.valueOf(mins);
								}
								else
								{
									stime1 = "00";
								}

								String stime3 = "";

								if (secs < 10)
								{
									stime3 = "0" + secs;
								}
								else if (secs < 100)
								{
									stime3 = String.valueOf(secs);
								}
								else
								{
									stime3 = "00";
								}

								g.drawString(hours + ":" + stime1 + ":" + stime3,
									column2, 0 + y, Graphics.TOP | Graphics.LEFT);
							}
						}
					}
					else
					{
						g.drawString(items[t], 2, 0 + y, Graphics.TOP | Graphics.LEFT);
					}
				}
				else
				{
					g.drawString(items[t], 2, 0 + y, Graphics.TOP | Graphics.LEFT);
				}

				// Legend and help have no values; addon is false for % rows already drawn above.
				if (values != null)
				{
					if (addon)
					{
						if (changes[t] > 0)
						{
							g.setColor(0x00AA00);
						}
						else if (changes[t] < 0)
						{
							g.setColor(0xAA0000);
						}
						else
						{
							g.setColor(0xFFFFFF);
						}

						g.drawString(String.valueOf(values[t]), column2, 0 + y,
							Graphics.TOP | Graphics.LEFT);
					}
				}
			}

			int sizeX = screenWidth - 3;

			if (scrollOffset != 0)
			{
				if (screen == 11)
				{
					g.drawImage(upIcon, sizeX, rowOffset + 5, Graphics.BOTTOM | Graphics.RIGHT);
				}
				else
				{
					g.drawImage(upIcon, sizeX, rowOffset, Graphics.BOTTOM | Graphics.RIGHT);
				}
			}

			int t2;

			if (screen != 11)
			{
				// t2 is one past the last visible index; the down arrow shows while more items lie
				// below.
				t2 = scrollOffset + 8;
			}
			else
			{
				t2 = scrollOffset + 8 + 1;
			}

			if ((itemCount > 8) && (t2 != itemCount))
			{
				g.drawImage(downIcon, sizeX, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			}
		}
		else
		{
			g.drawString("ERR: " + errorText, screenWidth >> 1,
				screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
		}
	}

	protected final void keyPressed(int keyCode)
	{
		// Keys 1 to 9 on help, or * on statistics, pass command to listener; the key still goes
		// through the game-action handling below.
		if (screen == 9)
		{
			switch (keyCode)
			{
			case KEY_NUM1:
			case KEY_NUM2:
			case KEY_NUM3:
			case KEY_NUM4:
			case KEY_NUM5:
			case KEY_NUM6:
			case KEY_NUM7:
			case KEY_NUM8:
			case KEY_NUM9:
				listener.commandAction(command, this);
				break;
			}
		}
		else if (screen == 10)
		{
			switch (keyCode)
			{
			case KEY_STAR:
				listener.commandAction(command, this);
				break;
			}
		}

		switch (getGameAction(keyCode))
		{
		// Outside the pay table UP and DOWN only scroll; on the pay table they move selected and
		// scroll to keep it inside the eight-row window.
		case UP:
			if (screen != 8)
			{
				if (scrollOffset > 0)
				{
					scrollOffset -= 1;
				}
			}
			else
			{
				if (selected > 0)
				{
					selected -= 1;
				}

				if (selected < scrollOffset)
				{
					scrollOffset -= 1;
				}
			}

			break;
		case DOWN:
			if (screen != 8)
			{
				int t2;

				if (screen != 11)
				{
					t2 = scrollOffset + 8;
				}
				else
				{
					t2 = scrollOffset + 8 + 1;
				}

				// Same end test as the down arrow in paint, so scrolling stops when the arrow
				// would no longer be drawn.
				if ((itemCount > 8) && (t2 != itemCount))
				{
					scrollOffset += 1;
				}
			}
			else
			{
				if (selected + 1 < itemCount)
				{
					selected += 1;
				}

				if (selected + 1 > scrollOffset + 8)
				{
					scrollOffset += 1;
				}
			}

			break;
		case LEFT:
			if (screen == 8)
			{
				// Lowers the payout by its step and writes it back to state.payTable, then takes
				// the step's payback change off, borrowing 1000 thousandths from the whole part
				// when the fraction goes negative. Example: {99, 20} less 50 thousandths gives
				// {98, 970}.
				values[selected] -= state.payStep[selected][0]; // coins
				state.payTable[selected].payout = (short)values[selected];
				changes[selected] -= 1;
				state.payback[1] -= state.payStep[selected][2];

				if (state.payback[1] < 0)
				{
					state.payback[0] -= 1;
					state.payback[1] += 1000;
				}

				state.payback[0] -= state.payStep[selected][1];
				int pbExtra = state.payback[1] / 10;
				String pbExtra2;

				if (pbExtra < 10)
				{
					pbExtra2 = "0" + pbExtra;
				}
				else if (pbExtra < 100)
				{
					pbExtra2 = String.valueOf(pbExtra);
				}
				else
				{
					pbExtra2 = "00";
				}

				headline = "Payback " + state.payback[0] + "." + pbExtra2 + "%";
			}

			break;
		case RIGHT:
			if (screen == 8)
			{
				values[selected] += state.payStep[selected][0];
				state.payTable[selected].payout = (short)values[selected];
				changes[selected] += 1;
				state.payback[1] += state.payStep[selected][2];

				// Carries into the whole percent when the fraction reaches 1000: {98, 970} plus 50
				// gives {99, 20}.
				if (state.payback[1] / 1000 > 0)
				{
					state.payback[0] += 1;
					state.payback[1] %= 1000;
				}

				state.payback[0] += state.payStep[selected][1];
				int pbExtra = state.payback[1] / 10;
				String pbExtra2;

				if (pbExtra < 10)
				{
					pbExtra2 = "0" + pbExtra;
				}
				else if (pbExtra < 100)
				{
					pbExtra2 = String.valueOf(pbExtra);
				}
				else
				{
					pbExtra2 = "00";
				}

				headline = "Payback " + state.payback[0] + "." + pbExtra2 + "%";
			}

			break;
		}

		// Repaints after every key, so headline and value changes show at once.
		repaint();
	}
}

/*
 * Runs a video poker app by building three canvases and a fixed set of commands, then sending
 * every user action through commandAction. commandAction keeps an integer screenState, plus
 * savedState for screens reachable from two places, and uses them to pick what Back does and which
 * canvas startApp shows again after a pause. A VideoPokerGame is created when a game is picked
 * from the select-game list and is shared by the game and info canvases. That game is saved on
 * pause, on destroy and when leaving its menu. Several commands are handled by calling
 * commandAction again with another command, so one press can pass through several branches.
 */
package belnovio.vp.core;

import belnovio.util.SoundController;
import belnovio.vp.canvas.GameCanvas;
import belnovio.vp.canvas.MenuCanvas;
import belnovio.vp.canvas.InfoCanvas;
import belnovio.vp.game.VideoPokerGame;
import belnovio.vp.logi.Texts;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class VideoPokerMIDlet extends MIDlet implements CommandListener
{
	/**
	 * Values set in this class: 0 splash, 1 main menu, 2 options, 3 about, 4 credits, 5 help, 6
	 * select game, 7 game menu, 8 payoffs, 9 strategy, 10 stats, 11 the view opened by
	 * abbrevCommand, 12 game canvas.
	 */
	int screenState;

	/**
	 * commandAction holds this monitor for its whole body; Java monitors are reentrant, so its
	 * nested calls to itself do not block.
	 */
	public static Object lock = new Object();

	public static Display display;

	/**
	 * menuCanvas shows the splash, every menu, the text screens and the yes/no popups; infoCanvas
	 * shows states 8 to 11; gameCanvas shows state 12.
	 */
	MenuCanvas menuCanvas;
	InfoCanvas infoCanvas;
	GameCanvas gameCanvas;
	
	/**
	 * commandAction tells commands apart by identity, so each one is created once in the
	 * constructor and the same object is put in menu lists and added to canvases.
	 */
	Command okCommand;
	Command backCommand;
	Command quitYesCommand;
	Command quitNoCommand;
	Command selectGameCommand;
	Command optionsCommand;
	Command aboutCommand;
	Command creditsCommand;
	Command playCommand;
	Command payoffsCommand;
	Command strategyCommand;
	Command statsCommand;
	Command helpCommand;
	Command abbrevCommand;
	Command resumeCommand;
	Command restartCommand;
	Command resetCommand;
	Command quitCommand;
	Command confirmYesCommand;
	Command confirmNoCommand;
	Command betCommand;
	Command drawCommand;
	Command audioCommand;
	/**
	 * Label shown under audioCommand in the options list; the audio branch finds it by indexOf and
	 * rewrites its text to the current musicLevel.
	 */
	StringItem audioItem;
	Command assistCommand;
	StringItem assistItem;

	/**
	 * Null until a game is selected and again after Back from the game menu, which is why pauseApp
	 * and destroyApp test it before saving.
	 */
	VideoPokerGame game;

	/**
	 * Screen that was active when options or strategy was opened; Back reads it to return to the
	 * game menu (7) or to play (12).
	 */
	int savedState;
	/**
	 * True only until the first startApp, so the splash and its delay run once and later calls
	 * just restore the screen.
	 */
	boolean started;
	/**
	 * Set when the reset prompt is raised from the stats screen, so closing the prompt returns to
	 * stats instead of the game.
	 */
	boolean needStatsRefresh;

	/**************************************************************************
	Initialize componenets of the MIDlet.
	**************************************************************************/
	public VideoPokerMIDlet()
	{
		try
		{
			SoundController.init(Texts.soundFiles);
			display = Display.getDisplay(this);

			// Runs before the option items below read musicLevel and assistLevel.
			VideoPokerGame.loadSettings();

			// All of these use priority 1; the per-game commands built for the select-game list
			// use priority 3, which is how commandAction recognises them.
			okCommand = new Command("Ok", Command.OK, 1);
			backCommand = new Command("Back", Command.BACK, 1);
			quitYesCommand = new Command("Yes", Command.EXIT, 1);
			quitNoCommand = new Command("No", Command.BACK, 1);
			selectGameCommand = new Command("Select Game", Command.SCREEN, 1);
			optionsCommand = new Command("Options", Command.SCREEN, 1);
			aboutCommand = new Command("About Video Poker", Command.SCREEN, 1);
			creditsCommand = new Command("Credits", Command.SCREEN, 1);
			quitCommand = new Command("Quit", Command.BACK, 1);
			playCommand = new Command("Play", Command.SCREEN, 1);
			payoffsCommand = new Command("Payoffs", Command.SCREEN, 1);
			strategyCommand = new Command("Strategy", Command.SCREEN, 1);
			statsCommand = new Command("Stats", Command.SCREEN, 1);
			helpCommand = new Command("Help", Command.SCREEN, 1);
			abbrevCommand = new Command("Abrv", Command.SCREEN, 1);
			betCommand = new Command("Bet", Command.OK, 1);
			drawCommand = new Command("Draw", Command.OK, 1);
			resumeCommand = new Command("Resume", Command.SCREEN, 1);
			resetCommand = new Command("Reset", Command.SCREEN, 1);
			restartCommand = new Command("Restart", Command.SCREEN, 1);
			confirmYesCommand = new Command("Yes", Command.EXIT, 1);
			confirmNoCommand = new Command("No", Command.BACK, 1);
			audioCommand = new Command("Audio/Vibrate", Command.ITEM, 1);
			assistCommand = new Command("Game Assistance", Command.ITEM, 1);

			// musicLevel cycles through 0 to 3 and assistLevel through 0 and 1 in commandAction,
			// so both label arrays are indexed with those ranges.
			audioItem = new StringItem("", Texts.audioModes[VideoPokerGame.musicLevel]);
			assistItem = new StringItem("", Texts.toggleOptions[VideoPokerGame.assistLevel]);

			// The canvas is registered as the listener and also stores it in its own field; the
			// splash is drawn now and replaced by the main menu in startApp or pauseApp.
			menuCanvas = new MenuCanvas();
			menuCanvas.setCommandListener(this);
			menuCanvas.commandListener = this;
			menuCanvas.showSplash();
			screenState = 0;

			infoCanvas = new InfoCanvas();
			infoCanvas.addCommand(backCommand);
			infoCanvas.setCommandListener(this);
			infoCanvas.listener = this;
			
			gameCanvas = new GameCanvas();
			gameCanvas.addCommand(backCommand);
			gameCanvas.setCommandListener(this);
			// Besides the shared Back command, the game canvas gets strategyCommand as its menu
			// command and the Bet and Draw commands, whose presses change game.state here.
			gameCanvas.menuCommand = strategyCommand;
			gameCanvas.commandListener = this;
			gameCanvas.display = display;
			GameCanvas.newGameCommand = betCommand;
			GameCanvas.collectCommand = drawCommand;
			
			VideoPokerGame.canvas = gameCanvas;
			started = true;
			needStatsRefresh = false;
		}
		catch(Exception e)
		{
			// A failure is only printed, so any field after the failing step stays null.
			System.out.println("INIT: " + e);
			e.printStackTrace();
		}
	}

	/*************************************************************************
	Start the MIDlet.
	**************************************************************************/
	protected final void startApp()
	{
		// Make sure we only have to delay at startup
		//  and not on resume from pause 
		if(started)
		{
			// Cleared first so every later startApp, after a pause, takes the restore branch.
			started = false;
			display.setCurrent(menuCanvas);
			SoundController.playSound(8, 1);
			
			// Sleeping inside startApp keeps the splash visible for three seconds before the main
			// menu replaces it.
			try{Thread.sleep(3000);}
			catch(Exception e){}

			// The same five-entry main menu is built in pauseApp and when Back returns to state 1.
			menuCanvas.initEmptyMenu("Main Menu");
			screenState = 1;

			menuCanvas.addCommand(quitCommand);
			menuCanvas.addCommand(okCommand);
			menuCanvas.items.addElement(selectGameCommand);
			menuCanvas.items.addElement(optionsCommand);
			menuCanvas.items.addElement(aboutCommand);
			menuCanvas.items.addElement(creditsCommand);
			menuCanvas.items.addElement(quitCommand);
			menuCanvas.repaint();
			menuCanvas.serviceRepaints();
		}

		// App resumed from pause, so go to current screen
		else
		{
			// Restores the canvas that matches the saved state: 12 is play, 8 to 11 are info
			// screens, and every other state lives on menuCanvas, which still holds what was last
			// built.
			switch(screenState)
			{
				case 12:
					display.setCurrent(gameCanvas);
					break;
				case 8:
				case 9:
				case 10:
				case 11:
					display.setCurrent(infoCanvas);
					break;
				default:
					display.setCurrent(menuCanvas);
					break;
			}
		}
	}

	/*************************************************************************
	Pause the MIDlet. Called before the MIDlet is paused
	**************************************************************************/
	protected final void pauseApp()
	{
		SoundController.stopSound();

		// Paused during the splash screen: set up the main menu
		if(screenState == 0)
		{
			// When pause comes while the splash is up, the main menu is filled in here, because
			// the resume branch of startApp only calls setCurrent.
			screenState = 1;

			menuCanvas.addCommand(quitCommand);
			menuCanvas.addCommand(okCommand);
			menuCanvas.items.addElement(selectGameCommand);
			menuCanvas.items.addElement(optionsCommand);
			menuCanvas.items.addElement(aboutCommand);
			menuCanvas.items.addElement(creditsCommand);
			menuCanvas.items.addElement(quitCommand);
			menuCanvas.repaint();
			menuCanvas.serviceRepaints();
		}

		// Progress is saved on each pause.
		if(game != null)
		{
			game.saveGame();
		}
	}

	/*************************************************************************
	Destroy the MIDlet.
	*************************************************************************/
	protected final void destroyApp(boolean arg0)
	{
		if(game != null)
		{
			// Also reached from the quit confirmation, which calls destroyApp itself before
			// notifyDestroyed.
			game.saveGame();
		}
	}

	/*************************************************************************
	Action to perform when a command is entered
	**************************************************************************/
	public final void commandAction(Command command, Displayable displayable)
	{
		synchronized(lock)
		{
			// A game was chosen from the select game menu
			if(command.getPriority() == 3)
			{
				// Only the select-game entries have priority 3, and they are built in gameNames
				// order, so selectedIndex is the game's index. Example: picking the third entry
				// creates game 2.
				game = new VideoPokerGame(menuCanvas.selectedIndex);
				gameCanvas.game = game;
				infoCanvas.state = game;
				screenState = 7;

				menuCanvas.initEmptyMenu(game.texts[0][0]);
				// -1: no hand in progress
				if(game.state == -1)
				{
					menuCanvas.items.addElement(playCommand);
				}
				else
				{
					menuCanvas.items.addElement(resumeCommand);
					menuCanvas.items.addElement(restartCommand);
				}
				menuCanvas.items.addElement(optionsCommand);
				menuCanvas.items.addElement(payoffsCommand);
				menuCanvas.items.addElement(strategyCommand);
				menuCanvas.items.addElement(statsCommand);
				menuCanvas.items.addElement(helpCommand);
				menuCanvas.repaint();
				menuCanvas.serviceRepaints();
			}

			// Ok
			else if(command == okCommand)
			{
				// OK re-dispatches the highlighted entry only when it is a Command; picking a
				// StringItem label in the options list does nothing.
				Object ob = menuCanvas.items.elementAt(menuCanvas.selectedIndex);
				if(ob instanceof Command)
				{
					Command temp = (Command)ob;
					commandAction(temp, menuCanvas);
				}
			}

			// Go back to previous screen
			else if(command == backCommand)
			{
				switch(screenState)
				{
					case 2:
						// Options menu
						if(savedState == 7)
						{
							// Options opened from the game menu go back to it; otherwise control
							// falls into the next case and the main menu is rebuilt.
							screenState = 7;
							menuCanvas.initEmptyMenu(game.texts[0][0]);
							menuCanvas.addCommand(okCommand);
							if(game.state == -1)
							{
								menuCanvas.items.addElement(playCommand);
							}
							else
							{
								menuCanvas.items.addElement(resumeCommand);
								menuCanvas.items.addElement(restartCommand);
							}
							menuCanvas.items.addElement(optionsCommand);
							menuCanvas.items.addElement(payoffsCommand);
							menuCanvas.items.addElement(strategyCommand);
							menuCanvas.items.addElement(statsCommand);
							menuCanvas.items.addElement(helpCommand);
							menuCanvas.repaint();
							menuCanvas.serviceRepaints();
							break;
						}

						// About, Credits or Select Game screen
					case 3:
					case 4:
					case 6:
						screenState = 1;
						menuCanvas.initEmptyMenu("Main Menu");
						// Removing before adding leaves exactly Quit and OK on the canvas without
						// duplicates.
						menuCanvas.removeCommand(okCommand);
						menuCanvas.removeCommand(backCommand);
						menuCanvas.addCommand(quitCommand);
						menuCanvas.addCommand(okCommand);
						menuCanvas.items.addElement(selectGameCommand);
						menuCanvas.items.addElement(optionsCommand);
						menuCanvas.items.addElement(aboutCommand);
						menuCanvas.items.addElement(creditsCommand);
						menuCanvas.items.addElement(quitCommand);
						menuCanvas.repaint();
						menuCanvas.serviceRepaints();
						break;

					case 9:
						// Strategy opened from the game canvas, where savedState is 12, returns to
						// play; from the game menu it falls through to rebuild that menu.
						infoCanvas.removeCommand(abbrevCommand);
						if(savedState == 12)
						{
							screenState = 12;
							commandAction(playCommand, menuCanvas);
							break;
						}
						// falls through to the game menu
					case 10:
						// Stats drops its Reset command, then this case and cases 8 and 12
						// continue into the Help case, which rebuilds the game menu.
						infoCanvas.removeCommand(resetCommand);
					case 8:
					case 12:
						screenState = 7;
						display.setCurrent(menuCanvas);
					case 5:
						// Help screen
						screenState = 7;
						menuCanvas.initEmptyMenu(game.texts[0][0]);
						menuCanvas.addCommand(okCommand);
						if(game.state == -1)
						{
							menuCanvas.items.addElement(playCommand);
						}
						else
						{
							menuCanvas.items.addElement(resumeCommand);
							menuCanvas.items.addElement(restartCommand);
						}
						menuCanvas.items.addElement(optionsCommand);
						menuCanvas.items.addElement(payoffsCommand);
						menuCanvas.items.addElement(strategyCommand);
						menuCanvas.items.addElement(statsCommand);
						menuCanvas.items.addElement(helpCommand);
						menuCanvas.repaint();
						menuCanvas.serviceRepaints();
						break;

					case 7:
						// Leave the game and return to select game screen
						game.saveGame();
						// Leaving the game menu saves and drops the game, then reopens the
						// select-game list through its own branch.
						game = null;
						commandAction(selectGameCommand, menuCanvas);
						break;
						
					case 11:
						// Back from the view opened by abbrevCommand returns to full strategy and
						// puts the abbreviation command back; savedState is left as is, so a
						// further Back still returns to where strategy was opened.
						screenState = 9;
						infoCanvas.setScreen(screenState);
						infoCanvas.addCommand(abbrevCommand);
						infoCanvas.repaint();
						infoCanvas.serviceRepaints();
						break;
				}
			}

			// Quit question prompt
			else if(command == quitCommand)
			{
				// Remove commands
				menuCanvas.removeCommand(quitCommand);
				// Swaps Quit and OK for Yes and No while the popup is up; the No branch swaps them
				// back.
				menuCanvas.removeCommand(okCommand);
				menuCanvas.addCommand(quitYesCommand);
				menuCanvas.addCommand(quitNoCommand);
				menuCanvas.needsRepaint = true;
				menuCanvas.popupVisible = true;
				menuCanvas.popupTitle = "Quit Game?";
				menuCanvas.popupMessage = "Are you Sure?";
				menuCanvas.repaint();
				menuCanvas.serviceRepaints();
			}

			// Quit the app
			else if(command == quitYesCommand)
			{
				// destroyApp is called directly so the game is saved before notifyDestroyed ends
				// the app.
				destroyApp(true);
				notifyDestroyed();
			}

			// Stay on the app
			else if(command == quitNoCommand)
			{
				menuCanvas.removeCommand(quitYesCommand);
				menuCanvas.removeCommand(quitNoCommand);
				menuCanvas.addCommand(quitCommand);
				menuCanvas.addCommand(okCommand);

				menuCanvas.needsRepaint = true;
				menuCanvas.popupVisible = false;
				menuCanvas.repaint();
				menuCanvas.serviceRepaints();
			}

			else if(command == audioCommand)
			{
				// Audio control
				VideoPokerGame.musicLevel--;
				// Steps down and wraps: 3, 2, 1, 0, then -1 becomes 3. Levels 0 and 1 stop any
				// sound that is playing.
				if(VideoPokerGame.musicLevel <= -1)
				{
					VideoPokerGame.musicLevel = 3;
				}
				if(VideoPokerGame.musicLevel == 0 ||
						VideoPokerGame.musicLevel == 1)
				{
					SoundController.stopSound();
				}
				menuCanvas.needsRepaint = true;

				// Replace the item label
				int index = menuCanvas.items.indexOf(audioItem);
				// The label is found by identity in the menu list and its text is changed in
				// place.
				StringItem temp = (StringItem)menuCanvas.items.elementAt(index);
				temp.setText(Texts.audioModes[VideoPokerGame.musicLevel]);
				menuCanvas.items.setElementAt(temp, index);

				menuCanvas.repaint();
				menuCanvas.serviceRepaints();
			}
			else if(command == assistCommand)
			{
				// Assistance control
				VideoPokerGame.assistLevel--;
				// assistLevel only toggles between 1 and 0.
				if(VideoPokerGame.assistLevel <= -1)
				{
					VideoPokerGame.assistLevel = 1;
				}
				menuCanvas.needsRepaint = true;

				// Replace the item label
				int index = menuCanvas.items.indexOf(assistItem);
				// Same label update as the audio branch, using the toggle text for 0 or 1.
				StringItem temp = (StringItem)menuCanvas.items.elementAt(index);
				temp.setText(Texts.toggleOptions[VideoPokerGame.assistLevel]);
				menuCanvas.items.setElementAt(temp, index);

				menuCanvas.repaint();
				menuCanvas.serviceRepaints();
			}

			// Options menu
			else if(command == optionsCommand)
			{
				// Records where options was opened; Back treats only a saved 7 specially.
				savedState = screenState;
				screenState = 2;
				menuCanvas.initEmptyMenu("Options");
				menuCanvas.removeCommand(quitCommand);
				menuCanvas.removeCommand(okCommand);
				menuCanvas.addCommand(backCommand);
				menuCanvas.items.addElement(audioCommand);
				menuCanvas.items.addElement(audioItem);
				menuCanvas.items.addElement(assistCommand);
				menuCanvas.items.addElement(assistItem);
				menuCanvas.repaint();
				menuCanvas.serviceRepaints();
			}

			// Credits Page
			else if(command == creditsCommand)
			{
				screenState = 4;
				menuCanvas.initTextScreen("Credits", Texts.credits);
				menuCanvas.removeCommand(okCommand);
				menuCanvas.removeCommand(quitCommand);
				menuCanvas.addCommand(backCommand);
				menuCanvas.repaint();
				menuCanvas.serviceRepaints();
			}

			else if(command == aboutCommand)
			{
				// About screen
				screenState = 3;
				// The About screen shows Texts.strategyTips as its body.
				menuCanvas.initTextScreen("About Video Poker", Texts.strategyTips);
				menuCanvas.removeCommand(okCommand);
				menuCanvas.removeCommand(quitCommand);
				menuCanvas.addCommand(backCommand);
				menuCanvas.repaint();
				menuCanvas.serviceRepaints();
			}

			// Select game screen
			else if(command == selectGameCommand)
			{
				// New commands are built on each visit, one per game name with priority 3, in
				// gameNames order.
				Command[] coms = new Command[VideoPokerGame.gameNames.length];
				for(int i = 0; i < VideoPokerGame.gameNames.length; i++)
				{
					coms[i] = new Command(VideoPokerGame.gameNames[i], Command.ITEM, 3);
				}
				screenState = 6;
				menuCanvas.initCommandMenu("Select Game", coms);
				menuCanvas.removeCommand(okCommand);
				menuCanvas.removeCommand(backCommand);
				menuCanvas.removeCommand(quitCommand);
				menuCanvas.addCommand(backCommand);
				menuCanvas.addCommand(okCommand);

				// Highlight the most recently played game
				if(VideoPokerGame.gameIndex != -1)
				{
					// gameIndex is -1 when no game has been chosen yet; otherwise that game starts
					// highlighted.
					menuCanvas.selectedIndex = VideoPokerGame.gameIndex;
				}

				menuCanvas.repaint();
				menuCanvas.serviceRepaints();
			}

			// Help Screen menu
			else if(command == helpCommand)
			{
				screenState = 5;
				menuCanvas.initTextScreen("Help", Texts.helpScreens);
				menuCanvas.removeCommand(okCommand);
				menuCanvas.removeCommand(quitCommand);
				menuCanvas.addCommand(backCommand);
				menuCanvas.repaint();
				menuCanvas.serviceRepaints();
			}

			// Start playing game
			else if(command == playCommand)
			{
				screenState = 12;
				display.setCurrent(gameCanvas);
				// Flags the game canvas to redraw now that it is current again.
				gameCanvas.redraw = true;
			}
			
			// Make Bet
			else if(command == betCommand)
			{
				// Bet puts the game in state 1; Draw advances the state by one.
				game.state = 1;
			}
			
			// Draw
			else if(command == drawCommand)
			{
				game.state++;
			}

			// Paytables
			else if(command == payoffsCommand)
			{
				// Back from this screen, state 8, rebuilds the game menu.
				screenState = 8;
				infoCanvas.setScreen(8);
				display.setCurrent(infoCanvas);
			}

			// Strategy
			else if(command == strategyCommand)
			{
				// Strategy can be opened from the game menu and from the game canvas's menu
				// command; savedState records which, for Back.
				savedState = screenState;
				screenState = 9;
				infoCanvas.setScreen(9);
				infoCanvas.addCommand(abbrevCommand);
				infoCanvas.command = abbrevCommand;
				display.setCurrent(infoCanvas);
			}
			else if(command == abbrevCommand)
			{
				// Hides its own command while this view is up; Back from state 11 restores it.
				screenState = 11;
				infoCanvas.setScreen(11);
				infoCanvas.removeCommand(abbrevCommand);
				infoCanvas.repaint();
				infoCanvas.serviceRepaints();
			}

			// Show stats screen
			else if(command == statsCommand)
			{
				screenState = 10;
				// The info canvas is given the Reset command both as its field and on screen.
				infoCanvas.command = resetCommand;
				infoCanvas.setScreen(10);
				infoCanvas.addCommand(resetCommand);
				display.setCurrent(infoCanvas);
			}

			// Resume game
			else if(command == resumeCommand)
			{
				screenState = 12;
				// Resume is the same as Play, which switches to the game canvas.
				commandAction(playCommand, menuCanvas);
			}

			// Reset prompt, from the stats screen or as Restart from the game menu
			else if(command == resetCommand || command == restartCommand)
			{
				// Remove commands
				menuCanvas.removeCommand(backCommand);
				// The popup is drawn on menuCanvas. Restart comes from the game menu, which is
				// already showing; Reset comes from stats, so the display must switch.
				menuCanvas.removeCommand(okCommand);
				menuCanvas.addCommand(confirmYesCommand);
				menuCanvas.addCommand(confirmNoCommand);
				menuCanvas.needsRepaint = true;
				menuCanvas.popupVisible = true;
				menuCanvas.popupTitle = "Delete Game Data?";
				menuCanvas.popupMessage = "Are you Sure?";

				menuCanvas.repaint();
				menuCanvas.serviceRepaints();

				// From the stats screen, switch to the menu canvas to show the prompt
				if(screenState == 10)
				{
					infoCanvas.removeCommand(resetCommand);
					needStatsRefresh = true;
					display.setCurrent(menuCanvas);
				}
				else
				{
					menuCanvas.repaint();
					menuCanvas.serviceRepaints();
				}
			}

			// Delete the game data and start over
			else if(command == confirmYesCommand)
			{
				// The old data is reset and a fresh game for the same index replaces it in both
				// canvases. The menu items are rebuilt with Play because a new game starts with no
				// hand. The stats screen is refreshed, and the No branch then closes the popup.
				game.resetGame();
				game = new VideoPokerGame(VideoPokerGame.gameIndex);
				gameCanvas.game = game;
				infoCanvas.state = game;
				menuCanvas.items.removeAllElements();
				menuCanvas.items.addElement(playCommand);
				menuCanvas.items.addElement(optionsCommand);
				menuCanvas.items.addElement(payoffsCommand);
				menuCanvas.items.addElement(strategyCommand);
				menuCanvas.items.addElement(statsCommand);
				menuCanvas.items.addElement(helpCommand);
				infoCanvas.setScreen(10);
				menuCanvas.repaint();
				menuCanvas.serviceRepaints();
				commandAction(confirmNoCommand, menuCanvas);
			}

			// Close the prompt and return to the stats screen or the game
			else if(command == confirmNoCommand)
			{
				// Remove commands
				menuCanvas.removeCommand(confirmYesCommand);
				// Undoes the prompt's command swap and hides the popup.
				menuCanvas.removeCommand(confirmNoCommand);
				menuCanvas.addCommand(backCommand);
				menuCanvas.addCommand(okCommand);
				menuCanvas.needsRepaint = true;
				menuCanvas.popupVisible = false;
				menuCanvas.repaint();
				menuCanvas.serviceRepaints();

				// From stats, control returns to the stats screen; after Restart from the game
				// menu, both Yes and No go on to play.
				if(needStatsRefresh)
				{
					needStatsRefresh = false;
					commandAction(statsCommand, menuCanvas);
				}
				else
				{
					commandAction(playCommand, menuCanvas);
				}
			}
		}
	}
}

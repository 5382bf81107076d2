package belnovio.vp.core;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import belnovio.vp.canvas.GameCanvas;
import belnovio.vp.game.VideoPokerGame;

/** Starts the real VideoPokerMIDlet in MicroEmulator's headless host and plays it by keys and commands. */
public final class Emulator
{
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	/** Starts the MIDlet with the given record store ("memory" or "file") and waits for the Main Menu. */
	public static VideoPokerMIDlet start(final String rms) throws Exception
	{
		MIDletBridge.setCurrentMIDlet(null);
		Thread host = new Thread()
		{
			public void run()
			{
				Headless.main(new String[] { "--rms", rms, "--appclassloader", "system", VideoPokerMIDlet.class.getName() });
			}
		};
		host.setDaemon(true);
		host.start();
		// startApp sets the Main Menu's state before it fills the menu's five items.
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof VideoPokerMIDlet
				&& ((VideoPokerMIDlet) MIDletBridge.getCurrentMIDlet()).screenState == 1
				&& ((VideoPokerMIDlet) MIDletBridge.getCurrentMIDlet()).menuCanvas.items.size() == 5);
		settle();
		return (VideoPokerMIDlet) MIDletBridge.getCurrentMIDlet();
	}

	/** Ends the MIDlet as the phone does, so that its game loop stops. */
	public static void stop(VideoPokerMIDlet midlet) throws Exception
	{
		midlet.notifyDestroyed();
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
	}

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public static Displayable current()
	{
		return display().getCurrent();
	}

	/** Presses a key once the screen takes keys: the game canvas takes one a frame, none while it animates. */
	public static void key(int keyCode) throws Exception
	{
		if (current() instanceof GameCanvas)
		{
			final GameCanvas table = (GameCanvas) current();
			waitFor(() -> !table.keyLocked);
		}
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		settle();
	}

	public static void keys(int keyCode, int times) throws Exception
	{
		for (int i = 0; i < times; i++)
		{
			key(keyCode);
		}
	}

	public static void command(Command command) throws Exception
	{
		display().commandAction(command, current());
		settle();
	}

	/** Waits for the display to handle the events sent, and the screen change they ask for. */
	private static void settle() throws Exception
	{
		onDisplayThread(null);
		onDisplayThread(null);
	}

	/** True when the current screen offers the command on a soft key. */
	public static boolean offers(Command command)
	{
		Vector commands = display().getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++)
		{
			if (((CommandUI) commands.elementAt(i)).getCommand() == command)
			{
				return true;
			}
		}
		return false;
	}

	public static void waitFor(BooleanSupplier condition) throws Exception
	{
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** From the Main Menu: Select Game, the variant, then Play. */
	public static GameCanvas play(int variant) throws Exception
	{
		key(FIRE);
		keys(UP, 4);
		keys(DOWN, variant);
		key(FIRE);
		key(FIRE);
		waitFor(() -> current() instanceof GameCanvas);
		onDisplayThread(null);
		return (GameCanvas) current();
	}

	/** Makes the game's shuffles repeatable. */
	public static void seed(VideoPokerGame game, long seed) throws Exception
	{
		Field random = VideoPokerGame.class.getDeclaredField("random");
		random.setAccessible(true);
		((Random) random.get(game)).setSeed(seed);
	}

	public static void waitForState(final VideoPokerGame game, final int state) throws Exception
	{
		waitFor(() -> game.state == state);
		// The game loop handles the new state on its next pass.
		settle();
	}

	/** Runs the task once the display has handled every event before it, such as a new screen's showNotify. */
	public static void onDisplayThread(final Runnable task) throws Exception
	{
		final boolean[] done = { false };
		display().getDisplay().callSerially(new Runnable()
		{
			public void run()
			{
				if (task != null)
				{
					task.run();
				}
				done[0] = true;
			}
		});
		waitFor(() -> done[0]);
	}

	/** Paints the current screen in full and returns its pixels. */
	public static int[] screen() throws Exception
	{
		final Image image = Image.createImage(176, 176);
		onDisplayThread(new Runnable()
		{
			public void run()
			{
				if (current() instanceof GameCanvas)
				{
					((GameCanvas) current()).redraw = true;
				}
				display().paint(image.getGraphics());
			}
		});
		int[] pixels = new int[176 * 176];
		image.getRGB(pixels, 0, 176, 0, 0, 176, 176);
		return pixels;
	}
}

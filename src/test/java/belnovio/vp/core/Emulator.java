package belnovio.vp.core;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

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
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end)
		{
			Object m = MIDletBridge.getCurrentMIDlet();
			if (m instanceof VideoPokerMIDlet && ((VideoPokerMIDlet) m).screenState == 1)
			{
				return (VideoPokerMIDlet) m;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no Main Menu after the splash");
	}

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public static Displayable current()
	{
		return display().getCurrent();
	}

	public static void key(int keyCode) throws Exception
	{
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		Thread.sleep(30);
	}

	public static void command(Command command) throws Exception
	{
		display().commandAction(command, current());
		Thread.sleep(30);
	}
}

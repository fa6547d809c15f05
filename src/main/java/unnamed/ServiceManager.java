/*
 * Keeps one ServiceManager per MIDlet and, when an engine is attached, restores saved settings
 * into it, makes it the current screen and starts its loop, in that order.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Joins the engine to its MIDlet: loads the settings, shows the engine and starts its thread.
 */
public class ServiceManager
{
	private static ServiceManager instance;

	private final MIDlet midlet;

	private ServiceManager(MIDlet midlet)
	{
		this.midlet = midlet;
	}

	public static ServiceManager getInstance(MIDlet midlet)
	{
		// A request from a different MIDlet replaces the cached instance.
		if (instance == null || instance.midlet != midlet)
		{
			instance = new ServiceManager(midlet);
		}
		return instance;
	}

	public void attachEngine(GameEngine engine)
	{
		// Restoring before resumeEngine lets the loop carry on from the saved frame count instead
		// of zero.
		SettingsManager.current = new SettingsManager(engine);
		Display.getDisplay(midlet).setCurrent(engine);
		engine.resumeEngine();
	}
}

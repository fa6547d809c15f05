/*
 * Shows the engine's shared state as three lines of text on a dark green canvas and, as its own
 * command listener, offers a "More games" command that opens CricketMidlet's upsell URL. Whether
 * the command is on is read from CricketMidlet each time the canvas is shown, so a change to that
 * flag takes effect at the next showNotify.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import Default.CricketMidlet;

/**
 * The engine that CricketMidlet runs: its screen shows the engine's state, and offers "More games" when
 * the MIDlet's upsell properties turn it on.
 */
public class DefaultGameEngine extends GameEngine implements CommandListener
{
	private final Command moreGames = new Command("More games", Command.SCREEN, 1);

	private final MIDlet midlet;

	public DefaultGameEngine(MIDlet midlet)
	{
		this.midlet = midlet;
		setCommandListener(this);
	}

	protected void showNotify()
	{
		if (CricketMidlet.showGetMoreGames)
		{
			addCommand(moreGames);
		}
		else
		{
			removeCommand(moreGames);
		}
	}

	public void commandAction(Command command, Displayable displayable)
	{
		if (command == moreGames)
		{
			try
			{
				// The command compared here is the one instance that showNotify adds, so an
				// identity check is enough; the boolean that platformRequest returns is not used.
				midlet.platformRequest(CricketMidlet.moreGameURL);
			}
			catch (ConnectionNotFoundException e)
			{
				System.out.println("platformRequest failed: " + e);
			}
		}
	}

	protected void paint(Graphics g)
	{
		// Reading the static once keeps the null check and the three reads below on the same
		// array, even if a new engine replaces sharedState meanwhile.
		int[] state = sharedState;
		g.setColor(0x004000);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (state == null)
		{
			return;
		}
		g.setColor(0xFFFFFF);
		// Lines are stacked by the default font height; with a 12-pixel font they start at y 4, 16
		// and 28.
		int line = Font.getDefaultFont().getHeight();
		g.drawString("Frames: " + state[FRAMES], 4, 4, Graphics.TOP | Graphics.LEFT);
		g.drawString("Last event: " + state[LAST_EVENT], 4, 4 + line, Graphics.TOP | Graphics.LEFT);
		// Any PAUSED value other than 1 reads as Running.
		g.drawString(state[PAUSED] == 1 ? "Paused" : "Running", 4, 4 + 2 * line, Graphics.TOP | Graphics.LEFT);
	}
}

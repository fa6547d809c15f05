package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet base class of the game; the lifecycle is the game MIDlet's own.
 */
public abstract class BaseMidlet extends MIDlet
{
}

/*
 * Runs a counting loop on its own thread that steps the shared state array and repaints, while
 * pause and resume calls and lifecycle events write into the same array from other threads. Only
 * the thread stored in engineThread keeps looping, so replacing or clearing that field ends an
 * older loop at its next check. saveState and restoreState move the frame count and last event
 * through a byte stream, synchronized on the engine like the counting step.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Canvas;

/**
 * The game engine: a Canvas whose loop runs on the engine thread and advances sharedState.
 */
public abstract class GameEngine extends Canvas implements Runnable
{
	/** Indexes into sharedState. */
	public static final int FRAMES = 0, LAST_EVENT = 1, PAUSED = 2;

	/** Loop steps run, last lifecycle event, 1 while paused; shared by the engine thread and the screen. */
	public static int[] sharedState;

	private static Thread engineThread;

	public GameEngine()
	{
		// A fresh zeroed array means a new engine starts at frame 0 and unpaused, unless
		// restoreState runs before its loop starts.
		sharedState = new int[3];
		// one engine runs at a time: the loop of an earlier engine ends here
		engineThread = null;
	}

	public static Thread getEngineThread()
	{
		return engineThread;
	}

	public static void setEngineThread(Thread thread)
	{
		engineThread = thread;
	}

	/** Stops the loop; the engine thread ends after its current step. */
	public void pauseEngine()
	{
		// Not synchronized: the loop sees the flag at its next check, so a step already past that
		// check still completes.
		sharedState[PAUSED] = 1;
		repaint();
	}

	/** Starts a new engine thread that carries on from sharedState, unless one runs. */
	public synchronized void resumeEngine()
	{
		// A paused engine whose old thread is still in its sleep gets a new thread anyway; the old
		// one then finds engineThread is not itself and ends, so only one loop counts.
		if (engineThread != null && engineThread.isAlive() && sharedState[PAUSED] == 0)
		{
			return;
		}
		sharedState[PAUSED] = 0;
		engineThread = new Thread(this, "engine");
		engineThread.start();
	}

	/** 1: the MIDlet was paused; 2: it was resumed. */
	public void handleLifecycleEvent(int event)
	{
		sharedState[LAST_EVENT] = event;
		repaint();
	}

	public void run()
	{
		int[] state = sharedState;
		// The loop keeps the array it started with, so after a new engine replaces sharedState it
		// counts into the old array until the thread check ends it.
		while (state[PAUSED] == 0 && engineThread == Thread.currentThread())
		{
			synchronized (this)
			{
				state[FRAMES]++;
			}
			repaint();
			try
			{
				// 50 ms per step gives at most about 20 steps a second.
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	/** Writes the loop steps and the last lifecycle event; whether the engine is paused is not carried. */
	public synchronized void saveState(OutputStream out)
	{
		try
		{
			DataOutputStream data = new DataOutputStream(out);
			// Two big-endian ints, eight bytes in all; restoreState reads them back in the same
			// order.
			data.writeInt(sharedState[FRAMES]);
			data.writeInt(sharedState[LAST_EVENT]);
			data.flush();
		}
		catch (IOException e)
		{
			throw new RuntimeException(e.toString());
		}
	}

	public synchronized void restoreState(InputStream in)
	{
		try
		{
			DataInputStream data = new DataInputStream(in);
			// A stream shorter than eight bytes makes readInt throw, and the wrapped exception
			// propagates, possibly with FRAMES already overwritten.
			sharedState[FRAMES] = data.readInt();
			sharedState[LAST_EVENT] = data.readInt();
		}
		catch (IOException e)
		{
			throw new RuntimeException(e.toString());
		}
		repaint();
	}
}

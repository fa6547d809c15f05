/*
 * Keeps the engine's saved state in record 1 of the "settings" record store: the constructor reads
 * it into the engine once, and saveSettings writes the engine's current bytes back. The static
 * current holds the manager that ServiceManager made for the attached engine.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The game's settings, the engine's state kept in an RMS record store from one launch to the next.
 */
public class SettingsManager
{
	public static SettingsManager current;

	private static final String STORE = "settings";

	private final GameEngine engine;

	/** Loads the settings that the last exit saved into the engine, if there are any. */
	public SettingsManager(GameEngine engine)
	{
		this.engine = engine;
		try
		{
			// false means the store is never created while loading, so a first launch lands in the
			// not-found branch.
			RecordStore store = RecordStore.openRecordStore(STORE, false);
			try
			{
				engine.restoreState(new ByteArrayInputStream(store.getRecord(1)));
			}
			finally
			{
				store.closeRecordStore();
			}
		}
		catch (RecordStoreNotFoundException e)
		{
			// first launch: the engine starts from its own state
		}
		catch (RecordStoreException e)
		{
			// Other store errors, including a missing record 1, leave the engine's state as it is;
			// a short record instead throws out of restoreState past these handlers, after the
			// store is closed.
			System.out.println("Settings not loaded: " + e);
		}
	}

	public void saveSettings() throws RecordStoreException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		engine.saveState(bytes);
		byte[] data = bytes.toByteArray();
		RecordStore store = RecordStore.openRecordStore(STORE, true);
		try
		{
			// In an empty store the first added record gets id 1, so later saves overwrite that
			// one record and the store never grows.
			if (store.getNumRecords() == 0)
			{
				store.addRecord(data, 0, data.length);
			}
			else
			{
				store.setRecord(1, data, 0, data.length);
			}
		}
		finally
		{
			store.closeRecordStore();
		}
	}
}

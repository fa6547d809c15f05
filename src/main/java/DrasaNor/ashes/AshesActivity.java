/*
 * Hosts the game engine in an Android activity. Its U override waits for the engine thread to
 * finish before clearing the engine's static thread and shared state. The save and restore
 * callbacks carry the engine's state through the Bundle as one byte array under the key
 * "savedInstance".
 */
package DrasaNor.ashes;

import android.os.Bundle;

import com.javaground.android.AndroidBridgeActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import unnamed.GameEngine;

public class AshesActivity extends AndroidBridgeActivity {
    @Override
    protected void U() {
        Thread engineThread = GameEngine.getEngineThread();
        boolean retry = true;
        // Keep waiting for the engine thread until the join completes without interruption
        while (retry) {
            try {
                engineThread.join();
                retry = false;
                // These statics are cleared only once join has returned, never while the engine
                // thread may still be running.
                GameEngine.setEngineThread(null);
                GameEngine.sharedState = null;
            } catch (InterruptedException e) {
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (bX instanceof GameEngine) {
            // Reads the same key that onSaveInstanceState writes, so the engine receives the bytes
            // its own saveState produced.
            byte[] byteArray = savedInstanceState.getByteArray("savedInstance");
            ((GameEngine) bX).restoreState(new ByteArrayInputStream(byteArray));
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (bX instanceof GameEngine) {
            // saveState writes into memory, and the collected bytes are then stored in the Bundle.
            ByteArrayOutputStream collectByteStream = new ByteArrayOutputStream();
            ((GameEngine) bX).saveState(collectByteStream);
            outState.putByteArray("savedInstance", collectByteStream.toByteArray());
        }
    }
}

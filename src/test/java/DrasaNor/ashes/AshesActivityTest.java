/*
 * Drives AshesActivity through Robolectric lifecycles and checks that pause, resume, saving
 * instance state and destroy reach the engine's shared state and thread. Each test builds a fresh
 * activity and reads the engine's statics directly, relying on the custom runner to keep the
 * emulator's classes shared with the test.
 */
package DrasaNor.ashes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.lang.reflect.Field;

import com.javaground.android.AndroidBridgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import Default.CricketMidlet;
import Default.CricketMidletTest;
import unnamed.GameEngine;

@RunWith(AshesActivityTest.Runner.class)
public class AshesActivityTest {
    /** Keeps MicroEmulator out of Robolectric's sandbox, so that the MIDlet and the activity share one copy. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("org.microemu.").build();
        }
    }

    static int state(int index) {
        // Reads the current array on each call, so it follows a new engine's state and throws
        // NullPointerException once sharedState is cleared.
        return GameEngine.sharedState[index];
    }

    static int pauseAndWait(ActivityController<AshesActivity> controller) throws InterruptedException {
        // Taken before the pause, as later calls may put a different thread in engineThread.
        Thread engineThread = GameEngine.getEngineThread();
        controller.pause();
        // The loop leaves at its next check after PAUSED is set, within about one 50 ms sleep, so
        // two seconds is ample; with no thread counting, the returned frame count stays fixed.
        engineThread.join(2000);
        assertFalse(engineThread.isAlive());
        return state(GameEngine.FRAMES);
    }

    @Test
    public void launchRunsTheEngine() throws Exception {
        AshesActivity activity = Robolectric.buildActivity(AshesActivity.class).setup().get();
        // bX is the bridge's protected field holding what the running MIDlet shows, so it is read
        // by reflection.
        Field shown = AndroidBridgeActivity.class.getDeclaredField("bX");
        shown.setAccessible(true);
        assertSame(CricketMidlet.gameEngine, shown.get(activity));
        assertTrue(GameEngine.getEngineThread().isAlive());
    }

    @Test
    public void pauseEndsTheEngineThreadAndResumeCarriesOn() throws Exception {
        ActivityController<AshesActivity> controller = Robolectric.buildActivity(AshesActivity.class).setup();
        int frames = pauseAndWait(controller);
        // Event 1 is the MIDlet's pause, and PAUSED 1 means the loop was told to stop.
        assertEquals(1, state(GameEngine.LAST_EVENT));
        assertEquals(1, state(GameEngine.PAUSED));

        controller.resume();
        // Resuming records event 2 and starts a new engine thread.
        assertEquals(2, state(GameEngine.LAST_EVENT));
        assertTrue(GameEngine.getEngineThread().isAlive());
        Thread.sleep(300);
        assertTrue(state(GameEngine.FRAMES) > frames);
    }

    @Test
    public void theBundleCarriesTheEngineStateToANewActivity() throws Exception {
        ActivityController<AshesActivity> controller = Robolectric.buildActivity(AshesActivity.class).setup();
        int frames = pauseAndWait(controller);
        Bundle bundle = new Bundle();
        controller.saveInstanceState(bundle);
        controller.resume();

        // The bundle was saved while paused, with LAST_EVENT 1; the old activity's resume has
        // since set it to 2, so the check below expects the bundle's value to win.
        Robolectric.buildActivity(AshesActivity.class).setup(bundle);
        assertEquals(1, state(GameEngine.LAST_EVENT));
        assertTrue(state(GameEngine.FRAMES) >= frames);
    }

    @Test
    public void destroySavesTheSettingsAndClearsTheEngine() throws Exception {
        ActivityController<AshesActivity> controller = Robolectric.buildActivity(AshesActivity.class).setup();
        int frames = pauseAndWait(controller);
        Thread engineThread = GameEngine.getEngineThread();
        controller.stop().destroy();

        // No thread counted after the pause, so the record must hold exactly the paused count.
        assertEquals(frames, CricketMidletTest.savedFrames());
        assertFalse(engineThread.isAlive());
        assertNull(GameEngine.getEngineThread());
        // Destroying must clear both engine statics and leave the old thread finished.
        assertNull(GameEngine.sharedState);
    }
}

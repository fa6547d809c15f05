/*
 * Launches CricketMidlet inside MicroEmulator with a no-window context and checks what it shows,
 * the More games command, how JAD properties switch the upsell on, and that exit saves the
 * settings. All launches share one in-memory record store manager, so records saved by one launch,
 * or one test, are seen by the next, and platform requests are collected in a list instead of
 * being opened.
 */
package Default;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.ui.CommandUI;
import org.microemu.util.MemoryRecordStoreManager;

import unnamed.GameEngine;

/** The MIDlet run in MicroEmulator's no-window runtime, started as org.microemu.app.Headless starts it. */
public class CricketMidletTest {
    static final String JAD = "assets/Cricket.jad";
    static final MemoryRecordStoreManager STORES = new MemoryRecordStoreManager();
    static final List<String> REQUESTS = new ArrayList<>();

    /**
     * Gives MicroEmulator a display, input method and fonts without a window, and resources from
     * the test class path.
     */
    static class Context implements EmulatorContext {
        final DisplayComponent displayComponent = new NoUiDisplayComponent();
        final InputMethod inputMethod = new J2SEInputMethod();
        final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        final FontManager fontManager = new J2SEFontManager();

        public DisplayComponent getDisplayComponent() { return displayComponent; }
        public InputMethod getDeviceInputMethod() { return inputMethod; }
        public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
        public FontManager getDeviceFontManager() { return fontManager; }
        public InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }

        public boolean platformRequest(String url) {
            REQUESTS.add(url);
            // False tells the MIDlet it need not exit for the request to be served; the URL is
            // only recorded.
            return false;
        }
    }

    static CricketMidlet launch(String jad) throws Exception {
        Common emulator = new Common(new Context());
        emulator.setRecordStoreManager(STORES);
        // "system" as the application class loader keeps the MIDlet's classes, and so
        // CricketMidlet's and GameEngine's statics, the same ones the test reads.
        emulator.initParams(new ArrayList<>(Arrays.asList("--appclassloader", "system", "--propertiesjad", jad,
                "Default.CricketMidlet")), new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        emulator.initMIDlet(true);
        // Display changes arrive asynchronously, so this waits up to 500 times 10 ms, 5 seconds,
        // for the first screen; a launch that shows nothing by then still returns.
        for (int i = 0; i < 500 && display().getCurrent() == null; i++) {
            Thread.sleep(10);
        }
        return CricketMidlet.getInstance();
    }

    static MIDletAccess access() {
        // Looked up on every call, so after a new launch it follows whatever instance
        // CricketMidlet.getInstance returns then.
        return MIDletBridge.getMIDletAccess(CricketMidlet.getInstance());
    }

    static DisplayAccess display() {
        return access().getDisplayAccess();
    }

    static int framesAfter(int wait) throws InterruptedException {
        Thread.sleep(wait);
        // With a wait of 0 this is an immediate read of the counter.
        return GameEngine.sharedState[GameEngine.FRAMES];
    }

    @Test
    public void launchShowsTheRunningEngine() throws Exception {
        launch(JAD);
        assertSame(CricketMidlet.gameEngine, display().getCurrent());
        assertTrue(GameEngine.getEngineThread().isAlive());
        int frames = framesAfter(0);
        // At one step per 50 ms, 300 ms allows about six steps, so a running loop must have
        // counted more.
        assertTrue(framesAfter(300) > frames);
    }

    @Test
    public void moreGamesOpensTheUpsellUrl() throws Exception {
        launch(JAD);
        // Cleared after launch so only the request made by the command below is compared.
        REQUESTS.clear();
        Vector<?> commands = display().getCurrentUI().getCommandsUI();
        // Relies on the bundled JAD turning the upsell on and on More games being the first
        // command of the screen.
        Command moreGames = ((CommandUI) commands.elementAt(0)).getCommand();
        assertEquals("More games", moreGames.getLabel());
        // Goes through the engine's command listener to platformRequest, which lands in
        // Context.platformRequest.
        display().commandAction(moreGames, display().getCurrent());
        assertEquals(Arrays.asList("http://localhost:8080/more-games"), REQUESTS);
    }

    @Test
    public void upsellNeedsAUrlAndTheFlagTrueOrTRUE() throws Exception {
        // Each row is flag value, URL, expected result: only the exact values true and TRUE with a
        // non-empty URL switch it on, while True, an empty URL or a missing flag leave it off.
        String[][] cases = {{"true", "http://localhost/games", "on"}, {"TRUE", "http://localhost/games", "on"},
                {"True", "http://localhost/games", "off"}, {"true", "", "off"}, {null, "http://localhost/games", "off"}};
        for (String[] c : cases) {
            File jad = File.createTempFile("upsell", ".jad");
            jad.deleteOnExit();
            Files.write(jad.toPath(), ("MIDlet-1: Cricket, , Default.CricketMidlet\nGlu-Upsell-URL: " + c[1] + "\n"
                    + (c[0] == null ? "" : "Glu-Upsell-Enabled: " + c[0] + "\n")).getBytes());
            launch(jad.getPath());
            assertEquals(Arrays.toString(c), c[2].equals("on"), CricketMidlet.showGetMoreGames);
            // The flag must also show on the screen: showNotify has either added the command or
            // removed it.
            assertEquals(Arrays.toString(c), c[2].equals("on"), !display().getCurrentUI().getCommandsUI().isEmpty());
        }
    }

    /** The loop steps that the last exit saved in the settings store. */
    public static int savedFrames() throws Exception {
        RecordStore store = RecordStore.openRecordStore("settings", false);
        // Record 1 is the only record saveSettings keeps; its first int is the frame count, which
        // saveState writes first.
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(record)).readInt();
    }

    @Test
    public void exitSavesTheSettingsOnceAndTheNextLaunchReadsThem() throws Exception {
        launch(JAD);
        MIDletAccess midlet = access();
        framesAfter(300);
        midlet.destroyApp(true);
        int saved = savedFrames();
        assertTrue(saved > 0);
        framesAfter(200);
        // A second destroy after 200 ms more counting must leave the record unchanged, so only the
        // first exit saves.
        midlet.destroyApp(true);
        assertEquals(saved, savedFrames());

        launch(JAD);
        // At least, not equal: the new loop may already have counted past the restored value by
        // the time this reads it.
        assertTrue(GameEngine.sharedState[GameEngine.FRAMES] >= saved);
    }
}

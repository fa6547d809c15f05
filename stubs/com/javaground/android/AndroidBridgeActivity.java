/*
 * Stand-in for the J2ME-to-Android bridge library, which no registry serves; only what AshesActivity uses is
 * here. It runs the MIDlet that the app's JAD in assets/ names, with the JAD's properties, in MicroEmulator's
 * no-window runtime, and hands the activity's lifecycle on to it.
 */
package com.javaground.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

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
import org.microemu.util.JadMidletEntry;
import org.microemu.util.JadProperties;
import org.microemu.util.MemoryRecordStoreManager;

public abstract class AndroidBridgeActivity extends Activity implements EmulatorContext {
    /** The app's record stores, kept for the life of the process. */
    private static final MemoryRecordStoreManager RECORD_STORES = new MemoryRecordStoreManager();

    /** What the running MIDlet shows. */
    protected Displayable bX;

    private final DisplayComponent displayComponent = new NoUiDisplayComponent();
    private final InputMethod inputMethod = new J2SEInputMethod();
    private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
    private final FontManager fontManager = new J2SEFontManager();
    private MIDletAccess midlet;
    private boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            String jadName = null;
            for (String name : getAssets().list("")) {
                if (name.endsWith(".jad")) {
                    jadName = name;
                }
            }
            final JadProperties jadProperties = new JadProperties();
            InputStream jadStream = getAssets().open(jadName);
            jadProperties.read(jadStream);
            jadStream.close();
            // A subclass made here loads the MIDlet through this class's loader, as the app's own class.
            Common emulator = new Common(this) {
                {
                    jad = jadProperties;
                }
            };
            emulator.setRecordStoreManager(RECORD_STORES);
            String midletClass = ((JadMidletEntry) jadProperties.getMidletEntries().elementAt(0)).getClassName();
            emulator.initParams(new ArrayList<String>(Arrays.asList("--appclassloader", "system", midletClass)),
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                    J2SEDevice.class);
            emulator.initMIDlet(true);
            MIDlet running = MIDletBridge.getCurrentMIDlet();
            midlet = MIDletBridge.getMIDletAccess(running);
            // Display.setCurrent is asynchronous: wait a while for the MIDlet's first screen.
            Display display = Display.getDisplay(running);
            for (int i = 0; i < 500 && display.getCurrent() == null; i++) {
                Thread.sleep(10);
            }
            bX = display.getCurrent();
        } catch (Exception e) {
            throw new RuntimeException("Cannot start the MIDlet", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        midlet.pauseApp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            try {
                midlet.startApp();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            midlet.destroyApp(true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        U();
        super.onDestroy();
    }

    /** Called once the MIDlet is destroyed. */
    protected void U() {
    }

    public boolean platformRequest(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return false;
    }

    public DisplayComponent getDisplayComponent() {
        return displayComponent;
    }

    public InputMethod getDeviceInputMethod() {
        return inputMethod;
    }

    public DeviceDisplay getDeviceDisplay() {
        return deviceDisplay;
    }

    public FontManager getDeviceFontManager() {
        return fontManager;
    }

    public InputStream getResourceAsStream(String name) {
        return getClass().getResourceAsStream(name);
    }
}

/*
 * Robolectric tests of the Shell's first start. In LauncherHost's prepared environment, the
 * sidebar's app items are laid out from the seeded and installed apps. On a screen size the shell
 * does not support, it sets the HDMI state to 0, builds no drag layer and consumes BACK without
 * finishing.
 */
package com.galdador.android.breeze.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.android.settings.SoundAndDisplaySettings;
import com.galdador.android.breeze.launcher.widget.AppItem;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startPutsInstalledAndSeededAppsInDockAndFirstPage() {
        LauncherHost.prepare();
        Shell shell = LauncherHost.startShell().get();

        Map<String, Integer> positions = new HashMap<String, Integer>();
        for (AppItem item : shell.sideBar.getAppItemArray()) {
            // Items with a null or empty name are free slots and are left out of the map.
            if (item != null && item.getAppName() != null && !item.getAppName().isEmpty()) {
                positions.put(item.getAppName(), item.getIndex());
            }
        }
        // Seeded and installed: in the seeded order (Phone first); installed but not seeded (Notes): the
        // first free slot; seeded but not installed (Messaging, Market ...): no item.
        assertEquals(Integer.valueOf(0), positions.get("Phone"));
        assertEquals(Integer.valueOf(1), positions.get("Contacts"));
        // The highest index still on the first page: dock slots come first, then one page of the
        // app menu, with indexes counted from 0.
        int lastOnFirstPage = Shell.define.DOCK_NUM_OF_APPITEM + Shell.define.APPMENU_PAGE_MAX_APP - 1;
        for (String name : new String[] {"Browser", "Music", "Notes", "Personalization"}) {
            assertTrue(name + " at " + positions.get(name), positions.get(name) <= lastOnFirstPage);
        }
        assertTrue(positions.containsKey("Calculator"));
        // The map holds one entry per distinct name, which must come to the sample apps plus two.
        assertEquals(LauncherHost.SAMPLE_APPS.length + 2, positions.size());
        assertTrue(shell.sideBar.isShown());
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp-mdpi")
    public void unsupportedScreenTurnsHdmiOffAndStaysInert() {
        // Set to -1 first, so that reading 0 afterwards proves the shell wrote the value.
        SoundAndDisplaySettings.hdmiState = -1;
        ActivityController<Shell> controller = Robolectric.buildActivity(Shell.class).setup();
        Shell shell = controller.get();

        assertEquals(0, SoundAndDisplaySettings.hdmiState);
        assertNull(shell.dragLayer);
        // onKeyDown returning true means BACK is consumed, and the activity stays alive.
        assertTrue(shell.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(shell.isFinishing());
        // The test built this controller itself, so it takes the activity through the rest of its
        // lifecycle.
        controller.pause().stop().destroy();
    }
}

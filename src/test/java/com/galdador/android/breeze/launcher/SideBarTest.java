package com.galdador.android.breeze.launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SideBarTest {

    @Test
    public void probe() {
        LauncherHost.prepare();
        Shell shell = LauncherHost.startShell().get();
        LauncherHost.idleUntil(() -> false);
        System.out.println("PROBE sidebar " + shell.sideBar.getWidth() + "x" + shell.sideBar.getHeight()
            + " handle top " + ((android.view.View) shell.sideBar.dragAreaLayout).getTop() + " h " + ((android.view.View) shell.sideBar.dragAreaLayout).getHeight() + " w " + ((android.view.View) shell.sideBar.dragAreaLayout).getWidth()
            + " content top " + shell.sideBar.appMenu.getTop() + " h " + shell.sideBar.appMenu.getHeight()
            + " hinting " + shell.mHintManager.isHinting() + " rows " + shell.sideBar.dock.getVisiableRow()
            + " offset " + shell.sideBar.getBottomOffset() + " statusbar " + shell.sideBar.statusBar.getHeight() + " dock " + shell.sideBar.dock.getHeight());
        for (com.galdador.android.breeze.launcher.widget.AppItem item : shell.sideBar.getAppItemArray()) {
            if (item != null && item.getIndex() < 8) {
                int[] loc = new int[2];
                item.getLocationOnScreen(loc);
                System.out.println("PROBE item " + item.getIndex() + " " + item.getAppName() + " at " + loc[0] + "," + loc[1] + " " + item.getWidth() + "x" + item.getHeight() + " shown " + item.isShown());
            }
        }
    }
}

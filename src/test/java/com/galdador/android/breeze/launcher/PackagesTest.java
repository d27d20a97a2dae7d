package com.galdador.android.breeze.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galdador.android.breeze.launcher.provider.LauncherContentProvider;
import com.galdador.android.breeze.launcher.widget.AppItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 8: packages added, removed or changed update the menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class PackagesTest {

    private Context context;
    private Shell shell;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        LauncherHost.prepare();
        shell = LauncherHost.startShell().get();
    }

    private void broadcast(String action, String pkg) {
        context.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AppItem item(String name) {
        for (AppItem item : shell.sideBar.getAppItemArray()) {
            if (name.equals(item.getAppName())) {
                return item;
            }
        }
        return null;
    }

    /** The new-install badge: the image beside the icon, in the item's icon layout. */
    private boolean hasBadge(AppItem item) {
        ViewGroup icon = (ViewGroup) item.getChildAt(0);
        for (int i = 0; i < icon.getChildCount(); i++) {
            View child = icon.getChildAt(i);
            if (child instanceof ImageView && ((ImageView) child).getDrawable() != null
                    && shadowOf(((ImageView) child).getDrawable()).getCreatedFromResId() == R.drawable.new_install_icon) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void explore() {
        for (AppItem item : shell.sideBar.getAppItemArray()) {
            if (item.getAppName() != null && !item.getAppName().isEmpty())
                System.out.println("ITEM " + item.getIndex() + " " + item.getAppName() + " badge=" + hasBadge(item));
        }
        LauncherHost.installApp("com.example.game", "com.example.game.Game", "Game", 0xffff0000);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.game");
        AppItem game = item("Game");
        System.out.println("GAME " + (game == null ? null : game.getIndex() + " badge=" + hasBadge(game) + " t=" + game.getInstalledTime()));
        game.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("GAME after click badge=" + hasBadge(game) + " t=" + game.getInstalledTime());
    }
}

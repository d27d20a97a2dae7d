// Host stand-in: the device's preset wallpapers. A system image holds them in
// /system/media/wallpaper/<n>/p.png, where Personalization reads them (P_IMAGE_PATHS); this copies
// the placeholders in stubs/wallpaper/ (one solid colour each, its thumbnail's) there when missing.
package stubs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class PresetWallpapers {
    public static final String DIR = "/system/media/wallpaper";

    public static void install() {
        File[] presets = new File("stubs/wallpaper").listFiles();
        if (presets == null)
            throw new IllegalStateException("no stubs/wallpaper in " + new File("").getAbsolutePath());
        for (File preset : presets) {
            File dest = new File(DIR + "/" + preset.getName() + "/p.png");
            if (dest.exists())
                continue;
            try {
                dest.getParentFile().mkdirs();
                Files.copy(new File(preset, "p.png").toPath(), dest.toPath());
            } catch (IOException e) {
                throw new IllegalStateException("cannot install " + dest, e);
            }
        }
    }
}

/*
 * The graphics mode the app stored (0 Impeller on OpenGL ES, 1 Skia, 2 Impeller on Vulkan).
 */
package app.ui;

import android.content.Context;

public final class GraphicsModes {
    private GraphicsModes() {
    }

    /** The stored mode, 0 when none is stored. */
    public static int current(Context context) {
        return context.getSharedPreferences("graphics", Context.MODE_PRIVATE).getInt("mode", 0);
    }
}

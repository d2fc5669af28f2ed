// Stand-in for the profile installer: writes a profile header into the code cache and reports a result code.
package profile;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.IntConsumer;

public final class ProfileInstaller {
    // Diagnostics callback: 1 written, 2 already there, 7 I/O error.
    public static IntConsumer diagnostics = code -> Log.d("ProfileInstaller", "result " + code);

    public static void writeProfile(Context context, DirectExecutor executor, IntConsumer callback, boolean force) {
        File file = new File(context.getCodeCacheDir(), "primary.prof");
        executor.execute(() -> {
            if (!force && file.exists()) {
                callback.accept(2);
                return;
            }
            // ART profile magic "pro\0" and version "010\0".
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{'p', 'r', 'o', 0, '0', '1', '0', 0});
                callback.accept(1);
            } catch (IOException e) {
                callback.accept(7);
            }
        });
    }
}

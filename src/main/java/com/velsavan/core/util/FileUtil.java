package com.velsavan.core.util;

import android.content.Context;

import com.velsavan.core.LogTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Reads bundled JSON from assets and keeps serialized objects in the app's files folder.
 */
public class FileUtil {
    private static final Object fileLock = new Object();

    /**
     * The asset's text, or null when it cannot be read.
     */
    public static String loadJsonFile(String fileName, Context context) {
        if (context == null || fileName == null) {
            return null;
        }
        try (InputStream in = context.getAssets().open(fileName)) {
            return readText(in);
        } catch (Exception e) {
            LogTool.e("ZEN:", "loadJsonFile %s failed: %s", fileName, String.valueOf(e));
            return null;
        }
    }

    /**
     * The rest of the stream as UTF-8 text; the stream stays open.
     */
    public static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * The object saved under fileName, or null when nothing was saved; throws when the file is
     * unreadable or holds another type.
     */
    public static <T> T readObjectFromFile(Context context, String fileName, String label, Class<T> type) throws Exception {
        synchronized (fileLock) {
            File file = new File(context.getFilesDir(), fileName);
            if (!file.exists()) {
                return null;
            }
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                Object value = in.readObject();
                LogTool.d("ZEN:", "%s read from %s", label, file.getAbsolutePath());
                return type.cast(value);
            }
        }
    }

    /**
     * Writes to a temporary file first, so a failed write leaves the earlier copy intact.
     */
    public static void writeObjectToFile(Object object, Context context, String fileName, String label) {
        synchronized (fileLock) {
            try {
                File file = new File(context.getFilesDir(), fileName);
                File tmp = new File(context.getFilesDir(), fileName + ".tmp");
                try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
                    out.writeObject(object);
                }
                if (!tmp.renameTo(file)) {
                    throw new java.io.IOException("cannot replace " + file);
                }
                LogTool.d("ZEN:", "%s written to %s", label, file.getAbsolutePath());
            } catch (Exception e) {
                LogTool.e("ZEN:", "write %s failed: %s", label, String.valueOf(e));
            }
        }
    }
}

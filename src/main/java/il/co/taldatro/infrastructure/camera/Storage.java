package il.co.taldatro.infrastructure.camera;

import android.content.Context;

import java.io.File;

/**
 * Where the camera's pictures are kept: a folder in the app's private files.
 */
public class Storage {

    /**
     * The snapshots folder, created when missing, with a trailing separator.
     */
    public static String getSnapshotsDir(Context context) {
        File dir = new File(context.getFilesDir(), "snapshots");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Deletes the file at path; a null path or a missing file is ignored.
     */
    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}

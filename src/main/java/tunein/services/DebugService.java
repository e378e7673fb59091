/*
 * Copies the app's two database files, when present, into a debug folder under the external files
 * directory and reports the outcome with toasts. onStartCommand creates the Handler before the
 * IntentService queues the intent. onHandleIntent then runs on the worker thread, calls
 * copyDatabases, and reads the mCopyFailed flag it sets to choose the final toast.
 */
package tunein.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import tunein.alarm.TaskContentProvider;
import tunein.data.common.TuneInContentProvider;

public class DebugService extends IntentService {
    private static final String TAG = "DebugService";
    /**
     * Created in onStartCommand on the thread that delivers service commands. showToast posts
     * through it because onHandleIntent runs on a worker thread, and the toasts are shown back on
     * the handler's thread.
     */
    private Handler mHandler;
    /**
     * Result of the last copyDatabases call. It is reset at the start of the call and set on any
     * exception, including a missing external directory or a non-zero fileCopy result.
     */
    private boolean mCopyFailed;

    public DebugService() {
        super(TAG);
    }

    /**
     * Copy all the database files into the app's external files directory, under debug/
     */
    private void copyDatabases() {
        mCopyFailed = false;
        try {
            //make the app's external files directory for outputting db copies
            File extDir = getExternalFilesDir(null);
            if (extDir == null) {
                throw new IOException("External storage not available");
            }
            File d  = new File(extDir, "debug");
            // mkdirs returns false when the folder already exists, so its result is not checked. A
            // real failure surfaces later, when fileCopy cannot open the output stream and returns
            // -1.
            d.mkdirs();

            File srcFile = getDatabasePath(TuneInContentProvider.DB_NAME);
            File dstFile = new File(d, TuneInContentProvider.DB_NAME);
            // A database that does not exist yet is skipped rather than treated as a failure, so a
            // fresh install with neither file still reports Done.
            if (srcFile.exists()) {
                Log.d("DebugService", "Copy from: "
                        + srcFile.getAbsolutePath() + " to :" + dstFile.getAbsolutePath());

                if (fileCopy(srcFile, dstFile) != 0) {
                    throw new IOException("Copy failed: " + srcFile.getAbsolutePath());
                }
            }

            srcFile = getDatabasePath(TaskContentProvider.DB_NAME);
            dstFile = new File(d, TaskContentProvider.DB_NAME);
            if (srcFile.exists()) {
                Log.d("DebugService", "Copy from: "
                        + srcFile.getAbsolutePath() + " to :" + dstFile.getAbsolutePath());
                if (fileCopy(srcFile, dstFile) != 0) {
                    throw new IOException("Copy failed: " + srcFile.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to copy database files", e);
            mCopyFailed = true;
        }
    }

    /**
     * Returns 0 on success and -1 if either file cannot be opened or a read or write fails. Both
     * streams are closed in the finally block whichever way the copy ends, and close errors are
     * only printed, so they never change the return value.
     */
    private int fileCopy(File src, File dst) {
        int BUFFER_SIZE = 5 * 1024;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[BUFFER_SIZE];
            int len;
            // read returns -1 at end of file. Only the first len bytes of the buffer are written
            // because the last read is usually shorter than the 5 KB buffer; for example, a 12 KB
            // file takes reads of 5, 5 and 2 KB.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (FileNotFoundException fe) {
            fe.printStackTrace();
            return -1;
        } catch (IOException ie) {
            ie.printStackTrace();
            return -1;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return 0;
    }

    /**
     * Show a toast in the main thread
     * @param msg the message to show in the toast
     */
    private void showToast(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent: intent = " + intent);

        // Copy db files to local sd card.
        showToast("Dumping DB files...");
        copyDatabases();
        if (mCopyFailed) {
            showToast("Dumping DB files failed!");
        } else {
            showToast("Done!");
        }
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        mHandler = new Handler();
        return super.onStartCommand(intent, flags, startId);
    }
}

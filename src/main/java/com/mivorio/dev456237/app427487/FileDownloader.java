/*
 * Runs download intents one at a time on the IntentService worker thread. Cancel intents are
 * handled on the main thread: they write the volatile cancelledUri, which the copy loop polls. A
 * download opens an HTTP connection, checks the status and the content type, broadcasts
 * DOWNLOADING and copies the body in 8 KB chunks. It then sends exactly one final broadcast, and
 * every broadcast carries FROM_URI.
 */
package com.mivorio.dev456237.app427487;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Downloads FROM_URI to the file TO_PATH over HTTP, refusing the UNACCEPTABLE_MIME_TYPES, and
 * broadcasts DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR (with ERROR_MESSAGE). Action CANCEL
 * stops the download of its FROM_URI at once.
 */
public class FileDownloader extends IntentService {
    private static final String EXTRA = "com.mivorio.dev456237.app427487.extra.";
    private static final String PREFIX = "com.mivorio.dev456237.app427487.FileDownloader.";
    /**
     * Used for both the connect and the read timeout, so a stalled server ends in an IOException
     * after 15 seconds instead of blocking the worker and every download queued behind it.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * Volatile so the worker thread sees a value the main thread writes during a copy; it holds
     * only the latest cancelled URI.
     */
    private volatile String cancelledUri;

    public FileDownloader() {
        super("FileDownloader");
    }

    /** A cancel is taken here, on the main thread, so that it reaches the download running on the worker. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && (PREFIX + "action.CANCEL").equals(intent.getAction())) {
            cancelledUri = intent.getStringExtra(EXTRA + "FROM_URI");
            // The cancel is not passed to super, so no onHandleIntent run is queued for it.
            return START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
        String toPath = intent.getStringExtra(EXTRA + "TO_PATH");
        File target = new File(toPath);
        Intent result;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestProperty("Accept", intent.getStringExtra(EXTRA + "ACCEPT_HEADER"));
            try {
                // Any status other than 200 becomes an IOException, which leads to the ERROR
                // broadcast and deletion of the target file.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + fromUri);
                }
                List<String> refused = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
                String type = connection.getContentType();
                // Only the media type before any parameters is compared: "text/html;
                // charset=UTF-8" is checked as "text/html".
                if (refused != null && type != null && refused.contains(type.split(";")[0].trim())) {
                    throw new IOException("Refused " + type + " from " + fromUri);
                }
                // DOWNLOADING is sent only after both checks pass, so a rejected URL goes straight
                // to ERROR.
                broadcast(new Intent(PREFIX + "broadcast.DOWNLOADING").putExtra(EXTRA + "TO_PATH", toPath), fromUri);
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    // The cancel flag is tested before each read, so a cancel stops the copy
                    // within one 8192-byte chunk. A read returning 0 or -1 also ends the loop.
                    for (int n; !fromUri.equals(cancelledUri) && (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            } finally {
                // The connection is released whether the copy succeeds or throws.
                connection.disconnect();
            }
            // A cancelled copy leaves a partial file, so it is deleted; the CANCELLED broadcast
            // carries no TO_PATH.
            if (fromUri.equals(cancelledUri)) {
                target.delete();
                result = new Intent(PREFIX + "broadcast.CANCELLED");
            } else {
                result = new Intent(PREFIX + "broadcast.DOWNLOADED").putExtra(EXTRA + "TO_PATH", toPath)
                        .putExtra(EXTRA + "AUTOPLAY", intent.getBooleanExtra(EXTRA + "AUTOPLAY", false));
            }
        } catch (IOException e) {
            // Any failure, including a timeout partway through the copy, removes the partial or
            // empty file.
            target.delete();
            result = new Intent(PREFIX + "broadcast.ERROR").putExtra(EXTRA + "ERROR_MESSAGE", e.toString());
        }
        broadcast(result, fromUri);
    }

    private void broadcast(Intent intent, String fromUri) {
        // CATEGORY_DEFAULT and FROM_URI are added to every result, so a receiver can tell which
        // download the event belongs to.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent.putExtra(EXTRA + "FROM_URI", fromUri));
    }
}

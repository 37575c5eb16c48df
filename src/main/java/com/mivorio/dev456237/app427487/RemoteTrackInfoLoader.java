/*
 * Fetches a stream server's status page on AsyncTask's background thread, parses it into a
 * StreamInfo, and passes the result to the MetadataCallback given at construction on the UI
 * thread. doInBackground builds the page URL, reads the whole body, strips tags and splits the
 * text into fields, and onPostExecute delivers the result.
 */
package com.mivorio.dev456237.app427487;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads a live stream's SHOUTcast status line, /7.html on the stream's server:
 * "current,status,peak,max,unique,bitrate,song title". Hands the StreamInfo, or null when it
 * can't be read, to its callback.
 */
public class RemoteTrackInfoLoader extends TrackInfoTask<String, StreamInfo> {
    private static final int TIMEOUT_MILLIS = 10000;
    private final MetadataCallback callback;

    public RemoteTrackInfoLoader(MetadataCallback callback) {
        this.callback = callback;
    }

    @Override
    protected StreamInfo doInBackground(String... streamUrls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(new URL(streamUrls[0]), "/7.html").openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            StringBuilder page = new StringBuilder();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                // Line breaks are dropped, so a body split over several lines is joined end to
                // end.
                for (String line; (line = in.readLine()) != null; ) {
                    page.append(line);
                }
            } finally {
                // Disconnecting in finally releases the connection even when reading throws.
                connection.disconnect();
            }
            // Removing every <...> tag leaves the bare fields, e.g. "<body>5,1,9,100,4,128,A -
            // B</body>" becomes "5,1,9,100,4,128,A - B".
            String text = page.toString().replaceAll("<[^>]*>", "").trim();
            // A limit of 7 keeps commas inside the song title: "5,1,9,100,4,128,A, B" gives "A, B"
            // as the seventh field. Fewer than six fields, or a non-number in one of them, throws
            // and ends in null.
            String[] fields = text.split(",", 7);
            return new StreamInfo(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()),
                    fields.length > 6 ? fields[6] : "");
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(StreamInfo info) {
        // The info passed here may be null.
        callback.onMetadata(info);
    }
}

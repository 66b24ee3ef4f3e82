/* Stand-in (stubs/) for ExoPlayer 2: the served ExoPlayer 2.19 has another API; no decoding. */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Opens file URIs from disk and other URIs over HTTP(S) with the given user agent. */
public class DefaultDataSourceFactory implements DataSource.Factory {

    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            @Override
            public InputStream open(Uri uri) throws IOException {
                if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                    return new FileInputStream(uri.getPath());
                }
                // Content, asset and other non-file schemes go over HTTP here, unlike ExoPlayer,
                // which opens those locally through the context.
                HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setRequestProperty("User-Agent", userAgent);
                int code = connection.getResponseCode();
                if (code >= 400) {
                    connection.disconnect();
                    throw new IOException("Response code: " + code + " for " + uri);
                }
                return connection.getInputStream();
            }
        };
    }
}

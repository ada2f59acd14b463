package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import okhttp3.Call;

/**
 * Stand-in for ExoPlayer's extension-okhttp, which no registry serves: the requests go through
 * ExoPlayer's own DefaultHttpDataSource with the given user agent and listener; the OkHttp call
 * factory is not used.
 */
public final class OkHttpDataSourceFactory extends HttpDataSource.BaseFactory {

    private final String userAgent;
    private final TransferListener listener;

    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent, TransferListener listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        // Requests run over HttpURLConnection, so the OkHttp client's interceptors and timeouts
        // don't apply, unlike the real extension.
        return new DefaultHttpDataSource.Factory().setUserAgent(userAgent).setTransferListener(listener)
                .setDefaultRequestProperties(defaultRequestProperties.getSnapshot()).createDataSource();
    }
}

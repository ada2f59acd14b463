/*
 * Fetches an image over HTTP with the application's OkHttp client, decodes it on the I/O scheduler
 * and sets it on the main thread. A view tag records the last URL requested for each view, so a
 * slow earlier load cannot overwrite a newer one.
 */
package de.bririlix.lib.images;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import de.bririlix.R;
import de.bririlix.lib.NetworkApplication;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import timber.log.Timber;

/**
 * Loads an image from its URL into a view: with(context).load(url).into(view). The view shows the
 * placeholder until the image is there, or if it can't be loaded.
 */
public final class ImageLoader {

    private final OkHttpClient client;

    private ImageLoader(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Requires the application context to implement NetworkApplication, or the cast throws.
     */
    public static ImageLoader with(Context context) {
        return new ImageLoader(((NetworkApplication) context.getApplicationContext()).getHttpClient());
    }

    public Load load(String url) {
        return new Load(url);
    }

    public final class Load {

        private final String url;

        Load(String url) {
            this.url = url;
        }

        /**
         * Must be called on the main thread, because it sets the placeholder and the tag directly.
         */
        public void into(final ImageView view) {
            view.setImageResource(R.drawable.image_placeholder);
            view.setTag(R.id.image_loader_url, url);
            Single.fromCallable(() -> {
                // try-with-resources closes the response after decoding. A failed request or a
                // body that does not decode ends in the error handler, which only logs and leaves
                // the placeholder.
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    return BitmapFactory.decodeStream(response.body().byteStream());
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(bitmap -> {
                // a view that was given another image since keeps that one
                if (url.equals(view.getTag(R.id.image_loader_url))) {
                    view.setImageBitmap(bitmap);
                }
            }, error -> Timber.e(error, "Error while loading %s", url));
        }
    }
}

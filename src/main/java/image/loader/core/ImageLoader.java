/*
 * Wraps Glide behind a small fluent API: with binds a Glide RequestManager, load starts a request
 * builder, and ImageRequest completes it.
 */
package image.loader.core;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Entry to image loading (Glide): ImageLoader.with(context).load(url) gives an ImageRequest.
 */
public class ImageLoader {

    private final RequestManager glide;

    private ImageLoader(RequestManager glide) {
        this.glide = glide;
    }

    /**
     * Loads are tied to the context's lifecycle (an activity's loads stop with it).
     */
    public static ImageLoader with(Context context) {
        // Each call builds a new wrapper, while the RequestManager itself comes from Glide.
        return new ImageLoader(Glide.with(context));
    }

    /**
     * A web address or a local file path.
     */
    public ImageRequest load(String url) {
        return new ImageRequest(glide.load(url));
    }
}

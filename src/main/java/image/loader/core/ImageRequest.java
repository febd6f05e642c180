/*
 * Wraps a Glide request builder; each option changes it in place and returns this, so calls chain
 * until into.
 */
package image.loader.core;

import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * One image load: set the options, then into(view) starts it.
 */
public class ImageRequest {

    private final DrawableRequestBuilder<String> request;

    ImageRequest(DrawableRequestBuilder<String> request) {
        this.request = request;
    }

    /** Drawable shown until the image arrives (Glide also shows it when the load fails). */
    public ImageRequest placeholder(int resId) {
        request.placeholder(resId);
        return this;
    }

    public ImageRequest centerCrop() {
        request.centerCrop();
        return this;
    }

    /** Cross-fades the image in, or shows it at once. */
    public ImageRequest animate(boolean animate) {
        // true selects Glide's cross-fade and false turns animation off.
        if (animate) request.crossFade();
        else request.dontAnimate();
        return this;
    }

    /** Replaces the scaling with these bitmap transformations, e.g. rounded corners. */
    public ImageRequest transform(BitmapTransformation... transformations) {
        request.transform(transformations);
        return this;
    }

    public void into(ImageView view) {
        // Starts the load into the view; Glide replaces any earlier load it holds for that view.
        request.into(view);
    }
}

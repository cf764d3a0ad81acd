// Stands in for androidx.databinding.adapters.ImageViewBindingAdapter of the data-binding adapters
// library (not served here).
package androidx.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Static adapters the generated bindings call for ImageView attributes.
 */
public class ImageViewBindingAdapter {

    /**
     * android:src bound to a Drawable; null clears the image.
     */
    public static void setImageDrawable(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }
}

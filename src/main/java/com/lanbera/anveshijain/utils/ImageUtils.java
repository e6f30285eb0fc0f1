/*
 * Every Glide method loads into the view its request is bound to. The progress-bar and callback
 * variants attach the listener from hideOnDone, which hides the bar and runs the callback when the
 * load ends. Blurred loads go through Picasso, shaped by blurred into a fitted, centre-cropped,
 * blurred image. The video-cover methods pick a URL with videoCover and pass it to a plain or
 * blurred loader, and the animation methods start scale animations on the view.
 */
package com.lanbera.anveshijain.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lanbera.anveshijain.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import jp.wasabeef.picasso.transformations.BlurTransformation;

/**
 * Image loading for the app's lists and screens: plain loads through Glide, blurred (locked)
 * covers through Picasso with a blur transformation, and small click animations.
 */
public class ImageUtils {

    /**
     * Blur radius and downsampling factor for BlurTransformation; a sampling of 2 blurs the image
     * at half its width and height.
     */
    private static final int BLUR_RADIUS = 25;
    private static final int BLUR_SAMPLING = 2;

    public static void loadImage(ImageView imageView, String url) {
        Glide.with(imageView).load(url).into(imageView);
    }

    public static void loadImageWithProgress(ImageView imageView, String url, ProgressBar progressBar) {
        // The bar is shown first and stays until Glide reports success or failure.
        showProgress(progressBar);
        Glide.with(imageView).load(url).listener(hideOnDone(progressBar, null)).into(imageView);
    }

    public static void loadImageUrl(ImageView imageView, String url) {
        // The user drawable stands in while the image loads and again if the load fails.
        Glide.with(imageView).load(url).placeholder(R.drawable.user).error(R.drawable.user).into(imageView);
    }

    public static void loadImageUrl(ImageView imageView, String url, ProgressBar progressBar) {
        loadImageUrl(imageView, url, progressBar, null);
    }

    public static void loadImageUrl(ImageView imageView, String url, ProgressBar progressBar, Utils.Callback onLoaded) {
        showProgress(progressBar);
        Glide.with(imageView).load(url).placeholder(R.drawable.user).error(R.drawable.user)
                .listener(hideOnDone(progressBar, onLoaded)).into(imageView);
    }

    /**
     * placeholderRes shows until the image arrives; onLoaded (may be null) runs once it is shown.
     */
    public static void loadLowResImage(ImageView imageView, String url, int placeholderRes, Utils.Callback onLoaded) {
        // dontAnimate sets the image without a cross-fade from the placeholder; with no bar
        // passed, hideOnDone only runs onLoaded.
        Glide.with(imageView).load(url).placeholder(placeholderRes).dontAnimate()
                .listener(hideOnDone(null, onLoaded)).into(imageView);
    }

    public static void loadDrawableImage(ImageView imageView, int resId) {
        Glide.with(imageView).load(resId).into(imageView);
    }

    public static void loadBlurImage(ImageView imageView, String url, int placeholderColorRes) {
        // An empty or null url sets the placeholder resource at once and starts no request.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholderColorRes);
            return;
        }
        blurred(Picasso.get().load(url), imageView).placeholder(placeholderColorRes).into(imageView);
    }

    public static void loadBlurImageFromUri(ImageView imageView, Uri uri, int placeholderColorRes) {
        // There is no empty check here; the uri goes to Picasso as given.
        blurred(Picasso.get().load(uri), imageView).placeholder(placeholderColorRes).into(imageView);
    }

    public static void loadBlurImageWithProgress(ImageView imageView, String url, final ProgressBar progressBar) {
        // With no url the bar is hidden and the view is left as it was.
        if (TextUtils.isEmpty(url)) {
            hideProgress(progressBar);
            return;
        }
        showProgress(progressBar);
        // Picasso's callback hides the bar on success and on error alike.
        blurred(Picasso.get().load(url), imageView).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                hideProgress(progressBar);
            }

            @Override
            public void onError(Exception e) {
                hideProgress(progressBar);
            }
        });
    }

    public static void loadYouTubeVideoImage(ImageView imageView, String playerType, String cover, String embedCode) {
        loadImage(imageView, videoCover(playerType, cover, embedCode));
    }

    public static void loadYouTubeVideoBlurImage(ImageView imageView, String playerType, String cover, String embedCode) {
        // Passes a null bar, which showProgress and hideProgress ignore.
        loadBlurImageWithProgress(imageView, videoCover(playerType, cover, embedCode), null);
    }

    public static void loadYouTubeVideoImageCopy(ImageView imageView, String playerType, String cover, String embedCode, ProgressBar progressBar) {
        loadImageWithProgress(imageView, videoCover(playerType, cover, embedCode), progressBar);
    }

    public static void loadYouTubeVideoBlurImageCopy(ImageView imageView, String playerType, String cover, String embedCode, ProgressBar progressBar) {
        loadBlurImageWithProgress(imageView, videoCover(playerType, cover, embedCode), progressBar);
    }

    public static void setAnimationPulse(ImageView imageView) {
        imageView.startAnimation(pulse(0));
    }

    public static void setAnimationPulseEmojis(ImageView imageView, int delayMillis) {
        imageView.startAnimation(pulse(delayMillis));
    }

    /**
     * The tapped gift icon grows and settles back, twice.
     */
    public static void setViewAnimation(ImageView imageView) {
        // Scales to 1.2 about the centre over 250 ms. A repeat count of 3 with REVERSE gives four
        // plays (grow, shrink, grow, shrink), one second in all.
        ScaleAnimation animation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(250);
        animation.setRepeatCount(3);
        animation.setRepeatMode(Animation.REVERSE);
        imageView.startAnimation(animation);
    }

    /**
     * A video's cover is its own cover image; a YouTube video without one uses YouTube's
     * thumbnail of the embed code.
     */
    private static String videoCover(String playerType, String cover, String embedCode) {
        // A non-empty cover wins, whatever the player type.
        if (!TextUtils.isEmpty(cover)) {
            return cover;
        }
        // The player type is matched ignoring case, and the thumbnail address is built from the
        // embed code.
        if ("youtube".equalsIgnoreCase(playerType) && !TextUtils.isEmpty(embedCode)) {
            return "https://img.youtube.com/vi/" + embedCode + "/hqdefault.jpg";
        }
        // Otherwise the cover is returned as it is, null or empty; the blurred loaders then stop
        // at their empty-url check.
        return cover;
    }

    private static RequestCreator blurred(RequestCreator request, ImageView imageView) {
        // fit sizes the decoded image to the view, so the request waits until the view is
        // measured; centerCrop fills the view without distortion before the blur.
        return request.fit().centerCrop()
                .transform(new BlurTransformation(imageView.getContext(), BLUR_RADIUS, BLUR_SAMPLING));
    }

    private static Animation pulse(int delayMillis) {
        // Grows to 1.3 in 150 ms and shrinks back once (repeat count 1, REVERSE), so 300 ms in all
        // after the start offset.
        ScaleAnimation animation = new ScaleAnimation(1f, 1.3f, 1f, 1.3f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(150);
        animation.setStartOffset(delayMillis);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }

    private static void showProgress(ProgressBar progressBar) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private static void hideProgress(ProgressBar progressBar) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private static <T> RequestListener<T> hideOnDone(final ProgressBar progressBar, final Utils.Callback onLoaded) {
        return new RequestListener<T>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<T> target, boolean isFirstResource) {
                hideProgress(progressBar);
                // Returning false lets Glide go on to set the error drawable, or the image, on the
                // target as usual.
                return false;
            }

            @Override
            public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource) {
                hideProgress(progressBar);
                // onLoaded runs only on success, never on failure.
                if (onLoaded != null) {
                    onLoaded.onTaskCompleted();
                }
                return false;
            }
        };
    }
}

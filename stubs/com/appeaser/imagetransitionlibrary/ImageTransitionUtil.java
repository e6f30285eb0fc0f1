package com.appeaser.imagetransitionlibrary;

import android.app.SharedElementCallback;
import android.view.View;

import java.util.List;

/**
 * Stand-in for imagetransitionlibrary (not served here): the callback an entering activity sets so
 * its shared image views start round and end square.
 */
public class ImageTransitionUtil {

    public static final SharedElementCallback DEFAULT_SHARED_ELEMENT_CALLBACK = new SharedElementCallback() {
        @Override
        public void onSharedElementStart(List<String> names, List<View> elements, List<View> snapshots) {
            setRoundness(elements, 1f);
        }

        @Override
        public void onSharedElementEnd(List<String> names, List<View> elements, List<View> snapshots) {
            setRoundness(elements, 0f);
        }
    };

    private ImageTransitionUtil() {
    }

    private static void setRoundness(List<View> elements, float roundness) {
        for (View view : elements) {
            if (view instanceof TransitionImageView) ((TransitionImageView) view).setRoundness(roundness);
        }
    }
}

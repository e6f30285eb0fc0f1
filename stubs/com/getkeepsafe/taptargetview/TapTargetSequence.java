package com.getkeepsafe.taptargetview;

import android.app.Activity;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

/**
 * Stand-in for TapTargetView (not served here): shows its targets one after another. A tap on the
 * target moves on to the next one; a tap outside the outer circle ends the sequence, and so does a
 * tap inside it when outer-circle taps are taken as cancels.
 */
public class TapTargetSequence {

    private final Activity activity;
    private final Queue<TapTarget> targets = new ArrayDeque<>();
    private boolean considerOuterCircleCanceled;

    private final TapTargetView.Listener listener = new TapTargetView.Listener() {
        @Override
        public void onTargetClick(TapTargetView view) {
            view.dismiss(true);
            showNext();
        }

        @Override
        public void onOuterCircleClick(TapTargetView view) {
            if (considerOuterCircleCanceled) onTargetCancel(view);
        }

        @Override
        public void onTargetCancel(TapTargetView view) {
            view.dismiss(false);
            targets.clear();
        }
    };

    public TapTargetSequence(Activity activity) {
        if (activity == null) throw new IllegalArgumentException("Activity is null");
        this.activity = activity;
    }

    public TapTargetSequence targets(List<TapTarget> targets) {
        this.targets.addAll(targets);
        return this;
    }

    public TapTargetSequence targets(TapTarget... targets) {
        return targets(Arrays.asList(targets));
    }

    public TapTargetSequence considerOuterCircleCanceled(boolean considerCanceled) {
        considerOuterCircleCanceled = considerCanceled;
        return this;
    }

    public void start() {
        showNext();
    }

    private void showNext() {
        TapTarget target = targets.poll();
        if (target != null && !activity.isFinishing()) {
            TapTargetView.showFor(activity, target, listener);
        }
    }
}

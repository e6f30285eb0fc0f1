/*
 * Drives three animators on one WaveView, all started together by start(). The wave's horizontal
 * shift loops forever, its amplitude grows and shrinks forever, and its water level rises once.
 * The constructor builds and links the animators but starts nothing. start() first shows the wave
 * and then runs the set, and cancel() ends the set.
 */
package com.lanbera.anveshijain.commonclasses;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.gelitenight.waveview.library.WaveView;

/**
 * Animates a WaveView: the wave moves sideways without end, its amplitude swells and ebbs, and
 * the water rises once to its level.
 */
public class WaveHelper {

    private final WaveView waveView;
    private final AnimatorSet animatorSet = new AnimatorSet();

    public WaveHelper(WaveView waveView) {
        this.waveView = waveView;

        // The shift ratio sweeps 0 to 1 once per second and restarts. Because the interpolator is
        // linear, the wave scrolls at a steady speed.
        ValueAnimator shift = ValueAnimator.ofFloat(0f, 1f);
        shift.setRepeatCount(ValueAnimator.INFINITE);
        shift.setDuration(1000);
        shift.setInterpolator(new LinearInterpolator());
        shift.addUpdateListener(animation -> waveView.setWaveShiftRatio((float) animation.getAnimatedValue()));

        // The level plays only once, over ten seconds, and stops at half height. The decelerate
        // interpolator makes it rise fast at first and slow down near 0.5.
        ValueAnimator level = ValueAnimator.ofFloat(0f, 0.5f);
        level.setDuration(10000);
        level.setInterpolator(new DecelerateInterpolator());
        level.addUpdateListener(animation -> waveView.setWaterLevelRatio((float) animation.getAnimatedValue()));

        // REVERSE mode makes the amplitude climb for 5 s and fall for 5 s, so one full swell takes
        // 10 s. The floor is 0.0001, not 0.
        ValueAnimator amplitude = ValueAnimator.ofFloat(0.0001f, 0.05f);
        amplitude.setRepeatCount(ValueAnimator.INFINITE);
        amplitude.setRepeatMode(ValueAnimator.REVERSE);
        amplitude.setDuration(5000);
        amplitude.setInterpolator(new LinearInterpolator());
        amplitude.addUpdateListener(animation -> waveView.setAmplitudeRatio((float) animation.getAnimatedValue()));

        animatorSet.playTogether(shift, level, amplitude);
    }

    public void start() {
        waveView.setShowWave(true);
        animatorSet.start();
    }

    public void cancel() {
        animatorSet.end();
    }
}

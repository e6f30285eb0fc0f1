package jp.co.recruit_lifestyle.android.floatingview;

/** Stand-in for FloatingView (not served here): what happens to the floating view. */
public interface FloatingViewListener {

    void onFinishFloatingView();

    void onTouchFinished(boolean isFinishing, int x, int y);
}

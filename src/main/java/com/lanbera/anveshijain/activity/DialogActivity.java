/*
 * Shows one square image and runs a shared-element image transition on entry and exit. The image
 * comes from the "image" extra through Picasso, or a default profile drawable when that extra is
 * empty.
 */
package com.lanbera.anveshijain.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.appeaser.imagetransitionlibrary.ImageTransitionUtil;
import com.appeaser.imagetransitionlibrary.TransitionImageView;
import com.lanbera.anveshijain.R;
import com.squareup.picasso.Picasso;

public class DialogActivity extends AppCompatActivity {
    private View container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);

        ImageView imageView = (TransitionImageView) findViewById(R.id.iv_profile_dialog);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Uses the screen width as the height so the view is square; for example, a
        // 1080-pixel-wide screen gives a 1080-pixel-tall image.
        int height = displaymetrics.widthPixels;
        imageView.getLayoutParams().height = height;
        if(getIntent()!=null) {
            String imagepath = getIntent().getExtras().getString("image");
            if (!TextUtils.isEmpty(imagepath)) {
                Picasso.get()
                        .load(imagepath)
                        .into(imageView);
            }else{
                Picasso.get()
                        .load(R.drawable.user_profile)
                        .into(imageView);
            }
        }
        // Sets up the entering shared-element transition for the TransitionImageView.
        setEnterSharedElementCallback(ImageTransitionUtil.DEFAULT_SHARED_ELEMENT_CALLBACK);
    }
    @Override
    public void onBackPressed() {
        // Plays the reverse shared-element transition as the activity closes.
        supportFinishAfterTransition();
        super.onBackPressed();
    }
}

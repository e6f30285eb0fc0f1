/*
 * Shows a greeting history detail screen whose views are bound once in onCreate through
 * initializeView, after which all taps go through one onClick switch. The close control pops a
 * fragment back-stack entry if there is one and otherwise ends the activity. The video frame opens
 * ExoplayerView with fixed extras. The request icon toggles the report message, and tapping that
 * message opens HelpSupportActivity.
 */
package com.lanbera.anveshijain.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.RazrApplication;
import com.lanbera.anveshijain.utils.Utils;

public class GreetingHistoryDetailsActivity extends RazrActivity implements View.OnClickListener
{
    public Context context;
    public final String TAG = GreetingHistoryDetailsActivity.class.getSimpleName();
    public TextView tvTicketId, tvReportMessage, tvTimer, tvDetail;
    public ImageView ivVideosThumbnail, imgPlay, imgShare, imgDownload, imgBack,imgRequest;
    public LinearLayout header, imgDialogClose;
    public FrameLayout frame_video;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;

        Utils.setStatusBarColor(this);

        // The layout has to be set before initializeView, because every findViewById lookup there
        // returns null without it and the listener setup would then throw.
        setContentView(R.layout.activity_greeting_history_details);

        initializeView();
    }

    private void initializeView()
    {
        header = (LinearLayout) findViewById(R.id.header);
        imgDialogClose = (LinearLayout) findViewById(R.id.imgDialogClose);
        imgRequest = (ImageView) findViewById(R.id.imgRequest);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        tvTicketId = (TextView) findViewById(R.id.tvTicketId);
        tvReportMessage = (TextView) findViewById(R.id.tvReportMessage);
        frame_video = (FrameLayout) findViewById(R.id.frame_video);
        ivVideosThumbnail = (ImageView) findViewById(R.id.iv_videos_thumbnail);
        imgPlay = (ImageView) findViewById(R.id.imgPlay);
        tvTimer = (TextView) findViewById(R.id.tvTimer);
        imgShare = (ImageView) findViewById(R.id.imgShare);
        imgDownload = (ImageView) findViewById(R.id.imgDownload);
        tvDetail = (TextView) findViewById(R.id.tvDetail);

        // Only these four views get the shared listener. The share, download, back and other bound
        // views never reach onClick.
        frame_video.setOnClickListener(this);
        imgDialogClose.setOnClickListener(this);
        imgRequest.setOnClickListener(this);
        tvReportMessage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.imgDialogClose:
                // Closing first unwinds fragments hosted in this activity, one per tap, and
                // finishes the activity only once the back stack is empty.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                {
                    getSupportFragmentManager().popBackStackImmediate();
                } else
                {
                    finish();
                }
                break;

            case R.id.frame_video:
                try
                {
                    // The intent is built and started on the application context rather than this
                    // activity, and starting an activity from a non-activity context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    Intent intent = new Intent(RazrApplication.getAppContext(), ExoplayerView.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("isStrechedModeOn", true);
                    intent.putExtra("VIDEO_URL", "https://media.example/videos/sample/playlist.m3u8");
                    intent.putExtra("COVER_IMG", "https://media.example/videos/sample/cover.png");
                    intent.putExtra("VIDEO_NAME", "Testing");
                    intent.putExtra("VIDEO_ID", "Testing");
                    RazrApplication.getAppContext().startActivity(intent);
                } catch (Throwable t)
                {
                    // Any Throwable raised while building or starting the player intent ends here
                    // as a short toast, so the screen stays open.
                    Toast.makeText(RazrApplication.getAppContext(), "Something is not right", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.imgRequest:
                // Each tap flips the message between VISIBLE and GONE. GONE also removes its space
                // from the layout.
                if(tvReportMessage.getVisibility() == View.VISIBLE){
                    tvReportMessage.setVisibility(View.GONE);
                } else
                    tvReportMessage.setVisibility(View.VISIBLE);
                break;

            case R.id.tvReportMessage:
                // makeIntent carries no order or subject extras, so the help screen opens with its
                // defaults.
                startActivity(HelpSupportActivity.makeIntent());
                break;

            default:
                break;
        }
    }
}

/*
 * Shows the details of one greetings video order that arrives as a parcel in the launching intent,
 * and lets the user play, share, download the video or ask for help. onCreate reads the parcel,
 * fills a row of dated status entries and wires every click listener. A download goes from the
 * ll_download listener through a storage permission check, or later through
 * onRequestPermissionsResult, into downloadClicked, which enqueues with DownloadManager. The
 * onDownloadComplete receiver then matches the stored downloadID and updates the download label.
 * The receiver is registered in onCreate and unregistered in onDestroy, and the downloadUrl field
 * carries the URL across the permission callback.
 */
package com.lanbera.anveshijain.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide
import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo
import com.lanbera.anveshijain.models.GreetingOrderDetail
import com.lanbera.anveshijain.utils.BranchUtil
import com.lanbera.anveshijain.utils.Utils

import java.io.File

class GreetingOrderDetailActivity : RazrActivity() {
    companion object {
        /**
         * @param showInfoSection -  false to hide it, true to show it
         */
        @JvmStatic
        fun launch(callingActivity: Activity, data: GreetingOrderDetail, showInfoSection: Boolean) {
            // The parcel goes under the key "data". onCreate reads it with !!, so starting this
            // activity by any route that omits it crashes at once.
            val intent = Intent(callingActivity, GreetingOrderDetailActivity::class.java)
            intent.putExtra("data", data)
            intent.putExtra("show_info_section", showInfoSection)
            callingActivity.startActivity(intent)
        }
    }

    val TAG = "GreetingOrderDetail"
    /**
     * Request code passed with the storage permission check; onRequestPermissionsResult acts only
     * on this value.
     */
    val RQ_STORAGE_PERM = 11

    /**
     * Id returned by DownloadManager.enqueue, and 0 before any enqueue. Only broadcasts carrying
     * this id update the UI, so just the most recent download is tracked.
     */
    private var downloadID: Long = 0
    /**
     * isDownloading runs from enqueue until the completion broadcast, and isDownloaded takes that
     * broadcast's result. After a failure both are false, so another tap starts a new download.
     */
    private var isDownloading = false
    private var isDownloaded = false
    /**
     * Holds the URL chosen before the permission prompt, so a grant in onRequestPermissionsResult
     * can resume the same download.
     */
    private var downloadUrl = ""



    private fun download(url: String) {
            val uri = Uri.parse(url)
            // The saved file takes its name from the URL's last path segment, so
            // ".../videos/clip.mp4" lands as Downloads/clip.mp4 in public storage.
            val lastPathSegment = uri.lastPathSegment

            val dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            val f = File(dirPath, lastPathSegment)

            val request = DownloadManager.Request(Uri.parse(url))
            .setTitle("Shoutouts Video")
            .setDescription("Downloading..")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            .setDestinationUri(Uri.fromFile(f))
            .setAllowedOverMetered(true)
            .setAllowedOverRoaming(true)

        val manager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The returned id is what onDownloadComplete compares against each completion broadcast.
        downloadID = manager.enqueue(request)
    }

    private fun downloadClicked(url: String) {
        // Taps are ignored while a download runs; after a success they only show a toast, so a
        // second copy is never enqueued.
        if (!isDownloading) {
            if (!isDownloaded) {
                download(url)
                val tvDownload: TextView = findViewById<TextView>(R.id.tv_download)
                tvDownload.text = "Downloading..."
                isDownloading = true
            } else {
                Toast.makeText(this, "Your video has already been downloaded, you can find it under Downloads section using any File Manager app", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun shareClicked(videoUrl: String?, thumbnailUrl: String?) {
        // Both URLs must be present and non-blank, because the share link is built from the video
        // and its thumbnail together.
        if (videoUrl ==null || videoUrl.isBlank() || thumbnailUrl == null || thumbnailUrl.isBlank()){
            Toast.makeText(this, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
            return
        }
        BranchUtil.getInstance()
                .shareShoutoutVideo(this,
                        "greetings",
                        videoUrl,
                        thumbnailUrl,
                        "Greetings Video",
                        "system_share")
    }


    private fun videoClicked(url: String, cover: String, name:String, videoId:String) {
        val intent = Intent(this, ExoplayerView::class.java)
        // The video id always arrives as an empty string from the only caller here, the
        // fl_video_received listener.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("VIDEO_URL", url)
        intent.putExtra("COVER_IMG", cover)
        intent.putExtra("VIDEO_NAME", name)
        intent.putExtra("VIDEO_ID", videoId)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_greeting_order_details)

        // The extra defaults to false, so an intent built without it hides the info section.
        if(intent.getBooleanExtra("show_info_section", false)) {
            findViewById<TextView>(R.id.tv_info_section).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_info_section).visibility = View.GONE
        }

        findViewById<ImageView>(R.id.iv_back_arrow).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        val b = intent.getParcelableExtra<GreetingOrderDetail>("data")!!

        // The occasion date is read with a 12-hour hh pattern and shown as a date only. The other
        // dates are read with 24-hour HH and shown with a time and am/pm marker.
        findViewById<TextView>(R.id.tv_occasion_date).text = Utils.formatDateString(b.occasionDate, "yyyy-MM-dd hh:mm:ss", "dd MMMM yyyy")
        findViewById<TextView>(R.id.tv_message).text = "Message - "+b.message
        findViewById<TextView>(R.id.tv_order_id).text = "ORDER ID - "+b.orderId
        findViewById<TextView>(R.id.tv_payment_date).text = Utils.formatDateString(b.paymentDate, "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy | hh:mm aaa")

        // The payment row is always shown. The pending, received and declined rows appear only
        // when their dates are non-null, which builds a status timeline from whatever stages the
        // order has reached.
        findViewById<LinearLayout>(R.id.ll_payment).visibility = View.VISIBLE

        if(b.pendingDate != null) {
            findViewById<TextView>(R.id.tv_pending_date).text = Utils.formatDateString(b.pendingDate, "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy | hh:mm aaa")
            findViewById<LinearLayout>(R.id.ll_pending).visibility = View.VISIBLE
        }

        if(b.receivedDate != null) {
            findViewById<TextView>(R.id.tv_video_received_date).text = Utils.formatDateString(b.receivedDate, "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy | hh:mm aaa")
            findViewById<LinearLayout>(R.id.ll_video_received).visibility = View.VISIBLE
        }

        // clipToOutline exists only from API 21, so on older devices the thumbnail is not clipped
        // to its outline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<ImageView>(R.id.iv_video_thumbnail).clipToOutline = true
        }
        if (b.thumbnailUrl != null) {
            findViewById<ImageView>(R.id.iv_video_thumbnail).load(b.thumbnailUrl)
        }


        // Playback needs both the video and thumbnail URLs; if either is null the user gets the
        // generic error toast.
        findViewById<FrameLayout>(R.id.fl_video_received).setOnClickListener { v ->
            if (b.videoUrl != null   && b.thumbnailUrl != null) {
                videoClicked(b.videoUrl, b.thumbnailUrl, "Shoutouts video", "")
            } else {
                Toast.makeText(this, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
            }
        }

        if(b.declinedDate != null) {
            findViewById<TextView>(R.id.tv_declined_date).text = Utils.formatDateString(b.declinedDate, "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy | hh:mm aaa")
            findViewById<LinearLayout>(R.id.ll_declined).visibility = View.VISIBLE

            // The declined reason replaces tv_declined_msg only when it is non-blank; otherwise
            // that view keeps the text it already had.
            if(b.declinedReason != null && !b.declinedReason!!.isBlank()) {
                findViewById<TextView>(R.id.tv_declined_msg).text = b.declinedReason
            }
        }

        findViewById<CardView>(R.id.cv_need_help).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(this@GreetingOrderDetailActivity, HelpSupportActivity::class.java)
                // Help receives the order id and the fixed capture type "Greetings".
                intent.putExtra("ORDER_ID",b.orderId)
                intent.putExtra("CAPTURE_TYPE","Greetings")
                startActivity(intent)
            }
        })

        findViewById<LinearLayout>(R.id.ll_download).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // A null or blank download URL stops here with an error toast, before the URL is
                // stored or any permission is requested.
                if(b.downloadUrl == null || b.downloadUrl!!.isBlank()) {
                    Toast.makeText(this@GreetingOrderDetailActivity, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
                    return
                }
                downloadUrl = b.downloadUrl!!
                // When the check returns false, the download continues only if
                // onRequestPermissionsResult later reports a grant for RQ_STORAGE_PERM.
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE ,RQ_STORAGE_PERM)){
                    downloadClicked(downloadUrl)
                }
            }
        })

        findViewById<LinearLayout>(R.id.ll_share).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                shareClicked(b.videoUrl, b.thumbnailUrl)
            }
        })

        // Paired with unregisterReceiver in onDestroy; the receiver listens for every
        // DownloadManager completion, not only this activity's.
        registerReceiver(onDownloadComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))

        // Only EPU customers without a verified mobile number see the verification dialog. When it
        // completes, a toast shows its message and a "balanceUpdated" broadcast goes out.
        if (SingletonUserInfo.getInstance().isCustomerEPU() && !SingletonUserInfo.getInstance().isMobileVerified) {
            Utils.showMobileVerifyDialog(this, Dialog(this, R.style.DialogSlideAnimTwo), false, false,
                    object : Utils.CallbackWithMsg{
                        override fun onTaskCompleted(msg: String) {
                            Utils.showCustomToast(this@GreetingOrderDetailActivity, msg)
                            sendBroadcast(Intent("balanceUpdated"))

                        }

                    })

        }
    }

    /**
     * A broadcast whose id differs from downloadID, or has none and defaults to -1, is ignored.
     */
    val onDownloadComplete: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            //Fetching the download id received with the broadcast
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            //Checking if the received broadcast is for our enqueued download by matching download id
            if (downloadID == id) {
                val manager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                val cursor = manager.query(DownloadManager.Query().setFilterById(id))
                var success = false
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Any status except STATUS_FAILED counts as success, and a null or empty
                        // cursor counts as failure.
                        success = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_FAILED
                    }
                    cursor.close()
                }
                val tvDownload: TextView = findViewById<TextView>(R.id.tv_download)
                tvDownload.text = if (success) "Downloaded" else "Download failed"
                isDownloading = false
                isDownloaded = success
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(onDownloadComplete)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Other request codes fall through untouched. A grant resumes downloadClicked with the URL
        // stored in the ll_download listener, and a denial leaves it for the next tap.
        if (requestCode==RQ_STORAGE_PERM){
            // An empty result means the permission request was cancelled
            if (grantResults.isEmpty() || grantResults[0]!=PackageManager.PERMISSION_GRANTED){
                Toast.makeText(this,
                        "Storage permission is required to download video. Please enable it from Settings",
                        Toast.LENGTH_LONG).show();
                return
            }
            downloadClicked(downloadUrl)
        }
    }

    private fun showMobileEmailVerificationDialog() {}
}

/**
 * Glide takes the view's own context, so loading follows the lifecycle of whatever hosts the
 * ImageView.
 */
fun ImageView.load(photo: String) {
    Glide.with(this.context)
            .load(photo)
            .into(this)
}

/*
 * Shows one greeting video from the URLs passed as intent extras. Tapping the thumbnail or play
 * icon opens a player, tapping help opens a support screen, and tapping download saves the file
 * through the system DownloadManager. Each download is enqueued by download(), which records its
 * id in downloadID. The receiver registered in onCreate then matches the completion broadcast
 * against that id and updates the two state flags and the button label. The receiver is
 * unregistered in onDestroy.
 */
package com.lanbera.anveshijain.activity

import android.Manifest
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.lanbera.anveshijain.R
import java.io.File

/**
 * The extra keys written by launch must match the keys read in onCreate, downloadClicked,
 * onHelpClicked and onVideoClicked.
 */
class GreetingVideoDetailActivity : RazrActivity() {
    val TAG = "GreetingVidDetail"
    val RQ_STORAGE_PERM = 11
    /**
     * Id returned by enqueue and compared against each completion broadcast; it stays 0 until the
     * first download is enqueued.
     */
    var downloadID: Long = 0
    /**
     * Both flags live only in memory and this class never writes them to savedInstanceState, so a
     * recreated activity starts again with both false.
     */
    var isDownloading = false
    var isDownloaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_greeting_video_detail)

        findViewById<ImageView>(R.id.iv_back_arrow).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.iv_video_thumbnail).load(intent.getStringExtra("thumbnail_url")!!)

        findViewById<ImageView>(R.id.iv_video_thumbnail).setOnClickListener {
            onVideoClicked()
        }

        findViewById<ImageView>(R.id.iv_play_icon).setOnClickListener {
            onVideoClicked()
        }

        findViewById<LinearLayout>(R.id.ll_help).setOnClickListener {
            onHelpClicked()
        }

        findViewById<LinearLayout>(R.id.ll_share).setOnClickListener {
            val videoUrl: String? = intent.getStringExtra("video_url")
            if (videoUrl == null) {
                Toast.makeText(this, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
            }
        }

        findViewById<LinearLayout>(R.id.ll_download).setOnClickListener {
            // If this call returns false, the download can still start later, because
            // onRequestPermissionsResult calls downloadClicked when RQ_STORAGE_PERM is granted.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, RQ_STORAGE_PERM)) {
                downloadClicked()
            }
        }

        // The receiver hears completions for every DownloadManager download and filters by
        // downloadID itself.
        registerReceiver(onDownloadComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(onDownloadComplete)
    }

    /**
     * Saves into the public Downloads folder under the URL's last path segment, so a URL ending in
     * clips/a.mp4 is written to Downloads/a.mp4.
     */
    private fun download(url: String)  {
        val lastPathSegment = Uri.parse(url).lastPathSegment
        val direct = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val destination = File(direct, lastPathSegment)

        val downloadRequest = DownloadManager.Request(Uri.parse(url))
            .setTitle("Shoutouts Video")
            .setDescription("Downloading..")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            .setDestinationUri(Uri.fromFile(destination))
            .setAllowedOverMetered(true)
            .setAllowedOverRoaming(true)

        val dm = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadID = dm.enqueue(downloadRequest)
    }

    val onDownloadComplete = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra yields -1, which never equals an id from enqueue, so such broadcasts
            // are ignored.
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            if (downloadID == id) {
                val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                // This counts as success only if the cursor is non-null, has a row, and its status
                // is not STATUS_FAILED; a null cursor or no row gives false.
                val succeeded = dm.query(DownloadManager.Query().setFilterById(id))?.use {
                    it.moveToFirst() && it.getInt(it.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_FAILED
                } == true
                // Cleared on both success and failure, so a failed download lets the user tap
                // download again.
                isDownloading = false
                if (succeeded) {
                    findViewById<TextView>(R.id.tv_download).text = "Downloaded"
                    isDownloaded = true
                }
            }
        }
    }

    private fun downloadClicked() {
        // Stops a second tap from enqueuing a duplicate download while one is in progress.
        if (isDownloading) return;

        if (isDownloaded) {
            Toast.makeText(
                this,
                "Your video has already been downloaded, you can find it under Downloads section using any File Manager app",
                Toast.LENGTH_SHORT
            ).show()
        } else {

            val downloadUrl: String? = intent.getStringExtra("download_url")
            if (downloadUrl.isNullOrBlank()) {
                Toast.makeText(this, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
            } else {
                download(downloadUrl)
                findViewById<TextView>(R.id.tv_download).text = "Downloading"
                isDownloading = true
            }
        }
    }

    private fun onHelpClicked() {
        val helpIntent = Intent(this, HelpSupportActivity::class.java)
        // The order id is passed on under the key ORDER_ID, which differs from the order_id key
        // this screen was launched with.
        helpIntent.putExtra("ORDER_ID", intent.getStringExtra("order_id"))
        helpIntent.putExtra("CAPTURE_TYPE", "Greetings")
        startActivity(helpIntent)
    }

    private fun onVideoClicked() {
        // This local intent shadows Activity.intent, so the extras below are read through
        // getIntent().
        val intent = Intent(this@GreetingVideoDetailActivity, ExoplayerView::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        with(intent) {
            putExtra("VIDEO_URL", getIntent().getStringExtra("video_url"))
            putExtra("COVER_IMG", getIntent().getStringExtra("thumbnail_url"))
            putExtra("VIDEO_NAME", "")
            putExtra("VIDEO_ID", "")
            startActivity(this)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        val logMessage = "onRequestPermissionsResult ${grantResults.getOrNull(0)} $requestCode"
        // getOrNull(0) gives null when grantResults is empty, as after a cancelled request; null
        // is not PERMISSION_GRANTED, so the else branch shows the message.
        if (requestCode == RQ_STORAGE_PERM && grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED) {
            downloadClicked()
        } else if (requestCode == RQ_STORAGE_PERM &&  grantResults.getOrNull(0) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(
                this,
                "Storage permission is required to download video. Please enable it from Settings",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    companion object {
        /**
         * Entry point for callers, which puts the four extras this activity reads and starts it
         * from callingActivity.
         */
        @JvmStatic
        fun launch(callingActivity: RazrActivity,
                   thumbnailUrl: String,
                   videoUrl: String,
                   downloadUrl: String,
                   orderId: String) {
            val intent = Intent(callingActivity, GreetingVideoDetailActivity::class.java)
            with(intent) {
                putExtra("thumbnail_url", thumbnailUrl)
                putExtra("video_url", videoUrl)
                putExtra("download_url", downloadUrl)
                putExtra("order_id", orderId)
                callingActivity.startActivity(intent)
            }
        }
    }
}

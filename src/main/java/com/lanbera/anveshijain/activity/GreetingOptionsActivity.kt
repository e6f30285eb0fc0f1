/*
 * Hosts GreetingOptionsFragment in a single container and closes itself when a specific broadcast
 * arrives. onCreate wires the back arrow, installs the fragment, then registers a receiver whose
 * only job is to call finish(). onDestroy unregisters that receiver.
 */
package com.lanbera.anveshijain.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.fragment.GreetingOptionsFragment

class GreetingOptionsActivity : RazrActivity() {
    /**
     * Kept as a field so onDestroy can unregister the same instance registered in
     * initBroadCastReceiver; it stays null if registration never ran.
     */
    private var broadCastReceiver: BroadcastReceiver? = null

    companion object {
        @JvmStatic
        fun launch(callingActivity: Activity) {
            val intent = Intent(callingActivity, GreetingOptionsActivity::class.java)
            callingActivity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_greeting_options)
        val iv_back_arrow: ImageView = findViewById(R.id.iv_back_arrow)
        iv_back_arrow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        // The fragment is tagged with its class's simple name so it can be found by that tag. This
        // replace runs on every onCreate, including re-creation after a configuration change.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, GreetingOptionsFragment.getInstance(), GreetingOptionsFragment::class.java.simpleName).commit()
        initBroadCastReceiver()
    }

    fun initBroadCastReceiver() {
        broadCastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Any intent matching the filter ends the screen; the intent's contents are
                // ignored.
                finish()
            }
        }
        val action: String = "com.lanbera.celebs.shoutout_greeting_request.abc_123_212_555"
        val intentFilter = IntentFilter(action)
        // Stays registered from onCreate until onDestroy, so the screen can be closed by the
        // broadcast at any point in between.
        registerReceiver(broadCastReceiver, intentFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Copied to a local val so the null check smart-casts, since the field is a mutable var.
        val receiver = broadCastReceiver
        if (receiver != null) {
            unregisterReceiver(receiver)
        }
    }
}

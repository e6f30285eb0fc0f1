/*
 * Shows the waitlist screen, with a back arrow that closes it and a join button that only shows a
 * confirmation toast. Other screens open it with launch, which starts it from the given activity.
 */
package com.lanbera.anveshijain.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.lanbera.anveshijain.R
import kotlinx.android.synthetic.main.activity_waitlist.*

class WaitlistActivity: RazrActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_waitlist)

        //back image
        iv_back_arrow.setOnClickListener{
            onBackPressed()
        }

        tv_join_waitlist_btn.setOnClickListener{
            Toast.makeText(this,"Your request has been added to waitlist!",Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        @JvmStatic
        fun launch(callingActivity: Activity) {
            val intent = Intent(callingActivity, WaitlistActivity::class.java)
            callingActivity.startActivity(intent)
        }
    }
}

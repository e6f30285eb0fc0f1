// Views of the activity_waitlist layout, looked up by id, in place of the Kotlin Android Extensions plugin.
package kotlinx.android.synthetic.main.activity_waitlist

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.lanbera.anveshijain.R

val Activity.iv_back_arrow: ImageView get() = findViewById<ImageView>(R.id.iv_back_arrow)!!
val Activity.tv_join_waitlist_btn: TextView get() = findViewById<TextView>(R.id.tv_join_waitlist_btn)!!

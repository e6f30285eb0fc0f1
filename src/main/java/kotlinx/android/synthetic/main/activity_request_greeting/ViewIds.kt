// Views of the activity_request_greeting layout, looked up by id, in place of the Kotlin Android Extensions plugin.
package kotlinx.android.synthetic.main.activity_request_greeting

import android.app.Activity
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lanbera.anveshijain.R

/**
 * Each property runs a fresh findViewById on the activity every time it is read, with no caching.
 * A caller that touches a view often can keep it in a local instead. The !! turns an id missing
 * from the current content view into a NullPointerException at the read. Because the lookup is
 * only by id, the same-named iv_back_arrow in the activity_waitlist package finds the same view on
 * a given activity.
 */
val Activity.iv_back_arrow: ImageView get() = findViewById<ImageView>(R.id.iv_back_arrow)!!
val Activity.ll_select_date: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_select_date)!!
val Activity.et_write_message: EditText get() = findViewById<EditText>(R.id.et_write_message)!!
val Activity.tv_msg_counter: TextView get() = findViewById<TextView>(R.id.tv_msg_counter)!!
val Activity.tv_submit: TextView get() = findViewById<TextView>(R.id.tv_submit)!!
val Activity.tv_phone_code: TextView get() = findViewById<TextView>(R.id.tv_phone_code)!!
val Activity.ll_recharge_now: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_recharge_now)!!
val Activity.ll_request_btn: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_request_btn)!!
val Activity.iv_message_info: ImageView get() = findViewById<ImageView>(R.id.iv_message_info)!!
val Activity.tv_recharge_now_btn: TextView get() = findViewById<TextView>(R.id.tv_recharge_now_btn)!!
val Activity.ll_terms_conditions: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_terms_conditions)!!
val Activity.tv_select_day: TextView get() = findViewById<TextView>(R.id.tv_select_day)!!
val Activity.tv_select_month: TextView get() = findViewById<TextView>(R.id.tv_select_month)!!
val Activity.tv_select_year: TextView get() = findViewById<TextView>(R.id.tv_select_year)!!
val Activity.et_phone_num: EditText get() = findViewById<EditText>(R.id.et_phone_num)!!
/**
 * cb_terms is also declared in the activity_signup package with the same R.id.cb_terms lookup. The
 * import only decides which declaration a file uses, not which view it finds.
 */
val Activity.cb_terms: CheckBox get() = findViewById<CheckBox>(R.id.cb_terms)!!
val Activity.cb_make_private: CheckBox get() = findViewById<CheckBox>(R.id.cb_make_private)!!

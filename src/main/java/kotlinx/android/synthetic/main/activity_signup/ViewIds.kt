// Views of the activity_signup layout, looked up by id, in place of the Kotlin Android Extensions plugin.
package kotlinx.android.synthetic.main.activity_signup

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.lanbera.anveshijain.R

/**
 * The type argument fixes the cast, so a view under that id of another class fails with
 * ClassCastException. A missing id fails at the !! with NullPointerException. Both failures happen
 * at the moment the property is read.
 */
val Activity.iv_back: ImageView get() = findViewById<ImageView>(R.id.iv_back)!!
val Activity.tv_skip: TextView get() = findViewById<TextView>(R.id.tv_skip)!!
val Activity.tv_switch: TextView get() = findViewById<TextView>(R.id.tv_switch)!!
val Activity.bt_signup: Button get() = findViewById<Button>(R.id.bt_signup)!!
val Activity.et_name: EditText get() = findViewById<EditText>(R.id.et_name)!!
val Activity.et_email: EditText get() = findViewById<EditText>(R.id.et_email)!!
val Activity.et_password: EditText get() = findViewById<EditText>(R.id.et_password)!!
/**
 * cb_terms is the same lookup as the cb_terms in the activity_request_greeting package.
 */
val Activity.cb_terms: CheckBox get() = findViewById<CheckBox>(R.id.cb_terms)!!
val Activity.cb_18yrs: CheckBox get() = findViewById<CheckBox>(R.id.cb_18yrs)!!
val Activity.tv_terms: TextView get() = findViewById<TextView>(R.id.tv_terms)!!

// Views of the activity_terms_policy_acceptance layout, looked up by id, in place of the Kotlin Android Extensions plugin.
package kotlinx.android.synthetic.main.activity_terms_policy_acceptance

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.lanbera.anveshijain.R

val Activity.tvTermsConditions: TextView get() = findViewById<TextView>(R.id.tvTermsConditions)!!
val Activity.tvPrivacyPolicy: TextView get() = findViewById<TextView>(R.id.tvPrivacyPolicy)!!
val Activity.tvCommunityGuideline: TextView get() = findViewById<TextView>(R.id.tvCommunityGuideline)!!
val Activity.cbGuidelinesAcceptance: CheckBox get() = findViewById<CheckBox>(R.id.cbGuidelinesAcceptance)!!
val Activity.btnAcceptContinue: Button get() = findViewById<Button>(R.id.btnAcceptContinue)!!

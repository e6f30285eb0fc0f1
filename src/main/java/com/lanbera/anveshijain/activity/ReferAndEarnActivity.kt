/*
 * Shows a referral screen with six share channels: WhatsApp, Facebook, SMS, copy link, email and
 * Twitter. Each channel starts when the user taps either its icon or its label. onCreate wires the
 * toolbar, the back arrow and those click listeners. Each share method swaps its icon for a
 * spinner, asks BranchUtil to share a "referral" link built from the current user's id, and in the
 * callback restores the icon and logs the channel through MoEngageUtil. The class holds no fields,
 * so every view is looked up by id each time it is used.
 */
package com.lanbera.anveshijain.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo
import com.lanbera.anveshijain.interfaces.OnDeepLinkedGenerated
import com.lanbera.anveshijain.utils.BranchUtil
import com.lanbera.anveshijain.utils.MoEngageUtil
import com.razrcorp.customui.MontSerratTextView

class ReferAndEarnActivity : RazrActivity() {



    /**
     * Setting the icon to INVISIBLE rather than GONE keeps its layout space, so the row does not
     * shift while the spinner shows. An invisible view also takes no touches, so the icon cannot
     * be tapped again until the callback restores it, although the label still can.
     */
    private fun copyLink() {
        val pbCopyLink = findViewById<ProgressBar>(R.id.pb_copy_link)
        pbCopyLink.visibility = View.VISIBLE
        val ivCopyLink = findViewById<ImageView>(R.id.iv_copy_link)
        ivCopyLink.visibility = View.INVISIBLE
        val title = getString(R.string.str_referal_title)
        val description = getString(R.string.str_referal_description)
        val userInfo = SingletonUserInfo.getInstance()
        // The current user's id is read from the SingletonUserInfo singleton and passed into the
        // link request along with the referral title and description strings.
        val userId = userInfo.userDetails._id
        // The last argument is the channel tag, and it is the only link argument that differs
        // between the six share methods. Here it is "copy_link". The title, description,
        // "referral" type and empty string are the same in all six.
        BranchUtil.getInstance().shareBranchLink(this, "referral", userId, title, description,"",object:OnDeepLinkedGenerated{
            // The isDeepLinkGenerated flag is never read. Whatever value arrives, the icon is
            // restored and the event is logged the same way.
            override fun onDeepLinkedGenerated(isDeepLinkGenerated: Boolean?) {
                // The views are found again by id instead of reusing the outer locals. Both
                // resolve to the same view while this layout is the content view.
                val ivCopyLink = findViewById<ImageView>(R.id.iv_copy_link)
                ivCopyLink.visibility = View.VISIBLE
                val pbCopyLink = findViewById<ProgressBar>(R.id.pb_copy_link)
                pbCopyLink.visibility = View.INVISIBLE
                // The event label "CopyLink" is spelled differently from the link tag "copy_link".
                // Anything keyed on either value must use the matching spelling.
                MoEngageUtil.actionRefer("","CopyLink","referral")
            }
        },"copy_link")
    }

    /**
     * Same flow as copyLink, using the email views, the link tag "email" and the event label
     * "Email".
     */
    private fun shareWithEmail() {
        val pbEmail = findViewById<ProgressBar>(R.id.pb_email)
        pbEmail.visibility = View.VISIBLE
        val ivEmail = findViewById<ImageView>(R.id.iv_email)
        ivEmail.visibility = View.INVISIBLE
        val title = getString(R.string.str_referal_title)
        val description = getString(R.string.str_referal_description)
        val userInfo = SingletonUserInfo.getInstance()
        val userId = userInfo.userDetails._id
        BranchUtil.getInstance().shareBranchLink(this, "referral", userId, title, description,"",object:OnDeepLinkedGenerated{
            override fun onDeepLinkedGenerated(isDeepLinkGenerated: Boolean?) {
                val ivEmail = findViewById<ImageView>(R.id.iv_email)
                ivEmail.visibility = View.VISIBLE
                val pbEmail = findViewById<ProgressBar>(R.id.pb_email)
                pbEmail.visibility = View.INVISIBLE
                MoEngageUtil.actionRefer("","Email","referral")
            }
        },"email")
    }

    /**
     * Same flow as copyLink, using the facebook views, the link tag "facebook" and the event label
     * "Facebook".
     */
    private fun shareWithFacebook() {
        val pbFacebook = findViewById<ProgressBar>(R.id.pb_facebook)
        pbFacebook.visibility = View.VISIBLE
        val ivFacebook = findViewById<ImageView>(R.id.iv_facebook)
        ivFacebook.visibility = View.INVISIBLE
        val title = getString(R.string.str_referal_title)
        val description = getString(R.string.str_referal_description)
        val userInfo = SingletonUserInfo.getInstance()
        val userId = userInfo.userDetails._id
        BranchUtil.getInstance().shareBranchLink(this, "referral", userId, title, description,"",object:OnDeepLinkedGenerated{
            override fun onDeepLinkedGenerated(isDeepLinkGenerated: Boolean?) {
                val ivFacebook = findViewById<ImageView>(R.id.iv_facebook)
                ivFacebook.visibility = View.VISIBLE
                val pbFacebook = findViewById<ProgressBar>(R.id.pb_facebook)
                pbFacebook.visibility = View.INVISIBLE
                MoEngageUtil.actionRefer("","Facebook","referral")
            }
        },"facebook")
    }

    /**
     * Same flow as copyLink, using the sms views and the link tag "sms". The event label is the
     * upper-case "SMS".
     */
    private fun shareWithSms() {
        val pbSms = findViewById<ProgressBar>(R.id.pb_sms)
        pbSms.visibility = View.VISIBLE
        val ivSms = findViewById<ImageView>(R.id.iv_sms)
        ivSms.visibility = View.INVISIBLE
        val title = getString(R.string.str_referal_title)
        val description = getString(R.string.str_referal_description)
        val userInfo = SingletonUserInfo.getInstance()
        val userId = userInfo.userDetails._id
        BranchUtil.getInstance().shareBranchLink(this, "referral", userId, title, description,"",object:OnDeepLinkedGenerated{
            override fun onDeepLinkedGenerated(isDeepLinkGenerated: Boolean?) {
                val ivSms = findViewById<ImageView>(R.id.iv_sms)
                ivSms.visibility = View.VISIBLE
                val pbSms = findViewById<ProgressBar>(R.id.pb_sms)
                pbSms.visibility = View.INVISIBLE
                MoEngageUtil.actionRefer("","SMS","referral")
            }
        },"sms")
    }

    /**
     * Same flow as copyLink, using the twitter views, the link tag "twitter" and the event label
     * "Twitter".
     */
    private fun shareWithTwitter() {
        val pbTwitter = findViewById<ProgressBar>(R.id.pb_twitter)
        pbTwitter.visibility = View.VISIBLE
        val ivTwitter = findViewById<ImageView>(R.id.iv_twitter)
        ivTwitter.visibility = View.INVISIBLE
        val title = getString(R.string.str_referal_title)
        val description = getString(R.string.str_referal_description)
        val userInfo = SingletonUserInfo.getInstance()
        val userId = userInfo.userDetails._id
        BranchUtil.getInstance().shareBranchLink(this, "referral", userId, title, description,"",object:OnDeepLinkedGenerated{
            override fun onDeepLinkedGenerated(isDeepLinkGenerated: Boolean?) {
                val ivTwitter = findViewById<ImageView>(R.id.iv_twitter)
                ivTwitter.visibility = View.VISIBLE
                val pbTwitter = findViewById<ProgressBar>(R.id.pb_twitter)
                pbTwitter.visibility = View.INVISIBLE
                MoEngageUtil.actionRefer("","Twitter","referral")
            }
        },"twitter")
    }
    /**
     * Same flow as copyLink, using the whatsapp views, the link tag "whatsapp" and the event label
     * "Whatsapp".
     */
    private fun shareWithWhatsapp() {
        val pbWhatsapp = findViewById<ProgressBar>(R.id.pb_whatsapp)
        pbWhatsapp.visibility = View.VISIBLE
        val ivWhatsapp = findViewById<ImageView>(R.id.iv_whatsapp)
        ivWhatsapp.visibility = View.INVISIBLE
        val title = getString(R.string.str_referal_title)
        val description = getString(R.string.str_referal_description)
        val userInfo = SingletonUserInfo.getInstance()
        val userId = userInfo.userDetails._id
        BranchUtil.getInstance().shareBranchLink(this, "referral", userId, title, description,"",object:OnDeepLinkedGenerated{
            override fun onDeepLinkedGenerated(isDeepLinkGenerated: Boolean?) {
                val ivWhatsapp = findViewById<ImageView>(R.id.iv_whatsapp)
                ivWhatsapp.visibility = View.VISIBLE
                val pbWhatsapp = findViewById<ProgressBar>(R.id.pb_whatsapp)
                pbWhatsapp.visibility = View.INVISIBLE
                MoEngageUtil.actionRefer("","Whatsapp","referral")
            }
        },"whatsapp")
    }


    /**
     * Wires every control on the screen. No share starts until the user taps one of them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any findViewById call. Before it, those lookups return null, and the
        // Kotlin property and listener calls below would then throw.
        setContentView(R.layout.activity_refer_and_earn)

        val txtToolbarTitle = findViewById<TextView>(R.id.txt_toolbar_title)
        txtToolbarTitle.text = getString(R.string.str_invite_friend_toolbar_title)
        val ivBackArrow = findViewById<ImageView>(R.id.iv_back_arrow)
        // The back arrow goes through onBackPressed, so it behaves the same as the system back
        // action.
        ivBackArrow.setOnClickListener{ onBackPressed() }
        val ivWhatsapp = findViewById<ImageView>(R.id.iv_whatsapp)
        // The icon and the label of each channel call the same share method, so either one starts
        // the share. The same pairing is repeated for every channel below.
        ivWhatsapp.setOnClickListener{shareWithWhatsapp()}
        val txtWhatsapp = findViewById<MontSerratTextView>(R.id.tv_whatsapp)
        txtWhatsapp.setOnClickListener{shareWithWhatsapp()}

        val ivFacebook = findViewById<ImageView>(R.id.iv_facebook)
        ivFacebook.setOnClickListener{shareWithFacebook()}
        val txtFacebook = findViewById<MontSerratTextView>(R.id.tv_facebook)
        txtFacebook.setOnClickListener{shareWithFacebook()}

        val ivSms = findViewById<ImageView>(R.id.iv_sms)
        ivSms.setOnClickListener{shareWithSms()}
        val txtSms = findViewById<MontSerratTextView>(R.id.tv_sms)
        txtSms.setOnClickListener{shareWithSms()}

        // The copy-link row is wired the same way as the share channels, and its handler runs the
        // same BranchUtil flow.
        val ivCopyLink = findViewById<ImageView>(R.id.iv_copy_link)
        ivCopyLink.setOnClickListener{copyLink()}
        val txtCopyLink = findViewById<MontSerratTextView>(R.id.tv_copy_link)
        txtCopyLink.setOnClickListener{copyLink()}

        val ivEmail = findViewById<ImageView>(R.id.iv_email)
        ivEmail.setOnClickListener{shareWithEmail()}
        val txtEmail = findViewById<MontSerratTextView>(R.id.tv_email)
        txtEmail.setOnClickListener{shareWithEmail()}

        val ivTwitter = findViewById<ImageView>(R.id.iv_twitter)
        ivTwitter.setOnClickListener{shareWithTwitter()}
        val txtTwitter = findViewById<MontSerratTextView>(R.id.tv_twitter)
        txtTwitter.setOnClickListener{shareWithTwitter()}

    }

}

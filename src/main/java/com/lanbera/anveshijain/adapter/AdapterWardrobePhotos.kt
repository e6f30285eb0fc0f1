/*
 * Supplies ViewPager pages for an item's media list, one page for each Media entry. Each page
 * shows either a photo, or a video's cover with a play icon. A tap opens the photo through
 * Utils.showPhoto or starts ExoplayerView for the video. Pages are keyed by their own root view,
 * which instantiateItem adds to the container and destroyItem removes.
 */
package com.lanbera.anveshijain.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.activity.ExoplayerView
import com.lanbera.anveshijain.models.Media
import com.lanbera.anveshijain.utils.Utils
import com.bumptech.glide.Glide

class AdapterWardrobePhotos(
    private val context: Context,
    private val media: List<Media>
) : PagerAdapter() {

    private var inflater: LayoutInflater? = null
    /**
     * A scratch value that each instantiateItem call overwrites and uses right away for the Glide
     * load.
     */
    private var photoUrl = ""

    override fun getCount(): Int {
        return media.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the page view itself as the key, so an identity check matches a
        // page to its view.
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val view = inflater!!.inflate(R.layout.item_wardrobe_viewpager, null)

        //views
        val rlPhoto = view.findViewById<View>(R.id.rl_vp_photos) as RelativeLayout
        val imgPhoto = view.findViewById<View>(R.id.vp_photos) as ImageView
        val imgPlay = view.findViewById<View>(R.id.iv_play) as ImageView

        if (media[position].type == "photo") {
            photoUrl = media[position].url
            imgPlay.visibility = View.GONE
        } else {
            // Video pages load their cover image; with no cover, an empty string is passed to
            // Glide.
            if (media[position].cover != null) {
                photoUrl = media[position].cover
            } else {
                photoUrl = ""
            }
            imgPlay.visibility = View.VISIBLE
        }

        Glide.with(context.applicationContext)
                .load(photoUrl)
                .placeholder(R.drawable.wardrobe_placeholder)
                .into(imgPhoto)

        rlPhoto.setOnClickListener {
            // The tap checks the media type at this position again instead of reading photoUrl,
            // because later pages overwrite that field.
            if (media[position].type == "photo") {
                Utils.showPhoto(context, media[position].url)
            } else {
                onVideoClicked(position)
            }
        }

        container.addView(view, 0)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as View)

    }

    /**
     * Opens the video player for a video item
     */
    private fun onVideoClicked(position: Int) {
        val intent = Intent(context, ExoplayerView::class.java)
        // NEW_TASK is set because context may not be an Activity, and Android requires this flag
        // to start an activity from a non-Activity context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("VIDEO_URL", media[position].url)
        intent.putExtra("COVER_IMG", media[position].cover)
        intent.putExtra("VIDEO_NAME", "Wardrobe video")
        // The player gets the video url, its cover, a fixed title and an empty id.
        intent.putExtra("VIDEO_ID", "")

        context.startActivity(intent)
    }
}

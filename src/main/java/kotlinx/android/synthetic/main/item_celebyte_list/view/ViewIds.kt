// Views of the item_celebyte_list layout, looked up by id, in place of the Kotlin Android Extensions plugin.
package kotlinx.android.synthetic.main.item_celebyte_list.view

import android.view.View
import android.widget.ImageView
import com.lanbera.anveshijain.R

val View.iv_video_thumbnail: ImageView get() = findViewById<ImageView>(R.id.iv_video_thumbnail)!!

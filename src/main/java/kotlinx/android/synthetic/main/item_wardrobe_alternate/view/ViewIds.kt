// Views of the item_wardrobe_alternate layout, looked up by id, in place of the Kotlin Android Extensions plugin.
package kotlinx.android.synthetic.main.item_wardrobe_alternate.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lanbera.anveshijain.R

val View.iv_item: ImageView get() = findViewById<ImageView>(R.id.iv_item)!!
val View.iv_soldout: ImageView get() = findViewById<ImageView>(R.id.iv_soldout)!!
val View.iv_like: ImageView get() = findViewById<ImageView>(R.id.iv_like)!!
val View.tvItemName: TextView get() = findViewById<TextView>(R.id.tvItemName)!!
val View.tvCoins: TextView get() = findViewById<TextView>(R.id.tvCoins)!!

// Views of the item_wardrobe_order layout, looked up by id, in place of the Kotlin Android Extensions plugin.
package kotlinx.android.synthetic.main.item_wardrobe_order.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lanbera.anveshijain.R

val View.iv_item: ImageView get() = findViewById<ImageView>(R.id.iv_item)!!
val View.tv_name: TextView get() = findViewById<TextView>(R.id.tv_name)!!
val View.tv_coins: TextView get() = findViewById<TextView>(R.id.tv_coins)!!
val View.tv_order_id: TextView get() = findViewById<TextView>(R.id.tv_order_id)!!
val View.tv_order_date: TextView get() = findViewById<TextView>(R.id.tv_order_date)!!
val View.tv_status: TextView get() = findViewById<TextView>(R.id.tv_status)!!
val View.tv_help: TextView get() = findViewById<TextView>(R.id.tv_help)!!

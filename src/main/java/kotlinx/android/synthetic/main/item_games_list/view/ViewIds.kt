// Views of the item_games_list layout, looked up by id, in place of the Kotlin Android Extensions plugin.
package kotlinx.android.synthetic.main.item_games_list.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.lanbera.anveshijain.R

val View.iv_item: ImageView get() = findViewById<ImageView>(R.id.iv_item)!!
val View.tvItemName: TextView get() = findViewById<TextView>(R.id.tvItemName)!!
val View.tvPlayed: TextView get() = findViewById<TextView>(R.id.tvPlayed)!!
val View.cv_game: CardView get() = findViewById<CardView>(R.id.cv_game)!!

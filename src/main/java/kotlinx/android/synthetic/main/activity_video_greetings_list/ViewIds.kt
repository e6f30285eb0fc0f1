// Views of the activity_video_greetings_list layout, looked up by id, in place of the Kotlin Android Extensions plugin.
package kotlinx.android.synthetic.main.activity_video_greetings_list

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.lanbera.anveshijain.R

/**
 * rv_greetings and the views after it are looked up again on every read, and !! throws if the id
 * is absent. The layout must use the exact classes named here, among them androidx's RecyclerView
 * and SwipeRefreshLayout and the shimmer library's ShimmerFrameLayout, or the read fails with
 * ClassCastException.
 */
val Activity.rv_greetings: RecyclerView get() = findViewById<RecyclerView>(R.id.rv_greetings)!!
val Activity.swipeRefreshLayout: SwipeRefreshLayout get() = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!
val Activity.shimmer_view_container: ShimmerFrameLayout get() = findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)!!
val Activity.iv_filter: ImageView get() = findViewById<ImageView>(R.id.iv_filter)!!
val Activity.layoutNoInternet: LinearLayout get() = findViewById<LinearLayout>(R.id.layoutNoInternet)!!
val Activity.btn_error_retry: Button get() = findViewById<Button>(R.id.btn_error_retry)!!
val Activity.errorProgressBar: ProgressBar get() = findViewById<ProgressBar>(R.id.errorProgressBar)!!
val Activity.tv_no_results: TextView get() = findViewById<TextView>(R.id.tv_no_results)!!

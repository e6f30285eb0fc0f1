/*
 * Shows a two-column grid of games fetched from a remote list and opens a chosen game in a
 * full-screen web view. onCreate binds the views and builds the adapter in initViews, then callAPI
 * checks connectivity. It either requests the list or shows the no-internet layout, whose retry
 * button runs callAPI again. The request callback sets the same three status views (no-internet
 * layout, progress bar, no-results text) on each outcome, and on success fills the adapter with
 * the response's games.
 */
package com.lanbera.anveshijain.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.adapter.GamesListAdapter
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo
import com.lanbera.anveshijain.interfaces.ClickItemPosition
import com.lanbera.anveshijain.models.gamezop.GamesItem
import com.lanbera.anveshijain.models.gamezop.GamesResponse
import com.lanbera.anveshijain.retrofit.ApiClient
import com.lanbera.anveshijain.retrofit.RestCallBack
import com.lanbera.anveshijain.utils.Utils
import com.razrcorp.customui.GridSpacingItemDecoration

import retrofit2.Response

class GameActivity : AppCompatActivity() {

    /**
     * Created once per activity and added to the grid in initViews; its first argument, 2, matches
     * the span count of the GridLayoutManager set there.
     */
    private val gridSpacing =  GridSpacingItemDecoration(2, 4, true)
    /**
     * Built in initViews before callAPI runs, so the request callback finds it set; the callback
     * dereferences it with !! and assumes it is non-null.
     */
    private var adapter: GamesListAdapter? = null

    private lateinit var rv_gameslist: RecyclerView
    private lateinit var iv_back_arrow: ImageView
    private lateinit var btn_error_retry: Button
    private lateinit var layoutNoInternet: LinearLayout
    private lateinit var  tv_no_results: TextView
    private lateinit var  errorProgressBar: ProgressBar


    companion object {
        @JvmStatic
        fun launch(callingActivity: Activity) {
            val intent = Intent(callingActivity, GameActivity::class.java)
            callingActivity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game)
        initViews()
        // initViews must run first, because callAPI and the request callback touch the lateinit
        // views and the adapter it creates.
        callAPI()
    }

    private fun callAPI() {
        // Only checks connectivity at this moment; a request that fails later goes through
        // onResponseFailure instead.
        if (Utils.isNetworkAvailable(applicationContext)) {
            getGamesList()

        } else {
            // The no-internet layout holds the retry button, which calls callAPI again.
            layoutNoInternet.visibility = View.VISIBLE
            tv_no_results.visibility = View.GONE
        }
    }

    private fun getGamesList() {
        // Shown while the request runs; every callback branch below hides it again.
        errorProgressBar.visibility = View.VISIBLE
        // The URL comes from string resources with a fixed second argument, and the result is
        // delivered to the anonymous RestCallBack below.
        ApiClient.get().getGamesList(getString(R.string.gamezop_base_getlist_url),"AMNhWd916").enqueue(object: RestCallBack<GamesResponse>(){
            override fun onResponseFailure(errorCode: Int, msg: String) {
                Toast.makeText(this@GameActivity,R.string.txt_something_wrong,Toast.LENGTH_LONG).show()
                layoutNoInternet.visibility = View.GONE
                errorProgressBar.visibility = View.GONE
                tv_no_results.visibility = View.VISIBLE
            }

            override fun onResponseSuccess(response: Response<GamesResponse>) {
                if(response.isSuccessful){
                    layoutNoInternet.visibility = View.GONE
                    errorProgressBar.visibility = View.GONE
                    tv_no_results.visibility = View.GONE
                    // On a second successful load, for example after retry, the adapter's current
                    // items are cleared before the new list is added.
                    if(adapter!!.itemCount>0){
                        adapter!!.clear()
                    }
                    adapter?.add(response.body()!!.games)
                    // Attaching the adapter here rather than in initViews means the grid has no
                    // adapter until the first successful response.
                    rv_gameslist.adapter = adapter

                } else{

                    // A response with an unsuccessful HTTP code is shown like a failure: the
                    // no-results text plus a toast that includes the code.
                    layoutNoInternet.visibility = View.GONE
                    errorProgressBar.visibility = View.GONE
                    tv_no_results.visibility = View.VISIBLE
                    Toast.makeText(this@GameActivity,"Failed with response code : " + response.code(),Toast.LENGTH_LONG).show()

                }
            }
        })
    }
    private fun initViews() {
        rv_gameslist = findViewById(R.id.rv_gameslist)
        iv_back_arrow = findViewById(R.id.iv_back_arrow)
        btn_error_retry = findViewById(R.id.btn_error_retry)
        layoutNoInternet = findViewById(R.id.layoutNoInternet)
        tv_no_results = findViewById(R.id.tv_no_results)
        errorProgressBar = findViewById(R.id.errorProgressBar)


        iv_back_arrow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        btn_error_retry.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                callAPI()
            }
        })

        // Tells RecyclerView that item changes do not alter its own size, so it can skip
        // re-measuring itself.
        rv_gameslist.setHasFixedSize(true)
        rv_gameslist.layoutManager = GridLayoutManager(this,2)
        rv_gameslist.addItemDecoration(gridSpacing)
        adapter = GamesListAdapter(this,object : ClickItemPosition{
            override fun clickOnItem(position: Int, subPosition: Int, `object`: Any?) {
                // The cast expects a GamesItem in the object argument; any other type throws a
                // ClassCastException.
                val item: GamesItem = `object` as GamesItem
                // The current artist config's _id is appended as a sub query parameter. The join
                // starts with & rather than ?, so item.url is expected to already carry a query
                // string.
                val url = item.url + "&sub=" + SingletonUserInfo.getInstance().artistConfig._id
                val gameName = item.name
                // Uses the English name as the title and passes the item's portrait flag to the
                // web view.
                Utils.openFullScreenWebView(this@GameActivity,url,gameName.en,item.isPortrait)
            }

        })


    }


}

package com.lanbera.anveshijain.activity

import android.widget.ImageView

import com.bumptech.glide.Glide

/**
 * Glide uses the view's own context and loads the image straight into this view.
 */
fun ImageView.load(photo: String) {
    Glide.with(this.context)
            .load(photo)
            .into(this)
}

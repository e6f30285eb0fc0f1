package com.lanbera.anveshijain.activity

import android.widget.ImageView
import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.models.Photo
import com.bumptech.glide.Glide

/**
 * The thumb is used before the cover. The grey square is used when the photo is null or has
 * neither.
 */
fun ImageView.load(photo: Photo?) {

    val defaultPlaceholder = R.drawable.drawable_grey_square;
    if (photo != null && photo.thumb != null) {
        Glide.with(this.context).load(photo.thumb).into(this)
    } else if (photo != null && photo.cover != null) {
        Glide.with(this.context).load(photo.cover).into(this)
    } else {
        Glide.with(this.context).load(defaultPlaceholder).into(this)
    }

}

/*
 * Lets the user pick an image, fixes its rotation, compresses it to JPEG, previews it in a dialog
 * and uploads it as a multipart photo message to a direct-line room. The flow is
 * showPhotoSelector, then a storage permission request if needed, then selectPhoto. The fragment's
 * permission and activity results come back through handlePermissionResult and uponSelection.
 * uponSelection runs compressImage on a computation thread, which writes the JPEG to a temp file
 * and returns the bitmap; the main thread then calls showPreview. The dialog's send button calls
 * sendImage, which uploads imageFile and reports back to the fragment.
 */
package com.lanbera.anveshijain.utils

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface

import com.lanbera.anveshijain.R
import com.lanbera.anveshijain.commonclasses.DynamicUrl
import com.lanbera.anveshijain.commonclasses.PPSharedPreference
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo
import com.lanbera.anveshijain.fragment.FragmentDirectLine
import com.lanbera.anveshijain.models.HomePageResponse
import com.lanbera.anveshijain.retrofit.PostApiClient
import com.lanbera.anveshijain.retrofit.RestCallBack

import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response

class DLPhotosHandler(val fragment: FragmentDirectLine) {
    /**
     * Request code for the storage permission prompt; handlePermissionResult ignores results
     * carrying any other code.
     */
    private val RQ_STORAGE_PERMISSION = 132
    /**
     * Request code passed to startActivityForResult; uponSelection drops results that don't carry
     * it.
     */
    val RQ_SELECT_PHOTO = 123
    val TAG = "DLPhotosHandler"
    /**
     * Assigned only in showPreview; sendImage reads it, and sendImage is reached only from that
     * dialog's send click, so it is set by then.
     */
    private lateinit var previewDialog: Dialog
    private val COLON_SEPARATOR = ":"
    private val IMAGE = "image"
    /**
     * Blocks a second send while true; only showSending and hideSending change it.
     */
    private var sendingImage = false
    /**
     * Set by compressImage on the worker thread and read by sendImage on the main thread; each new
     * selection replaces it.
     */
    private var imageFile: File? = null

    /**
     * Created lazily by showProgress and then kept and reused for later compressions.
     */
    private var mProgress: ProgressDialog? = null

    /**
     * A single denied result opens the app settings. Anything else, including an empty result
     * array, goes on to the picker.
     */
    fun handlePermissionResult(requestCode: Int, grantResults: IntArray) {
        if (requestCode == RQ_STORAGE_PERMISSION) {
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_DENIED) Utils.openAppSettings(fragment.context)
            else selectPhoto()
        }
    }

    fun selectPhoto() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        fragment.startActivityForResult(intent, RQ_SELECT_PHOTO)
    }

    /**
     * When isStoragePermGranted is false, the picker opens only after handlePermissionResult
     * receives the permission answer.
     */
    fun showPhotoSelector() {
        when {
            isStoragePermGranted() -> selectPhoto()
            else -> fragment.requestPermissions(arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    RQ_STORAGE_PERMISSION)
        }
    }

    /**
     * Ignores cancelled picks and results for other request codes. A null intent only shows a
     * toast.
     */
    fun uponSelection(resultCode: Int, requestCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK || requestCode != RQ_SELECT_PHOTO) return

        if (data != null) {
            val uri = data.data
            try {
                showProgress()
                var compressedBitmap: Bitmap? = null
                // compressedBitmap is written on the computation thread and read in the success
                // callback; observeOn hands control to the main thread only after onComplete.
                Completable.create {
                    // Anything thrown inside create, including a null URI, is delivered to the
                    // error callback below rather than to the outer catch.
                    compressedBitmap = compressImage(uri!!, it)
                    it.onComplete()
                }.subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // The fragment may have been detached while compressing; touching its
                            // context or dialogs then is skipped.
                            if (!fragment.isAdded) return@subscribe
                            dismissProgress()
                            showPreview(compressedBitmap!!)
                        }, { e ->
                            if (!fragment.isAdded) return@subscribe
                            dismissProgress()
                            Toast.makeText(fragment.context, e.message, Toast.LENGTH_LONG).show()
                            e.printStackTrace()
                        })
            } catch (e: Exception) {
                // Only failures while building or subscribing the chain reach this catch.
                dismissProgress()
                Toast.makeText(fragment.context, e.message, Toast.LENGTH_LONG).show()
                e.printStackTrace()
            }
        } else Toast.makeText(fragment.context, "Could not retrieve selected image, try selecting another one", Toast.LENGTH_LONG).show()
    }

    /**
     * Rotates the bitmap, then lowers JPEG quality until the encoded size fits, and writes the
     * bytes to the temp file. It returns the rotated bitmap, not the re-decoded JPEG.
     */
    @Throws(IOException::class)
    private fun compressImage(selectedImage: Uri, onComplete: CompletableEmitter): Bitmap {
        //Compress the image
        val compressedBitmap = bitmapWithCorrectOrientation(selectedImage)

        val stream = ByteArrayOutputStream()
        // The first pass uses quality 100, so a small image is written without further loss.
        compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)

        //If image is larger than approx 1000 KB then compress it
        var quality = 90
        // Sizes use integer KB. For example, 2,600,000 bytes is 2539 KB, so the loop re-encodes at
        // 90, then at 80, and so on, stopping once the size is at most 1000 KB.
        while (stream.toByteArray().size / 1024 > 1000) {
            stream.reset()
            compressedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
            quality -= 10
        }

        //if image is still larger than approx 1024 KB then show err
        if (stream.toByteArray().size / 1024 > 1024)
            // onError does not return, so the file below is still written after it.
            onComplete.onError(Exception("Image size too high, kindly select a smaller image"))

        //write compressed image to file
        imageFile = getImageFile()
        // The stream is closed only after a successful write; an IOException here propagates to
        // the Rx error callback.
        val imageFileStream = FileOutputStream(imageFile)
        imageFileStream.write(stream.toByteArray())
        imageFileStream.close()

        if (compressedBitmap == null) {
            onComplete.onError(Exception("Image compression failed"))
        }

        return compressedBitmap
    }

    /**
     * Decodes the full image at its original resolution, then rotates it by the degrees
     * getImageRotationDegrees reports.
     */
    @Throws(FileNotFoundException::class)
    fun bitmapWithCorrectOrientation(bitmapUri: Uri): Bitmap {
        val stream = fragment.context!!.contentResolver.openInputStream(bitmapUri)!!
        var bitmap: Bitmap? = stream.use { BitmapFactory.decodeStream(it, null, null) }
        var orientation: Int = getImageRotationDegrees(bitmapUri)
        // Normalises any value to a multiple of 90 in 0..270. For example, -450 becomes 450, then
        // 90 after the modulo, and stays 90 after rounding down.
        if (orientation < 0) orientation = -orientation
        orientation = orientation % 360
        val drgToRotate = orientation / 90 * 90

        //rotating bitmap
        if (drgToRotate > 0 && bitmap != null) {
            val matrix = Matrix()
            matrix.setRotate(drgToRotate.toFloat())

            // Filtering is on for smoother output. The source bitmap is recycled only when a new
            // bitmap is returned, so the method never returns a recycled bitmap.
            val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            if (rotatedBitmap != null) {
                bitmap.recycle()
                bitmap = rotatedBitmap
            }
        }

        return bitmap!!
    }

    /**
     * Reads the MediaStore ORIENTATION column first and falls back to the file's Exif tag only
     * when that gives 0.
     */
    @SuppressLint("Recycle")
    fun getImageRotationDegrees(imgUri: Uri): Int {
        var degrees = 0

        // Store orientation value
        var orientation = 0


        // Column holding the orientation in the media store
        val filePath = arrayOf(MediaStore.Images.Media.ORIENTATION)

        // A provider that returns no cursor fails here with a NullPointerException before the
        // checks below run.
        val cursor = fragment.context!!.contentResolver.query(imgUri, filePath, null, null, null)!!

        // trying to read the orientation value using the ORIENTATION column
        // default value of orientation is 0
        if (cursor != null) {
            if (cursor.columnCount > 0) {
                if (cursor.moveToFirst()) {
                    // The column is looked up by name, so a cursor that lacks it fails in getInt.
                    orientation = cursor.getInt(cursor.getColumnIndex(filePath[0]))
                    if (orientation != 0) degrees = orientation
                }
            }
            cursor.close()
        }

        // If the media store gave no rotation, read it from the Exif data
        if (degrees == 0) {

            // Storing Exif value
            var orientationFromExif = 0
            // Only IOException is caught; a null path from getAbsolutePath throws through to the
            // caller.
            try {
                // Creating an ExifInterface to get the orientation values

                val exif = ExifInterface(getAbsolutePath(imgUri)!!)

                orientationFromExif = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                // Flip and transpose orientations match no branch and leave the result at 0.
                when (orientationFromExif) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> degrees = 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> degrees = 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> degrees = 270
                }

            } catch (e: IOException) { // Handling the exception
                Log.e(TAG, "Error determining rotation for image" + imgUri, e)
            }

        }

        return degrees
    }

    /**
     * The dialog is dismissed so its window is released; showProgress can still reuse the same instance.
     */
    private fun dismissProgress() {
        mProgress?.let {
            if (it.isShowing) it.dismiss()
        }
    }

    /**
     * Builds a new dialog on every call. The window is stretched to full size, and its transparent
     * background lets the layout draw its own frame.
     */
    private fun showPreview(image: Bitmap) {
        previewDialog = Dialog(fragment.activity!!)
        previewDialog.setCancelable(true)
        previewDialog.setCanceledOnTouchOutside(true)
        previewDialog.setContentView(R.layout.dialog_image_preview)
        val layoutParams = WindowManager.LayoutParams()
        // Copies the current window attributes first, so only the width and height change.
        layoutParams.copyFrom(previewDialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
        previewDialog.window!!.attributes = layoutParams
        previewDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Showing a dialog on a finishing activity is skipped. The views are still filled in
        // because setContentView has already inflated them.
        if (!fragment.activity!!.isFinishing) previewDialog.show()
        previewDialog.findViewById<ImageView>(R.id.iv_preview).setImageBitmap(image)
        setupTermsAndPrivacyPolicy(previewDialog.findViewById(R.id.tv_info))
        previewDialog.findViewById<View>(R.id.iv_close).setOnClickListener { previewDialog.dismiss() }
        val llSend = previewDialog.findViewById<ViewGroup>(R.id.ll_send)
        // The click is refused while sendingImage is true.
        llSend.setOnClickListener {
            if (sendingImage) Toast.makeText(fragment.context, "Request is in progress", Toast.LENGTH_LONG).show()
            else sendImage(llSend)
        }
        previewDialog.findViewById<TextView>(R.id.txt_send_coins).text =
                SingletonUserInfo.getInstance().artistConfig.direct_line.coins
    }

    /**
     * Turns the phrases "terms of use" and "privacy policy" in the string resource into links. An
     * empty URL shows an error toast instead of a web view.
     */
    private fun setupTermsAndPrivacyPolicy(tvTerms: TextView) {
        val string = fragment.getString(R.string.dialog_preview_terms_and_privacy_policy)

        val spannableString = SpannableString(string)
        spannableString.withClickableSpan("terms of use") {
            val url = DynamicUrl.getInstance().termsAndConditionsUrl()
            if (url.isNotEmpty()) Utils.openWebView(fragment.context, url, "Terms & Conditions")
            else Toast.makeText(fragment.context, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()

        }.withClickableSpan("privacy policy") {
            val url = DynamicUrl.getInstance().privacyPolicyUrl()
            if (url.isNotEmpty()) Utils.openWebView(fragment.context, url, "Privacy Policy")
            else Toast.makeText(fragment.context, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
        }

        tvTerms.text = spannableString
        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the spans
        // render but do nothing.
        tvTerms.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Only the first occurrence of clickablePart is linked. If the phrase is absent, indexOf gives
     * -1 and setSpan rejects the range. The same instance is returned so calls can be chained.
     */
    fun SpannableString.withClickableSpan(clickablePart: String, onClickListener: () -> Unit): SpannableString {
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Drops queued input events on the widget before running the listener.
                    widget.cancelPendingInputEvents()
                }
                onClickListener()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                // Draws the link underlined in white instead of the default link colour.
                ds.color = ContextCompat.getColor(fragment.context!!, R.color.white)
            }
        }
        val clickablePartStart = this.indexOf(clickablePart)
        this.setSpan(clickableSpan, clickablePartStart, clickablePartStart + clickablePart.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    /**
     * Builds a multipart request from imageFile plus text fields for the type, room, sender,
     * version and platform. The request runs asynchronously, and the outcome goes to the
     * fragment's postingSuccessful or postingFailed with TYPE_PHOTO.
     */
    private fun sendImage(llSend: ViewGroup) {
        // Returns when no compressed file is available.
        if (imageFile == null) return

        val reqFile = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), imageFile!!)
        val body = MultipartBody.Part.createFormData("photo", imageFile!!.name, reqFile)
        val map = HashMap<String, RequestBody>()
        map["type"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "photo")
        // An empty stored room id is still sent as an empty field.
        val roomId = PPSharedPreference.getInstance().sharedPreferences.getString("room_id", "")!!
        map["directline_room_id"] = RequestBody.create("text/plain".toMediaTypeOrNull(), roomId)
        map["message_by"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "customer")
        map["v"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "3.0.9")
        map["platform"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "android")
        val token = PPSharedPreference.getInstance().sharedPreferences.getString("auth_token", "")
        // The token can be null when the preference is missing; it is passed through as is.
        PostApiClient.get().sendDirectLineImage(
                token,
                "3.0.9", map, body).enqueue(object : RestCallBack<HomePageResponse>() {
            override fun onResponseSuccess(response: Response<HomePageResponse>?) {
                fragment.postingSuccessful(response, null, fragment.TYPE_PHOTO)
            }

            override fun onResponseFailure(errorCode: Int, msg: String) {
                fragment.postingFailed(msg, fragment.TYPE_PHOTO)
            }
        })
        // The preview closes as soon as the call is queued, without waiting for the response.
        previewDialog.let { if (it.isShowing) it.dismiss() }
        fragment.updateUiWhileSending(4)
    }

    /**
     * Returns a fixed temp.jpeg inside the app folder on external storage, so each selection
     * overwrites the previous file. It returns null only when the folder can't be created.
     */
    private fun getImageFile(): File? {
        val folderPath = "${Environment.getExternalStorageDirectory()}/Android/data/${fragment.context?.packageName}/Files"
        val folder = File(folderPath)
        if (!folder.exists() && !folder.mkdirs()) return null
        return File(folder.path + File.separator + "temp.jpeg")
    }

    /**
     * Falls back to uri.path unless the URI is a MediaStore image document. In that case the DATA
     * column supplies the file path.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun getAbsolutePath(uri: Uri): String? {
        var imagePath = uri.path
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(fragment.context, uri)) {
            val id = DocumentsContract.getDocumentId(uri)
            // A document id such as "image:42" splits into type "image" and row id "42", which
            // becomes the _id selection argument.
            val split = TextUtils.split(id, COLON_SEPARATOR)
            val type = split[0]
            if (IMAGE.equals(type, ignoreCase = true)) {
                val _id = split[1]
                val column = arrayOf(MediaStore.Images.Media.DATA)
                val sel = "_id=?"
                val selectionArgs = arrayOf(_id)
                val cursor = fragment.context!!.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, selectionArgs, null)!!

                if (cursor != null) {
                    val columnIndex = cursor.getColumnIndex(column[0])
                    if (cursor.moveToFirst()) imagePath = cursor.getString(columnIndex)
                    cursor.close()
                }
            }
        }
        return imagePath
    }

    /**
     * Restores the send icon and coin count, hides the spinner and clears sendingImage.
     */
    private fun hideSending(llSend: ViewGroup) {
        sendingImage = false
        llSend.findViewById<View>(R.id.iv_send).visibility = View.VISIBLE
        llSend.findViewById<View>(R.id.ll_coins).visibility = View.VISIBLE
        llSend.findViewById<View>(R.id.pb_coins).visibility = View.GONE
    }

    /**
     * Shows the spinner in place of the send icon and coin count and sets sendingImage, which
     * blocks further sends.
     */
    private fun showSending(llSend: ViewGroup) {
        sendingImage = true
        llSend.findViewById<View>(R.id.pb_coins).visibility = View.VISIBLE
        llSend.findViewById<View>(R.id.iv_send).visibility = View.GONE
        llSend.findViewById<View>(R.id.ll_coins).visibility = View.GONE
    }

    /**
     * Checks the permission only above API 22; below that it returns false, so the permission
     * request path is taken.
     */
    private fun isStoragePermGranted(): Boolean {
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) fragment.activity?.
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        else false
    }

    /**
     * Builds the dialog once with a "Compressing" message and only shows it if it is not already
     * visible.
     */
    private fun showProgress() {
        if (mProgress == null) {
            mProgress = ProgressDialog(fragment.activity)
            mProgress!!.setCancelable(true)
            mProgress!!.setMessage("Compressing")
        }
        if (!mProgress!!.isShowing) mProgress!!.show()
    }
}

/*
 * Lets the user pick one image, compresses it, and passes a bitmap, the picked path and a base64
 * string to the caller's callback.
 */
package `in`.shopview.shopviewseller.utilities

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import com.developers.imagezipper.ImageZipper
import com.iceteck.silicompressorr.SiliCompressor

import gun0912.tedimagepicker.builder.TedImagePicker
import gun0912.tedimagepicker.builder.listener.OnSelectedListener

import java.io.File

fun attachImage(context: Context, dataFetched:(bitMap: Bitmap, imagePath:String, base64Encoded:String) -> Unit) {
    TedImagePicker.with(context).start {
        try {
            /**    compress image  - file       **/
            val file = ImageZipper(context).setQuality(50).setMaxWidth(500).setMaxHeight(300).compressToFile(File(it.path))
            // The bitmap is built from the originally picked file, not from the zipped copy above.
            val compressBitmap = SiliCompressor.with(context).getCompressBitmap("${it.path}", false)
            val imagePath = "${it.path}"
            // The base64 text comes from the zipped file.
            val base64Encoded = ImageZipper.getBase64forImage(file)

            dataFetched(compressBitmap, imagePath, base64Encoded)
        } catch (e: Exception) {
            // On any failure the callback is never invoked, so the caller gets no result.
            e.printStackTrace()
        }
    }
}

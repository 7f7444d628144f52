package com.app.pilvimappi.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.pdf.PdfDocument
import android.hardware.Camera
import android.net.ConnectivityManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.app.pilvimappi.R
import com.app.pilvimappi.app.App
import com.app.pilvimappi.models.DetailsModel
import com.app.pilvimappi.models.User
import java.io.File
import java.io.FileOutputStream

object Methods {

    @JvmStatic
    fun checkCameraHardware(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)

    @JvmStatic
    fun hasCameraPermission(): Boolean = isGranted(Manifest.permission.CAMERA)

    // Pictures go to the app's own storage, which needs no permission from Android 10 on.
    @JvmStatic
    fun hasStoragePermission(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private fun isGranted(permission: String) =
        ContextCompat.checkSelfPermission(App.getInstance(), permission) == PackageManager.PERMISSION_GRANTED

    @JvmStatic
    fun isConnected(): Boolean {
        val manager = App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    // The largest size the camera offers, or null when it lists none.
    @JvmStatic
    fun getPreviewSize(parameters: Camera.Parameters): Camera.Size? =
        parameters.supportedPreviewSizes?.maxByOrNull { it.width * it.height }

    @JvmStatic
    fun getPictureSize(parameters: Camera.Parameters): Camera.Size? =
        parameters.supportedPictureSizes?.maxByOrNull { it.width * it.height }

    // The app's own files, on external storage when there is one; neither needs a permission.
    private fun storageDir(): File = App.getInstance().let { it.getExternalFilesDir(null) ?: it.filesDir }

    /**
     * Stores the camera's JPEG turned a quarter clockwise, as the portrait preview showed it, and
     * returns its path, or null when the bytes are no picture or can't be written.
     */
    @JvmStatic
    fun convertAndSaveWOPermission(imageBytes: ByteArray): String? {
        val picture = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size) ?: return null
        val upright = Bitmap.createBitmap(picture, 0, 0, picture.width, picture.height,
                Matrix().apply { postRotate(90f) }, true)
        val file = File(storageDir(), "receipt_${System.currentTimeMillis()}.jpg")
        return try {
            if (FileOutputStream(file).use { upright.compress(Bitmap.CompressFormat.JPEG, 90, it) }) file.absolutePath else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Makes an A4 PDF named after details.fileName: the user and the details on top, the receipt
     * image below, scaled to fit. Returns its path, or null when it can't be made.
     */
    @JvmStatic
    fun convertToPdf(user: User?, details: DetailsModel, imageFilePath: String?): String? {
        val image = BitmapFactory.decodeFile(imageFilePath ?: return null) ?: return null
        val app = App.getInstance()
        val lines = listOfNotNull(
                user?.let { "${it.name} ${it.email}".trim() },
                "${app.getString(R.string.details_price)}: ${details.price.orEmpty()} ${details.currencyCode}",
                details.costCenter?.let { "${app.getString(R.string.details_cost_center)}: $it" },
                details.tax?.let { "${app.getString(R.string.details_tax)}: $it" },
                details.paymentMethod?.let { "${app.getString(R.string.details_payment_method)}: $it" },
                details.natureOfCost?.let { "${app.getString(R.string.details_nature_of_cost)}: $it" })
        val document = PdfDocument()
        return try {
            val page = document.startPage(PdfDocument.PageInfo.Builder(595, 842, 1).create())
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK; textSize = 12f }
            var y = 48f
            for (line in lines) {
                page.canvas.drawText(line, 36f, y, paint)
                y += 18f
            }
            // The image keeps its proportions inside the rest of the page.
            val scale = minOf(523f / image.width, (806f - y) / image.height)
            val left = 36f + (523f - image.width * scale) / 2
            page.canvas.drawBitmap(image, null, RectF(left, y, left + image.width * scale, y + image.height * scale), null)
            document.finishPage(page)
            val file = File(storageDir(), details.fileName!!)
            FileOutputStream(file).use { document.writeTo(it) }
            file.absolutePath
        } catch (e: Exception) {
            null
        } finally {
            document.close()
        }
    }
}

package com.app.pilvimappi.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.net.ConnectivityManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.app.pilvimappi.R
import com.app.pilvimappi.app.App
import com.app.pilvimappi.models.DetailsModel
import com.app.pilvimappi.models.User
import java.io.ByteArrayOutputStream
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

    /**
     * Checked against the application, so it works from any screen or presenter.
     */
    private fun isGranted(permission: String) =
        ContextCompat.checkSelfPermission(App.getInstance(), permission) == PackageManager.PERMISSION_GRANTED

    @JvmStatic
    fun isConnected(): Boolean {
        val manager = App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the info is null and the answer is false.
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
        // Width and height swap: a 40x20 picture becomes 20x40.
        val upright = Bitmap.createBitmap(picture.height, picture.width, Bitmap.Config.ARGB_8888)
        // One row buffer is reused for every row.
        val row = IntArray(picture.width)
        for (y in 0 until picture.height) {
            // Row y of the picture becomes column (height - 1 - y) of the upright one.
            picture.getPixels(row, 0, picture.width, 0, y, picture.width, 1)
            // With stride 1 and width 1, the row is written down a single column: pixel x of row y
            // lands at (height - 1 - y, x). In a 40x20 picture, row 0 becomes column 19, and the
            // picture's left half ends on top.
            upright.setPixels(row, 0, 1, picture.height - 1 - y, 0, 1, picture.width)
        }
        // The name holds the time in milliseconds. Two saves in the same millisecond would write
        // the same file.
        val file = File(storageDir(), "receipt_${System.currentTimeMillis()}.jpg")
        return try {
            // compress returns false when it can't encode, giving null. use closes the stream
            // either way.
            if (FileOutputStream(file).use { upright.compress(Bitmap.CompressFormat.JPEG, 90, it) }) file.absolutePath else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Makes a one-page A4 PDF named after details.fileName: the user and the details on top, the
     * receipt JPEG below, scaled to fit. Returns its path, or null when it can't be made.
     */
    @JvmStatic
    fun convertToPdf(user: User?, details: DetailsModel, imageFilePath: String?): String? {
        val app = App.getInstance()
        // listOfNotNull drops the optional details that are null. The price line is always
        // present, with an empty price when there is none.
        val lines = listOfNotNull(
                user?.let { "${it.name} ${it.email}".trim() },
                "${app.getString(R.string.details_price)}: ${details.price.orEmpty()} ${details.currencyCode}",
                details.costCenter?.let { "${app.getString(R.string.details_cost_center)}: $it" },
                details.tax?.let { "${app.getString(R.string.details_tax)}: $it" },
                details.paymentMethod?.let { "${app.getString(R.string.details_payment_method)}: $it" },
                details.natureOfCost?.let { "${app.getString(R.string.details_nature_of_cost)}: $it" })
        return try {
            // A null path throws here, and the catch turns it into null.
            val jpeg = File(imageFilePath!!).readBytes()
            // This decode reads only the size, not the pixels. Bytes that don't decode leave both
            // sizes at -1, giving null.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size, bounds)
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
            // A null fileName throws and gives null. An existing file of that name is overwritten.
            val file = File(storageDir(), details.fileName!!)
            file.writeBytes(pdf(lines, jpeg, bounds.outWidth, bounds.outHeight))
            file.absolutePath
        } catch (e: Exception) {
            null
        }
    }

    // Written by hand, as PDF 1.4: the JPEG goes in unchanged (DCTDecode), the text in Helvetica.
    private fun pdf(lines: List<String>, jpeg: ByteArray, width: Int, height: Int): ByteArray {
        // Parentheses and backslashes delimit PDF strings, so they are escaped. T* moves down one
        // leading, 18 pt, between lines.
        val text = lines.joinToString(" T* ") { "(" + it.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj" }
        // A4 is 595x842 pt. Text starts at 794 (842 - 48), and each line takes 18 pt, so with 5
        // lines the image's top is at 704.
        val top = 842f - 48f - 18f * lines.size
        // 523 is the page width less two 36 pt margins. The image keeps its aspect and fits both
        // that width and the space down to a 36 pt bottom margin. For a 20x40 image under 5 lines,
        // the scale is min(26.15, 668 / 40 = 16.7) = 16.7, giving 334x668.
        val scale = minOf(523f / width, (top - 36f) / height)
        // Centred across the width: 36 + (523 - 334) / 2 = 130.5.
        val left = 36f + (523f - width * scale) / 2
        // Encoded as ISO-8859-1, which turns characters outside it into '?'.
        val content = "BT /F1 12 Tf 18 TL 36 794 Td $text ET q ${width * scale} 0 0 ${height * scale} $left ${top - height * scale} cm /Im1 Do Q"
                .toByteArray(Charsets.ISO_8859_1)
        // Each object's number is its list position plus one. The references 2 0 R, 3 0 R, 4 0 R,
        // 5 0 R and 6 0 R depend on this order. Each /Length is a byte count.
        val objects = listOf(
                "<< /Type /Catalog /Pages 2 0 R >>".toByteArray(),
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>".toByteArray(),
                ("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 6 0 R " +
                        "/Resources << /Font << /F1 4 0 R >> /XObject << /Im1 5 0 R >> >> >>").toByteArray(),
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>".toByteArray(),
                ("<< /Type /XObject /Subtype /Image /Width $width /Height $height /ColorSpace /DeviceRGB " +
                        "/BitsPerComponent 8 /Filter /DCTDecode /Length ${jpeg.size} >>\nstream\n").toByteArray() + jpeg + "\nendstream".toByteArray(),
                "<< /Length ${content.size} >>\nstream\n".toByteArray() + content + "\nendstream".toByteArray())
        val out = ByteArrayOutputStream()
        out.write("%PDF-1.4\n".toByteArray())
        // Each offset is taken before its object is written, since the xref needs the byte
        // position of every "n 0 obj".
        val offsets = objects.mapIndexed { i, body ->
            out.size().also { out.write("${i + 1} 0 obj\n".toByteArray() + body + "\nendobj\n".toByteArray()) }
        }
        val xref = out.size()
        // Every xref entry is exactly 20 bytes: a 10-digit offset, a 5-digit generation, a type
        // and a line end. Entry 0 is the head of the free list, which is why /Size is the object
        // count plus one. startxref gives the byte position of "xref".
        out.write(("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n" + offsets.joinToString("") { "${it.toString().padStart(10, '0')} 00000 n \n" } +
                "trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n").toByteArray())
        return out.toByteArray()
    }
}

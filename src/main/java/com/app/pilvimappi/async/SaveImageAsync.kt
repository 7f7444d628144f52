/*
 * Passes the image bytes to Methods.convertAndSaveWOPermission on a background thread. The
 * returned file path, or null, then goes to the listener's onImageSaved on the main thread.
 */
package com.app.pilvimappi.async

import android.os.AsyncTask
import com.app.pilvimappi.utils.Methods

class SaveImageAsync(private val imageBytes: ByteArray, private val listener: SaveImageAsyncListener)
    : AsyncTask<Void, Void, String?>()
{
    override fun doInBackground(vararg params: Void?): String?
    {
        return Methods.convertAndSaveWOPermission(imageBytes)
    }

    override fun onPostExecute(result: String?)
    {
        listener.onImageSaved(result)
    }

    interface SaveImageAsyncListener
    {
        fun onImageSaved(imageFilePath: String?)
    }
}

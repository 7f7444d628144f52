/*
 * Runs Methods.convertToPdf on a background thread with the user, details and image path. It then
 * hands the returned path, which may be null, to onPdfCreated on the main thread.
 */
package com.app.pilvimappi.async

import android.os.AsyncTask
import com.app.pilvimappi.models.DetailsModel
import com.app.pilvimappi.models.User
import com.app.pilvimappi.utils.Methods

class ConvertToPdfAsync(private val user: User?, private val imageFilePath: String?, private val detailsModel: DetailsModel,
        private val onPdfCreated: (pdfFilePath: String?) -> Unit) : AsyncTask<Void, Void, String?>()
{
    override fun doInBackground(vararg params: Void?): String?
    {
        return Methods.convertToPdf(user, detailsModel, imageFilePath)
    }

    override fun onPostExecute(result: String?)
    {
        onPdfCreated(result)
    }
}

/*
 * Uploads the file at pdfFilePath to a Box folder on a background thread, putting it in the root
 * folder "0" when uploadFolderItem is null.
 */
package com.app.pilvimappi.async

import android.os.AsyncTask
import com.box.androidsdk.content.BoxApiFile
import com.box.androidsdk.content.models.BoxFile
import com.box.androidsdk.content.models.BoxItem
import java.io.File

class UploadToBoxAsync(private val pdfFilePath: String?, private val uploadFolderItem: BoxItem?, private val boxApiFile: BoxApiFile?,
        private val onPdfUploaded: () -> Unit) :
        AsyncTask<Void, Void, BoxFile?>()
{
    override fun doInBackground(vararg params: Void?): BoxFile?
    {
        val file = File(pdfFilePath)

        return if (uploadFolderItem == null)
        {
            boxApiFile?.getUploadRequest(file, "0")?.send()
        }
        else
        {
            boxApiFile?.getUploadRequest(file, uploadFolderItem.id)?.send()
        }
    }

    override fun onPostExecute(result: BoxFile?)
    {
        // The callback runs whatever the upload returned, including null when boxApiFile is null,
        // and it receives no result.
        onPdfUploaded()
    }
}

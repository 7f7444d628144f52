/*
 * Fetches the items of one Box folder on a background thread and reports them to a
 * FolderAsyncListener on the main thread.
 */
package com.app.pilvimappi.async

import android.os.AsyncTask
import com.box.androidsdk.content.BoxApiFolder
import com.box.androidsdk.content.models.BoxItem
import com.box.androidsdk.content.models.BoxListItems

class FolderAsync(private val item: BoxItem?, private val folderApi: BoxApiFolder?, private val listener: FolderAsyncListener)
    : AsyncTask<Void, Void, BoxListItems?>()
{
    /**
     * A null item lists the root folder rather than a given folder. With a null folderApi, no
     * request is built and the listener receives null.
     */
    override fun doInBackground(vararg params: Void?): BoxListItems?
    {
        // "0" is the root folder
        return if (item == null)
        {
            folderApi?.getItemsRequest("0")?.send()
        }
        else
        {
            folderApi?.getItemsRequest(item.id)?.send()
        }
    }

    override fun onPostExecute(result: BoxListItems?)
    {
        listener.onBoxItemsReceived(result)
    }

    interface FolderAsyncListener
    {
        fun onBoxItemsReceived(items: BoxListItems?)
    }
}

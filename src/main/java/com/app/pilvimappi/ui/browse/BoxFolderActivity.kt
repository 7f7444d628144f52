/*
 * Hosts the screen where the user picks a Box folder and uploads a PDF into it, acting as the View
 * half of an MVP pair with BoxFolderPresenter. The presenter is built from the PDF path and
 * DetailsModel in the launching intent. It drives the flow through the View methods here: set up a
 * BoxSession, authenticate it or launch BoxConnectActivity, create the file and folder APIs, list
 * folders and upload. Results return as presenter callbacks for auth events, folder listings,
 * clicks, dialog choices and upload completion. initBox must run before initBoxApi,
 * authenticateBox or any upload, or these get a null session.
 */
package com.app.pilvimappi.ui.browse

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import androidx.appcompat.widget.Toolbar
import com.app.pilvimappi.BoxConnectActivity
import com.app.pilvimappi.R
import com.app.pilvimappi.async.FolderAsync
import com.app.pilvimappi.async.UploadToBoxAsync
import com.app.pilvimappi.models.DetailsModel
import com.app.pilvimappi.ui.BaseActivity
import com.app.pilvimappi.ui.browse.ui.BoxFolderView
import com.app.pilvimappi.ui.dialogs.NormalDialog
import com.app.pilvimappi.ui.views.PMToolbar
import com.box.androidsdk.content.BoxApiFile
import com.box.androidsdk.content.BoxApiFolder
import com.box.androidsdk.content.auth.BoxAuthentication
import com.box.androidsdk.content.models.BoxItem
import com.box.androidsdk.content.models.BoxListItems
import com.box.androidsdk.content.models.BoxSession

class BoxFolderActivity : BaseActivity<BoxFolderContract.Presenter, BoxFolderContract.View>(), BoxFolderContract.View {
    companion object {
        private const val EXTRA_PDF_FILE_PATH = "extra.pdf_file_path"
        private const val EXTRA_DETAILS = "extra.details"
        /**
         * Private code, matched only in onActivityResult below.
         */
        private const val REQUEST_BOX_CONNECT_ACTIVITY = 1011
        /**
         * Public so the launching activity can match this screen's result in its own
         * onActivityResult.
         */
        const val REQUEST_BOX_FOLDER_ACTIVITY = 1015

        /**
         * Started for result, so the caller sees RESULT_OK only if setResultOK runs before this
         * screen finishes.
         */
        fun openActivity(activity: Activity, pdfFilePath: String, details: DetailsModel) {
            val intent = Intent(activity, BoxFolderActivity::class.java)
            intent.putExtra(EXTRA_PDF_FILE_PATH, pdfFilePath)
            intent.putExtra(EXTRA_DETAILS, details)
            activity.startActivityForResult(intent, REQUEST_BOX_FOLDER_ACTIVITY)
        }
    }

    private var boxSession: BoxSession? = null
    private var boxApiFolder: BoxApiFolder? = null
    private lateinit var view: BoxFolderView

    private var boxApiFile: BoxApiFile? = null

    /**
     * Assigns the lateinit view, so show, setBoxItems and the button setters fail if called before
     * this. The three lambdas read presenter only when a click happens, so the presenter need not
     * exist yet.
     */
    override fun getLayoutRes(): android.view.View {
        view = BoxFolderView(this, { item ->
            presenter.onBoxItemClicked(item)
        }, {
            presenter.onCancelClicked()
        }, {
            presenter.onUploadClicked()
        })

        return view
    }

    override fun getView(): BoxFolderContract.View {
        return this
    }

    /**
     * The as cast throws if the details extra is missing, so launch this screen through
     * openActivity, which puts both extras.
     */
    override fun createPresenter(): BoxFolderContract.Presenter {
        val pdfFilePath = intent.getStringExtra(EXTRA_PDF_FILE_PATH)
        val details = intent.getSerializableExtra(EXTRA_DETAILS) as DetailsModel

        return BoxFolderPresenter(pdfFilePath, details)
    }

    override fun show() {
        view.show()
    }

    /**
     * The back arrow goes to the presenter rather than finishing the activity directly.
     */
    override fun setupToolbar(): Toolbar? {
        findViewById<PMToolbar>(R.id.box_folder_toolbar).setBackListener { presenter.onBackPressed() }
        return findViewById(R.id.box_folder_toolbar)
    }

    override fun initBox() {
        boxSession = BoxSession(this)
        // A created auth and a failed login are passed on; refresh and logout are ignored.
        boxSession?.setSessionAuthListener(object : BoxAuthentication.AuthListener {
            override fun onAuthCreated(info: BoxAuthentication.BoxAuthenticationInfo?) {
                presenter.onAuthCreated()
            }

            override fun onAuthFailure(info: BoxAuthentication.BoxAuthenticationInfo?, ex: Exception?) {
                presenter.onAuthFailure()
            }

            override fun onRefreshed(info: BoxAuthentication.BoxAuthenticationInfo?) {
                // do nothing
            }

            override fun onLoggedOut(info: BoxAuthentication.BoxAuthenticationInfo?, ex: Exception?) {
                // do nothing
            }

        })
    }

    override fun authenticateBox() {
        boxSession?.authenticate()
    }

    /**
     * Both APIs wrap the session stored by initBox; called earlier, they would get null.
     */
    override fun initBoxApi() {
        boxApiFile = BoxApiFile(boxSession)
        boxApiFolder = BoxApiFolder(boxSession)
    }

    override fun openBoxConnectActivity() {
        startActivityForResult(BoxConnectActivity.getIntent(this, true), REQUEST_BOX_CONNECT_ACTIVITY)
    }

    /**
     * resultCode and data are not passed on, so the presenter learns only that the connect screen
     * has closed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_BOX_CONNECT_ACTIVITY) {
            presenter.onBoxConnectActivityResult()
        }
    }

    /**
     * THREAD_POOL_EXECUTOR lets a folder listing run alongside other AsyncTasks instead of waiting
     * in the default serial queue. A null item is passed through unchanged.
     */
    override fun getFolder(item: BoxItem?) {
        FolderAsync(item, boxApiFolder, object : FolderAsync.FolderAsyncListener {
            override fun onBoxItemsReceived(items: BoxListItems?) {
                presenter.onBoxItemsReceived(items)
            }

        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    override fun setBoxItems(items: List<BoxItem>) {
        view.setBoxItems(items)
    }

    override fun showUploadSuccess() {
        showToast(getString(R.string.box_folder_upload_success))
    }

    /**
     * execute() uses the default serial executor. On completion the Box user id is read from the
     * session, giving null when there is no session, auth info or user.
     */
    override fun uploadToBoxAsync(pdfFilePath: String?, uploadFolderItem: BoxItem?) {
        UploadToBoxAsync(pdfFilePath, uploadFolderItem, boxApiFile) {
            presenter.onUploadComplete(boxSession?.authInfo?.user?.id)
        }.execute()
    }

    override fun setToolbarTitle(title: String) {
        findViewById<PMToolbar>(R.id.box_folder_toolbar).setToolbarTitle(title)
    }

    override fun setCancelButtonEnabled(enabled: Boolean) {
        view.setCancelButtonEnabled(enabled)
    }

    override fun setUploadButtonLoading(loading: Boolean) {
        view.setUploadButtonLoading(loading)
    }

    override fun showBoxConnectDialog() {
        val title = getString(R.string.box_connect_dialog_title)
        val description = getString(R.string.box_connect_dialog_description)

        // Not cancelable, so the dialog closes only through the positive or negative button, and
        // the presenter always gets one of the two callbacks.
        NormalDialog()
            .setTitle(title)
            .setDescription(description)
            .setPositiveButton(getString(R.string.box_connect_dialog_positive))
            .setNegativeButton(getString(R.string.box_connect_dialog_negative))
            .setListener(object : NormalDialog.NormalDialogListener {
                override fun onPositiveButtonClicked() {
                    presenter.onBoxConnectDialogPositiveClicked()
                }

                override fun onNegativeButtonClicked() {
                    presenter.onBoxConnectDialogNegativeClicked()
                }
            })
            .setDialogCancelable(false)
            .show(supportFragmentManager)
    }

    /**
     * Uses a fresh BoxSession rather than boxSession, so it works even before initBox. It reports
     * connected when that session's auth info has a user.
     */
    override fun isBoxConnected(): Boolean {
        return BoxSession(this).authInfo?.user != null
    }

    /**
     * Sets the result only and does not finish the activity.
     */
    override fun setResultOK() {
        setResult(Activity.RESULT_OK)
    }
}

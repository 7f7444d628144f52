/*
 * Exercises the receipt screens as a user would. Tests sign up on the local backend, fake a device
 * with camera features and permissions, and drive screens by tapping and typing. Screens are
 * chained by building each one from the intent the previous one started. Each test waits with
 * waitFor or idle for posted and background work, then checks views, dialogs, toasts, files in app
 * storage and the backend's receipt list. The camera's picture lives in a companion field, so a
 * test sets it right before each capture.
 */
package com.app.pilvimappi

import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.hardware.Camera
import android.net.ConnectivityManager
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.app.pilvimappi.models.DetailsModel
import com.app.pilvimappi.repo.AuthRepo
import com.app.pilvimappi.repo.UserRepo
import com.app.pilvimappi.ui.browse.BoxFolderActivity
import com.app.pilvimappi.ui.details.DetailsActivity
import com.app.pilvimappi.ui.views.AdapterItem
import com.box.androidsdk.content.models.BoxSession
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonParser
import io.daldabex.materialspinner.MaterialSpinner
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL

/** The receipt flow: main screen, capture, details, Box folder and Box connect screens, on the shadow camera. */
@Config(shadows = [ReceiptToBoxTest.PictureCamera::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReceiptToBoxTest : AppTest() {

    /** The shadow camera, whose JPEG callback gets [picture] (the stock one hands it no bytes), its preview stopped as on a device. */
    @Implements(Camera::class)
    class PictureCamera : ShadowCamera() {
        /**
         * The Camera instance this shadow belongs to, needed to stop its preview and to hand it to
         * the callback.
         */
        @RealObject lateinit var real: Camera

        /**
         * The JPEG callback runs synchronously inside takePicture, so the app's save starts before
         * the tap returns. The shutter and raw callbacks are never called.
         */
        @Implementation
        override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
            real.stopPreview()
            jpeg?.onPictureTaken(picture, real)
        }

        /**
         * Null makes the app receive no picture data; any other bytes reach it unchanged, whether
         * or not they are a valid JPEG.
         */
        companion object { var picture: ByteArray? = null }
    }

    /**
     * The backend session token saved by signUp, which receipts() sends as its Token header; it
     * stays null until signIn runs.
     */
    private var token: String? = null

    /**
     * Passing box = false leaves Box unconnected, for the tests that exercise the connect flow.
     */
    private fun signIn(box: Boolean = true) {
        signUp()
        token = AuthRepo().retrieveToken()
        if (box) BoxSession(app).authenticate()
    }

    /**
     * Without this call the main screen finds no camera feature, which
     * mainScreenWithoutCameraOrPermissionSaysSo relies on. The flash argument decides whether the
     * flash feature is present.
     */
    private fun device(flash: Boolean = false) {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE)
    }

    /** The main screen once its preview surface exists. */
    private fun mainScreen(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().apply { surface(created = true) }

    private fun MainActivity.surface(created: Boolean) {
        // Child 1 of the camera frame is the preview SurfaceView. The callback list is copied
        // first so a callback that adds or removes callbacks doesn't disturb the loop.
        val holder = shadowOf(findViewById<FrameLayout>(R.id.frlCamera).getChildAt(1) as SurfaceView).fakeSurfaceHolder
        holder.callbacks.toList().forEach { if (created) it.surfaceCreated(holder) else it.surfaceDestroyed(holder) }
    }

    /**
     * Reads MainActivity's static camera field by reflection; null means the app has released the
     * camera.
     */
    private fun heldCamera() = MainActivity::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(null) as Camera?

    private fun camera() = heldCamera()!!

    /**
     * Sends only a down event at (5, 5), with zero down and event times; the tests treat this as a
     * tap to focus.
     */
    private fun MainActivity.touchPreview() =
        findViewById<View>(R.id.frlCamera).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))

    /**
     * The app's button views handle clicks on their inner text view, so that view is clicked when
     * present, otherwise the view itself. idle then runs whatever the click posted.
     */
    private fun Activity.tap(id: Int) = findViewById<View>(id).let {
        (it.findViewById(R.id.view_pm_button_text) ?: it.findViewById<View>(R.id.view_secondary_button_text) ?: it).performClick()
    }.also { idle() }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Peeking waits without consuming; nextStartedActivity then takes the intent, so the same
     * start isn't returned twice.
     */
    private fun started(activity: Activity): Intent {
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * The screen is built with the very intent, so extras set by the calling screen reach the new
     * one.
     */
    private fun <T : Activity> screen(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    /**
     * Fails unless the newest dialog is an AlertDialog showing exactly this string, then presses
     * its positive button.
     */
    private fun okDialog(message: Int) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(message), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** A landscape JPEG as the sensor takes it: red left half, blue right half. */
    private fun jpeg(): ByteArray {
        // 40 wide by 20 high: blue everywhere, then red over x 0..20, so the left half is red.
        val bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply { drawColor(Color.BLUE); drawRect(0f, 0f, 20f, 20f, Paint().apply { color = Color.RED }) }
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()
    }

    private fun imageFile() = File(app.filesDir, "shot.jpg").apply { writeBytes(jpeg()) }.path

    private fun detailsScreen(image: String): DetailsActivity =
        screen(Intent(app, DetailsActivity::class.java).putExtra("extra.image_file_path", image))

    /**
     * Fixed details whose file name is r.pdf, uploading a four-byte file that starts with %PDF;
     * folderStackGoesUpOneLevelAndUploadsIntoTheFolderShown later finds r.pdf in folder A.
     */
    private fun folderScreen(): BoxFolderActivity = screen(Intent(app, BoxFolderActivity::class.java)
        .putExtra("extra.details", DetailsModel("EUR", "1", null, null, null, null, "r.pdf"))
        .putExtra("extra.pdf_file_path", File(app.filesDir, "r.pdf").apply { writeText("%PDF") }.path))

    /**
     * These tests treat this directory as the connected Box account's root: files made here are
     * expected in the folder list, and uploads are expected to land here. It needs an
     * authenticated Box user.
     */
    private fun boxRoot() = File(app.filesDir, "box/" + BoxSession(app).authInfo.user!!.id).apply { mkdirs() }

    private fun BoxFolderActivity.rows(): List<TextView> = findViewById<RecyclerView>(R.id.box_folder_items).run {
        // A measure and layout pass makes the RecyclerView attach its rows, so only the rows laid
        // out in 480 by 800 are returned.
        measure(480, 800); layout(0, 0, 480, 800)
        (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.item_folder_name) }
    }

    /**
     * Waits for exactly these names in this order; calling it with no names waits for an empty
     * folder.
     */
    private fun BoxFolderActivity.shows(vararg names: String) = waitFor { rows().map { it.text.toString() } == names.toList() }

    private fun BoxFolderActivity.open(name: String) {
        // Throws NoSuchElementException when no row shows the name.
        rows().first { it.text == name }.performClick()
        idle()
    }

    /** The user's receipts as the backend stand-in answers them, raw (with the Box account). */
    private fun receipts() = JsonParser.parseString(URL(backend.url() + "v2/api/receipt?offset=0&count=10").openConnection()
        .apply { setRequestProperty("Token", token) }.getInputStream().reader().readText()).asJsonObject["receipts"].asJsonArray

    // Main screen: the preview starts once its surface exists; a tap focuses, the marker shows until focus ends;
    // leaving frees the camera, coming back opens it again.
    @Test
    fun previewStartsOnItsSurfaceAndTapFocuses() {
        signIn(); device()
        val main = mainScreen()
        // mainScreen has already fired surfaceCreated, so previewing here means the app started
        // the preview on surface creation.
        val camera = shadowOf(camera())
        assertTrue(camera.isPreviewing)
        assertEquals(800, camera().parameters.pictureSize.width)
        main.touchPreview()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.imgFocus).visibility)
        // A successful autofocus result is what hides the focus marker again.
        camera.invokeAutoFocusCallback(true, camera())
        assertEquals(View.GONE, main.findViewById<View>(R.id.imgFocus).visibility)
        // Destroying the surface must release the camera and clear the field; recreating it
        // reopens the camera and restarts the preview.
        main.surface(created = false)
        assertNull(heldCamera())
        main.surface(created = true)
        assertTrue(shadowOf(camera()).isPreviewing)
    }

    // Main screen: no camera closes it after the dialog; a denied camera permission shows its dialog.
    @Test
    fun mainScreenWithoutCameraOrPermissionSaysSo() {
        signIn()
        // Without a device() call, the camera feature is absent and no permission is granted.
        val noCamera = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        okDialog(R.string.err_msg_no_camera)
        assertTrue(noCamera.isFinishing)
        // The camera feature is now present but the permission is still not granted, so the screen
        // asks for CAMERA alone. Denying it must show the permission dialog.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        val denied = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val request = shadowOf(denied).lastRequestedPermission
        assertArrayEquals(arrayOf(CAMERA), request.requestedPermissions)
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        okDialog(R.string.err_msg_no_camera_permission)
    }

    // Capture: a tap before the preview runs does nothing; no data shows the unable-to-save dialog (the preview
    // ignores taps meanwhile), a picture that can't be saved a toast; a retry saves the JPEG upright and opens details.
    @Test
    fun captureSavesThePictureUprightAndOpensDetails() {
        signIn(); device()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val capture = main.findViewById<View>(R.id.btnCapture).findViewById<View>(R.id.view_pm_button_text)
        // The surface isn't created yet, so a tap must leave the capture button enabled.
        main.tap(R.id.btnCapture)
        assertTrue(capture.isEnabled)
        main.surface(created = true)
        // With no data, the unable-to-save dialog appears, and a tap on the preview meanwhile must
        // not show the focus marker.
        PictureCamera.picture = null
        main.tap(R.id.btnCapture)
        main.touchPreview()
        assertEquals(View.GONE, main.findViewById<View>(R.id.imgFocus).visibility)
        okDialog(R.string.err_msg_unable_save)
        // Three bytes that don't decode as a picture make saving fail: a toast appears, and the
        // preview and button come back.
        PictureCamera.picture = byteArrayOf(1, 2, 3)
        main.tap(R.id.btnCapture)
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.err_msg_unable_save) }
        assertTrue(shadowOf(camera()).isPreviewing && capture.isEnabled)
        PictureCamera.picture = jpeg()
        main.tap(R.id.btnCapture)
        val details = started(main)
        assertEquals(DetailsActivity::class.java.name, details.component!!.className)
        val saved = File(details.getStringExtra("extra.image_file_path")!!).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // Worked example of the quarter turn: the 40×20 shot is saved 20 wide and 40 high. The red
        // left half becomes the top half, so (10, 5) is red and (10, 35) is blue.
        assertEquals(20 to 40, saved.width to saved.height)
        assertTrue(Color.red(saved.getPixel(10, 5)) > 200 && Color.blue(saved.getPixel(10, 35)) > 200)
    }

    // Details: the default currency is preselected; upload makes the PDF and opens the Box folder screen, or toasts.
    @Test
    fun detailsPreselectCurrencyAndUploadMakesThePdf() {
        signIn(); UserRepo().saveDefaultCurrency("SEK")
        val details = detailsScreen(imageFile())
        // The saved default, SEK, must already be selected when the screen opens.
        assertEquals("SEK", (details.findViewById<Spinner>(R.id.details_currencies).selectedItem as AdapterItem<*>).value)
        details.type(R.id.details_price, "12.50")
        details.type(R.id.details_cost_center, "IT")
        // Index 2 of the payment methods is Credit card, whose file name part is credit.
        details.findViewById<MaterialSpinner>(R.id.details_payment_method).spinner.setSelection(2)
        idle()
        details.tap(R.id.details_upload)
        val folder = started(details)
        // Worked file name: price 12.50, cost centre IT lowercased to it, and payment credit,
        // joined as receipt_12.50_it_credit.pdf.
        assertEquals(DetailsModel("SEK", "12.50", "IT", null, "Credit card", null, "receipt_12.50_it_credit.pdf"),
            folder.getSerializableExtra("extra.details"))
        val pdf = File(folder.getStringExtra("extra.pdf_file_path")!!)
        assertEquals("receipt_12.50_it_credit.pdf" to "%PDF", pdf.name to pdf.readText().take(4))
        // The PDF's text isn't compressed, so the price line's 12.50 SEK is found in the raw file.
        assertTrue(pdf.readText().run { contains("12.50 SEK") && contains("/Subtype /Image") })
        // An image path with no file behind it makes the PDF step fail, which must end in the
        // conversion-error toast.
        val broken = detailsScreen(File(app.filesDir, "none.jpg").path)
        broken.type(R.id.details_price, "3")
        broken.tap(R.id.details_upload)
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.details_pdf_conversation_error) }
    }

    // Box folder screen: connect first (asked again, then closed); root listed as Home, folders opened, back, cancel.
    @Test
    fun folderScreenConnectsListsAndWalksFolders() {
        signIn(box = false)
        val unconnected = folderScreen()
        // In each round the screen starts Box connect, gets a cancelled result and shows
        // NormalDialog. The first round presses positive to be asked again; the second presses
        // negative, which must close the screen.
        repeat(2) {
            val connect = started(unconnected)
            assertEquals(BoxConnectActivity::class.java.name, connect.component!!.className)
            shadowOf(unconnected).receiveResult(connect, Activity.RESULT_CANCELED, null)
            idle()
            val dialog = unconnected.supportFragmentManager.findFragmentByTag("NormalDialog") as DialogFragment
            dialog.requireView().findViewById<Button>(if (it == 0) R.id.dialog_normal_positive else R.id.dialog_normal_negative).performClick()
            idle()
        }
        assertTrue(unconnected.isFinishing)
        // Box is now connected, with a Trips folder holding taxi.pdf and an a.pdf beside it at the
        // root.
        BoxSession(app).authenticate()
        File(boxRoot(), "Trips").mkdir()
        File(boxRoot(), "Trips/taxi.pdf").writeText("%PDF")
        File(boxRoot(), "a.pdf").writeText("%PDF")
        val folder = folderScreen()
        folder.shows("Trips", "a.pdf")
        // The root is titled Home, and opening a folder titles the screen with the folder's name.
        // Back returns one level, then closes the screen at the root.
        assertEquals("Home", folder.text(R.id.toolbar_title))
        folder.open("Trips")
        folder.shows("taxi.pdf")
        assertEquals("Trips", folder.text(R.id.toolbar_title))
        folder.onBackPressed()
        folder.shows("Trips", "a.pdf")
        assertEquals("Home", folder.text(R.id.toolbar_title))
        folder.onBackPressed()
        assertTrue(folder.isFinishing)
        folderScreen().apply { tap(R.id.box_folder_cancel); assertTrue(isFinishing) }
    }

    // Box connect screen: opened by itself and from the drawer; connects and closes, logs out, needs a network; header.
    @Test
    fun boxConnectScreenSignsInAndOut() {
        // Box is not connected, so the main screen's first started intent must be the connect
        // screen.
        signIn(box = false); device()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val header = { main.text(R.id.nav_header_box_connected) }
        assertEquals(app.getString(R.string.main_box_not_connected), header())
        val auto = started(main)
        val connect = screen<BoxConnectActivity>(auto)
        connect.tap(R.id.box_connect)
        assertTrue(connect.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(connect).resultCode)
        // Connecting finishes with RESULT_OK; handing that result back to the main screen updates
        // the drawer header.
        shadowOf(main).receiveResult(auto, Activity.RESULT_OK, null)
        assertEquals(app.getString(R.string.main_box_connected), header())
        // Opened from the drawer with Box connected, the same screen offers logout. Logging out
        // keeps it open and relabels the button.
        main.findViewById<NavigationView>(R.id.main_nav_view).menu.performIdentifierAction(R.id.menu_box, 0)
        val fromDrawer = started(main)
        val logout = screen<BoxConnectActivity>(fromDrawer)
        assertEquals(app.getString(R.string.box_logout), logout.text(R.id.box_connect))
        logout.tap(R.id.box_connect)
        assertEquals(app.getString(R.string.box_connect), logout.text(R.id.box_connect))
        assertFalse(logout.isFinishing)
        shadowOf(main).receiveResult(fromDrawer, Activity.RESULT_CANCELED, null)
        assertEquals(app.getString(R.string.main_box_not_connected), header())
        // With no active network, a connect tap must show the no-internet dialog and leave Box
        // signed out.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        logout.tap(R.id.box_connect)
        okDialog(R.string.err_msg_no_internet)
        assertNull(BoxSession(app).authInfo.user)
    }

    // Done when: a photographed receipt ends as a PDF in the chosen Box folder and as a receipt on the backend.
    @Test
    fun photographedReceiptEndsInTheChosenBoxFolderAndOnTheBackend() {
        signIn(); device()
        // A Receipts folder at the Box root is the upload target.
        File(boxRoot(), "Receipts").mkdir()
        val main = mainScreen()
        PictureCamera.picture = jpeg()
        main.tap(R.id.btnCapture)
        val toDetails = started(main)
        val details = screen<DetailsActivity>(toDetails)
        details.type(R.id.details_price, "9.90")
        details.type(R.id.details_tax, "24")
        details.tap(R.id.details_upload)
        val toFolder = started(details)
        val folder = screen<BoxFolderActivity>(toFolder)
        folder.shows("Receipts")
        folder.open("Receipts")
        // The new folder is empty before the upload.
        folder.shows()
        folder.tap(R.id.box_folder_upload)
        waitFor { folder.isFinishing }
        assertEquals(app.getString(R.string.box_folder_upload_success), ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(folder).resultCode)
        // The name comes from price 9.90 and tax 24. With no saved default currency, the backend
        // records EUR, and it records the Box user's id as boxAccountId.
        val pdf = File(boxRoot(), "Receipts/receipt_9.90_24.pdf")
        assertEquals("%PDF", pdf.readText().take(4))
        val receipt = receipts().single().asJsonObject
        assertEquals(listOf("EUR", "9.90", "24", "receipt_9.90_24.pdf", BoxSession(app).authInfo.user!!.id),
            listOf("currencyCode", "price", "tax", "fileName", "boxAccountId").map { receipt[it].asString })
        // Results travel back along the chain: an OK from the folder screen finishes details with
        // OK as well.
        shadowOf(details).receiveResult(toFolder, Activity.RESULT_OK, null)
        assertTrue(details.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(details).resultCode)
        shadowOf(main).receiveResult(toDetails, Activity.RESULT_OK, null)
    }

    // Rule: the file name joins the non-blank parts (cost centre lowercased, codes); upload needs a number price.
    @Test
    fun fileNameTakesTheNonBlankPartsAndUploadNeedsANumberPrice() {
        signIn()
        val details = detailsScreen(imageFile())
        // Runs posted work, then reads the shown file name and whether the first primary button
        // text in the layout is enabled.
        val state = { idle(); details.text(R.id.details_file_name) to details.findViewById<View>(R.id.view_pm_button_text).isEnabled }
        // With nothing typed, the file name is the bare receipt.pdf and upload is off.
        assertEquals("receipt.pdf" to false, state())
        // A price with a comma still names the file, but it isn't a number, so upload stays off.
        details.type(R.id.details_price, "12,50")
        assertEquals("receipt_12,50.pdf" to false, state())
        details.type(R.id.details_price, " 12.5 ")
        details.type(R.id.details_cost_center, " Travel Desk ")
        details.type(R.id.details_tax, "24")
        details.findViewById<MaterialSpinner>(R.id.details_payment_method).spinner.setSelection(1)
        details.findViewById<MaterialSpinner>(R.id.details_nature_of_cost).spinner.setSelection(2)
        // Spaces are trimmed and Travel Desk is lowercased with its inner space kept; payment
        // index 1 gives cash and nature index 2 gives meals.
        assertEquals("receipt_12.5_travel desk_24_cash_meals.pdf" to true, state())
        details.type(R.id.details_price, "")
        // Clearing the price drops its part of the name and turns upload off again.
        assertEquals("receipt_travel desk_24_cash_meals.pdf" to false, state())
    }

    // Box folder screen: a receipt the backend can't record gives the buttons back, to retry or cancel.
    @Test
    fun aFailedReceiptRecordLetsTheUploadBeRetriedOrCancelled() {
        // Signed in only by a saved token and a Box session, so no backend call has happened yet.
        AuthRepo().saveToken("token"); BoxSession(app).authenticate(); boxRoot()
        // This must come before the first API call; every receipt record then fails to connect.
        pointAtClosedPort()
        val folder = folderScreen()
        folder.tap(R.id.box_folder_upload)
        // After the failure the cancel button is enabled again, the upload label is visible again
        // and the screen stays open.
        waitFor { folder.findViewById<View>(R.id.view_secondary_button_text).isEnabled }
        assertEquals(View.VISIBLE, folder.findViewById<View>(R.id.box_folder_upload).findViewById<View>(R.id.view_pm_button_text).visibility)
        assertFalse(folder.isFinishing)
    }

    // Rule: files are not entered, back goes up one level, upload goes into the folder shown.
    @Test
    fun folderStackGoesUpOneLevelAndUploadsIntoTheFolderShown() {
        signIn()
        File(boxRoot(), "A/B").mkdirs()
        File(boxRoot(), "A/x.pdf").writeText("%PDF")
        val folder = folderScreen()
        folder.shows("A")
        folder.open("A")
        folder.shows("B", "x.pdf")
        // Clicking a file must not open it; the next open then finds B in the same list.
        folder.open("x.pdf")
        folder.open("B")
        folder.shows()
        assertEquals("B", folder.text(R.id.toolbar_title))
        // The toolbar's back button goes up one level, as Back does.
        folder.tap(R.id.toolbar_back)
        folder.shows("B", "x.pdf")
        assertEquals("A", folder.text(R.id.toolbar_title))
        folder.tap(R.id.box_folder_upload)
        waitFor { folder.isFinishing }
        // The upload landed in A, the folder shown, next to what was already there.
        assertEquals(listOf("B", "r.pdf", "x.pdf"), File(boxRoot(), "A").list()!!.sorted())
    }

    // Rule: flash cycles off -> auto -> on -> off; an unsupported mode or no flash leaves it off.
    @Test
    fun flashCyclesOffAutoOnThroughTheModesTheCameraSupports() {
        signIn(); device(flash = true)
        val flash = mainScreen().findViewById<View>(R.id.ibtnFlash)
        // Sets the modes the camera's parameters report as supported.
        fun modes(vararg modes: String) = shadowOf(camera().parameters).setSupportedFlashModes(*modes)
        // The button's tag holds its icon resource; each tap returns that icon and the flash mode
        // now set.
        val tap = { flash.performClick(); flash.tag to camera().parameters.flashMode }
        modes("off", "auto", "on")
        // Starting from off, the taps give auto, then on, then back to off.
        assertEquals(listOf(R.mipmap.ic_flash_auto to "auto", R.mipmap.ic_flash_on to "on", R.mipmap.ic_flash_off to "off"), List(3) { tap() })
        modes("off", "on")
        // With auto unsupported, a tap from off stays on off.
        assertEquals(R.mipmap.ic_flash_off to "off", tap())
        modes("off", "auto", "on")
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false)
        // Without the flash feature, a tap leaves the flash off.
        assertEquals(R.mipmap.ic_flash_off to "off", tap())
    }
}

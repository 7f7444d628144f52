/*
 * Drives the receipt history screen under Robolectric and checks five things: the rows for
 * receipts added through the app's repository, their dates in the device zone, paging on scroll,
 * the toast for a failed load, and logout after an auth error. Rows are compared as lists of five
 * texts. Tests that change the default time zone rely on the @After hook to restore the zone that
 * was read when the test instance was built.
 */
package com.app.pilvimappi.screens

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.pilvimappi.R
import com.app.pilvimappi.data.api.models.Receipt
import com.app.pilvimappi.repo.AuthRepo
import com.app.pilvimappi.ui.history.HistoryActivity
import com.app.pilvimappi.ui.history.ui.ReceiptAdapter
import com.app.pilvimappi.ui.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.TimeZone

class HistoryTest : SignedInTest() {
    private val zone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    private fun openHistory() = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
    private fun HistoryActivity.list() = findViewById<RecyclerView>(R.id.receipt_list)
    private fun HistoryActivity.ids() = list().adapter!!.let { a -> (0 until a.itemCount).map { (a as ReceiptAdapter).getItemAt(it)!!.id } }
    /**
     * Each list mixes strings with the Int View.GONE, so one assertEquals checks both the text of
     * the shown views and that a view is hidden. A hidden view's text is never read.
     */
    private fun View.row(): List<Any> = listOf(R.id.receipt_contents, R.id.receipt_price, R.id.receipt_tax, R.id.receipt_nature_of_cost,
        R.id.receipt_payment_method).map { findViewById<TextView>(it).let { t -> if (t.visibility == View.VISIBLE) t.text.toString() else View.GONE } }

    @Test
    fun listsTheUsersReceiptsWithTheirDetailsAndDateInTheDevicesZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        signUp()
        addReceipt("EUR", "12.50", "Lunch", "2.50", "cash", "travel")
        addReceipt("USD", "3")
        val history = openHistory()
        waitFor { history.list().childCount == 2 }
        val rows = (0..1).map { history.list().findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("Lunch", "€12.50", "Tax: 2.50", "travel", "Payment method: cash"), rows[0].row())
        // The second receipt was added with only a currency and a price, so its row shows the
        // fallbacks: Untitled, a hidden tax and dashes.
        assertEquals(listOf("Untitled", "$3", View.GONE, "-", "Payment method: -"), rows[1].row())
        val created = (history.list().adapter as ReceiptAdapter).getItemAt(0)!!.createdOn
        // createdOn is read as UTC in the server's pattern and moved to Tokyo. For example, a
        // stored 2024-03-01 03:30:00 would show as Mar-01-2024 12:30.
        val local = LocalDateTime.parse(created, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
            .atOffset(ZoneOffset.UTC).atZoneSameInstant(ZoneId.of("Asia/Tokyo"))
        assertEquals(DateTimeFormatter.ofPattern("MMM-dd-yyyy HH:mm", Locale.getDefault()).format(local),
            rows[0].findViewById<TextView>(R.id.receipt_date).text.toString())
    }

    @Test
    fun scrollingNearTheEndLoadsAndAppendsThePageAfterTheLastReceiptShownOnce() {
        signUp()
        repeat(12) { addReceipt("EUR", "$it") }
        val history = openHistory()
        waitFor { history.ids().size == 10 }
        val first = history.ids()
        // The list is scrolled past its end and then nudged up and down by one pixel. This gives
        // it further scroll events while it sits at the end, and those must not request the next
        // page again.
        history.list().apply { scrollBy(0, 2000); scrollBy(0, -1); scrollBy(0, 1) }
        waitFor { history.ids().size >= 12 }
        // The pause and the idle give a duplicate page time to arrive before the exact list of
        // twelve consecutive ids is checked.
        Thread.sleep(500)
        idle()
        assertEquals((first[0]..first[0] + 11).toList(), history.ids())
    }

    @Test
    fun aFailingLoadShowsItsToast() {
        AuthRepo().saveToken("token")
        pointAtClosedPort()
        openHistory()
        waitFor { ShadowToast.getTextOfLatestToast() == "Could not load the receipts" }
    }

    @Test
    fun anAuthFailureLogsOut() {
        // signUp never issued this token. The test waits until the app has cleared it, then
        // expects the splash screen and the auth error toast.
        AuthRepo().saveToken("expired")
        val history = openHistory()
        waitFor { AuthRepo().retrieveToken() == null }
        assertEquals(SplashActivity::class.java, history.started())
        assertEquals(app.getString(R.string.main_auth_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun receiptShowsItsCurrencySymbolDateInTheDeviceZoneAndDashesForBlankFields() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        val receipt = Receipt(1, "GBP", "9", " ", "", "", " ", null, 1, "2024-03-01 03:30:00")
        assertEquals("£", receipt.currencySymbol)
        // 2024-03-01 03:30 UTC is 22:30 the previous day in New York, which is on UTC-5 then, so
        // the date crosses back into the leap day.
        assertEquals("Feb-29-2024 22:30", receipt.formattedCreatedOn)
        val holder = ReceiptAdapter {}.createViewHolder(FrameLayout(app), 0).apply { bind(receipt) }
        assertEquals(listOf("Untitled", "£9", View.GONE, "-", "Payment method: -"), holder.itemView.row())
    }
}

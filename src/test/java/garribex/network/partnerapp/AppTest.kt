/*
 * Drives the real activity under Robolectric with a Compose test rule, checking splash timing,
 * navigation, the web view, the offline bar and downloads. Helpers find the WebView by walking the
 * view tree. They then read its Robolectric shadow for loaded urls, history calls and the download
 * listener. Most tests first advance the main clock past the splash, and each click waits for idle
 * so the next assertion sees the settled UI.
 */
package garribex.network.partnerapp

import android.app.DownloadManager
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.children
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val shop = partnerApps[0]

    /**
     * Depth-first: returns the view if it is a WebView, otherwise the first WebView found among
     * its children, or null.
     */
    private fun find(view: View): WebView? = view as? WebView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull(::find)
    private fun web() = find(rule.activity.window.decorView)!!
    private fun text(text: String) = rule.onNodeWithText(text)
    private fun click(text: String) = text(text).performClick().also { rule.waitForIdle() }
    private fun tap(description: String) = rule.onNodeWithContentDescription(description).performClick().also { rule.waitForIdle() }
    private fun open(app: PartnerApp) {
        // 2500 ms clears the 2000 ms splash delay and leaves time for the cross-fade.
        rule.mainClock.advanceTimeBy(2500)
        click(app.name)
    }

    @Test
    fun splashShowsThenTheDashboard() {
        rule.onNodeWithContentDescription("Partner Apps").assertExists()
        rule.mainClock.advanceTimeBy(2500)
        rule.onNodeWithContentDescription("Partner Apps").assertDoesNotExist()
        partnerApps.forEach { text(it.name).assertExists() }
    }

    @Test
    fun recreationKeepsTheOpenAppWithoutSplash() {
        open(shop)
        // Recreation restores the saveable selectedUrl and showSplash, so the web view comes back
        // at once and its new WebView loads the same url.
        rule.activityRule.scenario.recreate()
        rule.onNodeWithContentDescription("Partner Apps").assertDoesNotExist()
        assertEquals(shop.url, shadowOf(web()).lastLoadedUrl)
    }

    @Test
    fun tappingAnAppLoadsItInsideWithJavaScript() {
        open(shop)
        assertEquals(shop.url, shadowOf(web()).lastLoadedUrl)
        assertTrue(web().settings.javaScriptEnabled && shadowOf(web()).webViewClient != null)
    }

    @Test
    fun toolbarReachesTheWebViewAndCloseReturns() {
        open(shop)
        val web = shadowOf(web())
        // Two history entries give Back and Forward somewhere to go.
        listOf(shop.url, shop.url + "next").forEach(web::pushEntryToHistory)
        listOf("Back", "Forward", "Refresh").forEach(::tap)
        assertEquals(listOf(1, 1, 1), listOf(web.goBackInvocations, web.goForwardInvocations, web.reloadInvocations))
        tap("Close")
        text("Downloads").assertExists()
    }

    @Test
    fun switcherLoadsAnotherApp() {
        open(shop)
        click(partnerApps[1].name)
        assertEquals(partnerApps[1].url, shadowOf(web()).lastLoadedUrl)
    }

    @Test
    fun offlineBarFollowsTheNetwork() {
        val manager = rule.activity.getSystemService(ConnectivityManager::class.java)!!
        val network = manager.activeNetwork!!
        // With no active network, the screen opens offline.
        shadowOf(manager).setActiveNetworkInfo(null)
        open(shop)
        text("No internet connection").assertExists()
        // Calling the registered callbacks by hand is how the test changes the network.
        shadowOf(manager).networkCallbacks.forEach { it.onAvailable(network) }
        text("No internet connection").assertDoesNotExist()
        shadowOf(manager).networkCallbacks.forEach { it.onLost(network) }
        text("No internet connection").assertExists()
        tap("Close")
        // Close disposes the screen, whose effect must have unregistered its callback.
        assertTrue(shadowOf(manager).networkCallbacks.isEmpty())
    }

    @Test
    fun downloadsScreenIsEmptyAndBackReturnsToTheDashboard() {
        rule.mainClock.advanceTimeBy(2500)
        click("Downloads")
        text("No downloads yet").assertExists()
        tap("Back")
        text(shop.name).assertExists()
    }

    @Test
    fun pageDownloadIsEnqueuedAndListedWithItsState() {
        open(shop)
        shadowOf(web()).downloadListener.onDownloadStart(
            shop.url + "get?id=7", "agent", "attachment; filename=\"report.pdf\"", "application/pdf", 10)
        val manager = rule.activity.getSystemService(DownloadManager::class.java)!!
        // The only download is the first row, which gives its id.
        val id = manager.query(DownloadManager.Query()).use { it.moveToFirst(); it.getLong(it.getColumnIndex(DownloadManager.COLUMN_ID)) }
        val request = shadowOf(shadowOf(manager).getRequest(id))
        // The file name comes from the content disposition, and the file lands in the public
        // Download folder.
        assertTrue(request.destination.path!!.endsWith("/Download/report.pdf"))
        tap("Close")
        click("Downloads")
        text("report.pdf").assertExists()
        text("In progress").assertExists()
        request.status = DownloadManager.STATUS_SUCCESSFUL
        // One second is one turn of the downloads screen's polling loop, so the new status shows.
        rule.mainClock.advanceTimeBy(1000)
        text("Done").assertExists()
        request.status = DownloadManager.STATUS_FAILED
        rule.mainClock.advanceTimeBy(1000)
        text("Failed").assertExists()
    }
}

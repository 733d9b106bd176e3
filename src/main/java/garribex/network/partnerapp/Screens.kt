/*
 * Defines the partner apps and the four screens AppContent switches between. Each screen reports
 * taps through callbacks and keeps no navigation state. WebViewScreen keeps one WebView while it
 * is composed, sends page downloads to the system DownloadManager and watches the default network.
 * DownloadsScreen reads those downloads back by querying DownloadManager each second.
 */
package garribex.network.partnerapp

import android.app.DownloadManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.Uri
import android.os.Environment
import android.webkit.URLUtil
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import coil3.compose.AsyncImage
import coil3.compose.LocalPlatformContext
import coil3.request.ImageRequest
import coil3.svg.SvgDecoder
import garribex.network.partnerapp.ui.theme.textBlue900

/**
 * The url doubles as the app's key: AppContent saves only the url and looks the app up again by
 * it.
 */
data class PartnerApp(val name: String, val url: String, val iconUrl: String)

/**
 * List order sets the order on the dashboard and in the switcher; the tests take the first two
 * entries by index.
 */
val partnerApps = listOf(
    PartnerApp("Partner Shop", "https://shop.partners.example/", "https://partners.example/assets/1.svg"),
    PartnerApp("Partner Travel", "https://travel.partners.example/", "https://partners.example/assets/2.svg"),
    PartnerApp("Partner News", "https://news.partners.example/", "https://partners.example/assets/3.svg"),
)

/** An SVG icon, fetched from its url by Coil. */
@Composable
fun PartnerIcon(url: String, description: String?, modifier: Modifier) {
    /**
     * The request is built again on each recomposition. Setting the SVG decoder on the request is
     * what lets Coil decode these SVG icons.
     */
    AsyncImage(
        model = ImageRequest.Builder(LocalPlatformContext.current).data(url).decoderFactory(SvgDecoder.Factory()).build(),
        contentDescription = description,
        modifier = modifier,
    )
}

@Composable
fun SplashScreen(iconUrl: String) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        PartnerIcon(iconUrl, stringResource(R.string.app_name), Modifier.size(160.dp))
    }
}

@Composable
fun DashboardScreen(apps: List<PartnerApp>, onAppClick: (PartnerApp) -> Unit, onDownloadsClick: () -> Unit) {
    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        apps.forEach { app ->
            Row(
                Modifier.fillMaxWidth().clickable { onAppClick(app) },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                PartnerIcon(app.iconUrl, null, Modifier.size(56.dp))
                Text(app.name, color = textBlue900, style = MaterialTheme.typography.titleLarge)
            }
        }
        TextButton(onClick = onDownloadsClick, content = AppContent.downloadsButtonContent)
    }
}

@Composable
fun WebViewScreen(app: PartnerApp, allApps: List<PartnerApp>, onAppClick: (PartnerApp) -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    // Remembered without keys, so one WebView lives as long as this screen stays composed and
    // keeps its history when the switcher changes app. Leaving the screen drops it, and reopening
    // an app or recreating the activity builds a new one.
    val webView = remember {
        WebView(context).apply {
            settings.javaScriptEnabled = true
            // JavaScript is on and a plain WebViewClient is set, so links the page follows load
            // inside this view rather than in another app.
            webViewClient = WebViewClient()
            // Each download goes to the system DownloadManager, into the public Downloads folder.
            setDownloadListener { url, userAgent, contentDisposition, mimeType, _ ->
                val name = URLUtil.guessFileName(url, contentDisposition, mimeType)
                // Traced from the tests: a content disposition naming report.pdf gives the name
                // report.pdf. That name is used both as the notification title and as the file
                // name in the Downloads folder.
                val request = DownloadManager.Request(Uri.parse(url))
                    .setMimeType(mimeType)
                    .addRequestHeader("User-Agent", userAgent)
                    .setTitle(name)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name)
                // The id that enqueue returns is dropped; DownloadsScreen finds the download by
                // querying instead.
                context.getSystemService(DownloadManager::class.java)!!.enqueue(request)
            }
        }
    }
    // Keyed on the url, so it loads once when the screen appears and again whenever the switcher
    // picks a different app. Picking the app already shown keeps the same key, so nothing reloads.
    LaunchedEffect(app.url) { webView.loadUrl(app.url) }

    // True holds only for the first frame, because the effect below overwrites it at once with the
    // real state.
    var online by remember { mutableStateOf(true) }
    DisposableEffect(context) {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        // A null active network counts as offline; after that, the callback keeps the value
        // current.
        online = connectivity.activeNetwork != null
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) { online = true }
            override fun onLost(network: Network) { online = false }
        }
        connectivity.registerDefaultNetworkCallback(callback)
        // Unregistering when the screen leaves composition keeps the callback from outliving it. A
        // test checks that Close leaves no callback registered.
        onDispose { connectivity.unregisterNetworkCallback(callback) }
    }

    // From top to bottom: toolbar, app switcher, offline bar, then the page, which takes all the
    // height left over through weight(1f).
    Column(Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = AppContent.closeIcon)
            Text(app.name, Modifier.weight(1f), color = textBlue900, fontWeight = FontWeight.Bold)
            IconButton(onClick = { webView.goBack() }, content = AppContent.backIcon)
            IconButton(onClick = { webView.goForward() }, content = AppContent.forwardIcon)
            IconButton(onClick = { webView.reload() }, content = AppContent.refreshIcon)
        }
        // The app switcher
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The switcher also lists the open app. Clicking it sets the same url, which changes
            // nothing.
            allApps.forEach { other ->
                Row(Modifier.clickable { onAppClick(other) }, verticalAlignment = Alignment.CenterVertically) {
                    PartnerIcon(other.iconUrl, null, Modifier.size(24.dp))
                    Text(other.name, Modifier.padding(start = 4.dp), color = textBlue900)
                }
            }
        }
        AnimatedVisibility(visible = !online, content = AppContent.offlineBar)
        // The factory returns the remembered WebView, so recompositions reuse that instance
        // instead of building a new view.
        AndroidView(factory = { webView }, modifier = Modifier.fillMaxWidth().weight(1f))
    }
}

/** This app's downloads, newest first (the query's default order): each file's name and state. */
private fun DownloadManager.downloads(): List<Pair<String, String>> =
    query(DownloadManager.Query()).use { cursor ->
        val title = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE)
        val status = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)
        // The sequence hands out the cursor itself after each successful moveToNext, and toList
        // reads every row inside use, before the cursor closes. An empty result gives an empty
        // list.
        generateSequence { if (cursor.moveToNext()) cursor else null }.map {
            // Any status other than successful or failed, such as pending, running or paused,
            // shows as In progress.
            it.getString(title) to when (it.getInt(status)) {
                DownloadManager.STATUS_SUCCESSFUL -> "Done"
                DownloadManager.STATUS_FAILED -> "Failed"
                else -> "In progress"
            }
        }.toList()
    }

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DownloadsScreen(onBack: () -> Unit) {
    val manager = LocalContext.current.getSystemService(DownloadManager::class.java)!!
    // The first query runs during composition, so the list is filled before the first frame;
    // remember keeps it from running again on recompositions.
    var downloads by remember { mutableStateOf(manager.downloads()) }
    // Asked again each second, so that each state follows the download.
    LaunchedEffect(manager) {
        // The loop ends only when the screen leaves composition, which cancels the effect's
        // coroutine at the delay.
        while (true) {
            kotlinx.coroutines.delay(1000)
            downloads = manager.downloads()
        }
    }
    Column(Modifier.fillMaxSize()) {
        TopAppBar(
            title = AppContent.downloadsTitle,
            navigationIcon = { IconButton(onClick = onBack, content = AppContent.downloadsBackIcon) },
        )
        if (downloads.isEmpty()) Text("No downloads yet", Modifier.padding(16.dp), color = textBlue900)
        downloads.forEach { (name, state) ->
            Row(Modifier.fillMaxWidth().padding(16.dp, 8.dp)) {
                Text(name, Modifier.weight(1f), color = textBlue900)
                Text(state, color = textBlue900)
            }
        }
    }
}

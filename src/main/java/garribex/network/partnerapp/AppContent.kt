/*
 * Builds the app's whole Compose UI as lambda values that other code passes on. A splash icon
 * shows for two seconds, then cross-fades into a glow-painted background that holds one of three
 * screens: dashboard, web view or downloads. The choice comes from two saveable values, the
 * selected app's url and a downloads flag, which the screens' callbacks set. The open app is found
 * by matching that url in partnerApps. The theme wrapper must sit outside the screens, and the
 * small icon and text lambdas are handed to buttons and bars in Screens.kt.
 */
package garribex.network.partnerapp

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.Crossfade
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import garribex.network.partnerapp.ui.theme.MyApplicationTheme
import garribex.network.partnerapp.ui.theme.bgColor
import garribex.network.partnerapp.ui.theme.textBlue900

/**
 * Each member is a composable lambda stored once. State lives only in the composition that invokes
 * screens, never in this object.
 */
object AppContent {
  /**
   * State is three saveable values: selectedUrl (null means no app is open), showDownloads and
   * showSplash. There is no navigation stack. The visible screen is worked out again from these
   * values on each recomposition, so the only way to move between screens is for a callback to set
   * one of them.
   */
  internal val screens: @Composable () -> Unit = {
      var selectedUrl by rememberSaveable { mutableStateOf<String?>(null) }
      var showDownloads by rememberSaveable { mutableStateOf(false) }
      // Saved across recreation, so after the first two seconds the splash stays hidden even
      // though the effect below runs again.
      var showSplash by rememberSaveable { mutableStateOf(true) }

      // This is looked up again on every recomposition. With duplicate URLs, find returns the
      // first match.
      val currentPartnerApp = partnerApps.find { it.url == selectedUrl }

      // Hide the splash screen after two seconds
      LaunchedEffect(Unit) {
          // 2000 ms. The effect is keyed on Unit, so it runs once each time this content enters
          // composition.
          kotlinx.coroutines.delay(2000)
          // Setting this flips the Crossfade target, which fades the splash out over the default
          // duration instead of cutting straight to the main content.
          showSplash = false
      }

      Crossfade(targetState = showSplash, label = "SplashTransition") { isSplashTarget ->
          if (isSplashTarget) {
              // The splash only draws this icon and has nothing clickable, so no state changes
              // until the delay above ends.
              SplashScreen(
                  iconUrl = "https://partners.example/assets/4.svg"
              )
          } else {
              // App background with radial glows along the top edge
              Box(modifier = Modifier.fillMaxSize().background(bgColor)) {
                  // The Canvas is the Box's first child, so it draws under the screens, and the
                  // three rects paint in order, each over the last. Radii scale with width. On a
                  // 1080 px wide canvas the corner glows reach 1080 px and the centre glow reaches
                  // 864 px (1080 × 0.8), where each fades to transparent.
                  androidx.compose.foundation.Canvas(modifier = Modifier.fillMaxSize()) {
                      // Light blue glow from the top-left corner
                      drawRect(
                          brush = Brush.radialGradient(
                              colors = listOf(Color(0xFF99CCFF), Color.Transparent),
                              center = androidx.compose.ui.geometry.Offset(0f, 0f),
                              radius = size.width
                          )
                      )
                      // Smaller glow from the top-center
                      drawRect(
                          brush = Brush.radialGradient(
                              colors = listOf(Color(0xFFB3CCFF), Color.Transparent),
                              center = androidx.compose.ui.geometry.Offset(size.width / 2f, 0f),
                              radius = size.width * 0.8f
                          )
                      )
                      // Light cyan glow from the top-right corner
                      drawRect(
                          brush = Brush.radialGradient(
                              colors = listOf(Color(0xFF99E6FF), Color.Transparent),
                              center = androidx.compose.ui.geometry.Offset(size.width, 0f),
                              radius = size.width
                          )
                      )
                  }

                  // Downloads wins over a selected app. Closing downloads therefore returns to the
                  // web view if an app is still selected.
                  val screenState = when {
                      showDownloads -> "downloads"
                      // A selectedUrl that matches no app also yields null here and shows the
                      // dashboard. Picking another app from the web view's switcher leaves the
                      // state at webview, so no transition runs and the same content recomposes
                      // with the new app.
                      currentPartnerApp == null -> "dashboard"
                      else -> "webview"
                  }

                  // The screen keys are plain strings. transitionSpec and the when below must use
                  // exactly the same spellings, or a screen falls to the fade or draws nothing.
                  AnimatedContent(
                      targetState = screenState,
                      transitionSpec = {
                          if (initialState == "dashboard" && targetState == "webview") {
                              // Forward navigation: the new screen enters from one full width to
                              // the right while the dashboard leaves to the left.
                              slideInHorizontally { width -> width } + fadeIn() togetherWith
                                      // Worked example: on a 1080 px wide screen the web view
                                      // starts at x = 1080 and the dashboard ends at x = -1080,
                                      // and both fade while they move.
                                      slideOutHorizontally { width -> -width } + fadeOut()
                          } else if (initialState == "webview" && targetState == "dashboard") {
                              // The reverse of the forward slide, so going back mirrors opening an
                              // app.
                              slideInHorizontally { width -> -width } + fadeIn() togetherWith
                                      slideOutHorizontally { width -> width } + fadeOut()
                          } else {
                              // Every other pair, including anything to or from downloads, only
                              // cross-fades.
                              fadeIn() togetherWith fadeOut()
                          }
                      },
                      label = "ScreenTransition"
                  ) { screen ->
                      when (screen) {
                          "downloads" -> {
                              // Only DashboardScreen sets showDownloads to true, and it shows only
                              // while no app is selected, so back from here normally lands on the
                              // dashboard.
                              DownloadsScreen(
                                  onBack = { showDownloads = false }
                              )
                          }
                          "dashboard" -> {
                              // Clicking an app stores only its url. The when above then finds the
                              // app and switches to webview with the forward slide.
                              DashboardScreen(
                                  apps = partnerApps,
                                  onAppClick = { app -> 
                                      selectedUrl = app.url
                                  },
                                  onDownloadsClick = { showDownloads = true }
                              )
                          }
                          "webview" -> {
                              // The outgoing "webview" content can still be composed after
                              // selectedUrl has been cleared. The null check keeps that frame from
                              // needing an app.
                              currentPartnerApp?.let { app ->
                                  WebViewScreen(
                                      app = app,
                                      allApps = partnerApps,
                                      onAppClick = { clickedApp -> 
                                          selectedUrl = clickedApp.url
                                      },
                                      onBack = { selectedUrl = null }
                                  )
                              }
                          }
                      }
                  }
              }
          }
      }
  }

  /**
   * The screen content is wrapped in the app theme, so MaterialTheme.typography and the theme
   * colours apply inside it.
   */
  internal val themedScreens: @Composable () -> Unit = {
      MyApplicationTheme(content = screens)
  }

  /**
   * This is content for a Row-based button. The 8 dp spacer separates the icon from its label.
   */
  internal val downloadsButtonContent: @Composable RowScope.() -> Unit = {
      Icon(imageVector = Icons.Default.Download, contentDescription = "Downloads", tint = textBlue900)
      Spacer(modifier = Modifier.width(8.dp))
      Text(text = "Downloads", color = textBlue900, style = MaterialTheme.typography.titleMedium)
  }

  /**
   * The close, back, forward and refresh icons below all use the textBlue900 tint. WebViewScreen
   * puts them in IconButtons, and their content descriptions are the labels the tests tap.
   */
  internal val closeIcon: @Composable () -> Unit = {
      Icon(imageVector = Icons.Default.Close, contentDescription = "Close", tint = textBlue900)
  }

  /**
   * The AutoMirrored arrows flip in right-to-left layouts.
   */
  internal val backIcon: @Composable () -> Unit = {
      Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = textBlue900)
  }

  internal val forwardIcon: @Composable () -> Unit = {
      Icon(imageVector = Icons.AutoMirrored.Filled.ArrowForward, contentDescription = "Forward", tint = textBlue900)
  }

  internal val refreshIcon: @Composable () -> Unit = {
      Icon(imageVector = Icons.Default.Refresh, contentDescription = "Refresh", tint = textBlue900)
  }

  /**
   * The red bar takes the full width but only 4 dp of vertical padding. It is meant to be shown
   * and hidden through an AnimatedVisibility scope.
   */
  internal val offlineBar: @Composable AnimatedVisibilityScope.() -> Unit = {
      Row(
          modifier = Modifier
              .fillMaxWidth()
              .background(Color(0xFFD32F2F))
              .padding(horizontal = 16.dp, vertical = 4.dp),
          horizontalArrangement = Arrangement.Center,
          verticalAlignment = Alignment.CenterVertically
      ) {
          // The icon is fixed at 16 dp to match the small label text beside it.
          Icon(
              imageVector = Icons.Default.Warning,
              contentDescription = "No Connection",
              modifier = Modifier.size(16.dp),
              tint = Color.White
          )
          Spacer(modifier = Modifier.width(8.dp))
          // Tests look for this exact text to tell whether the bar is showing.
          Text(
              text = "No internet connection",
              color = Color.White,
              style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
          )
      }
  }

  /**
   * This is the same word as the dashboard button, so a text search for Downloads matches on
   * either screen.
   */
  internal val downloadsTitle: @Composable () -> Unit = {
      Text(text = "Downloads", color = textBlue900, fontWeight = FontWeight.Bold)
  }

  /**
   * This has the same arrow and description as backIcon but is kept as a separate value for the
   * downloads TopAppBar. Because both say Back, a lookup by that description relies on only one of
   * the two screens being shown.
   */
  internal val downloadsBackIcon: @Composable () -> Unit = {
      Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = textBlue900)
  }
}

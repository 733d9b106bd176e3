/*
 * Holds the app's two shared colours and its Material theme.
 */
package garribex.network.partnerapp.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The app's light background, under the dashboard's glows. */
val bgColor = Color(0xFFF5F9FF)

/** Material blue 900, for text and icons. */
val textBlue900 = Color(0xFF0D47A1)

/**
 * Only primary and background are set; every other colour role keeps its lightColorScheme default.
 */
@Composable
fun MyApplicationTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = lightColorScheme(primary = textBlue900, background = bgColor), content = content)
}

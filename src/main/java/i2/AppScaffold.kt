package i2

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/** The app's Material theme around the screens. */
@Composable
fun AppScaffold(content: @Composable () -> Unit) {
    // Always the default light colour scheme, with no dark variant.
    MaterialTheme(colorScheme = lightColorScheme(), content = content)
}

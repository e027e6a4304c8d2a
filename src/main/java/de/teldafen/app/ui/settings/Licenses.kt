/*
 * Shows a settings page listing third-party notice texts taken from the app's own installed
 * package, one expandable at a time. The notice map is loaded once per package path on the IO
 * dispatcher, and a spinner shows until it arrives.
 */
package de.teldafen.app.ui.settings

import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import de.teldafen.app.ui.components.Page
import de.teldafen.app.ui.components.Panel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.zip.ZipFile

/** Settings-subpage with third party notices. */
@Composable
fun Licenses(modifier: Modifier) {
    val context = LocalContext.current
    val sourceDir = context.applicationInfo.sourceDir
    // Notices are read from the installed APK: bundled notice assets and LICENSE files under META-INF.
    val notices by produceState<Map<String, String>?>(null, sourceDir) {
        value = withContext(Dispatchers.IO) {
            // use closes the package once the map is built, so every entry's text has to be read
            // inside this block.
            ZipFile(sourceDir).use { apk ->
                apk.entries().asSequence()
                    .filter {
                        // && binds tighter than ||, so any file under assets/notices/ qualifies,
                        // while META-INF files qualify only if their last segment starts with
                        // LICENSE in any case, e.g. META-INF/foo/license.txt.
                        it.name.startsWith("assets/notices/") ||
                            it.name.startsWith("META-INF/") &&
                            it.name.substringAfterLast('/').startsWith("LICENSE", ignoreCase = true)
                    }
                    .filterNot { it.isDirectory }
                    .associate { it.name.removePrefix("META-INF/").removePrefix("assets/notices/") to
                        apk.getInputStream(it).bufferedReader().use { reader -> reader.readText() } }
                    .toSortedMap()
            }
        }
    }
    // Holds the one expanded name, null when all are collapsed, and survives recreation.
    var selected by rememberSaveable { mutableStateOf<String?>(null) }
    Page(modifier) {
        item {
            Text("Licenses", style = MaterialTheme.typography.titleLarge)
        }
        if (notices == null) {
            item {
                CircularProgressIndicator()
            }
        }
        items((notices ?: emptyMap()).keys.toList()) { name ->
            Panel {
                // Tapping the open entry collapses it; tapping another entry switches to that one.
                TextButton({ selected = if (selected == name) null else name }) {
                    Text(name)
                }
                if (selected == name) {
                    Text(notices?.get(name).orEmpty(), style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

package de.teldafen.app.ui.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import de.teldafen.app.ui.components.Heading
import de.teldafen.app.ui.components.Note

/**
 * Runs inside ToolScreen's lazy list. A null list means the entries are still loading; an empty
 * list shows only the header.
 */
@Composable
private fun LicensesScreen(entries: List<OpenSourceLicenseEntry>?, onBack: () -> Unit) {
    ToolScreen("Lizenzen", onBack) {
        item { Heading("Open-Source-Komponenten"); Note("Lizenztexte und Hinweise aus dieser installierten APK.") }
        when {
            entries == null -> item { CircularProgressIndicator() }
            else -> items(entries) { license ->
                Surface(Modifier.fillMaxWidth(), RoundedCornerShape(8.dp), MaterialTheme.colorScheme.surfaceContainerLow, border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline)) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Heading(license.name)
                        Text(license.dependency, style = MaterialTheme.typography.bodySmall)
                        license.licenses.forEach { Text(it) }
                        // URLs are styled like links but have no click handler here.
                        license.urls.forEach { url -> Text(url, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary) }
                        // The body is optional. Monospace keeps the plain-text layout of license
                        // files aligned.
                        license.body?.let { body -> Text(body, style = MaterialTheme.typography.bodySmall, fontFamily = FontFamily.Monospace) }
                        // The error notice appears only when at least one missing item exists, and
                        // each missing item is then listed beneath it.
                        if (license.missing.isNotEmpty()) {
                            Text("Lizenztext in dieser Quelle nicht enthalten.", color = MaterialTheme.colorScheme.error)
                            license.missing.forEach { Text(it, style = MaterialTheme.typography.bodySmall, fontFamily = FontFamily.Monospace) }
                        }
                    }
                }
            }
        }
    }
}

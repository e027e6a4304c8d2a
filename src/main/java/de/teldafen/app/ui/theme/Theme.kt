/*
 * Turns the stored settings into a Material color scheme and applies it both to Compose and to the
 * hosting Android window. ThemeMode.isDark resolves light or dark, primary picks the accent color
 * for that mode, and scheme derives every other role from those two inputs. AppTheme remembers the
 * scheme per accent and mode, and pushes the background and bar appearance to the activity window
 * in an effect. It then wraps content in MaterialTheme and a full-size Surface.
 */
package de.teldafen.app.ui.theme

import android.graphics.drawable.ColorDrawable
import android.os.Build
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import de.teldafen.app.R
import de.teldafen.app.data.settings.Accent
import de.teldafen.app.data.settings.Settings
import de.teldafen.app.data.settings.ThemeMode

/** Ermittelt aus dem gewählten Modus, ob dunkel dargestellt wird. */
@Composable
fun ThemeMode.isDark(): Boolean =
    when (this) {
        // SYSTEM defers to the device setting; LIGHT and DARK ignore it.
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }

/** Kernfarbe des gewählten Akzents in heller bzw. dunkler Variante. */
fun primary(accent: Accent, dark: Boolean): Color =
    when (accent) {
        // Each accent has one value for dark and one for light, and the same dark flag that scheme
        // receives selects between them.
        Accent.INDIGO -> if (dark) Color(0xFFA5B4FC) else Color(0xFF4F46E5)
        Accent.OCEAN -> if (dark) Color(0xFF7DD3FC) else Color(0xFF0369A1)
        Accent.SAGE -> if (dark) Color(0xFF86D9AD) else Color(0xFF26734D)
        Accent.CLAY -> if (dark) Color(0xFFFFB49C) else Color(0xFFA63D24)
        Accent.VIOLET -> if (dark) Color(0xFFD8B4FE) else Color(0xFF7E22CE)
        Accent.GRAPHITE -> if (dark) Color(0xFFCBD5E1) else Color(0xFF475569)
    }

fun scheme(accent: Accent, dark: Boolean): ColorScheme {
    val primary = primary(accent, dark)

    val onSurface = if (dark) Color(0xFFF0F3F7) else Color(0xFF17212B)
    val surface = if (dark) Color(0xFF191E25) else Color.White
    val containerLow = if (dark) Color(0xFF101318) else Color(0xFFF7F8FA)
    // Oberfläche mit einem Anteil der Akzentfarbe gemischt
    val container = lerp(surface, primary, if (dark) 0.19f else 0.10f)
    val containerHigh = if (dark) Color(0xFF101318) else Color.White

    val onSurfaceVariant = if (dark) Color(0xFFCCD4DF) else Color(0xFF435161)
    val outline = if (dark) Color(0xFF94A2B1) else Color(0xFF69798A)
    val outlineVariant = if (dark) Color(0xFF303842) else Color(0xFFDDE3EA)

    // Copying from the library defaults keeps every role not listed here at its Material default.
    // Secondary and tertiary repeat the primary roles, so the whole scheme carries a single
    // accent. In dark mode, text on primary uses the same value as the dark background.
    return (if (dark) darkColorScheme() else lightColorScheme()).copy(
        primary = primary,
        onPrimary = if (dark) containerHigh else Color.White,
        primaryContainer = container,
        onPrimaryContainer = onSurface,

        secondary = primary,
        onSecondary = if (dark) containerHigh else Color.White,
        secondaryContainer = container,
        onSecondaryContainer = onSurface,

        tertiary = primary,
        onTertiary = if (dark) containerHigh else Color.White,
        tertiaryContainer = container,
        onTertiaryContainer = onSurface,

        background = containerLow,
        onBackground = onSurface,
        surface = surface,
        onSurface = onSurface,

        surfaceVariant = container,
        onSurfaceVariant = onSurfaceVariant,
        surfaceTint = primary,

        error = if (dark) Color(0xFFFFB4AB) else Color(0xFFAD261C),

        outline = outline,
        outlineVariant = outlineVariant,

        surfaceContainer = surface,
        surfaceContainerHigh = container,
        surfaceContainerHighest = container,
        surfaceContainerLow = surface,
        surfaceContainerLowest = containerLow,
    )
}

@Composable
fun AppTheme(settings: Settings, content: @Composable () -> Unit) {
    val dark = settings.mode.isDark()
    // Keyed on accent and dark, so the scheme is rebuilt only when one of these changes, not on
    // every recomposition.
    val scheme = remember(settings.accent, dark) { scheme(settings.accent, dark) }

    val activity = LocalActivity.current
    // Re-runs whenever the activity, the mode or the background changes. LocalActivity can be
    // null, and then the window is left alone.
    DisposableEffect(activity, dark, scheme.background) {
        if (activity != null) {
            activity.setTheme(
                if (dark) R.style.TeldafenDark else R.style.TeldafenLight,
            )
            val window = activity.window

            // The window background matches the Compose background, so areas the Surface doesn't
            // cover show the same color.
            window.setBackgroundDrawable(
                ColorDrawable(scheme.background.toArgb()),
            )

            // Force-Dark des Systems abschalten.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // isForceDarkAllowed exists only from API 29 on, hence the version check.
                window.decorView.isForceDarkAllowed = false
            }

            // Status- UND Navigationsleiste korrekt einfärben.
            val insets = WindowCompat.getInsetsController(window, window.decorView)
            // Light bar appearance requests dark icons, so it is turned on only in light mode.
            insets.isAppearanceLightStatusBars = !dark
            insets.isAppearanceLightNavigationBars = !dark
        }

        // Nothing is undone on dispose; the next run overwrites the same window settings.
        onDispose {}
    }

    // Only the medium and large shapes are overridden; other sizes keep the Material defaults.
    MaterialTheme(
        colorScheme = scheme,
        shapes = Shapes(
            medium = RoundedCornerShape(16.dp),
            large = RoundedCornerShape(20.dp),
        ),
    ) {
        // The Surface fills the screen with the background color, so content gets the matching
        // default content color.
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = scheme.background,
            content = content,
        )
    }
}

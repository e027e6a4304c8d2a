package de.teldafen.app.ui.game

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp

/** Klassische Augenanordnung für einen Würfel, gezeichnet auf einer 0..1-Fläche. */
@Composable
private fun Pips(face: Int) {
    val color = LocalContentColor.current
    Canvas(Modifier.size(22.dp)) {
        val r = size.width * 0.095f
        fun dot(fx: Float, fy: Float) = drawCircle(color, r, Offset(size.width * fx, size.height * fy))
        // Odd faces get the centre pip; each following block adds pips, so 5 is four corners plus
        // centre.
        if (face % 2 == 1) dot(0.5f, 0.5f)
        if (face >= 2) {
            dot(0.2f, 0.2f)
            dot(0.8f, 0.8f)
        }
        if (face >= 4) {
            dot(0.8f, 0.2f)
            dot(0.2f, 0.8f)
        }
        // Only 6 adds the side pair; 0 draws nothing, values above 6 draw partial patterns.
        if (face == 6) {
            dot(0.2f, 0.5f)
            dot(0.8f, 0.5f)
        }
    }
}

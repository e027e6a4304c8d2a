/*
 * Sets the shared editor request state to null, so Compose readers recompose.
 */
package de.teldafen.app.ui.game

import androidx.compose.runtime.MutableState

internal fun clearEditor(editor: MutableState<EditorRequest?>) { editor.value = null }

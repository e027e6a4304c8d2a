/*
 * Java-serializable value pairing an index with a revision; equality compares both fields.
 */
package de.teldafen.app.ui.game

import java.io.Serializable

internal data class EditorRequest(val index: Int, val revision: Long) : Serializable

/*
 * Pairs an entry type with two point values, base and extra.
 */
package de.teldafen.app.domain.model

data class Award(val type: EntryType, val base: Int, val extra: Int)

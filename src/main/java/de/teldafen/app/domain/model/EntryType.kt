/*
 * How a scorecard entry was filled: regular, joker or crossed out.
 */
package de.teldafen.app.domain.model

enum class EntryType { REGULAR, JOKER, CROSSED_OUT }

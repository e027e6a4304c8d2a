/*
 * Generates a fresh random UUID string for each new identifier.
 */
package de.teldafen.app.domain.model

import java.util.UUID

fun newId() = UUID.randomUUID().toString()

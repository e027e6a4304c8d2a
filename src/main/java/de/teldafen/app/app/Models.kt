package de.teldafen.app.app

/**
 * Maps any throwable to a user-facing message. Validation errors keep their
 * message; everything else is reported as a local storage failure.
 */
fun friendlyError(t: Throwable): String = when (t) {
    is IllegalArgumentException -> t.message ?: "Ungültige Eingabe."
    else -> "Lokale Daten konnten nicht gelesen oder gespeichert werden. " +
        "Speicherplatz prüfen und erneut versuchen."
}

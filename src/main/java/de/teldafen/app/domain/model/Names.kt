/*
 * Validates player names and returns null when they pass, else the first German error message. It
 * checks a count of two to eight, then each trimmed name, then distinctness.
 */
package de.teldafen.app.domain.model

import java.text.BreakIterator
import java.text.Normalizer
import java.util.Locale

object Names {
    fun error(names: List<String>): String? {
        if (names.size !in 2..8) return "Bitte zwei bis acht Personen eintragen."
        val clean = names.map(String::trim)
        // Each name is checked in turn: empty, control characters, then length in graphemes.
        for (value in clean) {
            if (value.none { ch -> !ch.isWhitespace() && Character.getType(ch) != Character.FORMAT.toInt() }) return "Jede Person braucht einen Namen."
            // Rejects ISO control characters and the Unicode bidirectional embedding, override and
            // isolate characters.
            if (value.any { it.isISOControl() || it in '\u202a'..'\u202e' || it in '\u2066'..'\u2069' }) return "Namen dürfen keine Steuerzeichen enthalten."
            val breaks = BreakIterator.getCharacterInstance(Locale.ROOT); breaks.setText(value)
            // Counts character boundaries but stops at 31, enough to detect more than 30.
            if (generateSequence { breaks.next().takeIf { i -> i != BreakIterator.DONE } }.take(31).count() > 30) return "Ein Name darf höchstens 30 Zeichen haben."
        }
        // NFKC, root-locale uppercase and dropped format characters make "Jan" and fullwidth "ＪＡＮ"
        // collide.
        if (clean.map { Normalizer.normalize(it, Normalizer.Form.NFKC).uppercase(Locale.ROOT).filterNot { ch -> Character.getType(ch) == Character.FORMAT.toInt() } }.distinct().size != clean.size) return "Bitte unterscheidbare Namen verwenden."
        return null
    }
}

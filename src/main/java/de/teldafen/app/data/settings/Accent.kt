/*
 * Lists the selectable accents, each paired with a German display label.
 */
package de.teldafen.app.data.settings

enum class Accent(val label: String) {
    INDIGO("Indigo"),
    OCEAN("Ozean"),
    SAGE("Salbei"),
    CLAY("Terrakotta"),
    VIOLET("Violett"),
    GRAPHITE("Graphit"),
}

/*
 * Drives the app end to end under Robolectric through MainActivity, with real navigation, storage
 * and settings. Each test finds nodes by visible text, content description or test tag, taps them,
 * and then checks the screen and sometimes the stored state through the same container the UI
 * uses. Some tests seed games straight through the repository with start and record, then open
 * them from Home. Writes and flows finish asynchronously, so every step that waits on new content
 * polls with waitUntil instead of asserting at once.
 */
package de.teldafen.app.app

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import de.teldafen.app.data.local.GameDatabase
import de.teldafen.app.data.settings.Accent
import de.teldafen.app.data.settings.ThemeMode
import de.teldafen.app.domain.model.Category
import de.teldafen.app.domain.model.DiceRoll
import de.teldafen.app.domain.model.Game
import de.teldafen.app.domain.model.Move
import de.teldafen.app.domain.model.RuleSet
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** One test for each task the app does at the table, through MainActivity and AppNavigation. */
@RunWith(RobolectricTestRunner::class)
class JobsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Read through the running activity's application, so tests see the same repository and
     * settings store the screens use; as a getter it is only touched once the activity exists.
     */
    private val container get() = (rule.activity.application as TeldafenApp).container
    private val repo get() = container.games

    /**
     * fetchSemanticsNodes returns an empty list instead of throwing when nothing matches, which is
     * what lets this be polled inside waitUntil.
     */
    private fun has(text: String, substring: Boolean = false) =
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    /**
     * Polls for up to 15 seconds and fails the test with a timeout if the text never appears.
     */
    private fun waitFor(text: String, substring: Boolean = false) = rule.waitUntil(15_000) { has(text, substring) }

    /**
     * Board cells are found by their content description, which spells out player, field, points
     * and state, for example "Anna, Full House, 25 Punkte, belegt".
     */
    private fun waitForCell(description: String) =
        rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }

    /** Taps [text] on a lazy page, scrolled into view. */
    private fun tapOnPage(text: String, tag: String = "page") {
        // A lazy list only composes the items near the viewport, so the page is scrolled to the
        // item first; otherwise onNodeWithText would not find an off-screen entry.
        rule.onNodeWithTag(tag).performScrollToNode(hasText(text))
        rule.onNodeWithText(text).performClick()
    }

    /** Taps [text] inside the turn editor. */
    private fun tapInEditor(text: String) =
        rule.onNode(hasText(text) and hasAnyAncestor(hasTestTag("editor"))).performScrollTo().performClick()

    /**
     * Opens the overflow menu behind the "Menü" icon, then picks the entry by its text.
     */
    private fun menu(entry: String) {
        rule.onNodeWithContentDescription("Menü").performClick()
        rule.onNodeWithText(entry).performClick()
    }

    /**
     * The board opens with the turn editor for the active player, and it can cover the cells the
     * test wants. Waiting until no "editor" node is left keeps the next taps from landing on the
     * editor.
     */
    private fun closeEditor() {
        rule.onNodeWithText("Abbrechen").performScrollTo().performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithTag("editor").fetchSemanticsNodes().isEmpty() }
    }

    /**
     * Each listed face is entered as one die through its "Augenzahl" button, in the given order.
     */
    private fun roll(vararg faces: Int) = faces.forEach { rule.onNodeWithContentDescription("Augenzahl $it").performClick() }

    /**
     * Goes Home, then Setup, fills "Name 1", "Name 2", … in seat order, starts the game and waits
     * for the board's editor.
     */
    private fun startGame(vararg names: String) {
        waitFor("Neue Partie")
        rule.onNodeWithText("Neue Partie").performClick()
        waitFor("Name 1")
        names.forEachIndexed { i, n -> rule.onNodeWithText("Name ${i + 1}").performTextInput(n) }
        tapOnPage("Los")
        waitFor("Jetzt am Zug", substring = true)
    }

    /** A stored game of Anna and Ben with [moves] recorded in turn, opened from Home. */
    private fun openStored(vararg moves: Pair<Category, DiceRoll?>, rules: RuleSet = RuleSet.CLASSIC_CURRENT_V1): Game {
        // Seeded through the repository rather than the UI; each record call gets the revision of
        // the game returned by the previous call.
        var game = runBlocking { repo.start(listOf("Anna", "Ben"), rules) }
        moves.forEach { (category, dice) ->
            val player = game.active!!
            // A null roll is passed as a strike, so the fourth argument is true exactly when dice
            // is null.
            game = runBlocking { repo.record(game.id, game.revision, Move(player.id, category, dice, dice == null)) }
        }
        // The seeded game shows up on Home through the repository's list flow, and "Fortsetzen"
        // opens its board.
        waitFor("Fortsetzen")
        rule.onNodeWithText("Fortsetzen").performClick()
        waitFor("Punkteblock")
        return game
    }

    private fun dice(vararg faces: Int) = DiceRoll(faces.toList())

    /**
     * On an empty store Home shows its panel, both game sections and the empty-state line; the
     * menu offers the other screens.
     */
    @Test fun homeShowsPanelListAndMenu() {
        waitFor("Noch keine laufende Partie.")
        assertTrue(has("Teldafen") && has("Neue Partie") && has("Laufende Partien") && has("Abgeschlossene Partien"))
        rule.onNodeWithContentDescription("Menü").performClick()
        assertTrue(has("Spielhistorie") && has("Einstellungen") && has("Regeln & Info"))
    }

    /**
     * Covers name checks, seat editing, rule choice and storing recent names.
     */
    @Test fun setupChecksNamesMovesSeatsAndStarts() {
        waitFor("Neue Partie")
        rule.onNodeWithText("Neue Partie").performClick()
        waitFor("Name 1")
        rule.onNodeWithText("Name 1").performTextInput("Anna")
        // Names differing only in case count as equal, so "Anna" and "ANNA" bring up the error and
        // disable "Los".
        rule.onNodeWithText("Name 2").performTextInput("ANNA")
        rule.onNodeWithTag("page").performScrollToNode(hasText("Los"))
        assertTrue(has("Bitte unterscheidbare Namen verwenden."))
        rule.onNodeWithText("Los").assertIsNotEnabled()
        tapOnPage("Platz anbauen")
        rule.onNodeWithTag("page").performScrollToNode(hasText("Name 3"))
        rule.onNodeWithText("Name 3").performTextInput("Ben")
        // Removing seat 2 drops "ANNA", so Ben becomes seat 2; moving seat 2 up yields the order
        // Ben, Anna asserted below.
        rule.onNodeWithContentDescription("Platz 2 entfernen").performClick()
        rule.onNodeWithContentDescription("Platz 2 nach oben").performClick()
        tapOnPage("Meisterschaft")
        tapOnPage("Los")
        waitFor("Jetzt am Zug", substring = true)
        // list(false, 10) returns running games, at most 10; single() also checks exactly one was
        // created.
        val game = runBlocking { repo.list(false, 10).first().single() }
        assertEquals(listOf("Ben", "Anna"), game.players.map { it.name })
        assertEquals(RuleSet.CHAMPIONSHIP_V1, game.rules)
        // The names are written to the settings after the game starts, so the test polls until
        // they show up as recent.
        rule.waitUntil(5_000) { runBlocking { container.settings.settings.first().recent } == listOf("Ben", "Anna") }
        closeEditor()
        rule.onNodeWithContentDescription("Zurück").performClick()
        waitFor("Neue Partie")
        rule.onNodeWithText("Neue Partie").performClick()
        // "Letzte Runde" prefills the seats from those recent names, so both must appear on the
        // setup page.
        tapOnPage("Letzte Runde")
        rule.onNodeWithTag("page").performScrollToNode(hasText("Name 2"))
        assertTrue(has("Ben") && has("Anna"))
    }

    /**
     * Checks editing the dice, the recommendation and recording a turn.
     */
    @Test fun recordTurnWithRecommendation() {
        startGame("Anna", "Ben")
        roll(3, 3, 3, 5, 5)
        // Tapping die 1 and then rolling a 6 replaces its 3. The sum goes from 19 to 3 + 3 + 5 + 5
        // + 6 = 22, and "Rückgängig" brings it back to 19.
        rule.onNodeWithContentDescription("Würfel 1: 3").performClick()
        roll(6)
        waitFor("Summe: 22")
        tapInEditor("Rückgängig")
        waitFor("Summe: 19")
        waitFor("Empfehlung: Full House")
        assertTrue(has("Erwarteter Endstand", substring = true) && has("Mit „", substring = true))
        rule.onNodeWithText("Eintragen · 25 Punkte").performClick()
        waitForCell("Anna, Full House, 25 Punkte, belegt")
        // After Anna's entry the turn passes to Ben while the round counter stays at 1.
        rule.waitUntil(5_000) { rule.onAllNodesWithTag("turnPlayer").fetchSemanticsNodes().any { hasText("Ben").matches(it) } }
        assertTrue(has("Runde 1/13"))
        // A filled cell opens the turn detail; a free cell of the active player opens the editor.
        closeEditor()
        rule.onNodeWithContentDescription("Anna, Full House, 25 Punkte, belegt").performScrollTo().performClick()
        waitFor("Full House · Anna")
        rule.onNodeWithText("Schließen").performClick()
        rule.onNodeWithContentDescription("Ben, Chance, frei, am Zug").performScrollTo().performClick()
        waitFor("Jetzt am Zug", substring = true)
        // 1 + 2 + 3 + 4 + 6 = 16, offered as Ben's Chance entry.
        roll(1, 2, 3, 4, 6)
        waitFor("Eintragen · 16 Punkte")
    }

    /**
     * Anna already has a Kniffel of sixes and Ben has struck Ones, so Anna's five fours count as
     * an extra Kniffel: the chosen field gets its joker value plus 50, and the 50 also shows in
     * its own cell.
     */
    @Test fun strikeAndExtraFiveOfAKind() {
        openStored(Category.KNIFFEL to dice(6, 6, 6, 6, 6), Category.ONES to null)
        roll(4, 4, 4, 4, 4)
        waitFor("Joker: Höchstwert im passenden Feld und +50 Zusatzpunkte.")
        tapInEditor("Viererpasch")
        rule.onNodeWithText("Eintragen · 30 + 50 Punkte").performClick()
        waitForCell("Anna, Zusatz-Kniffel, 50")
        waitForCell("Anna, Viererpasch, 30 Punkte, belegt")
        // Then Ben strikes Chance, which needs a confirming dialog before the cell shows 0.
        tapInEditor("Streichen")
        tapInEditor("Chance")
        rule.onNodeWithText("Streichung prüfen").performClick()
        waitFor("Feld wirklich streichen?")
        rule.onNodeWithText("Jetzt streichen").performClick()
        waitForCell("Ben, Chance, gestrichen, 0 Punkte")
    }

    /**
     * Correcting turn 1 from Full House to Dreierpasch: the dice 3, 3, 3, 5, 5 sum to 19, so the
     * summary shows the total going from 25 to 19 before saving.
     */
    @Test fun correctATurnWithSummary() {
        openStored(Category.FULL_HOUSE to dice(3, 3, 3, 5, 5))
        closeEditor()
        rule.onNodeWithContentDescription("Anna, Full House, 25 Punkte, belegt").performScrollTo().performClick()
        rule.onNodeWithText("Korrigieren").performClick()
        waitFor("Korrektur · Zug 1")
        tapInEditor("Dreierpasch")
        rule.onNodeWithText("Korrektur prüfen").performClick()
        waitFor("Korrektur bestätigen?")
        assertTrue(has("Zug 1: Full House 25 + 0 Zusatz → Dreierpasch 19 + 0 Zusatz", substring = true))
        assertTrue(has("Gesamt: 25 → 19.", substring = true))
        rule.onNodeWithText("Korrektur speichern").performClick()
        waitForCell("Anna, Dreierpasch, 19 Punkte, belegt")
    }

    /**
     * Anna's Chance, Ben's struck Chance, then Anna's Full House as turn 3. Moving turn 1 to Full
     * House clashes with turn 3. Resetting from turn 1 removes every turn, so the store holds none
     * and Anna is up again.
     */
    @Test fun conflictingCorrectionOffersReset() {
        openStored(Category.CHANCE to dice(3, 3, 3, 5, 5), Category.CHANCE to null, Category.FULL_HOUSE to dice(2, 2, 4, 4, 4))
        closeEditor()
        rule.onNodeWithContentDescription("Anna, Chance, 19 Punkte, belegt").performScrollTo().performClick()
        rule.onNodeWithText("Korrigieren").performClick()
        waitFor("Korrektur · Zug 1")
        tapInEditor("Full House")
        waitFor("Konflikt bei Zug 3: Das Feld Full House ist bereits belegt.", substring = true)
        tapInEditor("Ab diesem Zug zurücksetzen")
        waitFor("Ab Zug 1 zurücksetzen?")
        rule.onNodeWithText("Züge zurücksetzen").performClick()
        waitForCell("Anna, Chance, frei, am Zug")
        assertEquals(0, runBlocking { repo.list(false, 10).first().single().turns.size })
    }

    /**
     * Undoing the only recorded turn frees Anna's Chance and makes her active again.
     */
    @Test fun undoTheLastTurn() {
        openStored(Category.CHANCE to dice(1, 2, 3, 4, 5))
        closeEditor()
        menu("Letzten Zug rückgängig")
        rule.onNodeWithText("Rückgängig").performClick()
        waitForCell("Anna, Chance, frei, am Zug")
    }

    /**
     * Once the dialog is open, "Partie löschen" matches both its title and its button; the last
     * match is tapped as the confirmation.
     */
    @Test fun deleteFromBoardAndMissingGame() {
        openStored()
        closeEditor()
        menu("Partie löschen")
        waitFor("Partie löschen?")
        rule.onAllNodesWithText("Partie löschen").onLast().performClick()
        waitFor("Noch keine laufende Partie.")
        val game = openStored()
        // Deleting the open game from the outside makes its watched flow yield null, so the board
        // switches to the missing-game message.
        runBlocking { repo.delete(game.id) }
        waitFor("Diese Partie ist nicht mehr vorhanden.")
    }

    /**
     * 13 fields struck by both players make 26 moves; dropping the last leaves Ben's final field,
     * Chance, open. His 6 + 6 + 5 + 5 + 4 = 26 ends the game with Ben ahead of Anna's 0.
     */
    @Test fun finishResultBlockRematchAndReopen() {
        val moves = Category.entries.flatMap { listOf(it to null, it to null) }.dropLast(1).toTypedArray<Pair<Category, DiceRoll?>>()
        openStored(*moves)
        roll(6, 6, 5, 5, 4)
        rule.onNodeWithText("Eintragen · 26 Punkte").performClick()
        waitFor("Spiel beendet")
        assertTrue(has("GEWONNEN") && has("Ben") && has("26 Punkte") && has("1. Ben · 26 Punkte"))
        assertTrue(has("Klassisch · Runde 13/13", substring = true))
        tapOnPage("Ergebnis prüfen")
        waitFor("Abgeschlossener Block")
        rule.onNodeWithContentDescription("Zurück").performClick()
        tapOnPage("Rematch mit anderer Reihenfolge")
        waitFor("Spielvorbereitung")
        assertTrue(has("Anna") && has("Ben"))
        rule.onNodeWithContentDescription("Zurück").performClick()
        waitFor("Spiel beendet")
        // Undo makes the game running again, and the result route then redirects to the board,
        // where Ben's Chance is free once more.
        menu("Letzten Zug rückgängig")
        rule.onNodeWithText("Rückgängig").performClick()
        waitFor("Punkteblock")
        waitForCell("Ben, Chance, frei, am Zug")
    }

    @Test fun historyListsOpensAndDeletes() {
        // Category.entries[turns.size / 2] gives both players the same field in turn, so every
        // field is struck and the game finishes at 0 to 0, a tie.
        val finished = runBlocking {
            var g = repo.start(listOf("Anna", "Ben"), RuleSet.CLASSIC_CURRENT_V1)
            while (!g.finished) g = repo.record(g.id, g.revision, Move(g.active!!.id, Category.entries[g.turns.size / 2], null, true))
            g
        }
        waitFor("Neue Partie")
        menu("Spielhistorie")
        waitFor("Gleichstand: Anna, Ben · 0 Punkte")
        rule.onNodeWithText("Ergebnis ansehen").performClick()
        waitFor("GEMEINSAMER SIEG")
        rule.onNodeWithContentDescription("Zurück").performClick()
        tapOnPage("Partie löschen")
        waitFor("Partie löschen?")
        rule.onAllNodesWithText("Partie löschen").onLast().performClick()
        waitFor("Hier erscheinen eure Ergebnisse nach dem letzten Feld.")
        // After the history delete the watched game resolves to null.
        assertEquals(null, runBlocking { repo.watch(finished.id).first() })
    }

    @Test fun continueRunningGameWithPaging() {
        // Enough running games are created that Home offers "Weitere laden"; after loading more,
        // both the first and the last created game must be reachable by scrolling.
        runBlocking { repeat(31) { repo.start(listOf("Spieler", "Gast $it"), RuleSet.CLASSIC_CURRENT_V1) } }
        waitFor("Runde 1/13 · 0/26 Felder")
        tapOnPage("Weitere laden")
        rule.onNodeWithTag("page").performScrollToNode(hasText("Spieler · Gast 0"))
        rule.onNodeWithTag("page").performScrollToNode(hasText("Spieler · Gast 30"))
        rule.onAllNodesWithText("Fortsetzen")[0].performClick()
        waitFor("Punkteblock")
    }

    /**
     * Changes theme, accent and default rules, deletes the history, then checks the stored
     * settings.
     */
    @Test fun settingsPersistAndDeleteHistory() {
        waitFor("Neue Partie")
        menu("Einstellungen")
        waitFor("Darstellung")
        rule.onNodeWithText("Dunkel").performClick()
        waitFor("Aktiv: Dunkel · für diese App")
        tapOnPage("Ozean")
        tapOnPage("Meisterschaft")
        tapOnPage("Gesamte Historie löschen")
        rule.onNodeWithText("Historie löschen").performClick()
        waitFor("Historie gelöscht.")
        // first waits until the rules change has reached the store, and the mode and accent are
        // checked on that same value.
        val stored = runBlocking { container.settings.settings.first { it.rules == RuleSet.CHAMPIONSHIP_V1 } }
        assertEquals(ThemeMode.DARK to Accent.OCEAN, stored.mode to stored.accent)
    }

    @Test fun rulesInfoAndLicenses() {
        waitFor("Neue Partie")
        menu("Regeln & Info")
        waitFor("So zählt Teldafen")
        rule.onNodeWithTag("page").performScrollToNode(hasText("Weitere Kniffel"))
        tapOnPage("Open-Source-Lizenzen")
        waitFor("AndroidX.txt")
        tapOnPage("Kotlin.txt")
        waitFor("Kotlin standard library", substring = true)
    }

    /**
     * A second AppContainer on the same application reads the same Room file, which stands for an
     * app restart.
     */
    @Test fun storedGameReloadsAndLoadErrorOffersRetry() {
        val game = openStored(Category.CHANCE to dice(1, 2, 3, 4, 5))
        // A new container is a restart: it reads the same Room file.
        assertEquals(game, runBlocking { AppContainer(rule.activity.application).games.watch(game.id).first() })
        // The database is private in AppContainer, so it is reached by reflection to corrupt a row
        // directly.
        val db = AppContainer::class.java.getDeclaredField("db").apply { isAccessible = true }.get(container) as GameDatabase
        val row = runBlocking { db.games().get(game.id)!!.game }
        // A running game marked COMPLETED is refused on load, so the board shows the error with
        // "Erneut laden". Once the original row is restored, retrying loads the game again.
        runBlocking { db.games().update(row.copy(status = "COMPLETED")) }
        waitFor("Erneut laden")
        runBlocking { db.games().update(row) }
        rule.onNodeWithText("Erneut laden").performClick()
        waitForCell("Ben, Chance, frei, am Zug")
    }

    /**
     * At 1000 dp width the board keeps the turn editor in a side pane, and the pane stays after a
     * turn is entered.
     */
    @Config(qualifiers = "w1000dp-h700dp")
    @Test fun wideScreenSidePane() {
        startGame("Anna", "Ben")
        rule.onNodeWithTag("turnPane").assertExists()
        roll(2, 2, 2, 2, 6)
        rule.onNodeWithText("Eintragen", substring = true).performClick()
        rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("belegt", substring = true).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("turnPane").assertExists()
    }
}

/*
 * Renders a game's score sheet with a fixed label column on the left and one column per player on
 * the right, all player columns sliding sideways together. The row list is built once: upper
 * categories, three upper summary rows, lower categories, then two lower summary rows. A category
 * cell is looked up from the game's turns by player and category, and a summary cell is formatted
 * from that player's computed totals. One saveable float offset is shared by the drag gesture, the
 * accessibility scroll action, the jump to the active player and the layout that shifts every
 * band. Taps call detail with a turn index or open with a category.
 */
package de.teldafen.app.ui.game

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.rememberScrollableState
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.ScrollAxisRange
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.horizontalScrollAxisRange
import androidx.compose.ui.semantics.scrollBy
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.coerceAtMost
import androidx.compose.ui.unit.dp
import de.teldafen.app.domain.model.Category
import de.teldafen.app.domain.model.EntryType
import de.teldafen.app.domain.model.Game
import de.teldafen.app.domain.model.Player
import de.teldafen.app.domain.scoring.totals
import kotlin.math.roundToInt

/**
 * The grand total row is kept apart from the other rows so ScoreTable can either pin it below the
 * scrolling body or append it to the end of the body.
 */
private val grand = Line("Gesamt", total = { it.grandTotal.toString() })

/**
 * Lines built with a category show that category's entry, and lines built with a total lambda show
 * a value formatted from the player's totals. The filters keep the enum's declaration order within
 * the upper and lower sections.
 */
private val lines = buildList {
    for (category in Category.entries.filter { it.upper }) {
        add(Line(category.label, category))
    }
    add(Line("Summe oben", total = { it.upperSubtotal.toString() }))
    add(Line("Bonus ab 63", total = { it.bonusLabel }))
    add(Line("Gesamt oben", total = { it.upperTotal.toString() }))
    for (category in Category.entries.filter { !it.upper }) {
        add(Line(category.label, category))
    }
    add(Line("Summe unten", total = { it.lowerSubtotal.toString() }))
    add(Line("Zusatz-Kniffel", total = { it.extraTotal.toString() }))
}

/**
 * Punktetafel mit fester Beschriftungsspalte links und waagerecht scrollbaren Spielerspalten rechts.
 * Reicht die Höhe für mindestens vier Zeilen, bleibt die „Gesamt“-Zeile unter dem vertikal
 * scrollbaren Tabellenkörper stehen, sonst scrollt sie mit.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ScoreTable(
    game: Game,
    modifier: Modifier,
    open: ((Category) -> Unit)?,
    detail: (Int) -> Unit
) {
    // Maps each (player id, category) pair to the turn and its position in game.turns, so a cell
    // finds its entry and can pass that position to detail. If two turns share a pair, associateBy
    // keeps the later one.
    val turnByKey = remember(game.turns) {
        game.turns.withIndex().associateBy { it.value.move.playerId to it.value.move.category }
    }
    // Holds one totals result per player and is recomputed only when game changes; the summary
    // cells read it with getValue.
    val totals = remember(game) {
        game.players.associateWith { totals(game.turnsOf(it)) }
    }
    BoxWithConstraints(modifier.fillMaxSize()) {
        val density = LocalDensity.current
        // Sizes grow with the user's font scale, but a scale below 1 is raised to 1, so the
        // columns never shrink below their base size.
        val scale = density.fontScale.coerceAtLeast(1f)
        // The label column is capped at 46% of the width. At 360dp wide and scale 1 it gets 136dp,
        // because 165.6dp is larger, which leaves 224dp for players.
        val labelWidth = (136.dp * scale).coerceAtMost(maxWidth * 0.46f)
        val tableWidth = maxWidth - labelWidth
        // With few players the columns split the free width; otherwise each keeps a minimum width.
        // For example, 224dp / 3 = 74.7dp, so 112dp wins and the columns overflow.
        val playerWidth = maxOf(112.dp * scale, tableWidth / game.players.size)
        val rowHeight = 52.dp * scale
        // At scale 1 this needs 208dp of height, which decides where the grand total row goes.
        val canShowAll = maxHeight >= rowHeight * 4
        val viewportPx = with(density) { tableWidth.roundToPx() }
        val playerPx = with(density) { playerWidth.roundToPx() }
        // This is the overflow in pixels. At density 2, three 224px columns in a 448px viewport
        // give 224px of scroll range; when the columns fit, it is 0.
        val maxOffset = (game.players.size * playerPx - viewportPx).coerceAtLeast(0).toFloat()
        // Waagerechter Versatz der Spielerspalten in Pixeln.
        val offset = rememberSaveable { mutableFloatStateOf(0f) }
        // The returned value is the part of delta actually applied, which becomes 0 once the
        // offset is clamped at either edge.
        val scrollState = rememberScrollableState { delta ->
            val old = offset.floatValue
            offset.floatValue = (offset.floatValue + delta).coerceIn(0f, maxOffset)
            offset.floatValue - old
        }
        // Bringt die Spalte des aktiven Spielers in den sichtbaren Bereich, sobald der Spieler wechselt.
        val activeId = game.active?.id
        // Keyed on the active player and both pixel sizes, so it reruns after a turn passes or a
        // resize. With offset 0, viewport 448px and columns of 224px, the player at index 2 starts
        // at 448px, overflows the right edge, and the target becomes 448 + 224 - 448 = 224px.
        LaunchedEffect(activeId, viewportPx, playerPx) {
            val index = game.players.indexOf(game.active)
            if (index >= 0) {
                val start = index * playerPx.toFloat()
                val current = offset.floatValue
                val target = when {
                    start < current -> start
                    start + playerPx > current + viewportPx -> start + playerPx - viewportPx
                    else -> current
                }
                offset.floatValue = target.coerceIn(0f, maxOffset)
            }
        }
        val scroll = rememberScrollState()
        // Lays out one table row: a fixed label cell, then every player's cell from the given
        // lambda inside the shared sliding strip. Both the header and every score row go through
        // it, so all columns line up.
        val band: @Composable (String, Color, @Composable (Player) -> Unit) -> Unit = { label, background, cell ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(rowHeight)
                    .background(background)
            ) {
                Box(
                    Modifier
                        .width(labelWidth)
                        .fillMaxHeight()
                        .padding(horizontal = 8.dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    Text(
                        label,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // Die Spielerspalten werden um den aktuellen Versatz verschoben und abgeschnitten.
                Row(
                    Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clipToBounds()
                        .layout { measurable, constraints ->
                            val placeable = measurable.measure(
                                constraints.copy(minWidth = 0, maxWidth = Constraints.Infinity)
                            )
                            // The child is measured with unbounded width so all player columns
                            // keep their full width, while the band reports only the space it was
                            // given. The part outside that space is cut off by clipToBounds.
                            layout(constraints.maxWidth, placeable.height) {
                                // The offset is read only while placing, so a scroll step moves
                                // the strip again without recomposing the cells.
                                placeable.place(-offset.floatValue.roundToInt(), 0)
                            }
                        }
                ) {
                    // Cells follow game.players order, which is also the order the index and
                    // offset arithmetic above assumes.
                    for (player in game.players) {
                        Box(
                            Modifier.width(playerWidth).fillMaxHeight(),
                            contentAlignment = Alignment.Center
                        ) {
                            cell(player)
                        }
                    }
                }
            }
        }
        // Summary lines get the higher container colour and category lines the plain surface
        // colour.
        val row: @Composable (Line) -> Unit = { line ->
            val category = line.category
            val background = if (category == null) {
                MaterialTheme.colorScheme.surfaceContainerHigh
            } else {
                MaterialTheme.colorScheme.surface
            }
            band(line.label, background) { player ->
                val indexed = turnByKey[player.id to category]
                // A null award means no turn exists for this player and category yet.
                val award = indexed?.value?.award
                val total = line.total
                val text: String
                val description: String
                // A summary line never looks at the award and always shows the player's computed
                // total.
                if (total != null) {
                    text = total(totals.getValue(player))
                    description = text
                } else if (award == null) {
                    text = "–"
                    description = if (player == game.active) "frei, am Zug" else "frei"
                } else {
                    // A crossed-out entry shows "0 ×" so it stays distinct from an entry that
                    // actually scored zero points.
                    text = if (award.type == EntryType.CROSSED_OUT) {
                        "0 ×"
                    } else {
                        award.base.toString()
                    }
                    description = if (award.type == EntryType.CROSSED_OUT) {
                        "gestrichen, 0 Punkte"
                    } else {
                        "${award.base} Punkte, belegt"
                    }
                }
                // A filled cell opens the turn's detail on both a tap and a long press. An empty
                // category cell is clickable only for the active player, and only when open is
                // supplied. Every other cell has no click action.
                val entryModifier = if (indexed != null) {
                    Modifier.combinedClickable(
                        onLongClick = { detail(indexed.index) },
                        onClick = { detail(indexed.index) }
                    )
                } else if (category != null && player == game.active && open != null) {
                    Modifier.clickable(onClick = { open(category) })
                } else {
                    Modifier
                }
                // Die Zelle ist ein einziges Fokusziel mit ausformulierter Beschreibung
                // ("Spieler, Zeile, Stand"); der sichtbare Text wird für Bedienungshilfen ausgeblendet.
                Box(
                    Modifier
                        .fillMaxSize()
                        .then(entryModifier)
                        .semantics(mergeDescendants = true) {
                            // For example, "Anna, Dreierpasch, frei, am Zug".
                            contentDescription = "${player.name}, ${line.label}, $description"
                        }
                        .padding(horizontal = 4.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // "tnum" asks the font for tabular digits, so numbers of different values take
                    // equal width and line up down the columns.
                    Text(
                        text,
                        Modifier.clearAndSetSemantics { },
                        style = MaterialTheme.typography.bodyMedium
                            .copy(fontFeatureSettings = "tnum")
                    )
                }
            }
        }
        Column(
            Modifier
                .fillMaxSize()
                .testTag("table")
                .scrollable(
                    scrollState,
                    Orientation.Horizontal,
                    reverseDirection = true
                )
                .semantics {
                    // The drag gesture and these accessibility properties work on the same offset,
                    // so scrolling one way is reflected in the other.
                    horizontalScrollAxisRange = ScrollAxisRange(
                        value = { offset.floatValue },
                        maxValue = { maxOffset }
                    )
                    // Reports success only when the offset actually moved, which is false once it
                    // is clamped at an edge. The vertical delta is ignored because vertical
                    // scrolling belongs to the body column.
                    scrollBy(action = { x, _ ->
                        val old = offset.floatValue
                        offset.floatValue = (offset.floatValue + x).coerceIn(0f, maxOffset)
                        offset.floatValue != old
                    })
                }
        ) {
            // The header band shows the round number and, under each player's name, whether that
            // player is to move. It stays above the vertically scrolling body.
            band("Runde ${game.round}/13", MaterialTheme.colorScheme.surfaceContainerHigh) { player ->
                Column(
                    Modifier.padding(horizontal = 4.dp).semantics(mergeDescendants = true) { },
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        player.name, maxLines = 1, overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.titleSmall
                    )
                    // Equality against game.active here matches the checks that mark empty cells
                    // as "am Zug" and make them clickable.
                    if (player == game.active) {
                        Text(
                            "Am Zug", color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.labelMedium
                        )
                    }
                }
            }
            // The body takes the remaining height, and only it scrolls vertically, so the header
            // band stays fixed.
            Column(
                Modifier
                    .weight(1f)
                    .testTag("tableBody")
                    .verticalScroll(scroll)
            ) {
                for (line in lines) {
                    row(line)
                }
                // When the height cannot hold four rows, the grand total row scrolls as the last
                // row of the body rather than taking fixed space.
                if (!canShowAll) {
                    row(grand)
                }
            }
            // Otherwise the grand total row stays pinned below the body and is always visible.
            if (canShowAll) {
                row(grand)
            }
        }
    }
}

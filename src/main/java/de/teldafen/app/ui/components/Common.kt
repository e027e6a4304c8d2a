/*
 * Shared Compose building blocks for the app's screens, with German interface text. Frame wraps a
 * screen in a Scaffold whose top bar shows either a mark image or a back button, plus a dropdown
 * menu that hands fixed route strings to the caller. It passes its content a modifier already
 * padded for the bar and window insets. Page takes that modifier and lays out lazy list items in
 * one or two centered columns, through PageColumn. The rest are small styled pieces: text
 * variants, a panel card, a radio-style choice row that RuleChoices repeats for each RuleSet, and
 * a confirm dialog.
 */
package de.teldafen.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import de.teldafen.app.R
import de.teldafen.app.domain.model.RuleSet

/**
 * A null back shows the mark image and offers no back action. navigate receives only "history",
 * "settings" or "info" from the built-in menu items.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun Frame(
    title: String,
    back: (() -> Unit)?,
    navigate: (String) -> Unit,
    extraMenu: @Composable (() -> Unit) -> Unit = {},
    content: @Composable (Modifier) -> Unit,
) {
    // Remembered per Frame; it stays true from the menu button tap until an item is chosen or the
    // menu is dismissed.
    var menu by remember { mutableStateOf(false) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = {
                    if (back == null) {
                        // A null contentDescription keeps accessibility services from announcing
                        // this decorative image. The modifier order gives an 8dp start gap and a
                        // 36dp rounded background. The inner 5dp padding leaves 26dp for the
                        // drawable.
                        Image(
                            painter = painterResource(R.drawable.ic_mark),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(start = 8.dp)
                                .size(36.dp)
                                .background(
                                    colorResource(R.color.icon_background),
                                    MaterialTheme.shapes.small,
                                )
                                .padding(5.dp),
                        )
                    } else {
                        // The semantics label lets accessibility services announce "Zurück" rather
                        // than the arrow character.
                        IconButton(
                            onClick = back,
                            modifier = Modifier.semantics { contentDescription = "Zurück" },
                        ) { Glyph("←") }
                    }
                },
                actions = {
                    IconButton(
                        onClick = { menu = true },
                        modifier = Modifier.semantics { contentDescription = "Menü" },
                    ) { Glyph("☰") }
                    DropdownMenu(
                        expanded = menu,
                        onDismissRequest = { menu = false },
                    ) {
                        // Caller items are drawn above the fixed entries and get a callback that
                        // collapses the menu, so they can close it like the built-in items do.
                        extraMenu { menu = false }
                        // Each pair is route to label. A click closes the menu before passing the
                        // route to navigate.
                        listOf(
                            "history" to "Spielhistorie",
                            "settings" to "Einstellungen",
                            "info" to "Regeln & Info",
                        ).forEach { (route, label) ->
                            DropdownMenuItem(
                                text = { Text(label) },
                                onClick = {
                                    menu = false
                                    navigate(route)
                                },
                            )
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background,
                ),
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding -> content(Modifier.fillMaxSize().padding(padding).consumeWindowInsets(padding)) }
}

/** A symbol drawn as plain text, for the top bar's buttons. */
@Composable
internal fun Glyph(symbol: String) {
    Text(symbol, style = MaterialTheme.typography.titleLarge)
}

/**
 * modifier is usually the one Frame hands to its content. leading gets its own column only on
 * two-pane layouts; otherwise its items come before content in the same list.
 */
@Composable
internal fun Page(
    modifier: Modifier,
    leading: (LazyListScope.() -> Unit)? = null,
    content: LazyListScope.() -> Unit,
) {
    // TopCenter alignment centers the width-capped columns horizontally when the screen is wider
    // than their cap.
    Box(modifier, contentAlignment = Alignment.TopCenter) {
        // On two-pane layouts the leading items get a column of their own.
        if (leading != null && booleanResource(R.bool.two_pane)) {
            // The row is capped at 1280dp and split evenly by weight, so each column gets at most
            // 640dp.
            Row(Modifier.widthIn(max = 1280.dp).fillMaxSize()) {
                // The "pageLead" and "page" tags let tests find each column.
                PageColumn(Modifier.weight(1f), "pageLead", leading)
                PageColumn(Modifier.weight(1f), "page", content)
            }
        } else {
            // Keyed on both lambdas, so the merged list builder is rebuilt only when leading or
            // content changes; leading items always come first.
            val body = remember<LazyListScope.() -> Unit>(leading, content) {
                {
                    leading?.invoke(this)
                    content()
                }
            }
            // A single column is capped at 720dp and keeps the "page" tag, the same tag the
            // content column uses in the two-pane layout.
            PageColumn(Modifier.widthIn(max = 720.dp), "page", body)
        }
    }
}

/**
 * imePadding keeps the last items reachable above the on-screen keyboard. The content padding
 * insets the items, and 12dp separates neighbours.
 */
@Composable
private fun PageColumn(
    modifier: Modifier,
    tag: String,
    content: LazyListScope.() -> Unit,
) {
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .imePadding()
            .testTag(tag),
        contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        content = content,
    )
}

@Composable
internal fun Heading(text: String) {
    // Heading semantics let screen reader users jump between sections.
    Text(text, style = MaterialTheme.typography.titleLarge, modifier = Modifier.semantics { heading() })
}

@Composable
internal fun Note(text: String) {
    // Secondary text; Choice also uses it for its detail line.
    Text(text, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

@Composable
internal fun Problem(text: String) {
    // A polite live region makes accessibility services announce a changed message without
    // interrupting current speech.
    Text(text, color = MaterialTheme.colorScheme.error, modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite })
}

/**
 * A full-width card on a large-shaped surface, with its children stacked 8dp apart.
 */
@Composable
internal fun Panel(content: @Composable ColumnScope.() -> Unit) {
    Surface(
        shape = MaterialTheme.shapes.large,
        color = MaterialTheme.colorScheme.surface,
    ) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            content()
        }
    }
}

/**
 * The whole row is the click target and has the RadioButton role. Its minimum height of 48dp keeps
 * the touch target usable.
 */
@Composable
internal fun Choice(
    title: String,
    selected: Boolean,
    click: () -> Unit,
    detail: String? = null,
    swatch: Color? = null,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .selectable(selected = selected, role = Role.RadioButton, onClick = click)
            .heightIn(min = 48.dp)
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With onClick null the button only shows state; clicks go through the row's selectable,
        // so the row and the button act as one control.
        RadioButton(selected, onClick = null)
        Spacer(Modifier.width(12.dp))
        // When swatch is set, a 20dp color dot with an 8dp gap goes between the radio and the
        // text; when null, nothing is drawn.
        if (swatch != null) {
            Surface(
                modifier = Modifier.size(20.dp),
                shape = MaterialTheme.shapes.extraLarge,
                color = swatch,
                content = {},
            )
            Spacer(Modifier.width(8.dp))
        }
        Column {
            Text(title)
            detail?.let { Note(it) }
        }
    }
}

@Composable
internal fun RuleChoices(selected: RuleSet, onChange: (RuleSet) -> Unit) {
    // One row for each RuleSet entry, in declaration order. A row shows as selected when its entry
    // equals selected, and its explanation serves as the detail text.
    RuleSet.entries.forEach { set ->
        Choice(set.label, selected == set, { onChange(set) }, set.explanation)
    }
}

@Composable
internal fun Confirm(
    title: String,
    message: String,
    action: String,
    cancel: () -> Unit,
    accept: () -> Unit,
) {
    // Tapping outside or pressing back calls cancel, the same as the "Abbrechen" button; accept
    // runs only from the action button. The dialog keeps no visibility state, so the caller must
    // stop composing it.
    AlertDialog(
        onDismissRequest = cancel,
        confirmButton = { TextButton(onClick = accept) { Text(action) } },
        dismissButton = { TextButton(onClick = cancel) { Text("Abbrechen") } },
        title = { Text(title) },
        text = { Text(message) },
    )
}

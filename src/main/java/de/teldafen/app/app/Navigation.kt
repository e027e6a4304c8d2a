/*
 * Builds the app's Compose navigation graph once the shell model has delivered settings,
 * registering routes for the game lists, setup and rematch, the settings pages, and the per-game
 * screens. Each route that shows games creates a ReadModel view model that lists or watches games
 * in the repository, and Loaded turns its state into a spinner, an error with retry, or the real
 * content. goFromHome is the shared way to open a game or return home while trimming the back
 * stack down to home. Game routes compare the game's finished flag with the route and redirect
 * between board and result when they do not match.
 */
package de.teldafen.app.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import de.teldafen.app.R
import de.teldafen.app.domain.model.Game
import de.teldafen.app.ui.components.Frame
import de.teldafen.app.ui.components.Problem
import de.teldafen.app.ui.game.BoardScreen
import de.teldafen.app.ui.home.GameList
import de.teldafen.app.ui.settings.Licenses
import de.teldafen.app.ui.result.ResultScreen
import de.teldafen.app.ui.settings.RulesInfo
import de.teldafen.app.ui.settings.SettingsScreen
import de.teldafen.app.ui.setup.Setup
import de.teldafen.app.ui.theme.AppTheme

/**
 * Entry composable; shell supplies the settings flow, busy and error state, the dependency
 * container and the submit and preference helpers used below.
 */
@Composable
fun AppNavigation(shell: ShellModel) {
  val settings by shell.settings.collectAsStateWithLifecycle()
  // Nothing is drawn, not even the theme, until settings are non-null.
  val ready = settings ?: return
  val nav = rememberNavController()
  // launchSingleTop stops a repeated tap on the current route from stacking a duplicate entry.
  val go: (String) -> Unit = { route -> nav.navigate(route) { launchSingleTop = true } }
  val back = { nav.popBackStack(); Unit }
  val repository = shell.container.games

  AppTheme(ready) {
    NavHost(nav, "home") {
      // One loop registers two routes: false gives "home" and true gives "history"; ranked also
      // selects the title, whether a back action exists, and the argument to repository.list.
      listOf(false, true).forEach { ranked ->
        composable(if (ranked) "history" else "home") {
          // Inside a NavHost destination, viewModel is scoped to that back stack entry, so home
          // and history each keep a separate ReadModel.
          val gallery = viewModel<ReadModel<List<Game>>> {
            ReadModel { repository.list(ranked, it) }
          }
          // The "more" action appears only when the list has reached gallery.limit; with a limit
          // of 20, a list of 20 games shows it and a list of 19 does not.
          Frame(
            title = if (ranked) "Spielhistorie" else stringResource(R.string.app_name),
            back = back.takeIf { ranked },
            navigate = go,
          ) { padding ->
            Loaded(gallery) { games ->
              GameList(
                padding,
                games,
                history = ranked,
                more = { gallery.more() }.takeIf { games.size >= gallery.limit },
                navigate = go,
                delete = { id ->
                  gallery.submit({ repository.delete(id) })
                },
                error = gallery.error,
              )
            }
          }
        }
      }
      // "setup" has no id argument, so rematch is null and an empty form opens; "rematch/{id}"
      // first loads that game and passes it as the preset.
      listOf("setup", "rematch/{id}").forEach { route ->
        composable(route) { entry ->
          val rematch = entry.arguments?.getString("id")
          val setupPage = @Composable { preset: Game? ->
            Frame("Spielvorbereitung", back = back, navigate = go) { padding ->
              val known = settings ?: return@Frame
              Setup(
                padding,
                preset,
                known,
                busy = shell.busy,
                error = shell.error,
              ) { names, rules ->
                // Starting a game stores its player names in the settings, then opens the board.
                shell.submit({ repository.start(names, rules) }) { started ->
                  shell.preference { shell.container.settings.remember(started.players.map { it.name }) }
                  // Because goFromHome clears everything above home, pressing back on the new
                  // board returns home rather than to setup.
                  goFromHome(nav, "game/${started.id}")
                }
              }
            }
          }
          if (rematch == null) {
            setupPage(null)
            return@composable
          }
          // A null game from watch means it no longer exists, and Missing is shown instead of the
          // form.
          val load = viewModel<ReadModel<Game?>> { ReadModel { repository.watch(rematch) } }
          Loaded(load) { found ->
            found?.let { setupPage(it) } ?: Missing(back)
          }
        }
      }
      composable("settings") {
        Frame("Einstellungen", back = back, navigate = go) { padding ->
          val known = settings ?: return@Frame
          SettingsScreen(padding, shell, known, info = { go("info") })
        }
      }
      composable("info") {
        Frame("Regeln & Info", back = back, navigate = go) { padding ->
          RulesInfo(padding) { go("licenses") }
        }
      }
      composable("licenses") {
        Frame("Drittanbieter-Lizenzen", back = back, navigate = go) { padding ->
          Licenses(padding)
        }
      }
      listOf("game", "block", "result").forEach { route ->
        composable("$route/{id}") { entry ->
          val id = requireNotNull(entry.arguments?.getString("id"))
          val viewing = viewModel<ReadModel<Game?>> { ReadModel { repository.watch(id) } }
          Loaded(viewing) { found ->
            val game = found ?: return@Loaded Missing(back)
            // Finished games belong on the result screen, running ones on the board.
            val redirect =
              when {
                // For example, opening game/7 for a finished game redirects to result/7, while
                // block/7 or result/7 for a running game redirects to game/7.
                route == "game" && game.finished -> "result/$id"
                route != "game" && !game.finished -> "game/$id"
                else -> null
              }
            if (redirect != null) {
              // Keyed on redirect, so the navigation runs once per target instead of on every
              // recomposition.
              LaunchedEffect(redirect) {
                // For finished games the current entry is replaced so back does not return to it.
                if (game.finished) {
                  nav.navigate(redirect) {
                    popUpTo(entry.destination.id) { inclusive = true }
                    launchSingleTop = true
                  }
                } else {
                  // Running games are reached through goFromHome, which leaves home directly
                  // beneath the board.
                  goFromHome(nav, redirect)
                }
              }
            } else if (route == "result") {
              // viewing is handed on so the screen reads the same ReadModel that is watching this
              // game.
              ResultScreen(
                game,
                viewing,
                repository,
                back = back,
                go = go,
                home = { goFromHome(nav, "home") },
              )
            } else {
              // Both "game" and "block" end up here when no redirect applies, because only
              // "result" is handled separately above.
              BoardScreen(
                game,
                repository,
                viewing,
                back = back,
                go = go,
                deleted = { goFromHome(nav, "home") },
              )
            }
          }
        }
      }
    }
  }
}

/** Navigates to the route, clearing everything above Home. */
fun goFromHome(
  nav: NavHostController,
  route: String,
) {
  nav.navigate(route) {
    // popUpTo is not inclusive, so home itself stays on the stack; navigating to "home" with
    // launchSingleTop reuses that entry.
    popUpTo("home")
    launchSingleTop = true
  }
}

/** Shown when the requested game no longer exists. */
@Composable
private fun Missing(back: () -> Unit) {
  Column {
    Text("Diese Partie ist nicht mehr vorhanden.")
    TextButton(onClick = back) { Text("Zurück") }
  }
}

/**
 * Draws the content lambda only once the state is Load.Data. Before that it shows a centred
 * spinner, and on Load.Error it shows the message with a button that calls model.retry.
 */
@Composable
fun <T> Loaded(
  model: ReadModel<T>,
  content: @Composable (T) -> Unit,
) {
  // collectAsStateWithLifecycle pauses collection while the lifecycle is below started.
  when (val state = model.state.collectAsStateWithLifecycle().value) {
    Load.Loading ->
      Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
    is Load.Error ->
      Column { Problem(state.message); TextButton(onClick = model::retry) { Text("Erneut laden") } }
    is Load.Data -> content(state.value)
  }
}

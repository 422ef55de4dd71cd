/*
 * Renders the single marketplace screen from the view model's state. The screen has a header with
 * the current server and a search field, segment chips, an optional error card, a session row or
 * login card, and one card per company. Submitting a search and tapping a chip both call
 * refreshMarketplace with the current query and segment, so the two filters always travel
 * together. Flags remembered locally switch between the listing, a full-screen WebView catalog and
 * two dialogs, one for the server host and one for login. While openCatalog holds a title and a
 * URL, the web page replaces the listing until the Voltar button or system back clears it.
 */
package com.norleto.marketplace

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norleto.marketplace.data.MarketplaceCompany
import com.norleto.marketplace.ui.ConnectionErrorItem
import com.norleto.marketplace.ui.ItemContentType
import com.norleto.marketplace.ui.ItemKey
import com.norleto.marketplace.ui.LoginCardItem
import com.norleto.marketplace.ui.MarketplaceViewModel
import com.norleto.marketplace.ui.NoContentType
import com.norleto.marketplace.ui.OpenCatalogAction
import com.norleto.marketplace.ui.SegmentOption
import com.norleto.marketplace.ui.Slate100
import com.norleto.marketplace.ui.Slate950
import java.util.Locale

/**
 * Chip options for the segment filter. The first value matches the initial segment state, so that
 * chip starts selected, and each value is passed unchanged to refreshMarketplace.
 */
private val segments = listOf(
    SegmentOption("", "Todos", "✦"),
    SegmentOption("food", "Comida", "🍔"),
    SegmentOption("market", "Mercado", "🛒"),
)

/**
 * The Brazilian locale makes the decimal separator a comma: 5.5 formats as "R$ 5,50" and 8.0 as
 * "R$ 8,00", which is what the tests expect.
 */
private fun money(value: Double) = String.format(Locale("pt", "BR"), "R$ %.2f", value)

/**
 * The default view model comes from viewModel(), which scopes it to the hosting owner, so it
 * outlives recompositions while these local flags are rebuilt.
 */
@Composable
fun MarketplaceApp(viewModel: MarketplaceViewModel = viewModel()) {
    // The State object itself is kept because OpenCatalogAction receives it, while state is the
    // snapshot this composition draws from.
    val uiState = viewModel.state.collectAsState()
    val state = uiState.value
    val showServerDialog = remember { mutableStateOf(false) }
    val showLogin = remember { mutableStateOf(false) }
    // The first value is the title shown in the bar and the second is the URL loaded into the
    // WebView; null shows the listing.
    val openCatalog = remember { mutableStateOf<Pair<String, String>?>(null) }
    // Query and segment are UI state only. The view model sees them only when a search is
    // submitted or a chip is tapped, so typing alone sends no request.
    var query by remember { mutableStateOf("") }
    var segment by remember { mutableStateOf("") }
    // LoginCardItem never resets showLogin, so a new session closes the dialog here.
    LaunchedEffect(state.hasSession) { if (state.hasSession) showLogin.value = false }

    MaterialTheme {
        Surface(Modifier.fillMaxSize(), color = Slate100) {
            val catalog = openCatalog.value
            if (catalog != null) {
                // This handler is registered only while the catalog is shown, so back closes the
                // page instead of leaving the activity.
                BackHandler { openCatalog.value = null }
                Column {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        TextButton({ openCatalog.value = null }) { Text("Voltar") }
                        Text(catalog.first, color = Slate950, fontWeight = FontWeight.Bold)
                    }
                    // The factory runs once, when the view is created, so the URL loads once.
                    // Setting a WebViewClient keeps link navigation inside this view.
                    AndroidView({ WebView(it).apply { webViewClient = WebViewClient(); loadUrl(catalog.second) } })
                }
                // Returning early skips the whole listing. The dialogs sit outside Surface, so
                // they can still show over the catalog.
                return@Surface
            }
            LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                item {
                    Column(Modifier.padding(16.dp)) {
                        Text("Marketplace", style = MaterialTheme.typography.headlineSmall, color = Slate950)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // weight(1f) lets a long URL shrink or wrap while the Trocar button
                            // keeps its width.
                            Text("Servidor: ${state.apiBaseUrl}", Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                            TextButton({ showServerDialog.value = true }) { Text("Trocar") }
                        }
                        OutlinedTextField(
                            query, { query = it }, Modifier.fillMaxWidth(),
                            label = { Text("Buscar lojas ou produtos") },
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                            keyboardActions = KeyboardActions(onSearch = { viewModel.refreshMarketplace(query, segment) }),
                        )
                    }
                }
                item {
                    Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The chosen value is stored before the refresh, so the request and the
                        // next recomposition use the same segment. Tapping the chip that is
                        // already selected refreshes without changing anything.
                        segments.forEach { option ->
                            FilterChip(
                                selected = option.value == segment,
                                onClick = {
                                    segment = option.value
                                    viewModel.refreshMarketplace(query, segment)
                                },
                                label = { Text("${option.symbol} ${option.label}") },
                            )
                        }
                    }
                }
                // The error card appears whenever state.error is set, above the login card or the
                // session row.
                state.error?.let { item { ConnectionErrorItem(it, showServerDialog)(this) } }
                if (!state.hasSession) {
                    item { LoginCardItem(showLogin)(this) }
                } else {
                    item {
                        Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                            // When a session exists but customer is null, as with only a stored
                            // token, a plain label is shown instead.
                            Text(
                                state.customer?.let { "${it.name} · ${it.email}" } ?: "Sessão ativa",
                                Modifier.weight(1f),
                                color = Slate950,
                            )
                            TextButton({ viewModel.logout() }) { Text("Sair") }
                        }
                    }
                }
                // The progress bar is an extra item, so the current companies stay visible while a
                // refresh runs.
                if (state.loading) item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
                item { Text("${state.total} lojas encontradas", Modifier.padding(horizontal = 16.dp)) }
                // Items are keyed by company id; the cast holds because state.data contains
                // MarketplaceCompany values.
                items(
                    state.data.size,
                    key = ItemKey({ (it as MarketplaceCompany).id }, state.data),
                    contentType = ItemContentType(NoContentType, state.data),
                ) { index ->
                    val company = state.data[index]
                    // The tests show a company without a catalog URL opening a page under the
                    // server, and one with a catalog URL opening that URL.
                    CompanyCard(company, OpenCatalogAction(company, uiState, openCatalog))
                }
            }
        }
        if (showServerDialog.value) {
            // remember has no key, so host is seeded from apiBaseUrl each time the dialog enters
            // composition, and edits are dropped on cancel.
            var host by remember { mutableStateOf(state.apiBaseUrl) }
            AlertDialog(
                onDismissRequest = { showServerDialog.value = false },
                title = { Text("Servidor") },
                text = { OutlinedTextField(host, { host = it }, label = { Text("Host do servidor") }, singleLine = true) },
                confirmButton = {
                    TextButton({
                        // The dialog closes right away, so a rejected host is reported later
                        // through state.error rather than in the dialog.
                        viewModel.changeServer(host)
                        showServerDialog.value = false
                    }) { Text("Conectar") }
                },
                dismissButton = { TextButton({ showServerDialog.value = false }) { Text("Cancelar") } },
            )
        }
        if (showLogin.value) {
            // Both fields start empty each time the dialog opens, because their remembered values
            // leave composition with it.
            var email by remember { mutableStateOf("") }
            var password by remember { mutableStateOf("") }
            AlertDialog(
                onDismissRequest = { showLogin.value = false },
                title = { Text("Entrar") },
                text = {
                    Column {
                        OutlinedTextField(email, { email = it }, label = { Text("E-mail") }, singleLine = true)
                        OutlinedTextField(
                            password, { password = it },
                            label = { Text("Senha") },
                            singleLine = true,
                            visualTransformation = PasswordVisualTransformation(),
                        )
                        // This is the same state.error the listing's card shows, so a connection
                        // error from a refresh appears here too.
                        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    }
                },
                confirmButton = { TextButton({ viewModel.login(email, password) }) { Text("Confirmar") } },
                dismissButton = { TextButton({ showLogin.value = false }) { Text("Cancelar") } },
            )
        }
    }
}

/**
 * The whole card is clickable and runs onOpen. Optional values such as status, delivery and
 * minimum fee are left out when null rather than printed.
 */
@Composable
private fun CompanyCard(company: MarketplaceCompany, onOpen: () -> Unit) {
    Surface(
        modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth().clickable(onClick = onOpen),
        shape = RoundedCornerShape(18.dp),
        color = Color.White,
    ) {
        Column(Modifier.padding(16.dp)) {
            Text(company.name, color = Slate950, fontWeight = FontWeight.Black)
            // listOfNotNull drops a missing city or state, so a single value prints alone and two
            // missing values leave an empty line.
            Text(listOfNotNull(company.city, company.state).joinToString(" / "), style = MaterialTheme.typography.bodySmall)
            Text("Segmento: ${company.segment}", style = MaterialTheme.typography.bodySmall)
            company.operationStatus?.statusLabel?.let { Text(it, fontWeight = FontWeight.Bold) }
            Text(if (company.acceptingOrders) "Aceitando pedidos" else "Não está aceitando pedidos")
            Text("${company.productsCount} produtos")
            // With 2 zones and a minimum fee of 5.5 this reads "Entrega: 2 zonas, taxa a partir de
            // R$ 5,50"; with no fee only the zone count shows.
            company.delivery?.let { delivery ->
                Text(
                    "Entrega: ${delivery.zonesCount} zonas" +
                        (delivery.minimumFee?.let { ", taxa a partir de ${money(it)}" } ?: "")
                )
            }
            // Each featured product gets one bullet line, for example "• Pastel 2 — R$ 8,00".
            company.featuredProducts.forEach { Text("• ${it.name} — ${money(it.price)}") }
        }
    }
}

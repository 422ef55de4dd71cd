/*
 * Drives MainActivity under Robolectric against a MockWebServer, covering the listing, search and
 * segment filters, server changes, login and logout, and catalog pages. Each test queues canned
 * replies, points SessionStore at the mock server, then launches the activity. Helpers walk the
 * Compose semantics trees of the activity window and of any open dialog to read texts and to fire
 * click, set-text and IME actions, laying out after each step. takeRequest returns requests in
 * arrival order, so a test consumes each one before checking the next.
 */
package com.norleto.marketplace

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.RuntimeEnvironment
import com.norleto.marketplace.data.SessionStore
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class MarketplaceAppTest {
    /**
     * The server is started at construction, so its URL is known before launch; JUnit builds a new
     * instance per test, so each test gets its own server.
     */
    private val server = MockWebServer().apply { start() }
    /**
     * lazy defers building the store until the running test's Application is in place.
     */
    private val store by lazy { SessionStore(RuntimeEnvironment.getApplication()) }
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()

    // Robolectric gives each test a new Application, but the default ViewModel factory keeps the first.
    @Before
    fun forgetApplication() = AndroidViewModelFactory::class.java.getDeclaredField("_instance").run {
        // The field is static, so set takes null as its target and then stores null in it.
        isAccessible = true
        set(null, null)
    }

    // Compose's UI dispatcher outlives the test: drain its frames before Robolectric drops them.
    @After
    fun stop() {
        controller.destroy()
        // Ten 16 ms idles advance about 160 ms of queued main-looper work.
        repeat(10) { ShadowLooper.idleMainLooper(16, MILLISECONDS) }
        server.shutdown()
    }

    /**
     * Builds the JSON for one company. When catalog is null the let is skipped and interpolation
     * prints null, which gives web_catalog_url:null. The fields cover every value CompanyCard
     * shows.
     */
    private fun shop(id: Int, name: String, segment: String = "food", catalog: String? = null) =
        """{"id":$id,"slug":"loja-$id","name":"$name","city":"Recife","state":"PE","segment":"$segment",
        "web_catalog_url":${catalog?.let { "\"$it\"" }},"accepting_orders":true,"products_count":3,
        "operation_status":{"status_label":"Aberto agora"},"delivery":{"zones_count":2,"minimum_fee":5.5},
        "featured_products":[{"id":$id,"name":"Pastel $id","price":8.0}]}"""

    /**
     * Queues one listing page. total defaults to the number of shops but can differ: two shops
     * with total = 7 show "7 lojas encontradas". delay holds back the reply headers to make the
     * reply arrive late.
     */
    private fun reply(vararg shops: String, total: Int = shops.size, delay: Long = 0) =
        server.enqueue(MockResponse().setBody("""{"data":[${shops.joinToString(",")}],"meta":{"total":$total}}""").setHeadersDelay(delay, MILLISECONDS))

    private fun launch(baseUrl: String = server.url("/").toString()) {
        // The base URL is written before the activity is built, so the app reads it at startup.
        store.apiBaseUrl = baseUrl
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /**
     * Lists a view and all of its descendants, depth first.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    private fun tree(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { tree(it) }

    // The activity's window and, while one is open, the dialog's.
    private fun roots() = listOfNotNull(activity.window, ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window)
        .flatMap { views(it.decorView) }.filterIsInstance<ViewRootForTest>()

    /**
     * The unmerged tree keeps each Text on its own node and each action on the node that declares
     * it.
     */
    private fun nodes() = roots().flatMap { tree(it.semanticsOwner.unmergedRootSemanticsNode) }

    // Robolectric draws no frames, so each step lays out the composed content itself.
    @OptIn(ExperimentalComposeUiApi::class)
    private fun idle() {
        // Runs main-looper tasks due within 16 ms, about one frame, before layout.
        ShadowLooper.idleMainLooper(16, MILLISECONDS)
        roots().forEach { it.measureAndLayoutForTest() }
    }

    /**
     * A node may carry several Text values; a node without Text yields an empty list.
     */
    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    private fun texts() = nodes().flatMap { it.texts() }

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds plus idle time, and matches
     * substrings. On failure the message lists every text on screen.
     */
    private fun waitFor(text: String) {
        repeat(500) {
            idle()
            if (texts().any { text in it }) return
            Thread.sleep(10)
        }
        fail("\"$text\" not in ${texts()}")
    }

    /**
     * Takes the last node that has the action and whose subtree contains the text. Trees are
     * listed parents first and dialog roots after the activity's, so the deepest match wins, and a
     * match in the dialog wins over one in the activity.
     */
    private fun <T> action(text: String, key: SemanticsPropertyKey<T>) =
        nodes().last { node -> key in node.config && tree(node).any { text in it.texts() } }.config[key]

    /**
     * Twenty rounds of idling and layout let state updates and effects run.
     */
    private fun settle() = repeat(20) { idle() }

    private fun click(text: String) {
        // !! fails the test when the node has no click handler.
        action(text, SemanticsActions.OnClick).action!!()
        settle()
    }

    private fun type(label: String, value: String) {
        action(label, SemanticsActions.SetText).action!!(AnnotatedString(value))
        settle()
    }

    /**
     * Waits up to five seconds for the next request; !! fails the test if none arrives.
     */
    private fun request() = server.takeRequest(5, SECONDS)!!

    @Test
    fun listsTheServersCompanies() {
        // Two shops with total 7, so the count line must come from meta.total and not from the
        // list size.
        reply(shop(1, "Sabor da Praia"), shop(2, "Mercadinho Boa Vista", "market"), total = 7)
        launch()
        waitFor("7 lojas encontradas")
        // The first load has no query parameters, because query and segment start empty.
        assertEquals("/api/v1/public/marketplace", request().path)
        val shown = texts()
        listOf(
            "Sabor da Praia", "Mercadinho Boa Vista", "Recife / PE", "Segmento: market", "Aberto agora",
            "Aceitando pedidos", "3 produtos", "Entrega: 2 zonas, taxa a partir de R$ 5,50", "• Pastel 2 — R$ 8,00",
        ).forEach { assertTrue(it, it in shown) }
        // A 500 reply to the next refresh must show up as the error text.
        server.enqueue(MockResponse().setResponseCode(500))
        click("🍔 Comida")
        waitFor("Marketplace indisponivel (500).")
    }

    @Test
    fun searchesAndFiltersBySegment() {
        reply(shop(1, "Sabor da Praia"))
        launch()
        waitFor("Sabor da Praia")
        // Consumes the startup request, so the next takeRequest returns the search.
        request()
        reply(shop(3, "Pizzaria Forno"), shop(4, "Pizza Bella"))
        type("Buscar lojas ou produtos", "pizza")
        // Typing sent nothing; the IME search action is what triggers the request.
        action("Buscar lojas ou produtos", SemanticsActions.OnImeAction).action!!()
        assertEquals("q=pizza", request().requestUrl!!.query)
        waitFor("2 lojas encontradas")
        reply(shop(3, "Pizzaria Forno"))
        click("🍔 Comida")
        // The chip keeps the typed query, so both parameters are sent.
        assertEquals("q=pizza&segment=food", request().requestUrl!!.query)
        waitFor("1 lojas encontradas")
        // Clearing the field leaves segment set to food, so the delayed search sends only that
        // segment.
        type("Buscar lojas ou produtos", "")
        // The late reply to this search must not replace the newer segment's listing.
        reply(shop(4, "Pizza Bella"), delay = 2000)
        action("Buscar lojas ou produtos", SemanticsActions.OnImeAction).action!!()
        // Takes the delayed request, so the next takeRequest returns the market refresh.
        request()
        reply(shop(2, "Mercadinho Boa Vista", "market"))
        click("🛒 Mercado")
        // The empty query is left out of the URL entirely.
        assertEquals("segment=market", request().requestUrl!!.query)
        waitFor("Mercadinho Boa Vista")
        // Sleeps past the 2000 ms header delay, so the stale reply has arrived before the final
        // check.
        Thread.sleep(2500)
        settle()
        // The older request must leave neither its listing nor a connection error behind.
        assertTrue("Mercadinho Boa Vista" in texts() && "Não foi possível conectar. Confira o host do servidor." !in texts())
    }

    @Test
    fun changesServerFromTheConnectionError() {
        // A stored token with an unreachable host shows the session row without customer details,
        // next to the connection error.
        store.token = "old-token"
        launch("http://localhost:1/")
        waitFor("Não foi possível conectar")
        assertTrue("Sessão ativa" in texts())
        click("Configurar servidor")
        type("Host do servidor", "ftp://server")
        click("Conectar")
        // The ftp host is rejected, and the stored URL, already carrying /api/v1/, stays as it
        // was.
        waitFor("Informe um host válido")
        assertEquals("http://localhost:1/api/v1/", store.apiBaseUrl)
        reply(shop(1, "Sabor da Praia"))
        click("Trocar")
        // A bare host:port is accepted and stored with http and /api/v1/.
        type("Host do servidor", "localhost:${server.port}")
        click("Conectar")
        waitFor("Sabor da Praia")
        assertEquals("http://localhost:${server.port}/api/v1/", store.apiBaseUrl)
        // Changing the server drops the token, so the login card comes back.
        assertNull(store.token)
        waitFor("Já é cliente?")
    }

    @Test
    fun logsInAndOut() {
        reply(shop(1, "Sabor da Praia"))
        launch()
        waitFor("Sabor da Praia")
        request()
        click("Entrar")
        // Confirming with empty fields shows a validation message; the request count stays at the
        // single listing load.
        click("Confirmar")
        waitFor("Informe e-mail e senha.")
        assertEquals(1, server.requestCount)
        type("E-mail", "ana@example.com")
        type("Senha", "errada")
        // A 401 reply maps to the invalid-credentials message.
        server.enqueue(MockResponse().setResponseCode(401))
        click("Confirmar")
        waitFor("Credenciais invalidas.")
        assertEquals("/api/v1/customer/login", request().path)
        server.enqueue(MockResponse().setBody("""{"access_token":"tok-1","customer":{"id":1,"name":"Ana","email":"ana@example.com"}}"""))
        // A successful login stores the token and shows the name and email from the reply.
        click("Confirmar")
        waitFor("Ana · ana@example.com")
        assertEquals("tok-1", store.token)
        // Takes the successful login request, so the next one checked is the chip's refresh.
        request()
        reply(shop(1, "Sabor da Praia"))
        click("🛒 Mercado")
        // Later listing requests carry the token as a bearer header.
        assertEquals("Bearer tok-1", request().getHeader("Authorization"))
        // Logout calls the logout path and clears the token, even though the 204 reply has no
        // body.
        server.enqueue(MockResponse().setResponseCode(204))
        click("Sair")
        waitFor("Já é cliente?")
        assertEquals("/api/v1/customer/logout", request().path)
        assertNull(store.token)
    }

    @Test
    fun opensTheCatalogAndComesBack() {
        // The first shop has no catalog URL and the second has its own.
        reply(shop(1, "Sabor da Praia"), shop(2, "Mercadinho Boa Vista", catalog = "https://loja.example/mercadinho"))
        launch()
        waitFor("Sabor da Praia")
        click("Sabor da Praia")
        waitFor("Voltar")
        val web = views(activity.window.decorView).filterIsInstance<WebView>().single()
        // Without a catalog URL, the page loads from the server's /catalogo/ path followed by the
        // shop's slug.
        assertEquals(server.url("/catalogo/loja-1").toString(), shadowOf(web).lastLoadedUrl)
        // System back goes through the BackHandler and returns to the listing.
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor("lojas encontradas")
        click("Mercadinho Boa Vista")
        waitFor("Voltar")
        // A shop's own web_catalog_url is loaded exactly as given.
        assertEquals("https://loja.example/mercadinho", shadowOf(views(activity.window.decorView).filterIsInstance<WebView>().single()).lastLoadedUrl)
    }
}

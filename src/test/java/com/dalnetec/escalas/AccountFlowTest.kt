/*
 * Runs the account screens end to end against a separate account server process, started once for
 * the class, plus direct HTTP calls to that server's API. Each test starts MainActivity itself
 * through ActivityScenario, so a session can be stored first, or the activity launched twice to
 * check what survives a restart. The api and serverState helpers read and overwrite the server's
 * copy of the state. Tests can then check what the app pushed, or change the data behind its back
 * and see whether it is pulled in. The view model factory rule must run before the compose rule,
 * as the rule orders set.
 */
package com.dalnetec.escalas

import android.app.Application
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dalnetec.escalas.data.AppRepository
import com.dalnetec.escalas.data.AuthSession
import com.dalnetec.escalas.data.DemoData
import com.dalnetec.escalas.data.MasterSessionDbHelper
import com.dalnetec.escalas.model.AppDataState
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class AccountFlowTest {
    @get:Rule(order = 0)
    val freshFactory = FreshViewModelFactory()

    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()

    companion object {
        private lateinit var server: Process
        private lateinit var url: String

        @BeforeClass @JvmStatic
        fun startServer() {
            // Port 0 leaves the port choice to the script; the readLine below blocks until the
            // process prints its first line.
            server = ProcessBuilder("python3", "stubs/account_server.py", "--port", "0").start()
            // The base URL is the text after "listening on " on that first line; if that prefix is
            // missing, the whole line is used.
            url = server.inputStream.bufferedReader().readLine().substringAfter("listening on ").trim()
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            // waitFor blocks until the process has exited, so the server does not outlive the
            // class.
            server.destroy()
            server.waitFor()
        }
    }

    private val ctx get() = ApplicationProvider.getApplicationContext<Application>()

    private fun launch() = ActivityScenario.launch(MainActivity::class.java)

    /**
     * Polls for up to 10 000 ms for any node with exactly this text, and fails with a timeout
     * otherwise.
     */
    private fun waitFor(text: String) = rule.waitUntil(10_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Requiring a selectable node picks the tab and not another node showing the same word, such
     * as a button label.
     */
    private fun tab(name: String) = rule.onNode(hasText(name) and isSelectable()).performClick()

    /**
     * Replaces the whole content of the field, so retyping the password leaves only the new value.
     */
    private fun type(label: String, value: String) = rule.onNodeWithText(label).performTextReplacement(value)

    /**
     * Sends a GET to index.php with the given route, or a POST when a body is given. The token,
     * when present, goes in a Bearer Authorization header. An error status makes inputStream
     * throw, so the test fails there.
     */
    private fun api(route: String, token: String?, body: JSONObject? = null): JSONObject {
        val c = URL("$url/api/index.php?route=$route").openConnection() as HttpURLConnection
        token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            c.requestMethod = "POST"
            c.doOutput = true
            c.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        return JSONObject(c.inputStream.bufferedReader().readText())
    }

    // Forwards to the stand-in server and answers each GET a while after reading it, as a slow
    // network would.
    private fun slowProxy(): String {
        val proxy = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        proxy.createContext("/") { ex ->
            val c = URL(url + ex.requestURI).openConnection() as HttpURLConnection
            c.requestMethod = ex.requestMethod
            c.setRequestProperty("Authorization", ex.requestHeaders.getFirst("Authorization"))
            if (ex.requestMethod == "POST") { c.doOutput = true; c.outputStream.use { ex.requestBody.copyTo(it) } }
            // Reading the status sends the forwarded request and waits for the server's answer.
            val code = c.responseCode
            // HttpURLConnection throws on inputStream for 4xx and 5xx, so those bodies come from
            // errorStream and are passed on with the same code.
            val body = (if (code < 400) c.inputStream else c.errorStream).readBytes()
            // The sleep starts after the upstream answer was read, so a delayed pull still carries
            // the state the server held before the delay. POSTs are not delayed.
            if (ex.requestMethod == "GET") Thread.sleep(1_500)
            ex.sendResponseHeaders(code, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        proxy.start()
        // The app is pointed at this address, so every request it makes goes through the proxy.
        return "http://127.0.0.1:${proxy.address.port}"
    }

    /**
     * Parses the server's copy with the app's own parser, so it compares equal to AppDataState
     * values.
     */
    private fun serverState(token: String) = AppRepository.fromJson(api("sync", token).getJSONObject("state").toString())

    private fun json(state: AppDataState) = JSONObject(AppRepository.toJson(state))

    private fun withMonth(state: AppDataState, mes: Int) = state.copy(parameters = state.parameters.copy(mes = mes))

    private fun signIn(login: String, password: String) {
        type("Usuário ou e-mail", login)
        type("Senha", password)
        rule.onNodeWithText("Entrar").performClick()
    }

    @Test
    fun startShowsSignInWithoutSessionAndTheAppWithOne() {
        launch().use {
            waitFor("Entrar")
            rule.onNodeWithText("Usar modo offline").assertExists()
        }
        // The session goes into the master database before the second launch, which reads it at
        // start-up.
        MasterSessionDbHelper(ctx).saveSession(AuthSession("t", "carla", "Carla", serverUrl = url))
        launch().use {
            waitFor("Dezembro de 2026")
            listOf("Escala", "Programar", "Equipe", "Validar", "Config").forEach { rule.onNode(hasText(it) and isSelectable()).assertExists() }
            rule.onNodeWithText("Entrar").assertDoesNotExist()
        }
    }

    @Test
    fun registerPushesChangesSyncsBackReportsPaymentAndSurvivesRestart() {
        launch().use {
            waitFor("Entrar")
            rule.onNodeWithText("Nova conta").performClick()
            type("URL do servidor", slowProxy())
            type("Nome completo", "Ana Lima")
            type("Usuário", "ana")
            type("E-mail", "ana@x.com")
            type("Senha", "s3nha")
            rule.onNodeWithText("Criar conta").performClick()
            waitFor("Pasta tenants/ana/ e SQLite criados!")
            waitFor("Dezembro de 2026")
            val token = MasterSessionDbHelper(ctx).loadSession()!!.token
            // After registration the server holds exactly the demo state the app started with.
            assertEquals(DemoData.createDemoState(), serverState(token))

            rule.onNodeWithContentDescription("Próximo mês").performClick()
            waitFor("Janeiro de 2027")
            // A month change alone reaches the server, without pressing sync.
            rule.waitUntil(10_000) { serverState(token).parameters.mes == 1 }

            // The server copy is set to March, so the next wait only passes once the sync's push
            // has put January back.
            api("sync", token, JSONObject().put("state", json(withMonth(serverState(token), 3))))
            tab("Config")
            rule.onNodeWithText("Sincronizar agora").performClick()
            // Once the sync's push has reached the server, its pull is held by the proxy while the
            // month changes.
            rule.waitUntil(10_000) { serverState(token).parameters.mes == 1 }
            tab("Escala")
            rule.onNodeWithContentDescription("Próximo mês").performClick()
            waitFor("Sincronizado com o servidor SQLite!")
            // Sync pushes the local state first, then loads the server's copy; an edit made
            // meanwhile is kept and pushed after it.
            rule.waitUntil(10_000) { serverState(token).parameters.mes == 2 }
            tab("Config")
            rule.onNodeWithText("Informar mensalidade").performClick()
            // The payment report is answered by the server through the proxy.
            waitFor("Pagamento informado (PIX-ana). Aguardando confirmação.")
            tab("Escala")
            waitFor("Fevereiro de 2027")
        }
        // A second launch restores both the session and February without signing in again.
        launch().use { waitFor("Fevereiro de 2027") }
        assertEquals("ana", MasterSessionDbHelper(ctx).loadSession()!!.username)
    }

    @Test
    fun signInErrorsLoadsServerStateAndLogoutClearsSession() {
        val demo = DemoData.createDemoState()
        val token = api(
            "auth/register", null,
            JSONObject().put("fullName", "Bia").put("username", "bia").put("email", "bia@x.com")
                .put("password", "s3nha").put("initialState", json(withMonth(demo, 5))),
        ).getString("token")
        launch().use {
            waitFor("Entrar")
            signIn("bia", "errada")
            // With no server URL typed, sign-in stops with this message before any credentials are
            // checked.
            waitFor("Informe a URL do servidor hPanel.")
            type("URL do servidor", url)
            rule.onNodeWithText("Entrar").performClick()
            waitFor("Usuário ou senha inválidos.")
            // Only the password is replaced; the login typed earlier stays in its field.
            type("Senha", "s3nha")
            rule.onNodeWithText("Entrar").performClick()
            waitFor("Maio de 2026")

            // The server's copy moves to July while signed in. Seeing July after signing out and
            // back in shows that sign-in loads the server state.
            api("sync", token, JSONObject().put("state", json(withMonth(demo, 7))))
            rule.onNodeWithContentDescription("Sair").performClick()
            waitFor("Entrar")
            assertNull(MasterSessionDbHelper(ctx).loadSession())
            type("URL do servidor", url)
            signIn("bia", "s3nha")
            waitFor("Julho de 2026")

            tab("Config")
            // A second sign-out path, the text button on the Config tab, also clears the stored
            // session.
            rule.onNodeWithText("Sair").performClick()
            waitFor("Entrar")
            assertNull(MasterSessionDbHelper(ctx).loadSession())
        }
    }
}

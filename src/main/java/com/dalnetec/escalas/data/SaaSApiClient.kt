/*
 * Talks to a remote JSON API over HttpURLConnection for sign-up, login, state sync and payment
 * reporting. Every public call goes through request. It builds the URL from the server address and
 * a route, attaches the token when one is given, and turns non-2xx replies or unparseable bodies
 * into IllegalStateException. register and login convert the reply into an AuthSession; login then
 * pulls the stored state with that session, so it makes two requests. Each call blocks its thread
 * until the response is read.
 */
package com.dalnetec.escalas.data

import com.dalnetec.escalas.model.AppDataState
import org.json.JSONObject
import java.io.BufferedReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

object SaaSApiClient {
    /**
     * Returns the parsed JSON body of a successful reply; failures surface only as exceptions.
     */
    private fun request(serverUrl: String, route: String, method: String, token: String? = null, body: JSONObject? = null): JSONObject {
        val base = serverUrl.trim()
        if (base.isEmpty()) throw IllegalArgumentException("Informe a URL do servidor hPanel.")
        // The route travels as an encoded query parameter, so auth/register becomes
        // route=auth%2Fregister. serverUrl is only trimmed, so a trailing slash produces a double
        // slash before api.
        val url = "$base/api/index.php?route=${URLEncoder.encode(route, "UTF-8")}"
        val connection = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            // Timeouts are in milliseconds: 10 s to connect and 15 s to read.
            connectTimeout = 10000
            readTimeout = 15000
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
            // The token goes in two headers, Authorization as Bearer and X-Auth-Token; a null or
            // blank token sends neither.
            if (!token.isNullOrBlank()) {
                setRequestProperty("Authorization", "Bearer $token")
                setRequestProperty("X-Auth-Token", token)
            }
            if (body != null) doOutput = true
        }
        if (body != null) connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
        val code = connection.responseCode
        // Error bodies come from errorStream, which can be null; in that case the fallback parses
        // {}.
        val stream = if (code in 200..299) connection.inputStream else connection.errorStream
        val raw = stream?.bufferedReader(Charsets.UTF_8)?.use(BufferedReader::readText) ?: "{}"
        // A body that is not a JSON object fails here with the status code in the message. For
        // example, a 500 reply with an HTML page reports an invalid response rather than its error
        // text.
        val json = try { JSONObject(raw) } catch (exception: Exception) { throw IllegalStateException("Resposta inválida do servidor (HTTP $code).") }
        // For JSON error replies, the server's error field becomes the exception message; without
        // that field, the message names the HTTP code.
        if (code !in 200..299) throw IllegalStateException(json.optString("error", "Erro HTTP $code"))
        return json
    }

    fun register(serverUrl: String, fullName: String, username: String, email: String, password: String, initialState: AppDataState): AuthResult {
        val response = request(serverUrl, "auth/register", "POST", body = JSONObject().apply {
            put("fullName", fullName); put("username", username); put("email", email); put("password", password)
            put("initialState", JSONObject(AppRepository.toJson(initialState)))
        })
        val userJson = response.getJSONObject("user")
        val subscription = response.optJSONObject("subscription")
        // Missing reply fields fall back to the values the caller submitted, a trial subscription
        // and tenants/<username>/. The returned state is the caller's initialState, not one read
        // back from the server.
        return AuthResult(
            session = AuthSession(response.getString("token"), userJson.getString("username"), userJson.optString("full_name", fullName), userJson.optString("email", email), userJson.optString("role", "user"), serverUrl.trim(), subscription?.optString("status", "trial") ?: "trial", response.optString("tenantUrl", "tenants/${userJson.getString("username")}/"), false),
            initialState = initialState
        )
    }

    fun login(serverUrl: String, login: String, password: String): AuthResult {
        val response = request(serverUrl, "auth/login", "POST", body = JSONObject().apply { put("login", login); put("password", password) })
        val userJson = response.getJSONObject("user")
        val subscription = response.optJSONObject("subscription")
        // Unlike register, a missing full_name falls back to the username.
        val session = AuthSession(response.getString("token"), userJson.getString("username"), userJson.optString("full_name", userJson.getString("username")), userJson.optString("email", ""), userJson.optString("role", "user"), serverUrl.trim(), subscription?.optString("status", "trial") ?: "trial", response.optString("tenantUrl", "tenants/${userJson.getString("username")}/"), false)
        // The follow-up pullState can fail on its own; its exception then escapes login even
        // though authentication succeeded.
        return AuthResult(session, pullState(session))
    }

    fun pullState(session: AuthSession): AppDataState {
        val response = request(session.serverUrl, "sync", "GET", session.token)
        // The reply must contain a state object, otherwise getJSONObject throws JSONException.
        return AppRepository.fromJson(response.getJSONObject("state").toString())
    }

    fun pushState(session: AuthSession, state: AppDataState) {
        // The response body is ignored; success is signalled only by request not throwing.
        request(session.serverUrl, "sync", "POST", session.token, JSONObject().apply { put("state", JSONObject(AppRepository.toJson(state))) })
    }

    fun reportPayment(session: AuthSession, reference: String): String {
        val response = request(session.serverUrl, "billing/report-payment", "POST", session.token, JSONObject().apply { put("reference", reference) })
        // Returns the server's message, or a fixed confirmation when the reply has none.
        return response.optString("message", "Pagamento informado.")
    }
}

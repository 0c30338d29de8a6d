/*
 * Sends JSON requests to an authorization server to log in, check a session and log out, and turns
 * every outcome into an AuthResult. Each public call moves to the IO dispatcher and passes through
 * request. request normalizes the base URL, attaches a Bearer header when a token is given, and
 * parses the reply. It maps a missing address, an unreadable reply and a thrown exception to the
 * codes "params", "server" and "network".
 */
package com.norvaza.mjassist.auth

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** 访问授权服务器的 HTTP 客户端。 */
object AuthApi {
    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private const val TIMEOUT = 8000

    /** 统一为无尾斜杠的 base URL；填了裸 IP/域名自动补 https://。 */
    fun normalizeBase(raw: String): String {
        val s = raw.trim()
        if (s.isEmpty()) return ""
        val withProto = if (s.startsWith("http://", true) || s.startsWith("https://", true)) s else "https://$s"
        return withProto.trimEnd('/')
    }

    suspend fun login(baseUrl: String, username: String, password: String): AuthResult =
        withContext(Dispatchers.IO) {
            // Login sends no token; the credentials travel only in the JSON body.
            request("POST", "/api/login", baseUrl, null,
                JSONObject().put("username", username).put("password", password))
        }

    suspend fun me(baseUrl: String, token: String): AuthResult =
        withContext(Dispatchers.IO) { request("GET", "/api/me", baseUrl, token, null) }

    suspend fun logout(baseUrl: String, token: String) {
        // The result is discarded, so a failed logout gives the caller no signal. The empty object
        // still sends "{}" as the body.
        withContext(Dispatchers.IO) { request("POST", "/api/logout", baseUrl, token, JSONObject()) }
    }

    private fun request(method: String, path: String, baseUrl: String, token: String?, body: JSONObject?): AuthResult {
        val base = normalizeBase(baseUrl)
        // Returns before any connection is opened, so a blank address never reaches the network.
        if (base.isEmpty()) return AuthResult(false, "params", "请先填写服务器地址")
        var conn: HttpURLConnection? = null
        return try {
            conn = (URL(base + path).openConnection() as HttpURLConnection).apply {
                requestMethod = method
                connectTimeout = TIMEOUT
                readTimeout = TIMEOUT
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                setRequestProperty("Accept", "application/json")
                if (!token.isNullOrBlank()) setRequestProperty("Authorization", "Bearer $token")
                if (body != null) {
                    doOutput = true
                    outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                }
            }
            val code = conn.responseCode
            // Non-2xx replies are read from errorStream, which can be null. In that case text is
            // null and the parse below fails.
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
            // An empty or non-JSON body becomes null here and yields a "server" result that
            // carries the HTTP status.
            val json = runCatching { JSONObject(text ?: "") }.getOrNull()
            if (json == null) {
                AuthResult(code = "server", error = "服务器返回异常（HTTP $code）")
            } else {
                // A server "ok" field wins over the status code. Without it, a 401 reply with
                // {"error":"x"} gives ok=false.
                val ok = json.optBoolean("ok", code in 200..299)
                AuthResult(
                    ok = ok,
                    code = json.optString("code", ""),
                    error = json.optString("error", ""),
                    token = json.optString("token", ""),
                    username = json.optString("username", ""),
                    expireAt = json.optLong("expireAt", 0L),
                    daysLeft = json.optInt("daysLeft", 0)
                )
            }
        } catch (e: Exception) {
            // Timeouts, malformed URLs and I/O errors are all caught and returned as a result
            // instead of being thrown to the caller.
            AuthResult(code = "network", error = "无法连接服务器（${e.message ?: "网络错误"}），请检查地址和网络")
        } finally {
            // Runs after success, a parse failure or an exception, so the connection is always
            // released once it is opened.
            conn?.disconnect()
        }
    }
}

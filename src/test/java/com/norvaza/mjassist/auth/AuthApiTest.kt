package com.norvaza.mjassist.auth

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AuthApiTest {
    @Test fun normalizeBaseAddsSchemeAndDropsTrailingSlash() {
        assertEquals("https://localhost:8790", AuthApi.normalizeBase("  localhost:8790/ "))
        assertEquals("HTTPS://auth.example", AuthApi.normalizeBase("HTTPS://auth.example//"))
        assertEquals("", AuthApi.normalizeBase("   "))
    }

    @Test fun errorPaths() = runBlocking {
        assertEquals("params", AuthApi.login(" ", "u", "p").code)
        val closed = ServerSocket(0).use { it.localPort }
        val down = AuthApi.me("127.0.0.1:$closed", "t")
        assertEquals("network", down.code)
        assertFalse(down.ok)

        val html = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        html.createContext("/") { ex ->
            val body = "<html>bad gateway</html>".toByteArray()
            ex.sendResponseHeaders(502, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        html.start()
        try {
            val r = AuthApi.login("http://127.0.0.1:${html.address.port}", "u", "p")
            assertEquals("server", r.code)
            assertTrue(r.error.contains("HTTP 502"))
        } finally {
            html.stop(0)
        }
    }

    @Test fun standInRefusesInTheAgreedForm() = runBlocking {
        val server = LicenceServer.start(0)
        try {
            val r = AuthApi.login("http://127.0.0.1:${server.address.port}", "u", "p")
            assertFalse(r.ok)
            assertEquals("bad_credentials", r.code)
            assertEquals("账号或密码错误", r.error)
        } finally {
            server.stop(0)
        }
    }
}

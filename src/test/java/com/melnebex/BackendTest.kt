/*
 * Tests how the app exchanges a password stored by an older build for tokens, and when it sends
 * the push token, against a BackendServer on the port taken from the server_url resource.
 * preferences and appPreferences are looked up again on every access, and server() builds a fresh
 * server that each test closes through use. listener turns each login outcome into a string that
 * the tests poll with waitUntil. The first test covers a good stored password; the second covers a
 * rejected login and an unreachable server, both of which must keep the stored password.
 */
package com.melnebex

import android.net.Uri
import android.preference.PreferenceManager
import com.google.firebase.messaging.FirebaseMessaging
import com.melnebex.authentication.Driver
import com.melnebex.authentication.Login
import com.melnebex.backend.BackendServer
import com.melnebex.networking.ErrorResponse
import com.melnebex.utils.AppPreferencesUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(ProviderRunner::class)
class BackendTest {
    private val preferences get() = PreferenceManager.getDefaultSharedPreferences(app())
    private val appPreferences get() = AppPreferencesUtils.getInstance(app())
    private fun server() = BackendServer(Uri.parse(app().getString(R.string.server_url)).port, "driver:secret")
    /**
     * Writes the keys an older build used for the user id and password, committed before onCreate
     * runs.
     */
    private fun storeLegacyPassword(password: String) =
        preferences.edit().putString("userIdPref", "driver").putString("password", password).commit()

    private var outcome: String? = null
    private val listener = object : Login.LoginListener {
        override fun loginSuccess(jwtToken: String, refreshToken: String, firstname: String, lastname: String,
                                  pseudo: String, email: String, newUser: Boolean,
                                  addedSignupFields: HashMap<String, String>) {
            outcome = "success $pseudo"
        }

        override fun loginError(responseCode: Int, errorResponse: ErrorResponse) {
            outcome = "$responseCode ${errorResponse.code}"
        }

        override fun loginFailed() {
            outcome = "failed"
        }
    }

    @Test
    fun upgradeTradesThePasswordForTokensThenRegistersThePushToken() {
        server().use { server ->
            storeLegacyPassword("secret")
            app().onCreate()
            // The exchange completes later than onCreate returns, so the test polls until the
            // refresh token shows up.
            assertTrue(waitUntil { appPreferences.refreshTokenPref != null })
            assertNotNull(appPreferences.tokenPref)
            assertNull(preferences.getString("password", null))
            // The push token of that start came while no JWT was stored: it was not sent.
            assertTrue(server.pushTokens.isEmpty())

            // The second start runs with the JWT already stored, so this time the push token is
            // sent, and it must match the Firebase token exactly.
            app().onCreate()
            assertTrue(waitUntil { server.pushTokens.isNotEmpty() })
            assertEquals(listOf(FirebaseMessaging.getInstance().token.result), server.pushTokens)
        }
    }

    @Test
    fun wrongPasswordOrNoServerKeepsThePassword() {
        server().use {
            storeLegacyPassword("wrong")
            app().onCreate()
            Login().melnebexLogin(Driver("driver", "wrong"), listener, app())
            assertTrue(waitUntil { outcome != null })
            assertEquals("401 BAD_CREDENTIALS", outcome)
            Login().melnebexLogin(Driver("driver", "secret"), listener, app())
            assertTrue(waitUntil { outcome == "success driver" })
        }
        // Outside use the server is closed, so this login cannot reach it and is expected to
        // report failed.
        app().onCreate()
        Login().melnebexLogin(Driver("driver", "secret"), listener, app())
        assertTrue(waitUntil { outcome == "failed" })
        // Keeps the main looper running for another 300 ms with a condition that never holds, so a
        // late write to the preferences would still show in the checks below.
        waitUntil(300) { false }
        assertEquals("wrong", preferences.getString("password", null))
        assertNull(appPreferences.tokenPref)
        assertNull(appPreferences.refreshTokenPref)
    }
}

/*
 * Runs PresageSettingsCommand with a known key, an unknown key and an argument of the wrong type,
 * and checks which channel each outcome uses: the return value, the error callback, or the log.
 */
package com.ironsource.adqualitysdk.sdk.bridge

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLog

/** The settings command. */
@RunWith(AndroidJUnit4::class)
class PresageSettingsCommandTest {
    private val command = PresageSettingsCommand()
    private val context = CommandContext("bridge-source")
    private val errors = mutableListOf<String>()
    /**
     * Collects each error message the command hands back, so a test can require none or exactly
     * one.
     */
    private val callback = CommandCallback { errors += it }

    private fun execute(key: String, vararg args: Any) =
        command.execute(context, key, arrayListOf(*args), ResolverContext(), callback)

    @Test
    fun keyUpdatesSettingsStateAndReturnsTheCommand() {
        assertSame(command, execute(PresageSettingsCommand.keepBlockingTimeKey, 30))
        assertEquals(30, command.builder.keepBlockingTime)
        assertTrue(errors.isEmpty())
    }

    @Test
    fun unsupportedKeyGoesToUnsupportedCommand() {
        assertNull(execute("noSuchSetting"))
        assertTrue(errors.single().contains("noSuchSetting"))
    }

    @Test
    fun exceptionIsLoggedThroughCommandErrorLogger() {
        // A String where keepBlockingTime needs a number fails with a ClassCastException that is
        // logged with the context's source, instead of reaching the callback.
        assertNull(execute(PresageSettingsCommand.keepBlockingTimeKey, "not a number"))
        val log = ShadowLog.getLogsForTag("CommandErrorLogger").single()
        assertTrue(log.throwable is ClassCastException)
        assertTrue(log.msg.contains("bridge-source"))
        assertTrue(errors.isEmpty())
    }
}

package io.adn.sdk.internal.ui.common.design.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.adn.sdk.internal.domain.model.ui.CloseButtonType
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The four close-button types: each waits out its delay (2 s here) before it closes. */
@RunWith(AndroidJUnit4::class)
class CloseButtonTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun eachTypeClosesOnlyAfterItsCountdown() {
        val clicks = mutableListOf<String>()
        compose.mainClock.autoAdvance = false
        compose.setContent {
            Column {
                CloseButtonType.entries.forEach { type ->
                    CloseButton(
                        type = type,
                        delay = 2,
                        onClick = { clicks += "close:$type" },
                        onOutsideClick = { clicks += "outside:$type" },
                        modifier = Modifier.testTag(type.name),
                        color = Color.White,
                        size = DpSize(30.dp, 30.dp),
                        closeButtonText = "Go to store",
                    )
                }
            }
        }
        fun clickables(type: CloseButtonType) =
            compose.onAllNodes(hasClickAction() and hasAnyAncestor(hasTestTag(type.name))).fetchSemanticsNodes().size

        compose.waitForIdle()
        compose.onNodeWithText("2").assertExists()
        assertEquals(0, clickables(CloseButtonType.SimpleCross))
        assertEquals(0, clickables(CloseButtonType.GoToStore))
        compose.onNodeWithTag(CloseButtonType.ProgressbarWithClose.name).performClick()
        assertEquals(listOf("outside:ProgressbarWithClose"), clicks)

        compose.mainClock.advanceTimeBy(1_000)
        compose.onNodeWithText("1").assertExists()
        compose.mainClock.advanceTimeBy(1_100)
        compose.onNodeWithText("1").assertDoesNotExist()

        CloseButtonType.entries.forEach { compose.onNodeWithTag(it.name).performClick() }
        compose.onNodeWithText("Go to store").assertExists()
        assertEquals(
            listOf("outside:ProgressbarWithClose") + CloseButtonType.entries.map { "close:$it" },
            clicks,
        )
    }
}

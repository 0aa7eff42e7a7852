/*
 * Checks that splitSegments cuts an answer at triple-backtick fences into ordered Text and
 * CodeBlock segments. The fence's language tag is kept apart from the code, and the newlines
 * around each part are trimmed. It also checks that toPlainText keeps the code without its fences.
 */
package com.zentenix.notchscreenview.askAI

import org.junit.Assert.assertEquals
import org.junit.Test

class MarkdownSegmenterTest {
    @Test
    fun anAnswerSplitsIntoTextAndCodeBlocksInOrder() {
        val answer = "Use this:\n```kotlin\nval x = 1\n```\nThen run it."
        assertEquals(
            listOf(
                AskAiMessageSegment.Text("Use this:"),
                AskAiMessageSegment.CodeBlock("kotlin", "val x = 1"),
                AskAiMessageSegment.Text("Then run it.")
            ),
            MarkdownSegmenter.splitSegments(answer)
        )
        // Segments are joined with a blank line between them: text, code, text.
        assertEquals("Use this:\n\nval x = 1\n\nThen run it.", MarkdownSegmenter.toPlainText(answer))
    }

    @Test
    fun anUnclosedFenceStaysTextAndEmptyBlocksAreDropped() {
        assertEquals(listOf(AskAiMessageSegment.Text("```js\nopen")), MarkdownSegmenter.splitSegments("```js\nopen"))
        // An empty fenced block yields no segment, so a and b stay as two separate Text segments
        // instead of being merged.
        assertEquals(listOf(AskAiMessageSegment.Text("a"), AskAiMessageSegment.Text("b")),
            MarkdownSegmenter.splitSegments("a\n```\n```\nb"))
        assertEquals(emptyList<AskAiMessageSegment>(), MarkdownSegmenter.splitSegments("  "))
    }
}

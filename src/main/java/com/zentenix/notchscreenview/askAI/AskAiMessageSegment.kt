/*
 * A reply piece: either plain prose, or a code block with its language tag.
 */
package com.zentenix.notchscreenview.askAI

internal sealed class AskAiMessageSegment {
    data class Text(
        val content: String
    ) : AskAiMessageSegment()

    data class CodeBlock(
        val language: String,
        val code: String
    ) : AskAiMessageSegment()
}

/*
 * Splits a reply into ordered prose and fenced code pieces with one regex, and flattens those
 * pieces back into plain text.
 */
package com.zentenix.notchscreenview.askAI

internal object MarkdownSegmenter {
    /**
     * Group 1 holds the word characters right after the opening backticks, which may be none.
     * Group 2 lazily takes everything up to the next closing fence, so two blocks never merge.
     */
    private val fence = Regex("```(\\w*)\\n?([\\s\\S]*?)```")

    fun containsCodeFence(text: String): Boolean = text.contains("```")

    /**
     * Pieces are joined by a blank line, and fences and language tags are dropped. For example,
     * "Hi ```kt\nx()``` bye" becomes "Hi\n\nx()\n\nbye".
     */
    fun toPlainText(text: String): String =
        splitSegments(text).joinToString(separator = "\n\n") { segment ->
            segment.extractText().toString()
        }

    fun splitSegments(text: String): List<AskAiMessageSegment> {
        val segments = mutableListOf<AskAiMessageSegment>()
        if (text.isBlank()) return segments
        var currentIndex = 0
        fence.findAll(text).forEach { match ->
            if (match.range.first > currentIndex) {
                val textChunk = text.substring(currentIndex, match.range.first).trim()
                if (textChunk.isNotEmpty()) {
                    segments += AskAiMessageSegment.Text(textChunk)
                }
            }
            val language = match.groupValues[1].trim()
            val code = match.groupValues[2].trim()
            // A fence with only whitespace inside adds no segment, but the index still moves past
            // it.
            if (code.isNotEmpty()) {
                segments += AskAiMessageSegment.CodeBlock(
                    language = language,
                    code = code
                )
            }
            currentIndex = match.range.last + 1
        }
        if (currentIndex < text.length) {
            val tail = text.substring(currentIndex).trim()
            if (tail.isNotEmpty()) {
                segments += AskAiMessageSegment.Text(tail)
            }
        }
        // This runs when every match had empty code. For example, "``````" alone comes back as one
        // Text holding the backticks.
        if (segments.isEmpty() && text.isNotBlank()) {
            segments += AskAiMessageSegment.Text(text.trim())
        }
        return segments
    }

    private fun AskAiMessageSegment.extractText(): CharSequence =
        when (this) {
            is AskAiMessageSegment.Text -> content
            is AskAiMessageSegment.CodeBlock -> code
        }
}

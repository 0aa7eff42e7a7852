/*
 * Result of comparing local and remote update version data.
 */
package app.update

data class UpdateDecision(
    val type: UpdateType,
    val blockedByNoUpdate: Boolean
)

package app.strings

/**
 * Keyed lookup for the strings kept out of the source. The table is not part of this tree, so a
 * lookup gives back the key's digits (for example "-42" for -42L) and decodes nothing.
 */
object StringTable {
    fun lookup(key: Long): String = key.toString()
}

package app.notch2

import bits.BitUtils

/**
 * Applies BitUtils.mask with the fixed argument 63 to the given value.
 */
suspend fun computeMaskedValue(value: Int): Int = BitUtils.mask(value, 63)

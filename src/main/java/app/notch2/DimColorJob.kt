/*
 * Passes the referenced color to QuickToggleHelper.blendWithGray with factor 0.55; the reference
 * itself is left unchanged.
 */
package app.notch2

import kotlin.jvm.internal.Ref

suspend fun DimColorJob(
    colorInt: Ref.IntRef
) =
    QuickToggleHelper.blendWithGray(colorInt.element, 0.55f)

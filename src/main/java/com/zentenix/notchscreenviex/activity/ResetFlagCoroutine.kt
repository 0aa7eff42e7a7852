/*
 * Clears the shared BooleanRef, so every holder of it reads false.
 */
package com.zentenix.notchscreenviex.activity

import kotlin.jvm.internal.Ref

suspend fun resetFlagCoroutine(flag: Ref.BooleanRef
) {
    flag.element = false
}

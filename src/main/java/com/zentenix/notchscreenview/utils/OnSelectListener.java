/*
 * Listener for dismissing a selection or picking a position, with a static helper that fills a
 * defaulted position before calling select.
 */
package com.zentenix.notchscreenview.utils;

public interface OnSelectListener {
    void dismiss();

    void select(int position);

    abstract class DefaultImpls {
        public static void select(OnSelectListener onSelectListener, int position, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: select");
            }
            // Bit 0 of mask marks position as omitted, so it becomes -1; for example, mask 1 with
            // position 4 calls select(-1).
            if ((mask & 1) != 0) {
                position = -1;
            }
            onSelectListener.select(position);
        }
    }
}

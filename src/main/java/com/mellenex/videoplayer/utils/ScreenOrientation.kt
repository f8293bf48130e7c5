/*
 * Two orientation constants; ordinals follow declaration order, with HORIZONTAL as 0.
 */
package com.mellenex.videoplayer.utils

enum class ScreenOrientation {
    HORIZONTAL, VERTICAL
}

/*
 * Four screen layout constants with no data; ordinals follow declaration order.
 */
package com.mellenex.videoplayer.utils

enum class VideoScreenType {
    SCREEN_LAYOUT_NORMAL, SCREEN_LAYOUT_LOCAL_PLAYER, SCREEN_WINDOW_FULLSCREEN, SCREEN_WINDOW_TINY
}

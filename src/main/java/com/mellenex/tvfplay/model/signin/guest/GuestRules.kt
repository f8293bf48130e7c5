/*
 * Holds process-wide, mutable on/off switches for guest features, which keep these defaults until
 * other code assigns new values.
 */
package com.mellenex.tvfplay.model.signin.guest

object GuestRules {
    var follow_unfollow_channel = false
    var channel_notification = false
    var continue_watching = true
    var watch_on_tv = false
    var more_menu_option = true
    var my_feed = false
    var svod_applicable = false
    var share_episode = true
    var share_season = true
    var share_whatsapp_episode = true
    var share_whatsapp_season = true

}

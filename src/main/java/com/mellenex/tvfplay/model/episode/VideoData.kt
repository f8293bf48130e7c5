/*
 * Describes a playable stream: its manifest location, streaming kind and method, plus optional
 * subtitle and signed-cookie maps.
 */
package com.mellenex.tvfplay.model.episode

import java.util.HashMap

data class VideoData(
    val manifest_url:String?,
    val streaming_type:String?,
    val streaming_method:String?,
    val subtitle:HashMap<String,String>?,
    val signed_cookie:HashMap<String,String>?
)

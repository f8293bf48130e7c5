/*
 * Holds a preview playback response: status fields plus optional VideoData.
 */
package com.mellenex.tvfplay.model.episode

data class PreviewVideoInfo(
    val  data:VideoData?,
    val is_valid:Boolean,
    val resp_code:Int,
    val status:String?,
    val message:String?,
    val sub_host:String?
)

/*
 * Turns one episode and a chosen video source into a set of queued downloads: the video itself,
 * its medium image, and each caption file with a non-blank source. All requests share one
 * timestamp-based id with different prefixes and target an offline folder under a writable
 * external files directory. A database row, a snackbar and a telemetry event follow only when the
 * video request is accepted, and then the queue is processed. With no writable storage it shows a
 * toast instead.
 */
package com.mellenex.tvfplay.utils

import android.content.Context
import android.text.TextUtils
import android.util.Pair
import android.widget.FrameLayout
import android.widget.Toast
import com.mellenex.tvfplay.R
import com.mellenex.tvfplay.model.episodelist.EpisodeResult
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import unnamed.DeviceInfo
import unnamed.DownloadDatabase
import unnamed.DownloadRequest
import unnamed.Telemetry
import unnamed.VideoSource
import unnamed.ColorResolver
import utilities.AppUtils
import videodownloadmanager.DownloadActions
import videodownloadmanager.DownloadPreferences

/**
 * Queues an episode, its image and its captions for offline download
 */
object OfflineDownloader {
    fun queueDownload(
        context: Context,
        selectedVideoOption: VideoSource,
        clickedFrom: String,
        episodeDetail: EpisodeResult,
        mDatabase: DownloadDatabase,
        activity_root: FrameLayout?,
        duration: Long
    ) {
        // A missing image path or malformed caption JSON only skips those extra downloads. Any
        // other exception is only printed. The user sees no message and nothing is recorded in the database.
        try {
            val deviceId: String = DeviceInfo.getDeviceId(context)
            val link = selectedVideoOption.url
            // The resolution gets a p suffix, so 720 becomes 720p, and the same string goes into
            // the request, the database row and telemetry.
            val quality = selectedVideoOption.resolution + "p"
            val files = ColorResolver.getExternalFilesDirs(context, null)
            val outputChoices = ArrayList<String>()
            // Only non-null, writable directories are kept, so a read-only volume cannot be
            // picked.
            for (value in files) {
                if (value != null) {
                    if (value.canWrite()) {
                        outputChoices.add(value.path)
                    }
                }
            }
            var selectedOption =
                AppUtils.getIntPref(context, context.getString(R.string.setting), "storage_location", 0)
            // A saved index beyond the writable list falls back to the first entry. With a stored
            // 2 and two writable directories, index 0 is used, and the database row records this
            // corrected value.
            if (outputChoices.size <= selectedOption) {
                selectedOption = 0
            }
            // With no writable directory the path is just /offline, but the size checks stop it
            // from being created or used.
            val folderPath = (if (outputChoices.size > 0) outputChoices[selectedOption] else "") + "/offline"
            val folder = File(folderPath)
            if (outputChoices.size > 0 && !folder.exists()) folder.mkdir()

            if (outputChoices.size > 0) {
                // The millisecond timestamp serves as the download id, with images using it
                // prefixed by a and captions by b plus their index.
                val notiId = SimpleDateFormat("yyyyMMddHHmmss.SSS", Locale.getDefault()).format(Date())
                val isQueueEnabled: Boolean = DownloadPreferences.getInstance(context).isQueueEnabled
                val actions: DownloadActions = DownloadActions.getInstance(context)
                // Only the id returned for this video request decides whether the database row and
                // telemetry follow.
                val id = actions.enqueue(
                    DownloadRequest(
                        link, folder.getAbsolutePath(), notiId, 1,
                        episodeDetail.id!!.toInt(), episodeDetail.name, false, quality, deviceId, episodeDetail.telemetry_data.name
                    )
                )

                val image = episodeDetail.aspect_medium_path
                if (image != null) actions.enqueue(
                    DownloadRequest(
                        image, folder.getAbsolutePath(),
                        "a" + notiId, 0, episodeDetail.id!!.toInt(),
                        episodeDetail.name, false, "",
                        deviceId,
                        episodeDetail.telemetry_data.name
                    )
                )


                val subLanguages = ArrayList<Pair<String, String>>()
                val captionsArray = JSONArray()

                if (!TextUtils.isEmpty(selectedVideoOption.captionsJson)) {
                    val captions = ArrayList<JSONObject>()
                    val jsonArray2 = try {
                        JSONArray(selectedVideoOption.captionsJson)
                    } catch (e: Exception) {
                        JSONArray()
                    }
                    val length2 = jsonArray2.length()
                    // optJSONObject drops elements that are not objects, so an array holding a
                    // number and one object contributes only the object.
                    for (i in 0..<length2) {
                        jsonArray2.optJSONObject(i)?.let { captions.add(it) }
                    }
                    if (captions.size > 0) {
                        for (captionElement in captions) {
                            // A caption is kept only if its src is non-blank after trimming spaces
                            // and control characters, and a missing srclang becomes an empty
                            // language.
                            if (captionElement.optString("src").trim { it <= ' ' } != "")
                                subLanguages.add(
                                    Pair.create(
                                        captionElement.optString("srclang"),
                                        captionElement.optString("src")
                                    )
                                )
                        }
                    }
                }

                if (subLanguages.size > 0) {
                    // i counts the enqueued captions, so the third caption gets an id of b2
                    // followed by the shared timestamp.
                    var i = 0
                    for (pair in subLanguages) {
                        val url = pair.second.toString()
                        actions.enqueue(
                            DownloadRequest(
                                url, folder.absolutePath,
                                "b$i$notiId", 0,
                                episodeDetail.id!!.toInt(),
                                episodeDetail.name, false, "",
                                deviceId,
                                episodeDetail.telemetry_data.name
                            )
                        )
                        // Only the language is stored, in the same order as the caption downloads,
                        // so each entry's position matches its b-prefixed request.
                        val captionObject = JSONObject()
                        captionObject.put("language", pair.first.toString())
                        captionsArray.put(captionObject)
                        i++
                    }
                }

                // If the video enqueue returns -1, no row is written, no snackbar appears and no
                // telemetry is sent, though the image and caption requests are already queued.
                if (id != -1L) {
                    mDatabase.insertDownload(
                        notiId,
                        episodeDetail.id,
                        episodeDetail.name,
                        episodeDetail.video_duration,
                        "",
                        episodeDetail.aspect_medium_path,
                        AppUtils.buildEpisodeApiPath(
                            episodeDetail.category_id,
                            episodeDetail.series_id,
                            episodeDetail.season_id,
                            episodeDetail.id
                        ),
                        captionsArray.toString(),
                        "0",
                        episodeDetail.watched_duration,
                        "0",
                        "0",
                        "",
                        "",
                        episodeDetail.shorten_token,
                        clickedFrom,
                        "" + selectedOption,
                        episodeDetail.telemetry_data.name,
                        quality
                    )
                    // The message depends on the queue preference read before enqueuing, so a
                    // change made in the meantime is not reflected here.
                    if (isQueueEnabled) {
                        AppUtils.showSnackbar(
                            context,
                            activity_root,
                            context.getString(R.string.download_queued_for_download)
                        )
                    } else {
                        AppUtils.showSnackbar(
                            context,
                            activity_root,
                            context.getString(R.string.download_saving_to_my_downloads)
                        )
                    }


                    // The reported duration is the current time minus the duration argument, and
                    // the source is always recorded as SEASON_PAGE whatever clickedFrom holds.
                    Telemetry.logEventDelegate(
                        context.applicationContext, "VIDEO_DOWNLOAD", "QUEUE", episodeDetail.id,
                        "EPISODE", System.currentTimeMillis() - duration, "success", "",
                        JSONObject().put("episode_name", episodeDetail.telemetry_data.name)
                            .put("source", "SEASON_PAGE").put("res", quality)
                    )
                }
                // The queue is processed whether or not the database row was written.
                actions.processQueue()
            } else {
                // This is reached only when no external files directory is writable, and nothing
                // is enqueued in that case.
                Toast.makeText(
                    context,
                    R.string.global_no_external_storage_found,
                    Toast.LENGTH_LONG
                ).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

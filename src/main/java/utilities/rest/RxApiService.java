package utilities.rest;

import com.mellenex.tvfplay.model.DefaultResponse;
import com.mellenex.tvfplay.model.GeoValidationResponse;
import com.mellenex.tvfplay.model.InAppResponse;
import com.mellenex.tvfplay.model.episode.EpisodeResponse;
import com.mellenex.tvfplay.model.episode.PlaybackSourceResponse;
import com.mellenex.tvfplay.model.episode.PreviewVideoInfo;
import com.mellenex.tvfplay.model.episodelist.EpisodeListResponse;
import com.mellenex.tvfplay.model.signin.ApiSettings;
import com.mellenex.tvfplay.model.signin.guest.GuestRulesResponse;
import com.mellenex.tvfplay.model.signin.login.EmailAvailability;
import com.mellenex.tvfplay.model.signin.skip.SkipSignInResponse;

import customobjects.responces.TargetUrlResponce;
import customobjects.responces.channeldetails.ChannelDetailsResponse;

import io.reactivex.rxjava3.core.f;

import java.util.HashMap;

import org.json.JSONObject;

import unnamed.EncodedParam;
import unnamed.FieldMapParam;
import unnamed.FormEncoded;
import unnamed.GetRequest;
import unnamed.ParameterName;
import unnamed.PostRequest;
import unnamed.PathValue;
import unnamed.ParamAnnotation;
import unnamed.QueryMapParam;

/**
 * Every method returns f. Several paths repeat ApiService endpoints with newer response models.
 */
public interface RxApiService {

    @FormEncoded
    @PostRequest("api/email/availability")
    f<EmailAvailability> checkEmailAvailabilityRx(@EncodedParam("email") String email);

    /**
     * Paging and filter values go in the query map as Integers.
     */
    @GetRequest("api/v2/season/{season_id}/episodes/list")
    f<EpisodeListResponse> getEpisodes(@PathValue("season_id") String seasonId,
                                       @QueryMapParam HashMap<String, Integer> queryMap);

    @GetRequest("api/v2/series/extras/{series_id}")
    f<EpisodeListResponse> getSeriesExtrasList(@PathValue("series_id") String seriesId, @QueryMapParam HashMap<String,
            Integer> queryMap);

    /**
     * encoded = true inserts path_id without escaping, so it may span several path segments.
     */
    @GetRequest("api/v2/episode/v1/{path_id}")
    f<EpisodeResponse> getEpisodeV1(@PathValue(value = "path_id", encoded = true) String path_id,
                                    @ParamAnnotation("pilot") String pilot);

    @GetRequest("api/v2/episode/v1/clip/{clip_id}")
    f<EpisodeResponse> getClipEpisode(@PathValue("clip_id") String clipId);

    @GetRequest("api/v2/home/url/info")
    f<TargetUrlResponce> getUrlInfo(@ParamAnnotation("url") String type);

    /**
     * Relative "ms/api" paths stay under the base URL's path, unlike the two campaign calls below.
     */
    @GetRequest("ms/api/episode/playback/preview/{episode_id}")
    f<PreviewVideoInfo> getPreviewVideo(@PathValue("episode_id") String episodeId);

    /**
     * The map becomes the form body. The values are of Object type.
     */
    @FormEncoded
    @PostRequest("api/v2/user/watchlist/update")
    f<DefaultResponse> updateWatchlist(@FieldMapParam HashMap<String, Object> body);

    @GetRequest("api/settings")
    f<ApiSettings> getAppSettingsNew();

    @GetRequest("ms/api/episode/playback/url/{episode_id}")
    f<PlaybackSourceResponse> getPlaybackUrl(@PathValue("episode_id") String episodeId);

    @GetRequest("api/v2/category/details/v1.2/{category_id}")
    f<ChannelDetailsResponse> getChannelDetailsRx(@PathValue("category_id") String categoryId);

    @GetRequest("ms/api/episode/playback/{episode_id}")
    f<PlaybackSourceResponse> getPlaybackSource(@PathValue("episode_id") String episodeId);

    /**
     * Same path as ApiService.isGeoLocked, parsed into GeoValidationResponse.
     */
    @GetRequest("api/v2/episode/geo/validate/{category_id}/{series_id}/{season_id}/{episode_id}")
    f<GeoValidationResponse> getEpisodeGeoValidation(@PathValue("category_id") String categoryId,
                                                     @PathValue("series_id") String seriesId, @PathValue("season_id") String seasonId,
                                                     @PathValue("episode_id") String episodeId);

    /**
     * A leading slash resolves from the host root, which drops the base URL's path prefix.
     */
    @GetRequest("/ms/api/campaign/inapp")
    f<InAppResponse> getInAppCampaign(@ParamAnnotation("trigger_type") int trigger_type);

    /**
     * A GET whose map goes into the query string, not the body. The reply is parsed as JSONObject.
     */
    @GetRequest("/ms/api/campaign/inapp/viewed")
    f<JSONObject> viewInAppCampaign(@QueryMapParam HashMap<String, String> body);

    @GetRequest("api/v2/user/guest/rules")
    f<GuestRulesResponse> getGuestRules();

    /**
     * A GET, yet it signs in as guest. session-id and page-source travel apart from the query map.
     */
    @GetRequest("api/v2/user/guest/signin")
    f<DefaultResponse> signInAsGuest(@ParameterName("session-id") String sessionId,
                                     @ParameterName("page-source") String pageSource,
                                     @QueryMapParam HashMap<String, String> body);

    @GetRequest("api/v2/user/guest/skip/content")
    f<SkipSignInResponse> getGuestSkipContent();
}

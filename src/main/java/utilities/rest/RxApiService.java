/*
 * Declares Retrofit endpoints that return RxJava 3 Observables instead of Calls, so a Retrofit
 * built for them needs an RxJava 3 call adapter. With that adapter, each subscription sends its
 * own request and emits the parsed body once, or signals an error for a failed request or a
 * non-2xx status. Several paths repeat ones in ApiService but parse into other model classes.
 */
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

import io.reactivex.rxjava3.core.Observable;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface RxApiService {

    @FormUrlEncoded
    @POST("api/email/availability")
    Observable<EmailAvailability> checkEmailAvailabilityRx(@Field("email") String email);

    @GET("api/v2/season/{season_id}/episodes/list")
    Observable<EpisodeListResponse> getEpisodes(@Path("season_id") String seasonId,
                                       @QueryMap HashMap<String, Integer> queryMap);

    @GET("api/v2/series/extras/{series_id}")
    Observable<EpisodeListResponse> getSeriesExtrasList(@Path("series_id") String seriesId, @QueryMap HashMap<String,
            Integer> queryMap);

    /**
     * encoded = true puts path_id into the URL as given, so a value like 1/2/3 spans several
     * segments, and the caller must escape any reserved characters first.
     */
    @GET("api/v2/episode/v1/{path_id}")
    Observable<EpisodeResponse> getEpisodeV1(@Path(value = "path_id", encoded = true) String path_id,
                                    @Query("pilot") String pilot);

    @GET("api/v2/episode/v1/clip/{clip_id}")
    Observable<EpisodeResponse> getClipEpisode(@Path("clip_id") String clipId);

    @GET("api/v2/home/url/info")
    Observable<TargetUrlResponce> getUrlInfo(@Query("url") String type);

    @GET("ms/api/episode/playback/preview/{episode_id}")
    Observable<PreviewVideoInfo> getPreviewVideo(@Path("episode_id") String episodeId);

    /**
     * Differs from ApiService.updateWatchlist: this is a POST to api/v2/user/watchlist/update, not
     * a PUT to api/watchlist/episode.
     */
    @FormUrlEncoded
    @POST("api/v2/user/watchlist/update")
    Observable<DefaultResponse> updateWatchlist(@FieldMap HashMap<String, Object> body);

    @GET("api/settings")
    Observable<ApiSettings> getAppSettingsNew();

    @GET("ms/api/episode/playback/url/{episode_id}")
    Observable<PlaybackSourceResponse> getPlaybackUrl(@Path("episode_id") String episodeId);

    @GET("api/v2/category/details/v1.2/{category_id}")
    Observable<ChannelDetailsResponse> getChannelDetailsRx(@Path("category_id") String categoryId);

    @GET("ms/api/episode/playback/{episode_id}")
    Observable<PlaybackSourceResponse> getPlaybackSource(@Path("episode_id") String episodeId);

    @GET("api/v2/episode/geo/validate/{category_id}/{series_id}/{season_id}/{episode_id}")
    Observable<GeoValidationResponse> getEpisodeGeoValidation(@Path("category_id") String categoryId,
                                                     @Path("series_id") String seriesId, @Path("season_id") String seasonId,
                                                     @Path("episode_id") String episodeId);

    /**
     * The leading slash makes the path absolute. Against a base ending in /v2/ it resolves to
     * /ms/api/campaign/inapp at the host root and drops the /v2/ prefix, while the ms/api paths
     * without a slash keep that prefix.
     */
    @GET("/ms/api/campaign/inapp")
    Observable<InAppResponse> getInAppCampaign(@Query("trigger_type") int trigger_type);

    @GET("/ms/api/campaign/inapp/viewed")
    Observable<JSONObject> viewInAppCampaign(@QueryMap HashMap<String, String> body);

    @GET("api/v2/user/guest/rules")
    Observable<GuestRulesResponse> getGuestRules();

    /**
     * This GET still carries the session-id and page-source headers; a null header argument is
     * left out.
     */
    @GET("api/v2/user/guest/signin")
    Observable<DefaultResponse> signInAsGuest(@Header("session-id") String sessionId,
                                     @Header("page-source") String pageSource,
                                     @QueryMap HashMap<String, String> body);

    @GET("api/v2/user/guest/skip/content")
    Observable<SkipSignInResponse> getGuestSkipContent();
}

/*
 * Declares the Retrofit endpoints of the backend as retrofit2.Call objects; a caller gets a Call
 * from the service and then runs it with execute() or enqueue(). A Call runs only once, so a retry
 * needs clone(), as RetryCallback does. Relative paths resolve against the Retrofit base URL, so
 * with ApiClient's base ending in /v2/ the path api/settings becomes /v2/api/settings. @Path
 * values here are URL-encoded into single segments, @QueryMap entries go into the query string,
 * and @Field/@FieldMap entries form an application/x-www-form-urlencoded body. Nothing is kept
 * here; cookies and client headers come from interceptors on the OkHttp client, such as the ones
 * ApiClient adds.
 */
package utilities.rest;

import com.mellenex.tvfplay.model.series.SeriesDetailsResponse;
import com.mellenex.tvfplay.model.watchlist.UserWatchListResponse;
import com.mellenex.tvfplay.payment.ApiResponse;

import customobjects.responces.DefaultResponse;
import customobjects.responces.DemographicCollection;
import customobjects.responces.DemographicSubmit;
import customobjects.responces.EmailAvailability;
import customobjects.responces.ForgotPassword;
import customobjects.responces.GeoValidate;
import customobjects.responces.GetEpisode;
import customobjects.responces.GetNotification;
import customobjects.responces.GetOnBoard;
import customobjects.responces.GetSeason;
import customobjects.responces.GetSettings;
import customobjects.responces.LanguagePreference;
import customobjects.responces.LikesCommentsResult;
import customobjects.responces.NotificationCount;
import customobjects.responces.PostFacebook;
import customobjects.responces.PostGoogle;
import customobjects.responces.PutLike;
import customobjects.responces.PutWatchList;
import customobjects.responces.SavedListResponse;
import customobjects.responces.SenseBean;
import customobjects.responces.ShowDemographic;
import customobjects.responces.SignIn;
import customobjects.responces.SignUp;
import customobjects.responces.TargetUrlResponce;
import customobjects.responces.UpNextResponce;
import customobjects.responces.channeldetails.ChannelDetailsResponse;
import customobjects.responces.channeldetails.StandaloneEpisodeResponse;
import customobjects.responces.channeldetails.StandaloneSeriesResponse;
import customobjects.responces.maintab.MainTabResponse;
import customobjects.responces.myfeed.UserFeedResponse;
import customobjects.responces.myfollowing.MyFollowingFeedsResponse;
import customobjects.responces.mylikes.MyLikesResponse;
import customobjects.responces.playfeed.PlayFeedResponse;
import customobjects.responces.search.SearchCategoryResponse;
import customobjects.responces.search.SearchGroupDetailsResponse;
import customobjects.responces.search.SearchGroupResponse;
import customobjects.responces.search.SearchQueryContentGroupResponse;
import customobjects.responces.search.SearchQueryContentResponse;
import customobjects.responces.search.SearchRecentResponse;
import customobjects.responces.svod.PurchaseInfo;
import customobjects.responces.svod.ReceiptVerifyResponse;
import customobjects.responces.svod.SvodVerifyResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

@Deprecated
public interface ApiService {

    /**
     * Each int goes into its own segment in the declared order, so getSeasonFeed(4, 12, 3, 1, 20)
     * requests api/season/4/12/3/1/20.
     */
    @GET("api/season/{category_id}/{series_id}/{season_id}/{page}/{per_page}")
    retrofit2.Call<GetSeason> getSeasonFeed(@Path("category_id") int categoryId, @Path("series_id") int series_id,
                                            @Path("season_id") int season_id, @Path("page") int page, @Path("per_page") int per_page);

    @GET("api/v2/user/liked/episodes/{page_no}")
    retrofit2.Call<MyLikesResponse> getMyLikes(@Path("page_no") Integer pageNo);

    /**
     * Unlike getMyLikes, page_no here is a primitive int, so it cannot be null.
     */
    @GET("api/v2/user/followed/channels/{page_no}")
    retrofit2.Call<MyFollowingFeedsResponse> getMyChannelFollowing(@Path("page_no") int pageNo);

    /**
     * Parses into the same GetSeason type as getSeasonFeed, but the path has no season_id segment.
     */
    @GET("api/extras/{category_id}/{series_id}/{page}/{per_page}")
    retrofit2.Call<GetSeason> getSeriesExtras(@Path("category_id") int categoryId, @Path("series_id") int series_id,
                                              @Path("page") int page, @Path("per_page") int per_page);

    /**
     * The four String ids form the path and params adds query parameters, so ids 1, 2, 3, 4 with a
     * map {k=v} give api/v2/episode/next/1/2/3/4?k=v; a null key or value in params makes Retrofit
     * refuse to build the request.
     */
    @GET("api/v2/episode/next/{category_id}/{series_id}/{season_id}/{episode_id}")
    retrofit2.Call<UpNextResponce> getUpnextEpisdodes(@Path("category_id") String categoryId, @Path("series_id") String seriesId,
                                                      @Path("season_id") String seasonId, @Path("episode_id") String episodeId,
                                                      @QueryMap HashMap<String, String> params);

    @GET
    retrofit2.Call<GetEpisode> getText(@Url String url);

    /**
     * Like getSeasonFeed, but the ids are Strings, there is no season segment, and the path ends
     * in the fixed segment default.
     */
    @GET("api/season/{category_id}/{series_id}/{page}/{per_page}/default")
    retrofit2.Call<GetSeason> getSeason(@Path("category_id") String category_id, @Path("series_id") String series_id,
                                        @Path("page") int page, @Path("per_page") int per_page);

    @GET("api/v2/svod/verify")
    retrofit2.Call<SvodVerifyResponse> svodVerfiy();


    /**
     * Same path as RxApiService.getEpisodeGeoValidation, parsed here into GeoValidate; each id is
     * encoded into one segment, so an id holding '/' is sent as %2F and does not add a segment.
     */
    @GET("api/v2/episode/geo/validate/{category_id}/{series_id}/{season_id}/{episode_id}")
    retrofit2.Call<GeoValidate> isGeoLocked(@Path("category_id") String category_id, @Path("series_id") String series_id, @Path("season_id") String season_id, @Path("episode_id") String episode_id);

    @GET("api/v2/user/notifications/push")
    retrofit2.Call<GetNotification> getNotification();

    @FormUrlEncoded
    @POST("api/m/readnotification")
    retrofit2.Call<NotificationCount> readNotification(@Field("pn_id") String pnID);

    //Method for signing in
    @FormUrlEncoded
    @POST("api/signin")
    retrofit2.Call<SignIn> signIn(@Field("email") String email,
                                  @Field("password") String password,
                                  @Field("type") String type,
                                  @Field("remember_me") Integer remember_me,
                                  @Field("source") String source,
                                  @Header("session-id") String sessionId,
                                  @Header("page-source") String pageSource,
                                  @QueryMap HashMap<String, String> headers, @Field("fcm_token") String fcmToken);

    //Method for signing in using Google
    @FormUrlEncoded
    @POST("api/m/signin/google/android")
    retrofit2.Call<PostGoogle> signInGoogle(@Field("id_token") String id_token,
                                            @Field("code") String code,
                                            @Field("source") String source,
                                            @Header("session-id") String sessionId,
                                            @Header("page-source") String pageSource,
                                            @QueryMap HashMap<String, String> params,
                                            @Field("fcm_token") String fcmToken);

    //Method for signing in using Facebook
    @FormUrlEncoded
    @POST("api/m/signin/facebook")
    retrofit2.Call<PostFacebook> signInFacebook(@Field("access_token") String access_token,
                                                @Field("source") String source,
                                                @Header("session-id") String sessionId,
                                                @Header("page-source") String pageSource,
                                                @QueryMap HashMap<String, String> params,
                                                @Field("fcm_token") String fcmToken);

    //Method to check if this email is available to register
    @FormUrlEncoded
    @POST("api/email/availability")
    retrofit2.Call<EmailAvailability> emailAvailability(@Field("email") String email);

    //------------------------------------Listing APIs-----------------------------------------------
    @GET("api/v2/home/feeds")
    retrofit2.Call<PlayFeedResponse> getHome(@QueryMap HashMap<String, String> params);

    /**
     * The search text is the last path segment, so it is percent-encoded: a query of "a b" is sent
     * as a%20b. Page and size are Strings here, for example "1" and "20".
     */
    @GET("api/v2/search/episode/{page_no}/{per_page}/{search_query}")
    retrofit2.Call<SearchQueryContentGroupResponse> getSearchList(@Path("page_no") String page_no,
                                                                  @Path("per_page") String per_page,
                                                                  @Path("search_query") String search_query);

    /**
     * Same endpoint and response type as getSearchGroups further down.
     */
    @GET("api/v2/search/w/groups")
    retrofit2.Call<SearchGroupResponse> getGroups();

    /**
     * Takes only a page size and the query, with no page number, unlike getSearchList.
     */
    @GET("api/v2/search/content/{per_page}/{search_query}")
    retrofit2.Call<SearchQueryContentResponse> getSearchQueryContent(@Path("per_page") String per_page,
                                                                     @Path("search_query") String search_query);

    @GET("api/v2/search/autocomplete/{query}")
    retrofit2.Call<SearchQueryContentResponse> getAutocomplete(@Path("query") String query);

    @GET("api/v2/search/category/{page_no}/{per_page}/{search_query}")
    retrofit2.Call<SearchCategoryResponse> getSearchQueryCategory(@Path("page_no") String page_no,
                                                                  @Path("per_page") String per_page,
                                                                  @Path("search_query") String search_query);

    /**
     * Same path shape as getSearchList but under search/series, and it parses into the same
     * SearchQueryContentGroupResponse type.
     */
    @GET("api/v2/search/series/{page_no}/{per_page}/{search_query}")
    retrofit2.Call<SearchQueryContentGroupResponse> getSearchSeriesList(@Path("page_no") String page_no,
                                                                        @Path("per_page") String per_page,
                                                                        @Path("search_query") String search_query);

    /**
     * The four Strings fill the segments in a fixed order: group, content type, page, size.
     * Because all are plain text, swapping page_no and per_page still builds a valid URL that asks
     * for a different page.
     */
    @GET("api/v2/search/w/group/{group_id}/{content_type}/{page_no}/{per_page}")
    retrofit2.Call<SearchGroupDetailsResponse> getGroupDetails(@Path("group_id") String group_id,
                                                               @Path("content_type") String content_type,
                                                               @Path("page_no") String page_no,
                                                               @Path("per_page") String per_page);

    @GET("api/v2/search/w/recent/items")
    retrofit2.Call<SearchRecentResponse> getRecentSearches();

    /**
     * Sends no body; the server gets only the two path segments.
     */
    @GET("api/v2/search/w/recent/update/{content_type}/{content_id}")
    retrofit2.Call<DefaultResponse> updateRecentSearchList(@Path("content_type") String content_type,
                                                           @Path("content_id") String content_id);

    /**
     * Each Integer value in params is written into the query string as text, and a null value
     * makes the request fail before it is sent.
     */
    @GET("api/v2/user/v1.1/watchlist")
    retrofit2.Call<UserWatchListResponse> getWatchlist(@QueryMap HashMap<String, Integer> params);

    @GET("api/m/onboard")
    retrofit2.Call<GetOnBoard> getOnBoard();

    /**
     * Same endpoint as logoutGcm and logout, which take a free-form field map instead of this
     * single registration_id field.
     */
    @FormUrlEncoded
    @POST("api/m/gcm/android/logout")
    retrofit2.Call<DefaultResponse> gcmLogout(@Field("registration_id") String registration_id);

    @GET("api/v2/svod/info")
    retrofit2.Call<PurchaseInfo> getPurchaseInfo();

    @GET("api/v2/series/details/{series_id}")
    retrofit2.Call<SeriesDetailsResponse> getSeriesDetails(@Path("series_id") String series_id);

    /**
     * The ids are Strings and page_no is an int; type sits between them, so ("7", "t", 2) gives
     * api/v2/series/category-details/v1.2/7/t/2.
     */
    @GET("api/v2/series/category-details/v1.2/{category_id}/{type}/{page_no}")
    retrofit2.Call<StandaloneSeriesResponse> getCategoryDetailsSeries(@Path("category_id") String category_id,
                                                                      @Path("type") String type,
                                                                      @Path("page_no") int page_no);


    /**
     * Same path as RxApiService.getChannelDetailsRx, returned here as a Call.
     */
    @GET("api/v2/category/details/v1.2/{category_id}")
    retrofit2.Call<ChannelDetailsResponse> getChannelDetails(@Path("category_id") String category_id);

    @GET("api/v2/category/w/list/{page_no}/{per_page}")
    retrofit2.Call<SearchCategoryResponse> categoryList(@Path("page_no") String page_no, @Path("per_page") String per_page);

    @GET("api/v2/user/feeds/details")
    retrofit2.Call<UserFeedResponse> getUserFeeds();

    @GET("api/v2/user/feeds/episode/{page_no}")
    retrofit2.Call<StandaloneEpisodeResponse> getUserFeedEpisodes(@Path("page_no") String page_no);

    /**
     * Shares its page pattern with getUserFeedEpisodes but parses into StandaloneSeriesResponse
     * rather than StandaloneEpisodeResponse.
     */
    @GET("api/v2/user/feeds/series/{page_no}")
    retrofit2.Call<StandaloneSeriesResponse> getUserFeedSeries(@Path("page_no") String page_no);

    /**
     * category_id comes before the fixed standalone segment, so ("5", "t", 1) gives
     * api/v2/category/5/standalone/t/1.
     */
    @GET("api/v2/category/{category_id}/standalone/{type}/{page_no}")
    retrofit2.Call<StandaloneEpisodeResponse> getStandAloneEpisodes(@Path("category_id") String category_id,
                                                                    @Path("type") String type,
                                                                    @Path("page_no") int page_no);

    @GET("api/v2/episode/metrics/{category_id}/{series_id}/{season_id}/{episode_id}")
    retrofit2.Call<LikesCommentsResult> getEpisodeMetrics(@Path("category_id") String category_id,
                                                          @Path("series_id") String series_id,
                                                          @Path("season_id") String season_id,
                                                          @Path("episode_id") String episode_id);

    /**
     * Uses the same LikesCommentsResult type as getEpisodeMetrics, but needs only the first two
     * ids.
     */
    @GET("api/v2/series/metrics/{category_id}/{series_id}")
    retrofit2.Call<LikesCommentsResult> getSeriesMetrics(@Path("category_id") String category_id,
                                                         @Path("series_id") String series_id);

    @FormUrlEncoded
    @POST("api/v2/svod/android/plans/change")
    retrofit2.Call<DefaultResponse> changePlan(@FieldMap Map<String, String> params);

    /**
     * Object values go out in their text form, so an Integer 1 is sent as 1 and a Boolean as true.
     */
    @FormUrlEncoded
    @POST("api/v2/svod/android/verify")
    retrofit2.Call<ReceiptVerifyResponse> verifySVODPurchase(@FieldMap Map<String, Object> params);

    /**
     * Same path as updateChannelNotifications below, whose comment gives the values for type.
     */
    @GET("api/v2/user/{type}/channel/{category_id}/notification")
    retrofit2.Call<DefaultResponse> checkNotification(@Path("type") String notificationType,
                                                      @Path("category_id") String category_id);


    /**
     * Same path as getChannel below, whose comment gives the values for type.
     */
    @GET("api/v2/user/{type}/channel/{category_id}")
    retrofit2.Call<DefaultResponse> checkChannelSubscription(@Path("type") String type,
                                                             @Path("category_id") String category_id);

    @GET("api/v2/user/engagement/list")
    retrofit2.Call<SavedListResponse> getSavedList();

    /**
     * RetryCallback.getTabBar builds its call from this method.
     */
    @GET("api/v2/home/v2/tabbar")
    retrofit2.Call<MainTabResponse> getMainTabs();

    @GET
    retrofit2.Call<ApiResponse> getUrl(@Url String url);

    /**
     * Same PUT as updateWatchlist further down; both send params as form fields.
     */
    @FormUrlEncoded
    @PUT("api/watchlist/episode")
    retrofit2.Call<PutWatchList> putWatchList(@FieldMap Map<String, Object> params);

    /**
     * Same PUT as updateLike further down.
     */
    @FormUrlEncoded
    @PUT("api/like/episode/season")
    retrofit2.Call<PutLike> putLike(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @PUT("api/comment/episode/season")
    retrofit2.Call<DefaultResponse> commentEpisodes(@FieldMap Map<String, Object> params);

    /**
     * The token fills one path segment, so a '/' in it is encoded and does not split the path.
     */
    @GET("api/user/emailverification/{signupToken}")
    retrofit2.Call<DefaultResponse> verifyUser(@Path("signupToken") String signUpToken);

    @FormUrlEncoded
    @POST("api/forgotpassword")
    retrofit2.Call<ForgotPassword> forgotPassword(@Field("email") String email);

    /**
     * Shares its path with forgotPasswordReset: this is the GET, and that one is a PUT carrying
     * the new password as a form field.
     */
    @GET("api/resetpassword/{f_token}")
    retrofit2.Call<DefaultResponse> resetPasswordCheck(@Path("f_token") String fToken);

    @FormUrlEncoded
    @PUT("api/resetpassword/{f_token}")
    retrofit2.Call<DefaultResponse> forgotPasswordReset(@Path("f_token") String fToken,
                                                        @Field("password") String password);

    @FormUrlEncoded
    @POST("api/v2/user/auth/signup")
    retrofit2.Call<SignUp> getSignUpValues(@FieldMap Map<String, String> params,
                                           @Header("session-id") String sessionId,
                                           @Header("page-source") String pageSource,
                                           @QueryMap HashMap<String, String> headers);


    @GET("api/gamification/rules")
    retrofit2.Call<ShowDemographic> gamificationRules();

    @GET("api/v2/user/feeds/last-seen/update")
    retrofit2.Call<DefaultResponse> lastSeenUpdate();

    /**
     * Same PUT as sendHeartbeat below; values in params go out as text form fields.
     */
    @FormUrlEncoded
    @PUT("api/episode/duration")
    retrofit2.Call<DefaultResponse> setEpisodeDuration(@FieldMap Map<String, Object> params);

    /**
     * Call<Object> leaves parsing to the caller: with the Gson converter ApiClient registers, JSON
     * objects arrive as maps, arrays as lists and numbers as Double.
     */
    @GET("api/v2/user/languages/all")
    retrofit2.Call<Object> getLanguages();

    /**
     * Returns the same untyped reply as getLanguages, from the path without /all.
     */
    @GET("api/v2/user/languages")
    retrofit2.Call<Object> getNewLanguages();

    /**
     * A null argument drops only that field from the body; reportAdViewed below sends the same
     * request.
     */
    @FormUrlEncoded
    @PUT("api/unit/viewed")
    retrofit2.Call<DefaultResponse> unitViewed(@Field("ad_campaign_id") String campaignId,
                                               @Field("ad_unit_id") String unitId);

    @FormUrlEncoded
    @POST("api/demographic/widget")
    retrofit2.Call<DemographicSubmit> postDemographic(@FieldMap Map<String, String> params);

    @GET("api/sense")
    retrofit2.Call<SenseBean> getSenseConfig();

    /**
     * Same endpoint as gcmLogout and logout; here the caller supplies every field.
     */
    @FormUrlEncoded
    @POST("api/m/gcm/android/logout")
    retrofit2.Call<DefaultResponse> logoutGcm(@FieldMap Map<String, String> params);

    @GET("api/settings")
    retrofit2.Call<GetSettings> getSettings();

    @GET("api/demographic/widget")
    retrofit2.Call<DemographicCollection> getDemograficCollection();

    @GET("api/preflang")
    retrofit2.Call<LanguagePreference> getPrefLang();

    /**
     * Writes with PUT what getPrefLang reads with GET; both parse into LanguagePreference.
     */
    @FormUrlEncoded
    @PUT("api/preflang")
    retrofit2.Call<LanguagePreference> postPrefLang(@Field("pref_lang_code") String langCode);

    /**
     * The argument named type is sent as the url query parameter; RxApiService.getUrlInfo makes
     * the same request as an Observable.
     */
    @GET("api/v2/home/url/info")
    retrofit2.Call<TargetUrlResponce> fetchUpNextUrl(@Query("url") String type);

    /**
     * Both values are path segments, so the delete flag travels as text in the URL of a GET, not
     * as an HTTP DELETE.
     */
    @GET("api/demographic/widget/skip/{screen}/{delete}")
    retrofit2.Call<DemographicSubmit> skipDemographic(@Path("screen") String screenName,
                                                      @Path("delete") String deleteUserEntry);

    @FormUrlEncoded
    @POST("api/oauth/device/verify")
    retrofit2.Call<DefaultResponse> oauthDeviceVerify(@Field("user_code") String user_code);

    // The endpoints above under the names AppStateManager calls them by.

    @GET("api/v2/search/w/groups")
    retrofit2.Call<SearchGroupResponse> getSearchGroups();

    /** type is "follow" or "unfollow". */
    @GET("api/v2/user/{type}/channel/{category_id}")
    retrofit2.Call<DefaultResponse> getChannel(@Path("type") String type, @Path("category_id") String category_id);

    /** type is "enable" or "disable". */
    @GET("api/v2/user/{type}/channel/{category_id}/notification")
    retrofit2.Call<DefaultResponse> updateChannelNotifications(@Path("type") String type, @Path("category_id") String category_id);

    @FormUrlEncoded
    @PUT("api/unit/viewed")
    retrofit2.Call<DefaultResponse> reportAdViewed(@Field("ad_campaign_id") String campaignId, @Field("ad_unit_id") String unitId);

    /**
     * Same PUT as putWatchList; RxApiService.updateWatchlist instead POSTs to
     * api/v2/user/watchlist/update.
     */
    @FormUrlEncoded
    @PUT("api/watchlist/episode")
    retrofit2.Call<PutWatchList> updateWatchlist(@FieldMap Map<String, Object> params);

    /**
     * Same PUT as putLike.
     */
    @FormUrlEncoded
    @PUT("api/like/episode/season")
    retrofit2.Call<PutLike> updateLike(@FieldMap Map<String, Object> params);

    /**
     * Same PUT and field-map form as setEpisodeDuration.
     */
    @FormUrlEncoded
    @PUT("api/episode/duration")
    retrofit2.Call<DefaultResponse> sendHeartbeat(@FieldMap Map<String, Object> params);

    /**
     * A third method on api/m/gcm/android/logout, with the same signature as logoutGcm.
     */
    @FormUrlEncoded
    @POST("api/m/gcm/android/logout")
    retrofit2.Call<DefaultResponse> logout(@FieldMap Map<String, String> params);
}

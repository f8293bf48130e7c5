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

import unnamed.EncodedParam;
import unnamed.FieldMapParam;
import unnamed.FormEncoded;
import unnamed.GetRequest;
import unnamed.ParameterName;
import unnamed.PostRequest;
import unnamed.PutRequest;
import unnamed.PathValue;
import unnamed.ParamAnnotation;
import unnamed.QueryMapParam;
import unnamed.ParameterTag;

/**
 * Several paths here are also declared in RxApiService with other response types: email
 * availability, geo validation, channel details, url info and settings.
 */
@Deprecated
public interface ApiService {

    /**
     * All five path segments are ints and all are required. page and per_page select the slice of
     * the season feed.
     */
    @GetRequest("api/season/{category_id}/{series_id}/{season_id}/{page}/{per_page}")
    retrofit2.Call<GetSeason> getSeasonFeed(@PathValue("category_id") int categoryId, @PathValue("series_id") int series_id,
                                            @PathValue("season_id") int season_id, @PathValue("page") int page, @PathValue("per_page") int per_page);

    /**
     * The page number is a boxed Integer here, unlike the int page numbers elsewhere.
     */
    @GetRequest("api/v2/user/liked/episodes/{page_no}")
    retrofit2.Call<MyLikesResponse> getMyLikes(@PathValue("page_no") Integer pageNo);

    @GetRequest("api/v2/user/followed/channels/{page_no}")
    retrofit2.Call<MyFollowingFeedsResponse> getMyChannelFollowing(@PathValue("page_no") int pageNo);

    /**
     * Same paging pattern as getSeasonFeed, but with no season segment.
     */
    @GetRequest("api/extras/{category_id}/{series_id}/{page}/{per_page}")
    retrofit2.Call<GetSeason> getSeriesExtras(@PathValue("category_id") int categoryId, @PathValue("series_id") int series_id,
                                              @PathValue("page") int page, @PathValue("per_page") int per_page);

    /**
     * IDs are passed as strings. Entries of params are added as query parameters.
     */
    @GetRequest("api/v2/episode/next/{category_id}/{series_id}/{season_id}/{episode_id}")
    retrofit2.Call<UpNextResponce> getUpnextEpisdodes(@PathValue("category_id") String categoryId, @PathValue("series_id") String seriesId,
                                                      @PathValue("season_id") String seasonId, @PathValue("episode_id") String episodeId,
                                                      @QueryMapParam HashMap<String, String> params);

    /**
     * There is no path in the annotation, so the target comes entirely from the url argument.
     */
    @GetRequest
    retrofit2.Call<GetEpisode> getText(@ParameterTag String url);

    /**
     * No season id is given, and the path ends with the literal segment "default".
     */
    @GetRequest("api/season/{category_id}/{series_id}/{page}/{per_page}/default")
    retrofit2.Call<GetSeason> getSeason(@PathValue("category_id") String category_id, @PathValue("series_id") String series_id,
                                        @PathValue("page") int page, @PathValue("per_page") int per_page);

    /**
     * Takes no arguments. The user is known only from the Cookie header the client adds.
     */
    @GetRequest("api/v2/svod/verify")
    retrofit2.Call<SvodVerifyResponse> svodVerfiy();


    /**
     * Same path as RxApiService.getEpisodeGeoValidation, parsed into GeoValidate instead.
     */
    @GetRequest("api/v2/episode/geo/validate/{category_id}/{series_id}/{season_id}/{episode_id}")
    retrofit2.Call<GeoValidate> isGeoLocked(@PathValue("category_id") String category_id, @PathValue("series_id") String series_id, @PathValue("season_id") String season_id, @PathValue("episode_id") String episode_id);

    @GetRequest("api/v2/user/notifications/push")
    retrofit2.Call<GetNotification> getNotification();

    /**
     * Form-encoded, so pnID is sent as the body field pn_id.
     */
    @FormEncoded
    @PostRequest("api/m/readnotification")
    retrofit2.Call<NotificationCount> readNotification(@EncodedParam("pn_id") String pnID);

    //Method for signing in
    @FormEncoded
    @PostRequest("api/signin")
    retrofit2.Call<SignIn> signIn(@EncodedParam("email") String email,
                                  @EncodedParam("password") String password,
                                  @EncodedParam("type") String type,
                                  @EncodedParam("remember_me") Integer remember_me,
                                  @EncodedParam("source") String source,
                                  @ParameterName("session-id") String sessionId,
                                  @ParameterName("page-source") String pageSource,
                                  @QueryMapParam HashMap<String, String> headers, @EncodedParam("fcm_token") String fcmToken);

    //Method for signing in using Google
    @FormEncoded
    @PostRequest("api/m/signin/google/android")
    retrofit2.Call<PostGoogle> signInGoogle(@EncodedParam("id_token") String id_token,
                                            @EncodedParam("code") String code,
                                            @EncodedParam("source") String source,
                                            @ParameterName("session-id") String sessionId,
                                            @ParameterName("page-source") String pageSource,
                                            @QueryMapParam HashMap<String, String> params,
                                            @EncodedParam("fcm_token") String fcmToken);

    //Method for signing in using Facebook
    @FormEncoded
    @PostRequest("api/m/signin/facebook")
    retrofit2.Call<PostFacebook> signInFacebook(@EncodedParam("access_token") String access_token,
                                                @EncodedParam("source") String source,
                                                @ParameterName("session-id") String sessionId,
                                                @ParameterName("page-source") String pageSource,
                                                @QueryMapParam HashMap<String, String> params,
                                                @EncodedParam("fcm_token") String fcmToken);

    //Method to check if this email is available to register
    @FormEncoded
    @PostRequest("api/email/availability")
    retrofit2.Call<EmailAvailability> emailAvailability(@EncodedParam("email") String email);

    //------------------------------------Listing APIs-----------------------------------------------
    @GetRequest("api/v2/home/feeds")
    retrofit2.Call<PlayFeedResponse> getHome(@QueryMapParam HashMap<String, String> params);

    /**
     * Page and size are strings here, so callers format them. The search text is a path segment,
     * not a query parameter.
     */
    @GetRequest("api/v2/search/episode/{page_no}/{per_page}/{search_query}")
    retrofit2.Call<SearchQueryContentGroupResponse> getSearchList(@PathValue("page_no") String page_no,
                                                                  @PathValue("per_page") String per_page,
                                                                  @PathValue("search_query") String search_query);

    /**
     * No arguments. The groups returned depend only on the request's cookies and headers.
     */
    @GetRequest("api/v2/search/w/groups")
    retrofit2.Call<SearchGroupResponse> getGroups();

    /**
     * Unpaged apart from per_page, unlike the other search calls.
     */
    @GetRequest("api/v2/search/content/{per_page}/{search_query}")
    retrofit2.Call<SearchQueryContentResponse> getSearchQueryContent(@PathValue("per_page") String per_page,
                                                                     @PathValue("search_query") String search_query);

    /**
     * The query text is taken into the path as a single segment.
     */
    @GetRequest("api/v2/search/autocomplete/{query}")
    retrofit2.Call<SearchQueryContentResponse> getAutocomplete(@PathValue("query") String query);

    @GetRequest("api/v2/search/category/{page_no}/{per_page}/{search_query}")
    retrofit2.Call<SearchCategoryResponse> getSearchQueryCategory(@PathValue("page_no") String page_no,
                                                                  @PathValue("per_page") String per_page,
                                                                  @PathValue("search_query") String search_query);

    @GetRequest("api/v2/search/series/{page_no}/{per_page}/{search_query}")
    retrofit2.Call<SearchQueryContentGroupResponse> getSearchSeriesList(@PathValue("page_no") String page_no,
                                                                        @PathValue("per_page") String per_page,
                                                                        @PathValue("search_query") String search_query);

    /**
     * Four segments, in this order: group, content type, page, page size.
     */
    @GetRequest("api/v2/search/w/group/{group_id}/{content_type}/{page_no}/{per_page}")
    retrofit2.Call<SearchGroupDetailsResponse> getGroupDetails(@PathValue("group_id") String group_id,
                                                               @PathValue("content_type") String content_type,
                                                               @PathValue("page_no") String page_no,
                                                               @PathValue("per_page") String per_page);

    @GetRequest("api/v2/search/w/recent/items")
    retrofit2.Call<SearchRecentResponse> getRecentSearches();

    /**
     * A GET that records a recent search on the server. It is more than a read.
     */
    @GetRequest("api/v2/search/w/recent/update/{content_type}/{content_id}")
    retrofit2.Call<DefaultResponse> updateRecentSearchList(@PathValue("content_type") String content_type,
                                                           @PathValue("content_id") String content_id);

    /**
     * Query values are Integers, unlike the String maps of the other calls.
     */
    @GetRequest("api/v2/user/v1.1/watchlist")
    retrofit2.Call<UserWatchListResponse> getWatchlist(@QueryMapParam HashMap<String, Integer> params);

    @GetRequest("api/m/onboard")
    retrofit2.Call<GetOnBoard> getOnBoard();

    /**
     * Same endpoint as logoutGcm. This one sends only registration_id, while logoutGcm sends any
     * field map.
     */
    @FormEncoded
    @PostRequest("api/m/gcm/android/logout")
    retrofit2.Call<DefaultResponse> gcmLogout(@EncodedParam("registration_id") String registration_id);

    @GetRequest("api/v2/svod/info")
    retrofit2.Call<PurchaseInfo> getPurchaseInfo();

    @GetRequest("api/v2/series/details/{series_id}")
    retrofit2.Call<SeriesDetailsResponse> getSeriesDetails(@PathValue("series_id") String series_id);

    /**
     * page_no is an int here. The path carries the literal "v1.2" segment.
     */
    @GetRequest("api/v2/series/category-details/v1.2/{category_id}/{type}/{page_no}")
    retrofit2.Call<StandaloneSeriesResponse> getCategoryDetailsSeries(@PathValue("category_id") String category_id,
                                                                      @PathValue("type") String type,
                                                                      @PathValue("page_no") int page_no);


    /**
     * Same path as RxApiService.getChannelDetailsRx.
     */
    @GetRequest("api/v2/category/details/v1.2/{category_id}")
    retrofit2.Call<ChannelDetailsResponse> getChannelDetails(@PathValue("category_id") String category_id);

    @GetRequest("api/v2/category/w/list/{page_no}/{per_page}")
    retrofit2.Call<SearchCategoryResponse> categoryList(@PathValue("page_no") String page_no, @PathValue("per_page") String per_page);

    @GetRequest("api/v2/user/feeds/details")
    retrofit2.Call<UserFeedResponse> getUserFeeds();

    /**
     * Episodes and series of the user feed are paged separately with string page numbers.
     */
    @GetRequest("api/v2/user/feeds/episode/{page_no}")
    retrofit2.Call<StandaloneEpisodeResponse> getUserFeedEpisodes(@PathValue("page_no") String page_no);

    @GetRequest("api/v2/user/feeds/series/{page_no}")
    retrofit2.Call<StandaloneSeriesResponse> getUserFeedSeries(@PathValue("page_no") String page_no);

    /**
     * The segment order differs from getCategoryDetailsSeries: category, then "standalone", then
     * type, then page.
     */
    @GetRequest("api/v2/category/{category_id}/standalone/{type}/{page_no}")
    retrofit2.Call<StandaloneEpisodeResponse> getStandAloneEpisodes(@PathValue("category_id") String category_id,
                                                                    @PathValue("type") String type,
                                                                    @PathValue("page_no") int page_no);

    @GetRequest("api/v2/episode/metrics/{category_id}/{series_id}/{season_id}/{episode_id}")
    retrofit2.Call<LikesCommentsResult> getEpisodeMetrics(@PathValue("category_id") String category_id,
                                                          @PathValue("series_id") String series_id,
                                                          @PathValue("season_id") String season_id,
                                                          @PathValue("episode_id") String episode_id);

    @GetRequest("api/v2/series/metrics/{category_id}/{series_id}")
    retrofit2.Call<LikesCommentsResult> getSeriesMetrics(@PathValue("category_id") String category_id,
                                                         @PathValue("series_id") String series_id);

    @FormEncoded
    @PostRequest("api/v2/svod/android/plans/change")
    retrofit2.Call<DefaultResponse> changeSubscriptionPlan(@FieldMapParam Map<String, String> params);

    /**
     * The whole purchase payload comes from the map. The keys must match the server's field names.
     */
    @FormEncoded
    @PostRequest("api/v2/svod/android/verify")
    retrofit2.Call<ReceiptVerifyResponse> verifySVODPurchase(@FieldMapParam Map<String, Object> params);

    /**
     * type is the first path segment and picks the action. The "/notification" suffix separates
     * this from checkChannelSubscription.
     */
    @GetRequest("api/v2/user/{type}/channel/{category_id}/notification")
    retrofit2.Call<DefaultResponse> checkNotification(@PathValue("type") String notificationType,
                                                      @PathValue("category_id") String category_id);


    @GetRequest("api/v2/user/{type}/channel/{category_id}")
    retrofit2.Call<DefaultResponse> checkChannelSubscription(@PathValue("type") String type,
                                                             @PathValue("category_id") String category_id);

    @GetRequest("api/v2/user/engagement/list")
    retrofit2.Call<SavedListResponse> getSavedList();

    @GetRequest("api/v2/home/v2/tabbar")
    retrofit2.Call<MainTabResponse> getMainTabs();

    /**
     * Like getText, the full target comes from url, but the response is parsed as ApiResponse.
     */
    @GetRequest
    retrofit2.Call<ApiResponse> getUrl(@ParameterTag String url);

    /**
     * PUT with a form body built from the map. The values are of Object type.
     */
    @FormEncoded
    @PutRequest("api/watchlist/episode")
    retrofit2.Call<PutWatchList> putWatchList(@FieldMapParam Map<String, Object> params);

    @FormEncoded
    @PutRequest("api/like/episode/season")
    retrofit2.Call<PutLike> putLike(@FieldMapParam Map<String, Object> params);

    @FormEncoded
    @PutRequest("api/comment/episode/season")
    retrofit2.Call<DefaultResponse> commentEpisodes(@FieldMapParam Map<String, Object> params);

    @GetRequest("api/user/emailverification/{signupToken}")
    retrofit2.Call<DefaultResponse> verifyUser(@PathValue("signupToken") String signUpToken);

    @FormEncoded
    @PostRequest("api/forgotpassword")
    retrofit2.Call<ForgotPassword> forgotPassword(@EncodedParam("email") String email);

    /**
     * The same f_token path is read with GET to check it and written with PUT in
     * forgotPasswordReset.
     */
    @GetRequest("api/resetpassword/{f_token}")
    retrofit2.Call<DefaultResponse> resetPasswordCheck(@PathValue("f_token") String fToken);

    @FormEncoded
    @PutRequest("api/resetpassword/{f_token}")
    retrofit2.Call<DefaultResponse> forgotPasswordReset(@PathValue("f_token") String fToken,
                                                        @EncodedParam("password") String password);

    /**
     * Form fields come from params. session-id and page-source are passed separately from the
     * headers map.
     */
    @FormEncoded
    @PostRequest("api/v2/user/auth/signup")
    retrofit2.Call<SignUp> getSignUpValues(@FieldMapParam Map<String, String> params,
                                           @ParameterName("session-id") String sessionId,
                                           @ParameterName("page-source") String pageSource,
                                           @QueryMapParam HashMap<String, String> headers);


    @GetRequest("api/gamification/rules")
    retrofit2.Call<ShowDemographic> gamificationRules();

    /**
     * A GET that updates server state. Repeated calls move the last-seen mark each time.
     */
    @GetRequest("api/v2/user/feeds/last-seen/update")
    retrofit2.Call<DefaultResponse> lastSeenUpdate();

    @FormEncoded
    @PutRequest("api/episode/duration")
    retrofit2.Call<DefaultResponse> setEpisodeDuration(@FieldMapParam Map<String, Object> params);

    /**
     * The response is an untyped Object, so callers must inspect its structure themselves.
     */
    @GetRequest("api/v2/user/languages/all")
    retrofit2.Call<Object> getLanguages();

    @GetRequest("api/v2/user/languages")
    retrofit2.Call<Object> getNewLanguages();

    @FormEncoded
    @PutRequest("api/unit/viewed")
    retrofit2.Call<DefaultResponse> unitViewed(@EncodedParam("ad_campaign_id") String campaignId,
                                               @EncodedParam("ad_unit_id") String unitId);

    @FormEncoded
    @PostRequest("api/demographic/widget")
    retrofit2.Call<DemographicSubmit> postDemographic(@FieldMapParam Map<String, String> params);

    @GetRequest("api/sense")
    retrofit2.Call<SenseBean> senseAPI();

    /**
     * Same endpoint as gcmLogout, with an arbitrary field map instead of one field.
     */
    @FormEncoded
    @PostRequest("api/m/gcm/android/logout")
    retrofit2.Call<DefaultResponse> logoutGcm(@FieldMapParam Map<String, String> params);

    /**
     * Same path as RxApiService.getAppSettingsNew, parsed into GetSettings.
     */
    @GetRequest("api/settings")
    retrofit2.Call<GetSettings> getSettings();

    @GetRequest("api/demographic/widget")
    retrofit2.Call<DemographicCollection> getDemograficCollection();

    /**
     * GET reads the preference, and postPrefLang sends a PUT to the same path to change it.
     */
    @GetRequest("api/preflang")
    retrofit2.Call<LanguagePreference> getPrefLang();

    @FormEncoded
    @PutRequest("api/preflang")
    retrofit2.Call<LanguagePreference> postPrefLang(@EncodedParam("pref_lang_code") String langCode);

    /**
     * Same path as RxApiService.getUrlInfo. url is sent as a query parameter.
     */
    @GetRequest("api/v2/home/url/info")
    retrofit2.Call<TargetUrlResponce> fetchUpNextUrl(@ParamAnnotation("url") String type);

    /**
     * Both values are path segments. delete is a string, so the caller chooses its exact text.
     */
    @GetRequest("api/demographic/widget/skip/{screen}/{delete}")
    retrofit2.Call<DemographicSubmit> skipDemographic(@PathValue("screen") String screenName,
                                                      @PathValue("delete") String deleteUserEntry);

    @FormEncoded
    @PostRequest("api/oauth/device/verify")
    retrofit2.Call<DefaultResponse> oauthDeviceVerify(@EncodedParam("user_code") String user_code);

}

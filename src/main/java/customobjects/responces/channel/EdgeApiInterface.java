/*
 * Retrofit interface for fetching one video's details, parsed into EdgeResponse.
 */
package customobjects.responces.channel;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface EdgeApiInterface {

    /**
     * Retrofit puts the account and video ids into the path placeholders and sends authString as
     * the Authorization header on each call.
     */
    @GET("accounts/{account_id}/videos/{video_id}")
    Call<EdgeResponse> getEdgeResponse(@Header("Authorization") String authString, @Path("account_id") String accountId,
                                       @Path("video_id") String mediaId);

}

package customobjects.responces.channel;

import retrofit2.Call;

import unnamed.GetRequest;
import unnamed.ParameterName;
import unnamed.PathParameter;

public interface EdgeApiInterface {

    /**
     * One request per video. The account and video ids fill the path placeholders, and authString
     * is passed under the name Authorization.
     */
    @GetRequest("accounts/{account_id}/videos/{video_id}")
    Call<EdgeResponse> getEdgeResponse(@ParameterName("Authorization") String authString, @PathParameter("account_id") String accountId,
                                       @PathParameter("video_id") String mediaId);

}

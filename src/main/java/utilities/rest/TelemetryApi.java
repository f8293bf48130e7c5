/*
 * Posts one event map as a JSON body to telemetry/events, with the Content-Type header fixed to
 * UTF-8 JSON.
 */
package utilities.rest;

import customobjects.responces.UpdateResponse;

import java.util.Map;

import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Body;

public interface TelemetryApi {

    @Headers("Content-Type: application/json; charset=UTF-8")
    @POST("telemetry/events")
    retrofit2.Call<UpdateResponse> postSenseLog(@Body Map<String, Object> params);
}

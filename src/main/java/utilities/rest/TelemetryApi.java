package utilities.rest;

import customobjects.responces.UpdateResponse;

import java.util.Map;

import unnamed.StaticHeaders;
import unnamed.PostRequest;
import unnamed.ParameterMarker;

public interface TelemetryApi {

    /**
     * The content type is fixed as JSON. The map must serialize to a JSON body that matches it.
     */
    @StaticHeaders("Content-Type: application/json; charset=UTF-8")
    @PostRequest("telemetry/events")
    retrofit2.Call<UpdateResponse> sendTelemetryEvents(@ParameterMarker Map<String, Object> params);
}

/*
 * Declares the server's endpoints for Retrofit, which ApiUtils turns into working clients; each
 * method returns an RxJava Observable that performs the request once subscribed. Most results are
 * wrapped in Response, so a refused call still arrives as a value, and the caller has to check its
 * status and error body.
 */
package com.valvitix.fad3.api;

import com.valvitix.fad3.api.model.AccessToken;
import com.valvitix.fad3.api.model.BaseResponse;
import com.valvitix.fad3.api.model.FaceResult;
import com.valvitix.fad3.api.model.KeyResponse;
import com.valvitix.fad3.api.model.TicketsInfoResponse;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import rx.Observable;

/**
 * Calls to the FAD server. The device's identity and the upload checksum travel as headers that
 * ApiUtils adds to each client.
 */
public interface APIService {

    @POST("api/device/register")
    Observable<Response<KeyResponse>> registerDevice(@Body RequestBody body);

    @POST("api/device/update")
    Observable<Response<BaseResponse>> updateDevice(@Body RequestBody body);

    @GET("api/requisitions")
    Observable<Response<TicketsInfoResponse>> getRequisitionsInfo();

    @POST("api/requisitions/remove")
    Observable<Response<BaseResponse>> removeTickets(@Body String[] idRequisitions);

    @Streaming
    @GET("api/tickets/metadata")
    Observable<Response<ResponseBody>> getMetadata(@Query("ticket") String ticket);

    @GET("api/requisitions/{idRequisition}/keys")
    Observable<Response<KeyResponse>> getKeys(@Path("idRequisition") String idRequisition);

    @POST("api/requisitions/{idRequisition}/fad")
    Observable<Response<BaseResponse>> uploadFAD(@Path("idRequisition") String idRequisition, @Body RequestBody body);

    /**
     * Sends grant_type as a form field. Since the token is not wrapped in Response, a refused
     * request reaches the subscriber as an error, not as a value.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    Observable<AccessToken> getNewAccessToken(@Field("grant_type") String grantType);

    @POST("api/requisitions/{idRequisition}/faces")
    Observable<Response<FaceResult>> verifyFaces(@Path("idRequisition") String idRequisition, @Body RequestBody body);
}

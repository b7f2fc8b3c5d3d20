/*
 * Retrofit declarations for two form-encoded POST calls, each sent to a full URL given per call.
 * One creates a session from a user and password, and the other fetches a J5 status for that
 * session id. Both send the request JSON in the int_in field.
 */
package app.network;

import com.priberia.buzz_car.network.server.responses.credit_guard.create_session_id.CreateSessionIdResponse;
import com.priberia.buzz_car.network.server.responses.credit_guard.j5.J5Response;

import retrofit2.http.POST;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Url;

public interface AuthApi {

    @FormUrlEncoded
    @POST
    Call<CreateSessionIdResponse> createSessionId(
            @Url String url,
            @Field("user") String user,
            @Field("password") String password,
            @Field(value = "int_in") String jsonRequest);

    @FormUrlEncoded
    @POST
    Call<J5Response> fetchJ5Status(
            @Url String url,
            @Field("sessionId") String sessionId,
            @Field(value = "int_in") String jsonRequest);
}

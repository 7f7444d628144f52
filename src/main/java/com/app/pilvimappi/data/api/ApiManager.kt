/*
 * Declares the backend's REST calls as a Retrofit interface that returns RxJava 2 Observables, and
 * wraps each call in a function that fills in the token header and request body. The PIN recovery,
 * authenticate and register wrappers send Config.MAIN_TOKEN; the others send the token the caller
 * passes. Every wrapper goes through App.getInstance().api, so that service must exist first.
 * Retrofit Observables are cold, so no request is sent until one is subscribed.
 */
package com.app.pilvimappi.data.api

import com.app.pilvimappi.app.App
import com.app.pilvimappi.data.Config
import com.app.pilvimappi.data.api.builders.AddReceiptRequest
import com.app.pilvimappi.data.api.builders.AuthenticateRequest
import com.app.pilvimappi.data.api.builders.RegisterRequest
import com.app.pilvimappi.data.api.builders.SendPinRecoveryEmailRequest
import com.app.pilvimappi.data.api.builders.UpdateRequest
import com.app.pilvimappi.data.api.models.VersionType
import com.app.pilvimappi.data.api.responses.GetAllReceiptsResponse
import com.app.pilvimappi.data.api.responses.RegisterResponse
import com.app.pilvimappi.data.api.responses.Response
import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

object ApiManager
{
    // These are relative paths with no leading slash, so Retrofit resolves them under the base
    // URL's own path. For example, the base URL plus RECEIPT gives the base URL followed by
    // "v2/api/receipt/".
    class Endpoints
    {
        companion object
        {
            // PREFIX already ends with "/", e.g. "v2/api/pinRecoveryEmail/".
            const val PIN_RECOVERY_EMAIL: String = Config.PREFIX + "pinRecoveryEmail/"
            const val AUTHENTICATE: String = Config.PREFIX + "authenticate/"
            const val USER: String = Config.PREFIX + "user/"
            const val RECEIPT: String = Config.PREFIX + "receipt/"
        }
    }

    interface ApiService
    {
        @POST(Endpoints.PIN_RECOVERY_EMAIL)
        fun sendPinRecoveryEmail(@Header("Token") token: String, @Body body: SendPinRecoveryEmailRequest): Observable<Response>

        // Returns a RegisterResponse, the same type as registerUser, so sign-in and sign-up
        // results can be handled alike.
        @POST(Endpoints.AUTHENTICATE)
        fun authenticateUser(@Header("Token") token: String, @Body body: AuthenticateRequest): Observable<RegisterResponse>

        @POST(Endpoints.USER)
        fun registerUser(@Header("Token") mainToken: String, @Body body: RegisterRequest): Observable<RegisterResponse>

        // The user id goes into the path, so "user/{UserId}" becomes e.g. "v2/api/user/42".
        @POST("${Endpoints.USER}{UserId}")
        fun updateUser(@Header("Token") userToken: String?, @Path("UserId") userId: Long?, @Body body: UpdateRequest): Observable<Response>

        // Uses the same path shape as updateUser, but as an HTTP DELETE with no body.
        @DELETE("${Endpoints.USER}{UserId}")
        fun deleteUser(@Header("Token") userToken: String?, @Path("UserId") userId: Long?): Observable<Response>

        @POST(Endpoints.RECEIPT)
        fun addReceipt(@Header("Token") userToken: String?, @Body body: AddReceiptRequest): Observable<Response>

        // @Query appends both values to the URL, e.g. offset 20 and count 10 give
        // "v2/api/receipt/?offset=20&count=10". No range or sign check is made here.
        @GET(Endpoints.RECEIPT)
        fun getAllReceipts(@Header("Token") userToken: String?
                           , @Query("offset") offset: Long, @Query("count") count: Int): Observable<GetAllReceiptsResponse>

        class Creator
        {
            companion object
            {
                // Builds a new OkHttp client and Retrofit instance on every call. The base URL is
                // read only once here, so later changes to the pilvimappi.api.url property do not
                // reach a service that was already created. Retrofit requires this base URL to end
                // in a slash.
                fun create(): ApiService
                {
                    // BASIC logs each request's method and URL and each response's status line,
                    // size and timing, but not headers or bodies.
                    val logging: HttpLoggingInterceptor = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC)
                    val httpClient: OkHttpClient = OkHttpClient.Builder().addInterceptor(logging).build()

                    val retrofit = Retrofit.Builder().client(httpClient).baseUrl(Config.BASE_URL_API)
                            // To use Rx Java
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            // To converts json file
                            .addConverterFactory(GsonConverterFactory.create()).build()

                    return retrofit.create(ApiService::class.java)
                }
            }
        }
    }

    fun sendPinRecoveryEmail(email: String): Observable<Response>
    {
        return App.getInstance().api.sendPinRecoveryEmail(token = Config.MAIN_TOKEN, body = SendPinRecoveryEmailRequest(email = email))
    }

    // The version type is always VersionType.FREE. The default Gson used by the converter skips
    // null fields, so a null fcmToken is left out of the JSON body.
    fun authenticateUser(email: String, pin: String, fcmToken: String?): Observable<RegisterResponse>
    {
        return App.getInstance().api.authenticateUser(token = Config.MAIN_TOKEN, body = AuthenticateRequest(versionType = VersionType.FREE
                , email = email, pin = pin, fcmToken = fcmToken))
    }

    // fbUserId, fbUserToken and pin are all nullable, so callers pass whichever of them applies.
    // The version type is fixed to FREE, as in authenticateUser.
    fun signUpUser(name: String, email: String, fbUserId: String?, fbUserToken: String?, pin: String?
                   , fcmToken: String?): Observable<RegisterResponse>
    {
        return App.getInstance().api.registerUser(mainToken = Config.MAIN_TOKEN
                , body = RegisterRequest(versionType = VersionType.FREE, name = name, email = email, fbUserId = fbUserId
                , fbUserToken = fbUserToken, pin = pin, fcmToken = fcmToken))
    }

    // Although userId is typed nullable, here and in deleteUser it must not be null, because
    // Retrofit refuses a null @Path value when it builds the request. A null email or pin is
    // simply omitted from the body by the default Gson.
    fun updateUser(userToken: String?, userId: Long?, email: String?, pin: String?): Observable<Response>
    {
        // The PIN is sent under the request field pin.
        return App.getInstance().api.updateUser(userToken = userToken, userId = userId
                , body = UpdateRequest(email = email, pin = pin))
    }

    fun deleteUser(userToken: String?, userId: Long?): Observable<Response>
    {
        return App.getInstance().api.deleteUser(userToken = userToken, userId = userId)
    }

    // currencyCode is the only non-null argument. Every other value, userId included, may be null,
    // and a null is omitted from the JSON body.
    fun addReceipt(
            currencyCode: String
            , price: String?
            , contents: String?
            , tax: String?
            , paymentMethod: String?
            , natureOfCost: String?
            , fileName: String?
            , boxAccountId: String?
            , userId: Long?
            , userToken: String?): Observable<Response>
    {
        // The user id is sent in the body as "userId", not as a path parameter.
        return App.getInstance().api.addReceipt(userToken = userToken
                , body = AddReceiptRequest(
                currencyCode = currencyCode
                , price = price
                , contents = contents
                , tax = tax
                , paymentMethod = paymentMethod
                , natureOfCost = natureOfCost
                , fileName = fileName
                , boxAccountId = boxAccountId
                , userId = userId
        ))
    }

    fun getAllReceipts(userToken: String?, offset: Long, count: Int): Observable<GetAllReceiptsResponse>
    {
        return App.getInstance().api.getAllReceipts(userToken = userToken, offset = offset, count = count)
    }
}

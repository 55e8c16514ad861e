/*
 * Declares the Retrofit REST endpoints the app calls: registering a device push token with device
 * details, looking up a token, downloading a PDF resource, recording a resource view and fetching
 * an event. The Callback methods run asynchronously and report through the supplied Callback.
 * getFile instead returns an Observable that emits the raw Response once subscribed.
 */
package com.valmerel.tango;

import com.valmerel.tango.util.Event_DAO;
import com.valmerel.tango.util.GcmCall_DAO;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;

import rx.Observable;

public interface Imp_API {

    /**
     * Each Field is sent as a form-encoded pair; BudUtil.postData fills them in and the reply is
     * parsed into GcmCall_DAO.
     */
    @FormUrlEncoded
    @POST("/device_info")
    void postGCM(
            @Field("event") String event,
            @Field("type") String type,
            @Field("token") String token,
            @Field("device") String device,
            @Field("os") String os,
            @Field("version") String version,
            @Field("bundle") String bundle,
            Callback<GcmCall_DAO> mGcmCall_DAO);

    @GET("/device_info/{token}")
    void getToken(
            @Path("token") String path,
            Callback<Response> response
    );

    @GET("/files/resource/{pdfName}")
    @Headers("Content-Type: application/pdf")
    Observable<Response> getFile(
            @Path("pdfName") String name
            );

    @FormUrlEncoded
    @POST("/m/event/{eventId}/resource/{resourceId}/resource_views")
    void postResource(
            @Path("eventId") String path,
            @Path("resourceId") String resourceId,
            @Field("token") String token,
            Callback<Response> response
    );

    @GET("/event/{eventId}")
    void getEventId(
            @Path("eventId") String path,
            Callback<Event_DAO> response
    );

}

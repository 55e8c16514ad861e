/*
 * Gson model of an API error body, read by ResultApiErrorHandler for its toast.
 */
package com.valmerel.tango;

import com.google.gson.annotations.SerializedName;

public class ResultAPI_Error {
    @SerializedName("statusCode")
    public String statusCode;

    @SerializedName("error")
    public String error;

    @SerializedName("message")
    public String message;
}

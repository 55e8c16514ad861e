/*
 * Gson model of the reply to the device registration post. It echoes the submitted event, type,
 * token, device, os, version and bundle, adds timestamps, and nests an Apps record. BudUtil
 * compares the top-level version with apps.version and, when the latter is higher, hands apps.url
 * to CallVerCheck.
 */
package com.valmerel.tango.util;

import com.google.gson.annotations.SerializedName;

public class GcmCall_DAO {

    @SerializedName("createdAt")
    public String createdAt;

    @SerializedName("updatedAt")
    public String updatedAt;

    @SerializedName("event")
    public String event;

    @SerializedName("type")
    public String type;

    @SerializedName("token")
    public String token;

    @SerializedName("device")
    public String device;

    @SerializedName("os")
    public String os;

    @SerializedName("version")
    public String version;

    @SerializedName("bundle")
    public String bundle;

    @SerializedName("regDate")
    public String regDate;

    @SerializedName("apps")
    public Apps apps;

    /**
     * App build record whose version and url drive the update check.
     */
    public class Apps {
        @SerializedName("createdAt")
        public String createdAt;

        @SerializedName("updatedAt")
        public String updatedAt;

        @SerializedName("id")
        public String id;

        @SerializedName("type")
        public String type;

        @SerializedName("version")
        public String version;

        @SerializedName("url")
        public String url;

        @SerializedName("bundle")
        public String bundle;
    }
}

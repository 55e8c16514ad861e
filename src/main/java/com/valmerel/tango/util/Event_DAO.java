/*
 * Gson model of an event record from the event endpoint. Every field is a String, including
 * timestamps, the deletion flag and location details such as map, address, telephone and place.
 * Fields absent from the JSON stay null.
 */
package com.valmerel.tango.util;

import com.google.gson.annotations.SerializedName;

public class Event_DAO {

    @SerializedName("id")
    public String id;

    @SerializedName("title")
    public String title;

    @SerializedName("eventId")
    public String eventId;

    @SerializedName("color")
    public String color;

    @SerializedName("createdAt")
    public String createdAt;

    @SerializedName("updatedAt")
    public String updatedAt;

    @SerializedName("is_delete")
    public String is_delete;

    @SerializedName("description")
    public String description;

    @SerializedName("user")
    public String user;

    @SerializedName("map")
    public String map;

    @SerializedName("address")
    public String address;

    @SerializedName("tel")
    public String tel;

    @SerializedName("place")
    public String place;
}

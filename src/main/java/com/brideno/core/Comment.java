package com.brideno.core;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * A VHX comment on a video, in the shape of the VHX comments JSON: its text, its date and the
 * customer who wrote it (under "_embedded").
 */
public class Comment {

    String content = "";
    @SerializedName("created_at")
    String createdAt = "";
    @SerializedName("_embedded")
    Embedded embedded;

    static class Embedded {
        Customer customer;
    }

    static class Customer {
        String name;
        Map<String, String> thumbnail;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * The commenter's name, or "" when the comment carries no customer.
     */
    public String getName() {
        if (embedded == null || embedded.customer == null || embedded.customer.name == null) {
            return "";
        }
        return embedded.customer.name;
    }

    /**
     * The address of the commenter's picture (its "small" size), or null when there is none.
     */
    public String getThumbnail() {
        if (embedded == null || embedded.customer == null || embedded.customer.thumbnail == null) {
            return null;
        }
        return embedded.customer.thumbnail.get("small");
    }
}

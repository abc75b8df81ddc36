package com.brideno.core.api.modules.response;

import java.util.ArrayList;
import java.util.List;

/**
 * A Kajabi comment or response. commentDate is an ISO 8601 date-time, so comments order by it as
 * text, oldest first.
 */
public class Comment implements Comparable<Comment> {
    public String name;
    public String comment;
    public String thumbnail;
    public String commentDate;
    public List<Comment> responses = new ArrayList<>();
    /**
     * Set on the responses of a comment when they are listed under it.
     */
    public transient boolean isResponses;

    @Override
    public int compareTo(Comment other) {
        String date = commentDate == null ? "" : commentDate;
        String otherDate = other.commentDate == null ? "" : other.commentDate;
        return date.compareTo(otherDate);
    }
}

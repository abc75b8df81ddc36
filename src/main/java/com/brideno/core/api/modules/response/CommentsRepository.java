package com.brideno.core.api.modules.response;

import java.util.ArrayList;
import java.util.List;

/**
 * The Kajabi comments of one post, top-level comments with their responses.
 */
public class CommentsRepository {
    public List<Comment> comments = new ArrayList<>();
}

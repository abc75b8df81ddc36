package com.brideno.core;

import java.util.List;

/**
 * The VHX comments of a video, newest first as the server sends them.
 */
public class Comments {

    public List<Comment> comments;
}

package com.brideno.core;

/**
 * A display option of a video in the app's server data; the app keeps the list but reads none of
 * its values.
 */
public class ViewOptions {
}

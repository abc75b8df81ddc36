/*
 * Plain holder for one track: its id, title, audio URL and image URL.
 */
package com.brideno.audio;

public class Audio {
    public String idAudio;
    public String title;
    public String urlAudio;
    public String urlImage;

}

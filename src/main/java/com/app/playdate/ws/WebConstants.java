package com.app.playdate.ws;

public class WebConstants {
    // The one server setting: the server stand-in on this machine unless -Dplaydate.server / -Dplaydate.socket say otherwise.
    public static final String BASE_URL = System.getProperty("playdate.server", "http://127.0.0.1:18080/");
    public static final String SOCKET_URL = System.getProperty("playdate.socket", "http://127.0.0.1:18081");
    public static final String URL_PROFILE_PICTURE_PATH = BASE_URL + "profile/";
    public static final String URL_IMAGE_PATH = BASE_URL + "media/";
    public static final String URL_THUMB_PATH = BASE_URL + "thumb/";
    public static final String URL_AUDIO_PATH = BASE_URL + "audio/";
}

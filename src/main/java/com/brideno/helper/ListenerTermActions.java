package com.brideno.helper;

/**
 * Told which button the user pressed on a terms screen; the argument names the screen that opened it.
 */
public interface ListenerTermActions {

    void onClickAccept(String parentScreen);

    void onClickDecline(String parentScreen);
}

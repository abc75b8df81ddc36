package com.brideno.core;

/**
 * Receives the touches of the buttons of a screen, by the button's text or tag.
 */
public interface LVAButtonTouchHandlerInterface {

    void processButtonTouch(String buttonName);
}

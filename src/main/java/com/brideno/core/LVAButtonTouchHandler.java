package com.brideno.core;

/**
 * The activity that hosts an LVAButtonGroup: the group hands it the text of each button released.
 */
public interface LVAButtonTouchHandler extends LVAButtonTouchHandlerInterface {
}

package com.adventnet.qengine.serverfwk.jsp.core;

/**
 * The recording and playing side of a message handler.
 */
public interface EventHandlerInterface {
}

package com.adventnet.qengine.serverfwk.status;

/**
 * Told of each status event that a StatusManager fires.
 */
public interface StatusEventListener {

    public void statusChanged(StatusEvent event);
}

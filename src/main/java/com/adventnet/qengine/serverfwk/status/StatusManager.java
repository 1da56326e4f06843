/*
 * Keeps listeners in the order they were added and calls each one synchronously, in that order,
 * for every fired event; a listener added twice is told twice.
 */
package com.adventnet.qengine.serverfwk.status;

import java.util.Vector;

/**
 * Hands each status event of a play to its listeners.
 */
public class StatusManager {
    Vector listeners = new Vector();

    public void addStatusEventListener(StatusEventListener listener){
        listeners.addElement(listener);
    }

    public Vector getAllEventListeners(){
        return listeners;
    }

    public void fireStatusEvent(StatusEvent event){
        for(int i=0; i<listeners.size(); i++)
            ((StatusEventListener)listeners.elementAt(i)).statusChanged(event);
    }
}

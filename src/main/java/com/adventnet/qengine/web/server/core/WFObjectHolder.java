/*
 * Holds one session's playback objects, all built around the same EventHandler. The PlayBackUtil
 * is made with the holder. The test controller is made on the first request and then reused, so
 * the player and the controller see the same session state.
 */
package com.adventnet.qengine.web.server.core;

import com.adventnet.qengine.web.server.util.PlayBackUtil;
import com.adventnet.qengine.web.server.util.WebScriptSequencer;

import java.util.Vector;

/**
 * The playing objects of a session.
 */
public class WFObjectHolder {
    EventHandler eventHandler;
    public WebFunctionalTestController testController = null;
    public PlayBackUtil playBackUtil = null;

    public WFObjectHolder(EventHandler eventHandler){
        this.eventHandler = eventHandler;
        playBackUtil = new PlayBackUtil(eventHandler);
    }

    /**
     * A new sequencer is returned on each call; the class has no fields, so nothing is shared
     * between calls.
     */
    public WebScriptSequencer getWebScriptSequencer(){
        return new WebScriptSequencer();
    }

    public WebFunctionalTestController getWebFunctionalTestController(Vector projects){
        // Created only once. Later calls return the same controller, so its browser details, range
        // settings and host/port choice carry over from one play to the next.
        if(testController == null)
            testController = new WebFunctionalTestController(eventHandler);
        return testController;
    }
}

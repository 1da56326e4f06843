package com.adventnet.qengine.web.status;

import com.adventnet.qengine.serverfwk.status.StatusEvent;
import com.adventnet.qengine.serverfwk.status.StatusEventListener;
import com.adventnet.qengine.serverfwk.util.ObjectPairContainer;

import java.util.Properties;

/**
 * Keeps the events of a script's play by case id: the script-level events (their id property is
 * the script's run id, given as scriptName, and they have no caseID) apart from its step events.
 */
public class WebClientEventListener implements StatusEventListener {
    ObjectPairContainer caseStatus = new ObjectPairContainer();
    ObjectPairContainer scriptStatus = new ObjectPairContainer();

    public synchronized void statusChanged(StatusEvent event){
        Properties props = event.getProperties();
        if(props != null && props.get("id").equals(props.get("scriptName")) && !props.containsKey("caseID"))
            scriptStatus.addObjectPair(event.getCaseID(),event);
        else
            caseStatus.addObjectPair(event.getCaseID(),event);
    }

    public ObjectPairContainer getAllCaseStatus(){
        return caseStatus;
    }

    public ObjectPairContainer getAllScriptStatus(){
        return scriptStatus;
    }

    public void clear(){
        caseStatus = new ObjectPairContainer();
        scriptStatus = new ObjectPairContainer();
    }
}

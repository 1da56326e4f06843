/*
 * Carries one result through the status listeners: the case ID, a severity, a Status holding the
 * code and message, and remarks. Properties are optional and are attached after construction.
 * toString shows only the status message.
 */
package com.adventnet.qengine.serverfwk.status;

import com.adventnet.qengine.server.Status;

import java.util.Properties;

/**
 * The result of one step (a case) or of a whole script, as fired during a play.
 */
public class StatusEvent {
    String caseID;
    String severity;
    Status status;
    String remarks;
    /**
     * Stays null until setProperties is called, so readers must allow for an event with no
     * properties.
     */
    Properties properties = null;

    public StatusEvent(String caseID,String severity,Status status,String remarks){
        this.caseID = caseID;
        this.severity = severity;
        this.status = status;
        this.remarks = remarks;
    }

    public String getCaseID(){
        return caseID;
    }

    public String getSeverity(){
        return severity;
    }

    public Status getStatus(){
        return status;
    }

    public String getRemarks(){
        return remarks;
    }

    public Properties getProperties(){
        return properties;
    }

    public void setProperties(Properties properties){
        this.properties = properties;
    }

    /**
     * Needs a non-null status, because the message is read from it.
     */
    public String toString(){
        return status.getMessage();
    }
}

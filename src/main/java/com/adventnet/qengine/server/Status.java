package com.adventnet.qengine.server;

import com.adventnet.testtools.common.util.XMLNode;

import java.util.Vector;

/**
 * The status of a step or a script: a code, named by the project's StatusConfig.xml, and a
 * message carrying the debug info.
 */
public class Status {
    int statusCode;
    String message;

    public Status(int statusCode,String message){
        this.statusCode = statusCode;
        this.message = message;
    }

    /**
     * Returns the name that the status list gives for this code, or null when it has none. The
     * list holds the child nodes of PROJECTHOME/conf/StatusConfig.xml, each with name and code.
     */
    public String getStatusValue(Vector statusObjectVec){
        for(int i=0; statusObjectVec != null && i<statusObjectVec.size(); i++){
            XMLNode node = (XMLNode)statusObjectVec.elementAt(i);
            if(String.valueOf(statusCode).equals(node.getAttribute("code")))
                return (String)node.getAttribute("name");
        }
        return null;
    }

    public String getMessage(){
        return message;
    }

    public String toString(){
        return message;
    }
}

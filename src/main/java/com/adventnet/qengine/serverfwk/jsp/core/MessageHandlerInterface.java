package com.adventnet.qengine.serverfwk.jsp.core;

import java.net.Socket;

/**
 * A handler of the messages of one kind of client, held by the session's EventProcessor.
 */
public interface MessageHandlerInterface {

    public String getType();

    public void setRequiredInstances(EventProcessor evp,Socket socket,String ip);

    public void handleMessage(String message);

    public void notifyBrowserClosed();

    public void notifyShutdown();
}

package com.adventnet.qengine.serverfwk.jsp.core;

import com.adventnet.qengine.web.server.core.WFMessageHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One per client session (the client's address): holds its connection and its message handlers.
 * main starts the server, which listens on a loopback port for the browser toolbar.
 */
public class EventProcessor {
    public static boolean isRBM = false;
    public static Hashtable clientStateTable = new Hashtable();
    static Hashtable processors = new Hashtable();

    public String currentTheme = "default";
    public String currentBrowser = "";
    public String rbmResourceId = null;
    public String rbmScript = null;
    public String rbmSuite = null;
    Vector messageHandlers = new Vector();
    OutputStream out = null;

    EventProcessor(){
        messageHandlers.addElement(new WFMessageHandler());
    }

    public static synchronized EventProcessor getInstance(String session){
        EventProcessor evp = (EventProcessor)processors.get(session);
        if(evp == null){
            evp = new EventProcessor();
            processors.put(session,evp);
        }
        return evp;
    }

    public MessageHandlerInterface getMessageHandler(String type){
        for(Enumeration en = messageHandlers.elements(); en.hasMoreElements();){
            MessageHandlerInterface handler = (MessageHandlerInterface)en.nextElement();
            if(handler.getType().equals(type))
                return handler;
        }
        return null;
    }

    /**
     * Writes the message to the client; false when there is no open connection.
     */
    public synchronized boolean sendMessage(String message){
        try{
            out.write(message.getBytes("UTF-8"));
            out.flush();
            return true;
        }
        catch(Exception e){
            return false;
        }
    }

    /**
     * The page that tells the toolbar of an error, by its code.
     */
    public String getErrorPageLink(String errorCode,boolean fromPlay){
        return "/qehome/error.html?errorcode="+errorCode+(fromPlay ? "&source=play" : "");
    }

    /**
     * Reads the messages of one connection, each ended by a 0 byte, byte by byte so that the
     * bytes of a screenshot that follow its message stay in the stream for the handler.
     */
    void serve(Socket socket) throws Exception {
        String ip = socket.getInetAddress().getHostAddress();
        out = socket.getOutputStream();
        clientStateTable.put(ip,socket);
        WFMessageHandler handler = (WFMessageHandler)getMessageHandler("WFT");
        handler.setRequiredInstances(this,socket,ip);
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        int b;
        while((b = in.read()) != -1){
            if(b != 0){
                message.write(b);
                continue;
            }
            String text = message.toString("UTF-8").trim();
            message.reset();
            if(text.length() > 0)
                handler.handleMessage(text);
        }
        socket.close();
        handler.connected = false;
        if(isRBM || handler.fromCommandline)
            handler.notifyBrowserClosed();
    }

    /**
     * Starts the server on the loopback port given as the first argument or the server.port
     * setting (9000 when neither is given); its shutdown stops the tests in play and lets the
     * current script be reported. With -Drbm=true it plays in RBM mode, the suite,
     * script and resource id coming from rbm.suite, rbm.script and rbm.resourceid.
     */
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("server.port","9000"));
        isRBM = Boolean.getBoolean("rbm");
        Runtime.getRuntime().addShutdownHook(new Thread(){
            public void run(){
                for(Enumeration en = processors.elements(); en.hasMoreElements();){
                    WFMessageHandler handler = (WFMessageHandler)((EventProcessor)en.nextElement()).getMessageHandler("WFT");
                    handler.notifyShutdown();
                    if(handler.eventHandler != null)
                        handler.eventHandler.waitForCurrentScriptCompletion();
                }
            }
        });
        ServerSocket server = new ServerSocket(port,50,InetAddress.getLoopbackAddress());
        System.out.println("Server listening on "+server.getLocalSocketAddress());
        while(true){
            final Socket socket = server.accept();
            final EventProcessor evp = getInstance(socket.getInetAddress().getHostAddress());
            if(isRBM){
                evp.rbmSuite = System.getProperty("rbm.suite");
                evp.rbmScript = System.getProperty("rbm.script");
                evp.rbmResourceId = System.getProperty("rbm.resourceid");
            }
            new Thread(new Runnable(){
                public void run(){
                    try{
                        evp.serve(socket);
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
}

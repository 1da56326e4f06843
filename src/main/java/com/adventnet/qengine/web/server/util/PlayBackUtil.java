/*
 * Plays one script at a time. playScript resets the per-script state and walks the lines,
 * following the controller's line range and both stop flags. playLine parses a call and applies
 * the host/port replacements. It looks up the map node, waits in step mode and closes any pending
 * unexpected popup. It then sends the call and turns the toolbar's answer into an event through
 * report. The first failing report sets failure, which playScript turns into its result. Fields
 * such as lineNo and statusManager describe the script in play and are overwritten by each
 * playScript call.
 */
package com.adventnet.qengine.web.server.util;

import com.adventnet.qengine.server.Status;
import com.adventnet.qengine.serverfwk.status.StatusEvent;
import com.adventnet.qengine.serverfwk.status.StatusManager;
import com.adventnet.qengine.serverfwk.util.WebDataUtil;
import com.adventnet.qengine.web.server.core.EventHandler;
import com.adventnet.qengine.web.server.core.WFMessageHandler;
import com.adventnet.qengine.web.server.core.WebFunctionalTestController;
import com.adventnet.testtools.common.util.XMLDataReader;
import com.adventnet.testtools.common.util.XMLNode;

import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays a script line by line through the toolbar. Comments are skipped, useLocalMapFile() and
 * useSuiteLevelMapFile() choose the map, window functions select the window node of the map and
 * are sent as actions, and every other call is sent as a step, with the properties of its
 * element in the window when the map holds it. Each step and action gives a status event.
 */
public class PlayBackUtil {
    /**
     * Commas wrap every name, so a lookup of "," + name + "," matches whole names only: "setText"
     * matches, but "set" does not.
     */
    static final String ELEMENT_FUNCTIONS = ",clickLink,setText,selectItem,clickButton,clickImage,clickMap,keyPressed,mouseOver,showContextmenu,";
    EventHandler eventHandler;
    public String currentPopupWindow = null;
    /**
     * handlePopup acts only when a popup is named and this is false, and then clears both fields.
     */
    public boolean ueHandlingDone = true;
    boolean stopped = false;
    StatusManager statusManager = null;
    WebDataUtil webDataUtil = null;
    String runid = null;
    String scriptName = null;
    String line = null;
    int lineNo = 0;
    /**
     * mapRoot is chosen by the use…MapFile lines. windowNode is set by window functions and
     * searched by element functions.
     */
    XMLNode mapRoot = null;
    XMLNode windowNode = null;
    /**
     * Stays null until the first failing report of the script.
     */
    public String failure = null;

    public PlayBackUtil(EventHandler eventHandler){
        this.eventHandler = eventHandler;
    }

    public void stop(){
        stopped = true;
    }

    public void displayMessage(String message){
        System.out.println("WF : displayMessage : "+message);
        eventHandler.messageHandler.sendMessage("<play_message text=\""+escape(message)+"\"/>\n\0");
    }

    /**
     * Reports a status of the current line of the script in play, if any.
     */
    public void reportStatus(String remarks,int code,String message){
        // statusManager is non-null only while playScript runs, so calls made outside a play
        // report nothing.
        if(statusManager != null)
            report("reportStatus",code,message,remarks,null);
    }

    /**
     * Plays the script; returns whether all its steps passed, with the first failure in failure.
     */
    public boolean playScript(String path,String runid,StatusManager manager,WebDataUtil data) throws Exception {
        this.runid = runid;
        this.statusManager = manager;
        this.webDataUtil = data;
        File scriptFile = new File(path);
        // Example: "login.wcs" gives "login", which names the local map "login.map" and starts
        // every case id.
        scriptName = scriptFile.getName().replaceAll("\\.wcs$","");
        // These are reset so the map, window and failure of the previous script do not carry over.
        stopped = false;
        failure = null;
        mapRoot = null;
        windowNode = null;
        // Reads the file as UTF-8. A read error throws to the caller, which records it as a failed
        // script.
        List lines = Files.readAllLines(scriptFile.toPath());
        WebFunctionalTestController controller = eventHandler.wfObjectHolder.testController;
        // lineNo is a field counted from 1, so report and the step notices use the current line.
        for(lineNo = 1; lineNo <= lines.size() && !stopped && !eventHandler.playStopped; lineNo++){
            line = ((String)lines.get(lineNo-1)).trim();
            if(controller.rangeFlag && !controller.executeFrom && lineNo > controller.executeUpToLine)
                break;
            // Lines before the start line still run through playLine, so their window selection
            // updates windowNode, but they are not sent. Map lines at any position always load.
            boolean inRange = !(controller.rangeFlag && controller.executeFrom && lineNo < controller.executeUpToLine);
            if(line.length() == 0 || line.startsWith("#"))
                continue;
            if(line.startsWith("useLocalMapFile"))
                mapRoot = new XMLDataReader(scriptFile.getParent()+File.separator+scriptName+".map",false).getRootNode();
            else if(line.startsWith("useSuiteLevelMapFile"))
                mapRoot = new XMLDataReader(data.PROJECTHOME+File.separator+"conf"+File.separator+"global.map",false).getRootNode();
            else
                playLine(line.replaceFirst("^result\\s*=\\s*",""),inRange);
        }
        statusManager = null;
        return failure == null;
    }

    private void playLine(String call,boolean inRange){
        int open = call.indexOf("(");
        // A line not shaped as name(…) is skipped with no status event.
        if(open == -1 || !call.endsWith(")"))
            return;
        String function = call.substring(0,open).trim();
        // Example: setText("user","bob") gives the args "\"user\",\"bob\"".
        String args = call.substring(open+1,call.length()-1).trim();
        for(Enumeration en = webDataUtil.replaceTable.keys(); en.hasMoreElements();){
            String key = (String)en.nextElement();
            args = args.replace(key,(String)webDataUtil.replaceTable.get(key));
        }
        // Takes the first double-quoted argument, where a backslash escapes the next character and
        // stays in the text. Args without a leading quote give "".
        Matcher m = Pattern.compile("^\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(args);
        String firstArg = m.find() ? m.group(1) : "";
        // A window function is set…Window, set…Dialog, set…Popup, or any function starting with
        // "close".
        boolean window = (function.startsWith("set") && (function.indexOf("Window") != -1 || function.indexOf("Dialog") != -1 || function.indexOf("Popup") != -1)) || function.startsWith("close");
        XMLNode node = null;
        // A window function ending in NM neither looks up the map nor changes windowNode.
        if(window && !function.endsWith("NM"))
            windowNode = node = getChild(mapRoot,firstArg);
        else if(!window)
            node = getChild(windowNode,firstArg);
        // The lookup comes before this check so out-of-range lines still select their window.
        if(!inRange)
            return;
        // Handled here with no status event.
        if(function.equals("displayMessage")){
            displayMessage(firstArg);
            return;
        }
        // Step mode sends a pause notice, then polls every 50 ms until a resume, a stop, or the
        // end of step mode. playResumed is cleared afterwards, so each resume releases one step.
        if(eventHandler.stepExec){
            eventHandler.messageHandler.sendMessage("<play_notify method=\"notifyStepPause\" line=\""+lineNo+"\"/>\n\0");
            while(eventHandler.stepExec && !eventHandler.playResumed && !stopped)
                pause();
            eventHandler.playResumed = false;
            if(stopped || eventHandler.playStopped)
                return;
        }
        handlePopup();
        // Only window functions and the listed element functions fail when they are not in the
        // map; other calls are sent with empty props. Variants such as "selectItemByIndex" are
        // checked as "selectItem".
        if(node == null && !function.endsWith("NM") && (window || ELEMENT_FUNCTIONS.indexOf(","+function.replaceFirst("^selectItem.*","selectItem")+",") != -1)){
            report(function,1,(window ? "Window " : "Element ")+firstArg+" is not in the map",line,null);
            return;
        }
        StringBuffer props = new StringBuffer();
        // The node's attributes are joined with the EventHandler's separators, in Hashtable order.
        Hashtable attrs = (node == null || node.getAttributeList() == null) ? new Hashtable() : node.getAttributeList();
        for(Enumeration en = attrs.keys(); en.hasMoreElements();){
            Object key = en.nextElement();
            props.append(props.length() == 0 ? "" : eventHandler.propSeparator).append(key).append(eventHandler.nameValSeparator).append(attrs.get(key));
        }
        WFMessageHandler handler = eventHandler.messageHandler;
        String tag = window ? "play_action" : "play_step";
        String message = "<"+tag+" function=\""+escape(function)+"\" line=\""+lineNo+"\" mode=\""+escape(handler.playMode)+"\" args=\""+escape(args)+"\" props=\""+escape(props.toString())+"\"/>\n\0";
        String answer = window ? handler.sendAndReceiveActionMessage(message) : handler.sendAndReceiveMessage(message);
        // A step passes only when the answer ends with ":SUCCESS".
        if(answer != null && answer.endsWith(":SUCCESS")){
            report(function,0,"PASSED",line,null);
            return;
        }
        // Strips a leading "PlayStatus:FAILED" or "PlayAction:FAILED" and the spaces after it; a
        // null answer gets a fixed reason.
        String reason = (answer == null) ? "No answer from the toolbar" : answer.replaceFirst("^Play(Status|Action):FAILED\\s*","");
        String shot = null;
        if(answer != null && answer.indexOf(":FAILED") != -1){
            shot = runid.replace('/','_')+"_line"+lineNo+".png";
            String result = handler.sendAndReceiveImage("<play_snapshot name=\""+shot+"\"/>\n\0",webDataUtil.TEST_REPORTS_DIR,webDataUtil.TEST_CURRENT_REPORTS_DIR,shot);
            // When the snapshot fails, the event carries no screenshotname.
            if(result == null || !result.endsWith(":SUCCESS"))
                shot = null;
        }
        report(function,1,reason,line,shot);
    }

    /**
     * An unexpected popup that the toolbar told of is closed and reported before the next step.
     */
    private void handlePopup(){
        if(currentPopupWindow == null || ueHandlingDone)
            return;
        String popup = currentPopupWindow;
        ueHandlingDone = true;
        currentPopupWindow = null;
        displayMessage("Unexpected popup window "+popup+" is closed");
        // Closes the popup by name as the quoted first argument, with no map properties.
        eventHandler.messageHandler.sendAndReceiveActionMessage("<play_action function=\"closeWindow\" line=\""+lineNo+"\" mode=\"\" args=\"&quot;"+escape(popup)+"&quot;\" props=\"\"/>\n\0");
        // Reported with code 1, so an unexpected popup makes the script fail.
        report("closeWindow",1,"Unexpected popup window "+popup,"closeWindow(\""+popup+"\")",null);
    }

    private void report(String function,int code,String message,String remarks,String screenshot){
        // Example: "login-setText Line : 12".
        String caseID = scriptName+"-"+function+" Line : "+lineNo;
        StatusEvent event = new StatusEvent(caseID,"Major",new Status(code,message),remarks);
        Properties props = new Properties();
        props.put("id",caseID);
        props.put("scriptName",runid);
        props.put("lineno",String.valueOf(lineNo));
        props.put("time",String.valueOf(System.currentTimeMillis()));
        props.put("severity","Major");
        if(screenshot != null)
            props.put("screenshotname",screenshot);
        event.setProperties(props);
        // Only the first failure is kept.
        if(code != 0 && failure == null)
            failure = "Line "+lineNo+" : "+message;
        // Requires a non-null statusManager, which holds only while playScript runs.
        statusManager.fireStatusEvent(event);
    }

    private XMLNode getChild(XMLNode parent,String id){
        if(parent == null)
            return null;
        for(Enumeration en = parent.children(); en.hasMoreElements();){
            XMLNode child = (XMLNode)en.nextElement();
            // Matches on the ID attribute, and the first matching child wins.
            if(id.equals(child.getAttribute("ID")))
                return child;
        }
        return null;
    }

    private void pause(){
        try{
            Thread.sleep(50);
        }
        catch(InterruptedException e){
            // An interrupt is treated as a stop.
            stopped = true;
        }
    }

    static String escape(String text){
        // "&" is replaced first so the entities added later are not escaped again: a"b becomes
        // a&quot;b.
        return (text == null) ? "" : text.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;");
    }
}

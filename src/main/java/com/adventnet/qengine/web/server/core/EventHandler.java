/*
 * Holds one session's recording and playback state and routes toolbar events into the script's map
 * and page files. The constructor builds a MapFileHandler and a WFObjectHolder around this
 * handler. createScript, or initLearnMode in learn mode, should run before events are saved,
 * because it sets the suite, script and directory that the map and page properties use. Recorded
 * events arrive as name::value pairs joined by ;;, the separators sendRecorderSettings sends to
 * the toolbar. Checkpoint events are passed on to a WFFunctionGeneratorStateBean.
 */
package com.adventnet.qengine.web.server.core;

import com.adventnet.qengine.serverfwk.jsp.core.EventHandlerInterface;
import com.adventnet.qengine.serverfwk.jsp.core.EventProcessor;
import com.adventnet.qengine.web.jsp.bean.ScriptEditorBean;
import com.adventnet.qengine.web.jsp.bean.WFFunctionGeneratorStateBean;
import com.adventnet.qengine.web.server.util.MapFileHandler;
import com.adventnet.testtools.common.util.GenericUtil;
import com.adventnet.testtools.common.util.XMLDataReader;
import com.adventnet.testtools.common.util.XMLNode;
import com.adventnet.testtools.framework.util.ProjectFileReader;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The recording and playing state of a session: the script in work, its map and the play
 * settings of its suite.
 */
public class EventHandler implements EventHandlerInterface {
    public EventProcessor eventProcessor = null;
    public WFMessageHandler messageHandler = null;
    public MapFileHandler mapHandler = null;
    public WFObjectHolder wfObjectHolder = null;
    public PageProperties pageProps = null;
    public ScriptEditorBean sebean = new ScriptEditorBean();
    public WFFunctionGeneratorStateBean functionGeneratorBean = null;
    public String script = null;
    public String scriptDir = null;
    String suite = null;
    public boolean suiteLevel = false;
    public boolean modulePlay = false;
    public boolean stepExec = false;
    public boolean rangeFlag = false;
    public boolean executeFrom = false;
    public int executeUpto = 10000000;
    public boolean playStopped = false;
    public boolean playResumed = false;
    public boolean playInInitializing = false;
    public boolean browserReinitState = false;
    public boolean notifyJSError = false;
    /**
     * In milliseconds; 60000 equals the 60-second default that readAndUpdateSuiteProperties
     * applies.
     */
    public int browserCrashTimeout = 60000;
    /**
     * Subtracted from System.currentTimeMillis to give the time that saveCheckPointEvent hands to
     * the map; while it stays 0, that time is the raw clock value.
     */
    public long timeElapsed = 0;
    // The recorded event "function[name::value;;name::value]" is split with these.
    public String propSeparator = ";;";
    public String nameValSeparator = "::";
    /**
     * Filled by getComment on first use and then reused, so later edits to fguitemplate.xml are
     * not seen by this handler.
     */
    Hashtable comments = null;

    public EventHandler(EventProcessor evp,WFMessageHandler handler,String session){
        // Sets the processor and message handler before the helpers that receive this handler are
        // created.
        setRequiredInstances(evp,handler,session);
        mapHandler = new MapFileHandler(this);
        wfObjectHolder = new WFObjectHolder(this);
    }

    public void setRequiredInstances(EventProcessor evp,WFMessageHandler handler,String session){
        eventProcessor = evp;
        messageHandler = handler;
    }

    public void createScript(String suite,String filePath,String script) throws Exception {
        this.suite = suite;
        this.script = script;
        this.scriptDir = filePath;
        // A new script is script-level, so any earlier suite-level flag is cleared.
        this.suiteLevel = false;
        // If this throws, the fields above already name the new script.
        mapHandler.createMapFile(suite,filePath,script);
    }

    public String getSuite(){
        return suite;
    }

    public void setSuite(String suite){
        this.suite = suite;
    }

    public boolean getSuiteLevel(){
        return suiteLevel;
    }

    public void setSuiteLevel(boolean level){
        suiteLevel = level;
    }

    public String getScriptPath(){
        // Built from the current suite, so it reflects whatever setSuite or createScript set last.
        return GenericUtil.getTestDir()+File.separator+"projects"+File.separator+suite+File.separator+"webscripts";
    }

    public void initScriptInstances(){
        // Picks up the RBM flag set at server start and drops the previous script's editor text.
        mapHandler.setRBMMode(EventProcessor.isRBM);
        sebean = new ScriptEditorBean();
    }

    /**
     * Tells the toolbar how to write the events it records.
     */
    public void sendRecorderSettings(){
        // Ends with the same 0 byte that the server uses to split the messages it reads from the
        // toolbar.
        messageHandler.sendMessage("<recorder_settings propseparator=\""+propSeparator+"\" namevalseparator=\""+nameValSeparator+"\"/>\n\0");
    }

    /**
     * Reads projects/<suite>/conf/suite.properties: wf_browser_crash_timeout (seconds, 60 when
     * unset) and wf_notify_js_error.
     */
    public void readAndUpdateSuiteProperties(){
        Properties props = ProjectFileReader.loadProperties(GenericUtil.getTestDir()+File.separator+"projects"+File.separator+suite+File.separator+"conf"+File.separator+"suite.properties");
        try{
            // The setting is in seconds and stored in milliseconds, so 90 gives 90000. A value
            // that is not a number is printed, and the previous timeout is kept.
            browserCrashTimeout = Integer.parseInt(props.getProperty("wf_browser_crash_timeout","60").trim())*1000;
        }
        catch(NumberFormatException e){
            e.printStackTrace();
        }
        // Only the exact text true turns this on; unset or any other value turns it off, even if
        // it was on before.
        notifyJSError = "true".equals(props.getProperty("wf_notify_js_error"));
    }

    public PageProperties initPageProperties(){
        // Needs createScript first, because the file sits beside the script, for example
        // <scriptDir>/Login.pageprops.
        pageProps = new PageProperties(scriptDir+File.separator+script+".pageprops");
        return pageProps;
    }

    public void savePageProperties(String pageProperties){
        // Page properties that arrive before initPageProperties are dropped.
        if(pageProps != null)
            pageProps.addPageProperties(pageProperties);
    }

    public void savePageEvents(String event){
        mapHandler.savePageEvents(event);
    }

    /**
     * The analog event is the recorded line itself, e.g. a dragAndDropAnalog call with its path.
     */
    public void saveAnalogEvent(String event) throws Exception {
        mapHandler.writeToScript(event);
    }

    public void notifyStopRecord(){
        messageHandler.sendMessage("<record_notify method=\"notifyStopRecord\" script=\""+script+"\"/>\n\0");
    }

    /**
     * Puts the checked element into the map and hands its IDs and properties to the session's
     * function generator, which builds the check from them.
     */
    public void saveCheckPointEvent(String event){
        // The script is saved straight after the map insert, so the checkpoint is kept even if
        // recording stops next.
        Hashtable ids = mapHandler.insertIntoMapAndReturnID(event,System.currentTimeMillis()-timeElapsed,true);
        mapHandler.saveScriptWhenStopped();
        Hashtable props = new Hashtable();
        // Splits on ;; and then only on the first ::, so a value may itself contain ::; for
        // example, text::a::b gives text -> a::b. A part with no :: is skipped.
        String[] pairs = event.split(propSeparator);
        for(int i=0; i<pairs.length; i++){
            String[] pair = pairs[i].split(nameValSeparator,2);
            if(pair.length == 2)
                props.put(pair[0],pair[1]);
        }
        // The bean is made once and reused, so each checkpoint replaces the previous one's IDs and
        // properties before marking it ready.
        if(functionGeneratorBean == null)
            functionGeneratorBean = new WFFunctionGeneratorStateBean();
        functionGeneratorBean.setMapIDProps(ids);
        functionGeneratorBean.setElementIdentProps(props);
        functionGeneratorBean.setReadyState(true);
    }

    public void initLearnMode(String repositoryMapPath){
        mapHandler.createMapFileOnLearnMode(repositoryMapPath);
    }

    public void saveLearnEvent(String event){
        // Learn events are stored with time 0 rather than an elapsed time.
        mapHandler.insertIntoMapAndReturnID(event,0,true);
        mapHandler.saveScriptWhenStopped();
    }

    /**
     * The color and background-color entries, "rgb(r, g, b)" written as "#RRGGBB".
     */
    public Hashtable stripHashForStyleProps(Hashtable property){
        Hashtable styles = new Hashtable();
        String[] keys = {"color","background-color"};
        // Finds rgb(...) anywhere in the value, with any spacing; values in other forms, such as
        // #fff or red, are kept as they are.
        Pattern rgb = Pattern.compile("rgb\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)");
        for(int i=0; i<keys.length; i++){
            String value = (String)property.get(keys[i]);
            if(value == null)
                continue;
            Matcher m = rgb.matcher(value);
            if(m.find())
                value = String.format("#%02X%02X%02X",Integer.valueOf(m.group(1)),Integer.valueOf(m.group(2)),Integer.valueOf(m.group(3)));
            // Only color and background-color are copied; a key missing from the input stays
            // absent from the result.
            styles.put(keys[i],value);
        }
        return styles;
    }

    /**
     * The comment line written before a recorded call of the function: its comment in
     * conf/fguitemplate.xml, "" when it has none.
     */
    public String getComment(String function){
        if(comments == null){
            comments = new Hashtable();
            XMLDataReader reader = new XMLDataReader(GenericUtil.getTestDir()+File.separator+"conf"+File.separator+"fguitemplate.xml",false);
            for(Enumeration en = reader.getRootChildNodes().elements(); en.hasMoreElements();){
                XMLNode node = (XMLNode)en.nextElement();
                // Entries with no comment attribute are skipped, so those functions get an empty
                // comment.
                if(node.getAttribute("comment") != null)
                    comments.put(node.getAttribute("name"),node.getAttribute("comment"));
            }
        }
        // The name is trimmed before the lookup, so surrounding spaces do not cause a miss.
        String comment = (String)comments.get(function.trim());
        // Ends with CRLF so the comment sits on its own line above the recorded call.
        return (comment == null) ? "" : "# "+comment+"\r\n";
    }

    /**
     * Waits until the controller has finished the script it plays; returns at once on the play
     * thread itself.
     */
    public void waitForCurrentScriptCompletion(){
        WebFunctionalTestController controller = wfObjectHolder.testController;
        // Polls every 50 ms while a script is in progress. Returning at once on the play thread
        // stops that thread from waiting on itself, and a missing controller means there is
        // nothing to wait for.
        while(controller != null && controller.scriptInProgress && Thread.currentThread() != controller.playThread){
            try{
                Thread.sleep(50);
            }
            catch(InterruptedException e){
                // An interrupt ends the wait at once.
                return;
            }
        }
    }
}

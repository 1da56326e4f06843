/*
 * Drives a play across projects. For each project, runProjects loads the suite properties and
 * clears the old testresults.xml. It loads a host/port replacement table when asked, then plays
 * each script of the session's sequence file through PlayBackUtil.playScript. Each script gets its
 * own StatusManager and listener, a start event, a result event and a generated report, and each
 * project then gets its report copy and mails. stopTest sets a flag that both loops and the player
 * check, and a browser crash hands control to recoverFromCrash.
 */
package com.adventnet.qengine.web.server.core;

import com.adventnet.qengine.server.Status;
import com.adventnet.qengine.serverfwk.status.StatusEvent;
import com.adventnet.qengine.serverfwk.status.StatusManager;
import com.adventnet.qengine.serverfwk.util.WebDataUtil;
import com.adventnet.qengine.web.server.util.WebClientUtil;
import com.adventnet.qengine.web.server.util.WebScriptSequencer;
import com.adventnet.qengine.web.status.WebClientEventListener;
import com.adventnet.testtools.common.util.GenericUtil;
import com.adventnet.testtools.common.util.XMLDataReader;
import com.adventnet.testtools.common.util.XMLNode;
import com.adventnet.testtools.framework.util.ProjectFileReader;

import java.io.File;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Plays the sequenced scripts of each project of a play, reports each script, and after each
 * project copies the run's reports and sends its summary and comparison mails; then tells the
 * toolbar that the play has ended, with the link of the report.
 */
public class WebFunctionalTestController {
    EventHandler eventHandler;
    public boolean playInProgress = false;
    public boolean scriptInProgress = false;
    public String browserName = "";
    public String browserVersion = "";
    /**
     * Only the exact text "true" makes runProjects load the host/port table; reIntializeState sets
     * it back to "false".
     */
    public String changeHostPort = "false";
    public String hostPortFilename = "";
    public boolean rangeFlag = false;
    public boolean executeFrom = false;
    public int executeUpToLine = 10000000;
    Thread playThread = null;
    boolean stopped = false;

    public WebFunctionalTestController(EventHandler eventHandler){
        this.eventHandler = eventHandler;
    }

    /**
     * Clears the stop, resume and crash flags that a previous play or crash leaves set. It does
     * not touch playInProgress or the range settings.
     */
    public void reIntializeState(){
        stopped = false;
        eventHandler.playResumed = false;
        changeHostPort = "false";
        eventHandler.messageHandler.browserCrashed = false;
        eventHandler.messageHandler.currentScriptPlayStopped = false;
    }

    public void stopTest(){
        stopped = true;
        // The player checks its own flag on each line, so the current script ends after its
        // current step and no later script or project starts.
        eventHandler.wfObjectHolder.playBackUtil.stop();
    }

    public void runProjects(Vector projects){
        playInProgress = true;
        playThread = Thread.currentThread();
        WFMessageHandler handler = eventHandler.messageHandler;
        String session = handler.sessionVariable;
        String reportLink = "";
        for(int i=0; i<projects.size() && !stopped; i++){
            String project = (String)projects.elementAt(i);
            WebDataUtil data = new WebDataUtil(project,session);
            eventHandler.setSuite(project);
            eventHandler.readAndUpdateSuiteProperties();
            new File(data.TEST_REPORTS_DIR+File.separator+"testresults.xml").delete();
            if("true".equals(changeHostPort))
                loadHostPort(data);
            WebClientUtil util = new WebClientUtil();
            util.webDataUtil = data;
            util.testDurationStartTime = System.currentTimeMillis();
            // This file is written by WebScriptSequencer.readAndSequence or
            // formSequenceFromTemplate. An unreadable or missing file gives an empty Vector, so
            // the project plays nothing but still gets its report copy and mails.
            Vector scripts = new XMLDataReader(GenericUtil.getTestDir()+File.separator+"projects"+File.separator+project+File.separator+"conf"+File.separator+"Sequence"+File.separator+session+"_WebScriptSequence.xml",false).getRootChildNodes();
            for(int s=0; s<scripts.size() && !stopped; s++){
                XMLNode node = (XMLNode)scripts.elementAt(s);
                String path = (String)node.getAttribute("path");
                // A relative script path is resolved against the test dir.
                if(!new File(path).isAbsolute())
                    path = GenericUtil.getTestDir()+File.separator+path;
                // Example: path ".../webscripts/auth/login/login.wcs" with name "login" gives the
                // run id "auth/login".
                playScript(util,path,WebScriptSequencer.getRunID(path,(String)node.getAttribute("name")));
                // A false result from the crash recovery ends only this project's scripts. Its
                // reports and mails below still run, and the next project starts unless the play
                // was stopped.
                if(handler.browserCrashed && !recoverFromCrash())
                    break;
            }
            util.copyCurrentReports("");
            if(handler.fromCommandline)
                util.setMailID(handler.regressionEmail);
            else
                util.updateMailProperties();
            // A scheduled regression names its schedule after "__" in the session id of the summary.
            Hashtable regression = handler.fromCommandline ? handler.getRegressionDetails() : null;
            // Example: session "abc" and schedule id "42" give the summary session "abc__42", and
            // the last argument becomes true. The zip is sent unless sendSummaryZip is exactly
            // "false", and a null value also sends it.
            String scheduleID = (regression == null) ? null : (String)regression.get("scheduleid");
            util.sendSummaryReport(browserName,browserVersion,(scheduleID != null) ? session+"__"+scheduleID : session,!"false".equals(handler.sendSummaryZip),scheduleID != null);
            util.sendComparisonReport(session);
            // This is overwritten for each project, so the end notice links the last project
            // played; it stays empty when no project ran.
            reportLink = "/qehome/projects/"+project+"/"+data.TEST_REPORTS_DIR_NAME+"/index.html";
        }
        playInProgress = false;
        // Every message this code sends to the toolbar ends with a newline and a NUL character.
        handler.sendMessage("<play_notify method=\"notifyEndOfPlay\" reporturi=\""+reportLink+"\"/>\n\0");
    }

    /**
     * A regression's host/port change: projects/<project>/conf/HostPort/<name>.properties maps
     * each recorded host:port to the one to play against.
     */
    private void loadHostPort(WebDataUtil data){
        // PlayBackUtil.playLine replaces each key of this table with its value in every step's
        // arguments.
        data.replaceTable.putAll(ProjectFileReader.loadProperties(data.PROJECTHOME+File.separator+"conf"+File.separator+"HostPort"+File.separator+hostPortFilename+".properties"));
    }

    private void playScript(WebClientUtil util,String path,String runid){
        // A new manager and listener for each script keep one script's events apart from
        // another's.
        StatusManager manager = new StatusManager();
        manager.addStatusEventListener(new WebClientEventListener());
        long start = System.currentTimeMillis();
        scriptInProgress = true;
        // The start event is fired before play, so the report holds the script even when playing
        // throws.
        manager.fireStatusEvent(scriptEvent(runid+" Started",runid,new Status(2,"Script started")));
        Status status;
        try{
            boolean passed = eventHandler.wfObjectHolder.playBackUtil.playScript(path,runid,manager,util.webDataUtil);
            status = passed ? new Status(0,"PASSED") : new Status(1,eventHandler.wfObjectHolder.playBackUtil.failure);
        }
        catch(Exception e){
            e.printStackTrace();
            // An exception becomes a failed status, so the report is still generated and the loop
            // moves on to the next script.
            status = new Status(1,"Script could not be played : "+e);
        }
        manager.fireStatusEvent(scriptEvent(runid,runid,status));
        util.testDurationEndTime = System.currentTimeMillis();
        // The duration is counted from before the start event to the end of play.
        util.generateReport(manager,runid,browserName,browserVersion,"--",System.currentTimeMillis()-start);
        scriptInProgress = false;
    }

    /**
     * A script-level event: its id is the run id and it has no caseID. Each script gives two, its
     * start and its result, which the report writes over the start.
     */
    private StatusEvent scriptEvent(String name,String runid,Status status){
        StatusEvent event = new StatusEvent(name,"Major",status,runid);
        Properties props = new Properties();
        // The id equals the scriptName and no caseID is set; WebClientEventListener uses exactly
        // this test to file the event as a script status rather than a case status.
        props.put("id",runid);
        props.put("scriptName",runid);
        props.put("severity","Major");
        event.setProperties(props);
        return event;
    }

    /**
     * After a browser crash: the browser process is ended; a scheduled regression waits for the
     * resume and goes on with the next script, any other play stops.
     */
    private boolean recoverFromCrash(){
        WFMessageHandler handler = eventHandler.messageHandler;
        // The browser process is ended whether or not the play goes on.
        handler.callTerminateBrowserProcess();
        if(!handler.checkForPlayResume())
            return false;
        // Polls every 50 ms until browserReinitState is set or stopTest is called; an interrupt
        // ends the recovery with false.
        while(!eventHandler.browserReinitState && !stopped){
            try{
                Thread.sleep(50);
            }
            catch(InterruptedException e){
                return false;
            }
        }
        // The flags are reset so the next script's crash check starts clear and a later crash
        // waits again.
        eventHandler.browserReinitState = false;
        handler.browserCrashed = false;
        handler.currentScriptPlayStopped = false;
        // Returns false if the play was stopped during the wait.
        return !stopped;
    }
}

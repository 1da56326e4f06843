/*
 * Handles the text messages a browser-side client sends for web functional testing, and starts and
 * steers playback for that client. handleMessage first classifies each message by its prefix
 * through getEventType, which also switches CURRENT_MODE and drives recording and learn-mode setup
 * on the EventHandler. It then passes recorded, checkpoint, learn and analog events to the
 * EventHandler. A StartPlay message builds a play run, either from the message itself or from a
 * regression entry read out of regressiondetails.xml, and hands it to a test controller on a new
 * thread. The sendAndReceive methods send a request and then poll every 50 ms for
 * playResultMessage or playActionMessage, which only handleMessage fills in. setRequiredInstances
 * must run first, because it creates the logger and EventHandler that nearly every other method
 * uses.
 */
package com.adventnet.qengine.web.server.core;

import com.adventnet.qengine.common.util.QELController;
import com.adventnet.qengine.common.util.SequenceInterface;
import com.adventnet.qengine.serverfwk.jsp.core.EventHandlerInterface;
import com.adventnet.qengine.serverfwk.jsp.core.EventProcessor;
import com.adventnet.qengine.serverfwk.jsp.core.MessageHandlerInterface;
import com.adventnet.qengine.web.server.util.WebScriptSequencer;
import com.adventnet.testtools.common.util.FileUtil;
import com.adventnet.testtools.common.util.GenericUtil;
import com.adventnet.testtools.common.util.XMLDataReader;
import com.adventnet.testtools.common.util.XMLNode;
import com.adventnet.testtools.framework.server.JarAndClassFileLoader;
import com.adventnet.testtools.framework.util.ProjectFileReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipFile;

/**
 * Holds the per-connection state for one client: its socket, its IP, which also serves as the
 * session key, the current mode, the play settings and the response slots that the blocking send
 * methods wait on.
 */
public class WFMessageHandler implements MessageHandlerInterface{

	/**
	 * Created or rebound by setRequiredInstances and getEventHandler. Most message handling calls
	 * straight into it, so it must be set before handleMessage runs.
	 */
	public EventHandler eventHandler = null;

	/**
	 * Set to 14 for "update" play mode and to 13 for the verify, debug, from and upto modes.
	 */
	public int PLAY_TYPE = 13;
	/**
	 * Mode switched by getEventType and handleMessage: 10 on NewScript, StartRecord and
	 * LearnModeOff after recording, 11 after a checkpoint, 12 on StartPlay and play status, 15 in
	 * learn mode, 0 on StopRecord. Record, checkpoint and analog events are only classified while
	 * the mode is not 12.
	 */
	public int CURRENT_MODE = 0;
	/**
	 * Response slot filled by handleMessage for PlayStatus and unclassified messages.
	 * sendAndReceiveMessage and sendAndReceiveImage clear it before sending and poll it
	 * afterwards.
	 */
	public String playResultMessage = null;
	/**
	 * Response slot for PlayAction messages that handleMessage does not consume itself.
	 * sendAndReceiveActionMessage clears it and polls it.
	 */
	public String playActionMessage = null;
	public String clientip= "";
	/**
	 * Equals clientip after setRequiredInstances. It names the per-client logger and the
	 * webreports_ and weblogs_ directories cleared before each play.
	 */
	public String sessionVariable = "";
	Socket clientSocket =  null;
	/**
	 * True while sendAndReceiveImage is reading a screenshot from the socket. A PlayPopUpSnapShot
	 * message in handleMessage waits until it turns false.
	 */
	boolean imageDownload = false;
	public EventProcessor eventProcessor = null;
	
	public Logger logger = null;
	public Hashtable filterHash = null;
	public String filterName = "";
	public String sequenceName = "";
	public String sequenceType = "automatic";
	/**
	 * Set through playStartFromUI. When true at StartPlay, the sequence and filter settings chosen
	 * through the setters are kept for that one play, and the flag is then reset.
	 */
	public boolean fromUIPlay =  false;
	public String hostportFileName = "";
	
	public Hashtable enableFilterHash = null;
	
	public boolean connected = false;
	public boolean shutdown = false;
	/**
	 * Remembers that learn mode was entered from recording (mode 10), so LearnModeOff can return
	 * to mode 10 instead of 0.
	 */
	public boolean isPrevRecording = false;
	public String play_Error_Message = "";
	public String playMode = "verify";
	/**
	 * True when the StartPlay message carried a RegressionID. It switches the send methods to
	 * browser-crash timeout detection and the play set-up to regression settings.
	 */
	public boolean fromCommandline = false;
	/**
	 * Set true by getRegressionDetails when the entry has schedule details, and by resumePlayBack.
	 * checkForPlayResume allows a resume only while it is true.
	 */
	public boolean scheduledRegression = false;
	public boolean browserCrashed = false;              // This variable is set to true if browser crashes during play.
	/**
	 * Taken from the regression entry's scheduleid attribute when present; otherwise it keeps its
	 * previous value.
	 */
	public long scheduleID = -1;
	public String browser = "";              // Changing browser and version according to regression settings.
	public String version = "";              // Here only IE, Mozilla, Firefox is considered.
	public String regressionEmail = "";
	public Hashtable regHash = null;
	/**
	 * Cleared on every handleMessage call.
	 */
	public boolean playInProgress = false ;
	WebFunctionalTestController webTestControl = null;
	String regressionID = "";
	/**
	 * Once-only guard: the first crash or close path that stops the current script sets it, so
	 * playBackUtil.stop and waitForCurrentScriptCompletion run once per script. resumePlayBack
	 * clears it.
	 */
	public boolean currentScriptPlayStopped = false;
	
	/**
	 * Taken from the regression entry's sendsummary attribute, or reset to "true" when a lookup
	 * finds no such attribute.
	 */
	public String sendSummaryZip = "true";
	
	public WFMessageHandler()
	{

	}

	public String getType() {
        return "WFT";
	}
    /**
     * Binds this handler to a processor, socket and client IP, marks it connected and clears
     * shutdown, which re-enables the polling loops. The logger is created only on the first call:
     * under RBM all clients share the "RBM" logger, otherwise each IP gets its own. An existing
     * EventHandler is rebound instead of replaced, so its state survives a reconnect.
     */
    public void setRequiredInstances(EventProcessor evp,Socket socket,String ip)
	{
		eventProcessor = evp;
		clientSocket = socket;
		clientip = ip;
		sessionVariable = ip;
		connected = true;
		shutdown = false;
		if(logger == null)
		{
			if(EventProcessor.isRBM)
			{
				logger = Logger.getLogger("RBM");
			}
			else
			{
				logger = Logger.getLogger("com.adventnet.qengine.web.log_"+sessionVariable);
			}
			logger.info("Logging initialized for "+sessionVariable);	
		}
		
		if(eventHandler == null)
		{
		   eventHandler = new EventHandler(evp,this,sessionVariable);
		}
		else
		{
		   eventHandler.setRequiredInstances(evp,this,sessionVariable);
		}
	}

    public Logger getLogger() {
       return logger;
    }
	
    public String getSessionVariable() {
		return sessionVariable;
	}
    
	/**
	 * Creates the EventHandler lazily from the stored processor and session, and relinks it to
	 * this handler if its messageHandler back-reference is null. The relink uses clientip, which
	 * equals sessionVariable once setRequiredInstances has run.
	 */
	public EventHandlerInterface getEventHandler() {
		if(eventHandler == null)
		{
		   eventHandler = new EventHandler(eventProcessor,this,sessionVariable);
		}
		if(eventHandler.messageHandler == null)
		{
			eventHandler.setRequiredInstances(eventProcessor,this,clientip);
		}
		return eventHandler;
	}
	
	public void setSequenceType(String type) {
		sequenceType = type;
	}

	public void setSequenceName(String name) {
		sequenceName = name;
	}
	
	public void setFilterName(String filter) {
		filterName = filter;
	}
	
	public void playStartFromUI(boolean fromui) {
		fromUIPlay = fromui;
	}
	
	/**
	 * Logs through logger, so setRequiredInstances must have run before this call.
	 */
	public void setFilterNames(Hashtable filterhash) {
		filterHash = filterhash;
		logger.info("WS : Configured filters"+filterHash);
	}
	
	public Hashtable getFilterNames() {
		return filterHash;
	}
	
	/**
	 * Returns true only for a command-line, scheduled, non-RBM regression whose controller is
	 * still playing, meaning the caller may resume it. An unscheduled command-line regression that
	 * is still playing is stopped instead: a StopPlay message is fed through handleMessage, which
	 * ends play and reports, and the method returns false. Without a test controller it returns
	 * false at once.
	 */
	public boolean checkForPlayResume()
	{
		if(eventHandler.wfObjectHolder.testController == null)
		{
			return false;
		}
		
		System.out.println("Regression playback status is " + fromCommandline);
		System.out.println("Regression Play in progress is  " + eventHandler.wfObjectHolder.testController.playInProgress);
		
		if(fromCommandline && eventHandler.wfObjectHolder.testController.playInProgress && scheduledRegression && !EventProcessor.isRBM)
		{
			return true;
		}
		if(fromCommandline && eventHandler.wfObjectHolder.testController.playInProgress && !scheduledRegression) // for immediate regression play when stop flow occures
		{
			System.out.println("Regression cannot be restarted as it is not a scheduled regression..");
			System.out.println("Regression started indivudually hence stopping the playback and generating reports...");
			
			handleMessage("PlayAction:StopPlay:");
			
			return false;
		}
		return false; 
	}
	
	/**
	 * Arms continuation after a browser crash: it allows later scripts to run, clears the
	 * once-only stop guard and asks the EventHandler to reinitialise the browser. handleMessage
	 * calls it for StartPlay messages marked "_qeregressionresume", instead of starting a new run.
	 */
	public void resumePlayBack()
	{			
		System.out.println("Playback Resuming ....");
		
		scheduledRegression = true;  //to permit the continuation of rest of the script playback after page crash only
		currentScriptPlayStopped = false;
		System.out.println("scheduled Regression set to true .....");
					
		// Signals the EventHandler to re-create the browser state before the next script is
		// played.
		eventHandler.browserReinitState = true;
	}

	public void setEnableFilter(Hashtable enablefilterhash) {
		enableFilterHash = enablefilterhash;
		logger.info("WS : Enabled filter "+enableFilterHash);
	}
	
	public Hashtable getEnableFilter() {
		return enableFilterHash;
	}
	public String getPlayErrorMessage() {
		return play_Error_Message;
	}
	
    /**
     * Without a test controller, it adds eumdc.jar and eum.jar from lib/jars to the shared class
     * loader, then reflectively creates a collector and calls its updateTimeoutReports with the
     * RBM resource id and script name. Any failure there is only printed. With a controller, in
     * command-line or RBM mode, it marks the browser as crashed and stops the current script once,
     * waiting for it to finish.
     */
    public void notifyBrowserClosed()
    {
    	if( eventHandler.wfObjectHolder.testController == null )
    	{
    		Hashtable params = new Hashtable();
    		params.put("resourceid", eventProcessor.rbmResourceId);
    		params.put("scriptname", eventProcessor.rbmScript);
    		
    		try
    		{
    			String testDir = GenericUtil.getTestDir();
    			JarAndClassFileLoader jfl = JarAndClassFileLoader.getLoaderInstance();
    			ZipFile eumdcZip = new ZipFile(testDir+File.separator+"lib"+File.separator+"jars"+File.separator+"eumdc.jar");
    			ZipFile eumZip = new ZipFile(testDir+File.separator+"lib"+File.separator+"jars"+File.separator+"eum.jar");
    			jfl.addPathFile(eumdcZip);
    			jfl.addPathFile(eumZip);

    	        Class c = jfl.loadClass("com.manageengine.eum.rbm.datacollection.RBMDataCollector");
    			Class[] parameters = new Class[] {Hashtable.class};
    	        Method invokeMethod = c.getDeclaredMethod("updateTimeoutReports",parameters);
    	        invokeMethod.setAccessible(true);
    	        invokeMethod.invoke(c.newInstance(),new Object[] {params});
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
    	}
    	else
    	{
    		if(fromCommandline || EventProcessor.isRBM)
        	{
        		browserCrashed = true;
        		if(eventHandler.wfObjectHolder.testController.playInProgress && !currentScriptPlayStopped)
        		{
        		eventHandler.wfObjectHolder.playBackUtil.stop();
        		System.out.println("Current script playback stopped nb close....");
        		currentScriptPlayStopped = true;
        		
        		eventHandler.waitForCurrentScriptCompletion();
        		
        		}

        	}
    	}
    }
    
    /**
     * Sets shutdown, which ends every sendAndReceive polling loop, and stops the running test.
     * Both happen only when the handler, object holder and controller all exist. Exceptions are
     * swallowed so that shutdown never throws.
     */
    public void notifyShutdown()
    {
    	try
    	{
    	if(eventHandler != null && eventHandler.wfObjectHolder != null && eventHandler.wfObjectHolder.testController != null)
    	{	
    	
    	shutdown = true;
		
        eventHandler.wfObjectHolder.testController.stopTest();
       	
    	}
    	}catch(Exception ex){}
    }
    
    /**
     * Sends notifyEndOfPlay with the given report URI on a separate thread, so the caller does not
     * block on the socket. An empty URI is used when there is no report. The outcome is only
     * logged.
     */
    public void stopTest(String url)
    {
    	final String errorURL = url;
       	Thread temp = new Thread(new Runnable(){
			public void run() {											
				// Each notifyEndOfPlay message here ends with a newline followed by a NUL
				// character.
				String msgToSent = "<play_notify method=\"notifyEndOfPlay\" reporturi=\""+errorURL+"\"/>\n\0"; 
                boolean messageSent = eventProcessor.sendMessage(msgToSent);
                if(messageSent) {
                	logger.info("notifyEndOfPlay result : Successfully sent");
                }
                else {
                	logger.info("notifyEndOfPlay result -> Not Sent");
                }
			}
       	});
	    temp.start();
    }
    /**
     * Central dispatcher for every client message. It classifies the message, calls the matching
     * EventHandler method for recording events, configures and starts playback on StartPlay, and
     * stores replies in the response slots polled by the send methods. Any exception is logged at
     * SEVERE and swallowed, so a bad message ends only its own handling.
     */
    public void handleMessage(String inputLine)
    {
    	try {
    		playInProgress = false;      // This variable is set to false, when the control reaches here.
    		// Classification happens first and has side effects: getEventType itself performs
    		// start and stop of recording and learn mode, and returns -1 for them, so no branch
    		// below runs.
    		int type = getEventType(inputLine);
    		/**
        	 * If the browsers are closed, client sends the message to server.
        	 * After that removing the client stream from the stable to prevent further exceptions.
        	 */
    		if (inputLine.equals("All Windows Closed")) {
    			// Drops this client from the shared client state table. The same message is then
    			// still classified as type 5, so it also lands in playResultMessage.
    			EventProcessor.clientStateTable.remove(clientip);
    		} 
    		
    		
    		if(type == 0)
    		{
    			// Strips the 10-character "NewScript:" prefix. For example, "NewScript:login Suite
    			// demo Browser xyz" gives script "login", suite "demo" and browser "xyz". The +6
    			// and +8 offsets skip "Suite" or "Browser" plus one separator. A missing keyword
    			// makes substring throw, and the outer catch logs the message.
    			String message = inputLine.substring(10,inputLine.length());
    			int suiteindex = message.indexOf("Suite");
    			int bindex = message.indexOf("Browser");
    			
    			String script = message.substring(0,suiteindex).trim();
    			logger.info("WF : Script:"+script);
    			
    			String suite = message.substring(suiteindex+6,bindex).trim();
    			logger.info("WF : Suite:"+suite);
    			
    			String browser = message.substring(bindex+8,message.length());
    			logger.info("WF : Browser:"+browser);
    			eventProcessor.currentBrowser = browser;
    			
    			String testdir = GenericUtil.getTestDir();
    			String filePath = testdir+File.separator+"projects"+File.separator+suite+File.separator+"webscripts"+File.separator+script;
    			File projectsDir = new File(testdir+File.separator+"projects");
    			File webscriptsDir = new File(testdir+File.separator+"projects"+File.separator+suite+File.separator+"webscripts");
    			// Both canonical-path checks must pass: projects/<suite>/webscripts must lie
    			// inside projects, and the script path inside webscripts. Names such as "../other"
    			// are therefore logged and ignored, and no script is created.
    			if(!isInsideDirectory(projectsDir,webscriptsDir) || !isInsideDirectory(webscriptsDir,new File(filePath)))
    			{
    				logger.info("WF : Invalid suite or script name, Suite:"+suite+" Script:"+script);
    				return;
    			}
    			eventHandler.createScript(suite,filePath,script);
    		}
    		else if(type == 2)
    		{
				// A checkpoint leaves the mode at 11, and RecordEvent messages are only saved in
				// mode 10. Record events that arrive after a checkpoint are therefore skipped
				// until NewScript, StartRecord or LearnModeOff sets mode 10 again.
				CURRENT_MODE = 11;
				// Strips the 16-character "CheckPointEvent_" prefix.
				inputLine = inputLine.substring(16,inputLine.length());
    			eventHandler.saveCheckPointEvent(inputLine);	
    		}
    		else if(type == 7)
    		{
				// Strips the 11-character "LearnEvent_" prefix.
				inputLine = inputLine.substring(11,inputLine.length());
    			eventHandler.saveLearnEvent(inputLine);
    		}
    		else if(type == 3)
    		{
    			// Drops the 15-character "PageProperties[" start and the last character of the
    			// line.
    			String pPropString = inputLine.substring(15,inputLine.length()-1);
    			System.out.println("WF : Page Properties Received "+pPropString);
    			eventHandler.savePageProperties(pPropString);
    		}		
    		else if(type == 1)
    		{
    			logger.info("WF Message RecordEvent");
    			if(CURRENT_MODE == 10)
    			{
    				// Strips the 12-character "RecordEvent_" prefix.
    				inputLine = inputLine.substring(12,inputLine.length());
    				eventHandler.savePageEvents(inputLine);
    			}
    			else
    			{
    				logger.info("WF Record_Event in Non Record Mode Skip : " + inputLine);
    			}
    		}
    		else if(type == 8)
    		{
    			// Strips the 12-character "AnalogEvent_" prefix.
    			inputLine = inputLine.substring(12,inputLine.length());
    			eventHandler.saveAnalogEvent(inputLine);
    		}
    		else if(type == 4)
    		{
    			if(eventHandler == null)
    			{
    			   eventHandler = new EventHandler(eventProcessor,this,sessionVariable);
    			}
    			// Refreshes suite settings and clears the previous error and the stop flag, so an
    			// earlier stopped or failed play does not affect this one.
    			eventHandler.readAndUpdateSuiteProperties();
    			play_Error_Message = "";
    			System.out.println("Event Handler "+eventHandler);
    			eventHandler.playStopped =false;
    			CURRENT_MODE = 12;
    			// Drops the first 11 characters: the 10-character "StartPlay:" prefix and one
    			// more.
    			String message = inputLine.substring(11,inputLine.length());
    			logger.info("WF : PLAY_EVENT Message " + message);
    			int bindex = message.indexOf("Browser");
    			fromCommandline = false;
    			Hashtable regressionHash = null;
    			if(bindex != -1)
    			{
        			this.browser = message.substring(bindex+8,message.length());
        			// Default version whenever a Browser token is present. Later steps replace it
        			// with the version parsed from the token or taken from the regression entry.
        			version =  "6.0";
    			}
    			int playmodeindex = 0;
    			// A RegressionID marks command-line play. Everything after the 12-character
    			// keyword is the regression id, possibly followed by the "_qeregressionresume"
    			// marker or a Browser token.
    			if(message.indexOf("RegressionID")>-1) //To  Check Play command from command line
    			{
    				fromCommandline = true;
    				int regIndex = message.indexOf("RegressionID");
    				regressionID = message.substring(regIndex+12,message.length());
    				if(regressionID.indexOf("_qeregressionresume")!= -1)
    				{
    					// Resume request: the id is cut before the marker, browser and version
    					// come from the regression entry if it names a browser, otherwise from
    					// fixed defaults, and playback is re-armed instead of starting a new run.
    					regressionID = regressionID.substring(0,regressionID.indexOf("_qeregressionresume")).trim();
    					regressionHash = getRegressionDetails(regressionID);
    					if(regressionHash != null && regressionHash.containsKey("browser"))  //giving preference to immediate regression play settings
    					{
    					   this.browser = (String)regressionHash.get("browser");
    					   this.version =  (String)regressionHash.get("browserversion");
    					}
    					else
    					{
    						this.browser = "IE";
    						this.version = "6.0";
    					}
    					resumePlayBack();
    				return;
    				}
    				else
    				{
    				bindex = message.indexOf("Browser");
        			if(bindex != -1)
        			{
        				// The Browser token follows the id inside the same text, so the id is cut
        				// before it.
        				regressionID = regressionID.substring(0,regressionID.indexOf("Browser"));
            			String browStr = message.substring(bindex+8,message.length());
            			// The token is split one character before its first dot. For example,
            			// "Xy6.0" has its dot at index 3, giving browser "Xy" and version "6.0". A
            			// token without a dot leaves browser and version unchanged.
            			int dindex = browStr.indexOf(".");
            			if(dindex != -1)
            			{
            				this.browser = browStr.substring(0,dindex-1);
            				version =  browStr.substring(dindex-1,browStr.length());
            			}
            			

        			}
    				regressionID = regressionID.trim();
    				logger.info("Regression ID for commandline play is " + regressionID);
    				// Cleared before the lookup because getRegressionDetails sets it back to true
    				// only when the entry has schedule details.
    				scheduledRegression = false;
    				regressionHash = getRegressionDetails(regressionID); 
    				// An unknown regression name ends the play at once with an empty report URI.
    				if(regressionHash == null)
    				{
    					logger.info(" No configuration available for Regression Name " +regressionID);
    					stopTest("");
    					return;
    				}
    				if(bindex != -1)
    				{
    					// A browser given explicitly in the command is written into the regression
    					// settings, which are read back into browser and version below, so the
    					// command overrides the stored entry.
    					regressionHash.put("browser",this.browser);
    					regressionHash.put("browserversion",version);
    				}
    				logger.info("regression hash is " + regressionHash);
    			  }
    			}
    			//To Handle Old Version Toolbar
    		    try
    	    	 { 
    			 	if(!fromCommandline)
    			 	{
    			 		// Toolbar play: the token after "Browser" is "<name><version> Mode
    			 		// <mode>". Names without "IE" or "ie" skip 7 characters, and the rest skip
    			 		// 2. For example, "Abcdefg3.0 Mode verify" gives version "3.0", because
    			 		// "Mode" sits at index 11 and the version ends one character before it.
    			 		if((this.browser.indexOf("IE") == -1) && (this.browser.indexOf("ie") == -1))
    			 		{
    			 			version = this.browser.substring(7,this.browser.indexOf("Mode")-1); 
    			 			if(this.browser.toLowerCase().startsWith("mozilla"))
    			 			{
    			 				this.browser = "Mozilla";
    			 			}
    			 			else
    			 			{
	    			 			this.browser = "Firefox";
    			 			}
    			 		}
    			 		else
    			 		{
    			 			version =  this.browser.substring(2,this.browser.indexOf("Mode")-1);
    			 			this.browser = "IE";
    			 		}
    			 	}
    			 	else if(regressionHash != null && regressionHash.containsKey("browser"))  //giving preference to regression immediate play settings
					{
					   this.browser = (String)regressionHash.get("browser");
					   this.version =  (String)regressionHash.get("browserversion");
					}
    	    	 }
    	    	 catch(Exception e)
    	    	 {
    	    		 logger.info("Old version of toolbar might cause this issue "+e.getMessage() +"   "+message);
    					e.printStackTrace();
    				 // Reached when the token has no "Mode", because the end index becomes -2 and
    				 // substring throws. The version is then everything after the first 7 (or 2)
    				 // characters, e.g. "Abcdefg3.0" gives "3.0".
    				 if((this.browser.indexOf("IE") == -1) && (this.browser.indexOf("ie") == -1))
    	    		 {
    	    			version = this.browser.substring(7,this.browser.length()); 
    	    			if(this.browser.toLowerCase().startsWith("mozilla"))
    		 			{
    		 				this.browser = "Mozilla";
    		 			}
    		 			else
    		 			{
	    			 		this.browser = "Firefox";
    		 			}
    	    		 }
    	    	     else
    	    	     {
    	    	    	 version =  this.browser.substring(2,this.browser.length());
    	    			 this.browser = "IE";
    	    	     }
    	    	 }
    			 System.out.println("Browser And Version "+this.browser+"-"+version);
    			 try
    			 {
    			 	if(!fromCommandline)
        			{
				        // The play mode is the text after "Mode" plus one separator, e.g.
				        // "from:25" or "debug". Command-line play and tokens without "Mode" always
				        // use verify.
				        playmodeindex = message.indexOf("Mode");
        			 			if(playmodeindex !=-1)
        			 {
        			 	playMode = message.substring(playmodeindex+5,message.length());
        			 }
        			 else
        			 {
        			 	playMode = "verify"; 
        			 }
        			}
						else playMode = "verify";
    			 		
    			 }
    			 catch(Exception e)
    			 {		
    			 		        
    			        logger.info("Old version of toolbar might cause this issue "+e.getMessage() +"   "+message);
    			        logger.info("setting play mode to verify");
    					e.printStackTrace();   
					      playMode = "verify"; 	
    			 }
    			System.out.println("Play Mode is "+playMode);
    			// Play type and step flags are chosen by mode: update uses type 14, debug runs
    			// step by step, and from or upto enable range play. Any other mode text leaves the
    			// previous PLAY_TYPE and step flags in place.
    			if(playMode.equalsIgnoreCase("update"))
    			{				
    			    PLAY_TYPE = 14;
					eventHandler.stepExec = false;
					eventHandler.rangeFlag = false;
					eventHandler.executeFrom  = false;
				}
				else if(playMode.equalsIgnoreCase("verify"))
				{
				   PLAY_TYPE = 13;
				   eventHandler.stepExec = false;
				   eventHandler.rangeFlag = false;
					eventHandler.executeFrom  = false;
				}
				else if (playMode.equalsIgnoreCase("debug"))
				{
					PLAY_TYPE = 13;
					eventHandler.stepExec = true;
					eventHandler.rangeFlag = false;
					eventHandler.executeFrom  = false;	
				}
				else if (playMode.toLowerCase().startsWith("from"))
				{
					PLAY_TYPE = 13;
					eventHandler.stepExec = false;
					eventHandler.rangeFlag = true;
					eventHandler.executeFrom  = true;
					int lineno = 0;
					// Takes the number after the colon, e.g. "from:25" gives 25. Non-numeric text
					// makes parseInt throw, and the outer catch logs it before any play starts.
					String val = playMode.substring(playMode.indexOf(":")+1,playMode.length());
					System.out.println("Val is " + val);
					lineno = Integer.parseInt(val);
					// Both range modes store their line number in executeUpto, and executeFrom
					// records which direction it applies in. Both values are copied to the
					// controller before the run.
					eventHandler.executeUpto = lineno;
				}
				else if (playMode.toLowerCase().startsWith("upto"))
				{
					PLAY_TYPE = 13;
					eventHandler.stepExec = false;
					eventHandler.rangeFlag = true;
					eventHandler.executeFrom = false;
					int lineno = 0;
					String val = playMode.substring(playMode.indexOf(":")+1,playMode.length());
					lineno = Integer.parseInt(val);
					eventHandler.executeUpto = lineno;
				}

    			logger.info("WF : Play Event Browser:"+this.browser);
    			
    			String script = eventHandler.script;
    			String suite = eventHandler.getSuite();
    			String enablefilter = "";
    			String enableChangeHostPort = "";
    			
    			String testdir = GenericUtil.getTestDir();
    			ProjectFileReader.getProjectProperties(suite);
               
                String rbmErrorMsg = "";
                if(EventProcessor.isRBM)
                {
                	// Under RBM, the suite and script come from the processor instead of the
                	// EventHandler, and play is forced to single-script level.
                	suite = eventProcessor.rbmSuite;
                	script = eventProcessor.rbmScript;
                	eventHandler.setSuite(suite);
                	eventHandler.script = script;
                	eventHandler.suiteLevel = false;
                	eventHandler.scriptDir = eventHandler.getScriptPath()+ File.separator +script;
                	System.out.println("RBM : Scritp : "+script);
                }
                Vector projectVec = new Vector();
                
    			//For Scheduled Regression Variables 
                if(fromCommandline)
                {
                    System.out.println("Regression hash here is " +regressionHash);
                    if(regressionHash.containsKey("scheduleid")) //only scheduled regressions carry a schedule id
                    {
                    	String schID = (String)regressionHash.get("scheduleid");
                    	scheduleID = Long.parseLong(schID); 
                    }
                    // The suitename attribute may list several suites separated by commas, e.g.
                    // "a,b" gives the play list [a, b]. Only a single suite is also set on the
                    // EventHandler. In both cases play runs at suite level.
                    suite = (String)regressionHash.get("suitename");
                    
                    if(suite.indexOf(",")!=-1)
                    {
                    	String []suitesForPlay = suite.split(",");
                    	for(int i=0;i<suitesForPlay.length;i++)
                    	{
                         projectVec.addElement(suitesForPlay[i]);
                    	}
                    	eventHandler.setSuiteLevel(true);
                    }
                    else
                    {
                        eventHandler.setSuite(suite);
                        eventHandler.setSuiteLevel(true);
                        projectVec.addElement(suite);
                    }
                        
                    hostportFileName = (String)regressionHash.get("hostport");
                    // The literal "none selected" in the regression entry turns off host/port
                    // replacement. Any other value is passed on as the host/port file name.
                    if(hostportFileName.equalsIgnoreCase("none selected"))
                    {
                    	enableChangeHostPort = "false";
                    }
                    else
                    {
                    	enableChangeHostPort ="true";
                    }
                    filterName = (String)regressionHash.get("filter");
                    // "none selected" also turns off filtering. filterName becomes null, which
                    // sends sequencing down the unfiltered path below.
                    if(filterName.equalsIgnoreCase("none selected"))
                    {
                    	enablefilter = "false";
                    	filterName = null;
                    }
                    else
                    {
                    	enablefilter ="true";
                    }
                    sequenceType = (String)regressionHash.get("sequencetype");
                    sequenceName = (String)regressionHash.get("sequencename");
                    logger.info("filtername is "+filterName);
                    regressionEmail = (String)regressionHash.get("email");
                }
                else
                {
                	// Non-UI play falls back to automatic sequencing with no filter or named
                	// sequence. UI play keeps the setter values for this play only, because
                	// fromUIPlay is reset right after.
                	if(!fromUIPlay)
                	{
	                    sequenceType = "automatic";
	                    filterName = null;
	                    sequenceName = null;
                	}
                    fromUIPlay = false;
                    
                    projectVec.addElement(suite);
                }
                
                boolean validProffesionalLicense = true;
                try 
                {
                	if(fromCommandline)
                	{
						QELController qelObj = QELController.getInstance();
						String editionType = QELController.getEditionType();
							System.out.println("The edition type"+editionType);
							if(editionType.equals("Professional"))
								validProffesionalLicense = true;
							else
								validProffesionalLicense = false;
                	}
                }catch(Exception e) {
                	e.printStackTrace();
                }
                
                validProffesionalLicense = true;
                
    			try
    			{
    				boolean suiteLevel = eventHandler.getSuiteLevel();
    				String sequencingStatus = "";
    				// Each suite in the play list is prepared in turn: its previous summary report
    				// and log summary for this session are deleted, then its scripts are
    				// sequenced. The first failed sequencing stops the loop.
    				for(int i=0;i<projectVec.size();i++)
    				{
    				    suite = (String)projectVec.elementAt(i);
    					String scriptPath = testdir+File.separator+"projects"+File.separator+ suite+File.separator+"webscripts";
    				    
    				 	if(!suiteLevel)
    					{
    				 		// Single-script play points at <scriptDir>/<script>.wcs. Module play
    				 		// uses scriptDir itself. The modulePlay flag is consumed here, so it
    				 		// affects only this one play.
    				 		scriptPath = eventHandler.scriptDir + File.separator + script + ".wcs";
    				 		System.out.println("script path for play is "+scriptPath);
    				 		if(eventHandler.modulePlay)
    				 		{
    				 			scriptPath = eventHandler.scriptDir;
    				 			eventHandler.modulePlay = false;
    				 		}
    					    logger.info("WF :About to Play Script "+script+" from Suite "+suite);
    					}
    				    else
    				    {
    				    	if(eventHandler.modulePlay)
    				 		{
    				 			scriptPath = eventHandler.scriptDir;
    				 			eventHandler.modulePlay = false;
    				 		}
    				        logger.info("WF :About to Play Scripts from Suite "+suite);
    				    }
    					// Deletion failures are ignored, so stale report files never block a new
    					// play.
    					File summaryDir = new File(testdir+File.separator+"projects"+File.separator+ suite+File.separator+"webreports_"+sessionVariable+File.separator+"summaryreport");
    					if(summaryDir.exists())
    					{
    						try {
    							FileUtil.deleteFile(summaryDir);
    			        	}
    			        	catch(Exception ex) {
    			        		
    			        	}
    					}
    					File logSummaryFile = new File(testdir+File.separator+"projects"+File.separator+ suite+File.separator+"weblogs_"+sessionVariable+File.separator+"logsummary.html");
    					if(logSummaryFile.exists())
    					{
    						try {
    							FileUtil.deleteFile(logSummaryFile);
    			        	}
    			        	catch(Exception ex) {
    			        		
    			        	}
    					}
    					if(validProffesionalLicense)
    					{
			                    WebScriptSequencer webseq = eventHandler.wfObjectHolder.getWebScriptSequencer();
			                    boolean disableSeq = false;
			                    logger.info("Sequence Type is "+sequenceType);
			                    logger.info("Filter name is "+filterName);
			                    logger.info("Sequence Name is "+sequenceName);
			                    // Automatic sequencing sequences the suite now. Manual sequencing
			                    // skips that step and, when a sequence name is set, builds the
			                    // order from that named template. Any other type value is
			                    // sequenced like automatic.
			                    if(sequenceType.equals("automatic"))
			                    {
			                      disableSeq = false;
			                    }
			                    else if(sequenceType.equals("manual")) //if manual sequencing configured.
			                    {
			                      disableSeq = true;
			                      if(!sequenceName.trim().equals("") && !sequenceName.equalsIgnoreCase("none selected"))
			                      {
			                      boolean seqState = webseq.formSequenceFromTemplate(suite,sessionVariable,sequenceName);	
			                      // A named template that cannot be formed ends the play: RBM is
			                      // told, and notifyEndOfPlay is sent with an empty report URI.
			                      if(!seqState)
				                  {
	                                    logger.info("configured sequence does not exist ");
	                                    rbmErrorMsg = "RBM Agent - QEngine Sequence error - Configured Sequence Does Not Exist. ";
	                                    updateRBMAgent(rbmErrorMsg);
	                                    stopTest("");
				                 	return;
				                  }
				                 }				                   
			                    }
				                if(filterName != null && !disableSeq)
				                {
				                // Filtered sequencing takes the parent of scriptPath. For example,
				                // ".../projects/demo/webscripts" becomes ".../projects/demo", and
				                // ".../x.wcs" becomes its directory.
				                scriptPath  = scriptPath.substring(0,scriptPath.lastIndexOf(File.separator));
				                   sequencingStatus = webseq.readAndSequence(suite,scriptPath,filterName,sessionVariable);
				                   
				                }
			                    else if(!disableSeq) //for manual sequencing no need to again sequence
				                sequencingStatus = webseq.readAndSequence(suite,scriptPath,sessionVariable);	
                                // Manual sequencing counts as success without calling
                                // readAndSequence again.
                                if(disableSeq)
                                {
                                	sequencingStatus= "SUCCESS";
                                }			
    					}
			                else
			                {
			                	sequencingStatus = "ERROR_LICENSE";
			                	play_Error_Message = "ERROR_LICENSE";
			                	rbmErrorMsg = "RBM Agent - QEngine License error";
			                	updateRBMAgent(rbmErrorMsg);
			                	final String errorLink = eventProcessor.getErrorPageLink("ERROR_LICENSE",true);
	                	       	Thread temp = new Thread(new Runnable(){
	            					public void run() {											
	            						String msgToSent = "<play_notify method=\"notifyEndOfPlay\" reporturi=\""+errorLink+"\"/>\n\0"; 
	                                    boolean messageSent = eventProcessor.sendMessage(msgToSent);
	                                    if(messageSent) {
	                                    	logger.info("notifyEndOfPlay result : Successfully sent");
	                                    }
	                                    else {
	                                    	logger.info("notifyEndOfPlay result -> Not Sent");
	                                    }
	            					}
	                        	});
	            			    temp.start();
			                }
			                        // Any status other than "SUCCESS" stops the suite loop, so
			                        // later suites are neither cleaned nor sequenced, and that
			                        // status is reported below.
			                        if(!sequencingStatus.equals("SUCCESS"))
			                        {
			                        	break;
			                        }
    				}
		                    System.out.println("Sequence Status "+sequencingStatus+" Licence = "+validProffesionalLicense);
    				
    				if(EventProcessor.isRBM)
    				{
    					validProffesionalLicense = true;
    				}
		                    if(sequencingStatus.equals("SUCCESS") && validProffesionalLicense)
		                    {
                               eventHandler.playInInitializing = true; 
		                       // The controller is obtained for the whole play list, reset, and
		                       // given the browser, host/port and range settings before it starts.
		                       webTestControl = eventHandler.wfObjectHolder.getWebFunctionalTestController(projectVec);
		                       webTestControl.reIntializeState();
		                       webTestControl.browserName = this.browser;
		                       webTestControl.browserVersion = version;
		                       if(fromCommandline)
		                       {
		                         webTestControl.changeHostPort = enableChangeHostPort;
		                         webTestControl.hostPortFilename = hostportFileName;
		                       }
		                       
		                       // Suite-level play ignores from/upto ranges, and the very large
		                       // executeUpto acts as no line limit.
		                       if(suiteLevel) 
		          			   {
		          			   	eventHandler.rangeFlag = false;
		          			   	eventHandler.executeFrom = false;	
		          			   	eventHandler.executeUpto = 10000000;
		          		   	   }
		                       webTestControl.rangeFlag = eventHandler.rangeFlag;
		                       webTestControl.executeFrom  = eventHandler.executeFrom;
		                       webTestControl.executeUpToLine = eventHandler.executeUpto;
		                       
		                       eventHandler.playInInitializing = false;
		                       // runProjects runs on its own thread so that this call returns and
		                       // later PlayStatus and PlayAction messages can reach handleMessage
		                       // and fill the response slots that playback waits on.
		                       Thread temp = new Thread(new Runnable(){
		       					public void run() {											
		       						webTestControl.runProjects(projectVec);
		       					}});
		           			    temp.start();
		                    }
		                    else
		                    {
		                    	
		                    	// The failing status is kept as the play error, mapped to an error
		                    	// page link, and sent as the report URI of notifyEndOfPlay.
		                    	play_Error_Message = sequencingStatus;
		                    	final String errorLink = eventProcessor.getErrorPageLink(sequencingStatus,true);
		                    	rbmErrorMsg = "RBM Agent - QEngine Sequencing error. ";
		                    	updateRBMAgent(rbmErrorMsg);
			                	Thread temp = new Thread(new Runnable(){
		    					public void run() {											
		    						String msgToSent = "<play_notify method=\"notifyEndOfPlay\" reporturi=\""+errorLink+"\"/>\n\0"; 
		                            boolean messageSent = eventProcessor.sendMessage(msgToSent);
		                            if(messageSent) {
		                            	logger.info("notifyEndOfPlay result : Successfully sent");
		                            }
		                            else {
		                            	logger.info("notifyEndOfPlay result -> Not Sent");
		                            }
		    					}
		        			});
			                temp.start();
		                    }
    			}
    			catch(Exception ex)
    			{
    				ex.printStackTrace();
    			}
    		}
    		else if(type == 5)
    		{
    			System.out.println("PLAY_EVENT message got "+inputLine);
    			// A screenshot reply is stored for sendAndReceiveImage. This call then waits until
    			// the image download ends, so it does not return while the image bytes are being
    			// read from the client socket.
    			if(inputLine.startsWith("PlayPopUpSnapShot:"))
    			{
    				playResultMessage = inputLine;
    				while(imageDownload)
    				{
    					try {
    				       Thread.sleep(1000);
    					} catch(Exception ex) {
    					}
    				}
    				return;
    			}
    			// Resume and continue release a paused step. Continue also leaves step-by-step
    			// mode. Neither changes playResultMessage.
    			if(inputLine.indexOf("playResume") !=-1) 
    			{
    			   eventHandler.playResumed = true;
    			   System.out.println("Play Resume set to true");
    			   return;
    			}
    			if(inputLine.indexOf("playContinue") != -1)
    			{
    			   eventHandler.stepExec = false;
                   eventHandler.playResumed = true;
                   return;
    			}
    			// Any other status, including messages getEventType could not classify, becomes
    			// the reply that sendAndReceiveMessage is waiting for.
    			CURRENT_MODE = 12;
    			playResultMessage = inputLine;
    			System.out.println("-------------------------------------");
    		}
    		else if(type == 6)
    		{
    			System.out.println("PLAY_ACTION message got "+inputLine);
    			if(inputLine.startsWith("PlayAction:StopPlay:"))
    			{
    				// Releases a paused debug step first, so a stop cannot hang waiting for the
    				// user to continue.
    				eventHandler.playResumed = true;  //Stopped when it is in between playback new thread
                    eventHandler.stepExec = false;
                    // With a play in progress, the controller is stopped on a separate thread and
                    // reports on its own. Otherwise notifyEndOfPlay is sent at once with an empty
                    // report URI.
                    if(eventHandler.wfObjectHolder.testController != null && eventHandler.wfObjectHolder.testController.playInProgress)
                    {
                    	eventHandler.playStopped = true;
                        
                        Thread temp = new Thread(new Runnable(){
							public void run() {
								eventHandler.wfObjectHolder.testController.stopTest();
							}
                        });
                        temp.start();
                        
                    }
                    else
                    {
                    	logger.info("Play not yet started, returning end of play");
                	       	Thread temp = new Thread(new Runnable(){
            					public void run() {											
            						String msgToSent = "<play_notify method=\"notifyEndOfPlay\" reporturi=\"\"/>\n\0"; 
                                    boolean messageSent = eventProcessor.sendMessage(msgToSent);
                                    if(messageSent) {
                                    	logger.info("notifyEndOfPlay result : Successfully sent");
                                    }
                                    else {
                                    	logger.info("notifyEndOfPlay result -> Not Sent");
                                    }
            					}
                        	});
            			    temp.start();
                    }    			
    				return;
    			}
    			if(inputLine.startsWith("PlayAction:PlayPopUp:"))
    			{
    				if(eventHandler != null)
    				{
	    				// The window name follows the 21-character "PlayAction:PlayPopUp:" prefix.
	    				// Clearing ueHandlingDone makes the playback utility handle the new popup.
	    				String windowName = inputLine.substring(21,inputLine.length());
	    				eventHandler.wfObjectHolder.playBackUtil.currentPopupWindow = windowName;
	    				eventHandler.wfObjectHolder.playBackUtil.ueHandlingDone = false;
    				}
    				return;
    			}
                
                if(inputLine.startsWith("PlayAction:JSERROR:"))
                {
                        if(eventHandler != null && eventHandler.notifyJSError)
                        {
                                // Reported only when notifyJSError is enabled. The text after the
                                // 19-character "PlayAction:JSERROR:" prefix is shown and recorded
                                // as a playback status.
                                String errorStr = inputLine.substring(19,inputLine.length());
                        eventHandler.wfObjectHolder.playBackUtil.displayMessage("Javascript Error Occured on page :"+errorStr);
                    eventHandler.wfObjectHolder.playBackUtil.reportStatus("Javascript Error occured",8007, "Javascript Error occured on page.");
                        }
                        return;
                }
                
    			// Any other PlayAction message is the reply sendAndReceiveActionMessage is waiting
    			// for.
    			playActionMessage = inputLine;
    		}
    		else if(type == 9)
    		{
    		    logger.info("Switch testtype event from client.");
    		    System.out.println("Switch testtype event from client.");
    		}
    		return;
    	}
    	catch(Exception exe) {
    		logger.log(Level.SEVERE, "WF : Exception in HandleMessage " + inputLine, exe);
    		exe.printStackTrace();
    		return;
    	}
    }
    
    /**
     * Returns a new sequencer on each call, separate from the one the object holder supplies to
     * handleMessage.
     */
    public SequenceInterface getSequencer() {
    	WebScriptSequencer wseq = new WebScriptSequencer();
    	return wseq;
    }
    
    /**
     * Compares canonical paths, so "." and ".." segments are resolved before the check. A trailing
     * separator is added to the base, so "/t/projects2" is not inside "/t/projects", while
     * "/t/projects/a" is. A path equal to the base itself is not inside.
     */
    private static boolean isInsideDirectory(File base, File target) throws IOException
    {
    	String basePath = base.getCanonicalPath();
    	String targetPath = target.getCanonicalPath();
    	String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    	return targetPath.startsWith(prefix);
    }
    
    /**
     * Returns the hash from the most recent lookup, which is null when that lookup found nothing.
     */
    public Hashtable getRegressionDetails()
    {
    	return regHash;
    }
    
    public void updateRBMAgent(String message)
    {
        try
        {
        	if(EventProcessor.isRBM)
        	{
		    	Hashtable params = new Hashtable();
		    	params.put("message", message);
		    	params.put("resourceid", eventProcessor.rbmResourceId);
		    	params.put("scriptname", eventProcessor.rbmScript);
        	}
        
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}    
    }
    /**
     * Looks up the named regression in conf/regressiondetails.xml and returns that node's
     * attributes. Child 0 must be clientdetails, and its attributes are merged in. Child 1 must be
     * scheduledetails, and its scheduleid is added. It returns null if the file is missing or the
     * name is not found. A missing file returns before sendSummaryZip is reset.
     */
    public Hashtable getRegressionDetails(String id)
    {
        regHash = null;
        try
        {
            String testdir = GenericUtil.getTestDir();
            File file = new File(testdir+File.separator+"conf"+File.separator+"regressiondetails.xml");
            if(!file.exists()) 
            {
            	return null;
            }
                	
            XMLDataReader reader = new XMLDataReader(file.getAbsolutePath(),false);
            XMLNode rootnode = reader.getRootNode();
            Vector regressionVec = rootnode.getChildNodes();
            System.out.println("Total number of configured regression is " +regressionVec.size());
            System.out.println("Existing configured regression are " + regressionVec);
            for(int i=0; i<regressionVec.size(); i++) 
            {
            	XMLNode regNode = (XMLNode) regressionVec.elementAt(i);
            	String regressionName = (String)regNode.getAttribute("name");
                if(regressionName.equals(id)) 
                {
            		regHash = regNode.getAttributeList();
            		// Child nodes are taken by position. An entry with fewer than two children
            		// throws here, the exception is printed, and the hash stays partly filled.
            		XMLNode schNode = (XMLNode)regNode.getChildNodes().elementAt(1);
            		XMLNode clientNode = (XMLNode)regNode.getChildNodes().elementAt(0);
            		System.out.println("scheduleNode name is " +schNode.getNodeName());
            		System.out.println("schedule attributes are " + schNode.getAttributeList());
            		if(schNode.getNodeName().equals("scheduledetails") && schNode.getAttributeList() != null)
            		{
            			String schID = (String)schNode.getAttribute("scheduleid");
            			regHash.put("scheduleid",schID);
                    	// Only a schedule node with attributes marks the regression as scheduled,
                    	// which checkForPlayResume relies on.
                    	scheduledRegression = true;
            		}
            		
            		if(clientNode.getNodeName().equals("clientdetails"))
            		{
            			Hashtable clientHash = clientNode.getAttributeList();
            			if(clientHash != null)
            			{
            				for(Enumeration cen = clientHash.keys() ; cen.hasMoreElements(); ) 
            				{
            			        String key = (String) cen.nextElement();
            			        String value = (String) clientHash.get(key);
            			        regHash.put(key,value);
            				}
            			}
            			
            		}
                    break;
        		}
            }
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        if(regHash != null && regHash.containsKey("sendsummary"))
        {
        	sendSummaryZip = (String)regHash.get("sendsummary");
        }
        else
        {
        	sendSummaryZip = "true";
        }
		return regHash;
    	
    }
    
    
    /**
     * Reads projects/<suite>/conf/suite.properties. It returns true only when wf_disable_sequence
     * is exactly "true". A missing or unreadable file is logged, and the method returns false.
     */
    public boolean getDisableSequenceValue(String suite)
    {
    	String testdir = GenericUtil.getTestDir();
		String propFile = testdir+File.separator+"projects"+File.separator+suite+File.separator+"conf"+File.separator+"suite.properties";
	     
	    Properties suiteProperties = new Properties();
	    FileInputStream inStream = null;
	    
	    try 
	    {
	        File f = new File(propFile);
	        inStream = new FileInputStream(f);
	        suiteProperties.load(inStream);
	    } 
	    catch(Exception ex) 
	    {
	      logger.info("Exception occured while reading suite.properties " + ex);
	    }
	    finally 
	    {
	        try
	        { 
	           inStream.close();
	        } 
	        catch(Exception ex) 
	        {
	        }    
	    }
	    
	    if(suiteProperties != null)
	    {
		   String disableSequence = (String)suiteProperties.get("wf_disable_sequence");
		   if(disableSequence != null && disableSequence.equals("true"))
		   {
		        return true;
		   }
		   else
		   {
		        return false;
		   }
	    }
	    else
	    {
	        return false;
	    }
    }
	
	/**
	 * Delegates to the EventProcessor that setRequiredInstances supplied. The send methods below
	 * treat a false result as a closed connection.
	 */
	public boolean sendMessage(String message) {
		
    	return eventProcessor.sendMessage(message);
        
	}

	/**
	 * Clears the reply slot, sends, then polls it every 50 ms until handleMessage fills it.
	 * shutdown or a lost connection ends the loop, and the method then returns null. In
	 * command-line play a timeout or an already stopped script returns FAILED_BROWSER_CRASHED
	 * instead. A failed send returns ERROR_CONNECTION_CLOSED, and connected stays false until
	 * setRequiredInstances runs again.
	 */
	public String sendAndReceiveMessage(String message)
	{
		playResultMessage = null;
		System.out.println("WF : sendAndReceiveMessage " + message);
		if(sendMessage(message))
		{
			int pauseTime = 0;
			while(!shutdown && connected)
			{
				if( playResultMessage != null) 
				{
					System.out.println("WF : Message Response " + playResultMessage);
					break;
				}
				try
				{
					Thread.sleep(50);
					if(fromCommandline) // for causing time out to stop playback.
					{
					    pauseTime+=50;
					  	// pauseTime grows in steps of 50 and is compared with ==, so the timeout
					  	// fires only when browserCrashTimeout is a multiple of 50. For example,
					  	// 30000 ms fires after 600 polls. If another path already stopped the
					  	// script, the loop gives up on its next poll.
					  	if(pauseTime == eventHandler.browserCrashTimeout || currentScriptPlayStopped)
						{
					  		browserCrashed = true;
					  		System.out.println("Determines browser crashed.....");
					  		
					  		if(eventHandler.wfObjectHolder.testController.playInProgress && !currentScriptPlayStopped)
					  		{
 					  			eventHandler.wfObjectHolder.playBackUtil.stop();
					  			System.out.println("Current script playback stopped ....");
					  			currentScriptPlayStopped = true;
					  			
					  			eventHandler.waitForCurrentScriptCompletion();
					  		
					  			
					  		}
					  		return "FAILED_BROWSER_CRASHED";
					  		
					  	}
					}
				}
				catch(Exception ex)
				{
					
				}
			}
		}
		else
		{
			if(fromCommandline)  //connection closing while fromcommandline due to browser crash.
			{
			   browserCrashed = true;
			   if(eventHandler.wfObjectHolder.testController.playInProgress && !currentScriptPlayStopped)
		  		{
				   eventHandler.wfObjectHolder.playBackUtil.stop();
		  			System.out.println("Current script playback stopped 2....");
		  			currentScriptPlayStopped = true;
 		  			
		  			eventHandler.waitForCurrentScriptCompletion();
		  		
		  			
		  		}
			   return "FAILED_BROWSER_CRASHED";
			}
			connected = false;
			playResultMessage = "ERROR_CONNECTION_CLOSED";
		}
		return playResultMessage;
	} 
	
	/**
	 * Kills the browser of the current regression on its client by running
	 * conf/terminate_process.vbs through cscript. A local host gets host and browser as arguments,
	 * and a remote host also gets the stored username and password. regressionID must name a
	 * configured entry with a clientos value. Only client OS values starting with "Win" are
	 * handled, and other systems are just logged.
	 */
	public void callTerminateBrowserProcess()
	{
    	Process p = null;
       	System.out.println("Terminate process called on regression id " + regressionID);
       	Hashtable regressionHash = getRegressionDetails(regressionID); 
       	String osType = (String)regressionHash.get("clientos");
       	String hostName = (String)regressionHash.get("hostname");
       	String regBrowser = (String)regressionHash.get("browser");
       	String [] cmdArr = null;
       	String testDir = GenericUtil.getTestDir();
        if (osType.startsWith("Win"))
        {
            if(isResourceLocalHost(hostName))
            {
               cmdArr = new String[4];
               cmdArr[0] = "cscript";
               cmdArr[1] = testDir + File.separator +"conf"+ File.separator +"terminate_process.vbs";
               cmdArr[2] = hostName;
               cmdArr[3] = regBrowser;
            }
            else
            {
                cmdArr = new String[6];
                String userName = (String)regressionHash.get("username");
                String pwd = (String)regressionHash.get("password");
                cmdArr[0] = "cscript";
                cmdArr[1] = testDir + File.separator +"conf"+ File.separator +"terminate_process.vbs";
                cmdArr[2] = hostName;
                cmdArr[3] = userName;
                cmdArr[4] = pwd;
                cmdArr[5] = regBrowser;
            }
        }
        if (cmdArr == null)
        {
            System.out.println("Not Handled for Linux...");
            return;
        }
        try 
        {
        	// the password argument is masked before logging
        	String [] logArr = cmdArr.clone();
        	if(logArr.length == 6)
        	{
        		logArr[4] = "********";
        	}
        	System.out.println("Command Array==>>" + Arrays.asList(logArr));
       		p = Runtime.getRuntime().exec(cmdArr);
        }    
        catch (Exception ex)
        {
            ex.printStackTrace();
            return;
        }
        try
        {
       		// Output is read to the end before waitFor, so the child process cannot stall on a
       		// full output pipe. Lines containing "Error" are not printed.
       		BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String output = null;
			while((output=br.readLine()) != null)
			{
			    if(output.indexOf("Error") < 0)
			    {
			        System.out.println("Runtime Exec Output === "+output);
				    String[] values = output.split("\t");
				    System.out.println("Values After Runtime Exec === "+values);
			    }
			}
			br.close();
			p.waitFor();
        }
        catch(Exception c)
        {
            System.out.println("Exception in RunTime Exec"+c);
            c.printStackTrace();
        }
	}
	
	/**
	 * True only when the name resolves to the same address as this machine's own host address. A
	 * lookup failure is printed and counts as not local.
	 */
	public boolean isResourceLocalHost(String resourceName)
    {
        boolean isLocal = false;
        try
        {  
            isLocal = InetAddress.getLocalHost().equals(InetAddress.getByName(resourceName));
        }  
        catch(Exception e)
        {  
        	e.printStackTrace(); 
        }
        return isLocal;
    }

	/**
	 * Same send-and-poll cycle as sendAndReceiveMessage, but it waits on playActionMessage, which
	 * handleMessage fills for PlayAction replies. It has the same command-line crash timeout, the
	 * same once-only stop and the same connection-closed result.
	 */
	public String sendAndReceiveActionMessage(String message)
	{
		playActionMessage = null;
		System.out.println("WF : sendAndReceiveActionMessage  " + message);
		if(sendMessage(message))
		{
		    int pauseTime = 0;
			while(!shutdown && connected)
			{
				if( playActionMessage != null)
				{
					System.out.println("WF : Message Response " + playActionMessage);
					break;
				}
				try
				{
					Thread.sleep(50);
					if(fromCommandline) // for causing time out to stop playback.
					{
					  pauseTime+=50;
					  	if(pauseTime == eventHandler.browserCrashTimeout || currentScriptPlayStopped)
						{
					  		browserCrashed = true;
					  		System.out.println("Determines browser crashed.....");
					  		
					  		if(eventHandler.wfObjectHolder.testController.playInProgress && !currentScriptPlayStopped)
					  		{
					  		eventHandler.wfObjectHolder.playBackUtil.stop();
					  		System.out.println("Current script playback stopped act 1....");
					  		currentScriptPlayStopped = true;
					  			
					  		eventHandler.waitForCurrentScriptCompletion();
					  		
					  		}

							return "FAILED_BROWSER_CRASHED";
					  	}
					}
				}
				catch(Exception ex)
				{
					
				}
			}
		}
		else
		{
			if(fromCommandline)	//connection closing while fromcommandline due to browser crash.
			{
				browserCrashed = true;
				if(eventHandler.wfObjectHolder.testController.playInProgress && !currentScriptPlayStopped)
		  		{
					eventHandler.wfObjectHolder.playBackUtil.stop();
		  			System.out.println("Current script playback stopped act 2....");
		  			currentScriptPlayStopped = true;
 		  			
		  			eventHandler.waitForCurrentScriptCompletion();
		  		
		  			
		  		}
				return "FAILED_BROWSER_CRASHED";
			}			
			connected = false;
			playActionMessage = "ERROR_CONNECTION_CLOSED";
		}
		return playActionMessage;
	}

	/**
	 * Maps a message to a handler type by prefix, and performs some mode changes directly. Start
	 * and stop of recording and learn mode, and logging, return -1 and need no further handling.
	 * Order matters: fixed prefixes are checked before the "PageProperties[" substring, and
	 * record, checkpoint and analog events are only recognised outside mode 12. Anything unmatched
	 * returns 5 and is treated as a play status reply.
	 */
	public int getEventType(String eventString)
	{
		if(eventString.startsWith("NewScript:")) 
		{
			CURRENT_MODE = 10;
			return 0;
		}
		if(eventString.startsWith("StartRecord:"))
		{
			CURRENT_MODE = 10;
			// Recording setup runs in a fixed order: start time, script instances, browser name,
			// recorder settings sent to the client, then page properties.
			eventHandler.mapHandler.timeElapsed = System.currentTimeMillis();
			eventHandler.initScriptInstances();
			eventHandler.mapHandler.setBrowserName(eventProcessor.currentBrowser);
			eventHandler.sendRecorderSettings();
			eventHandler.initPageProperties();
			eventHandler.pageProps.notifyStartRecord();
			return -1;
		}
		if(eventString.startsWith("StopRecord:"))
		{
			CURRENT_MODE = 0;
			eventHandler.mapHandler.saveScriptWhenStopped();
			eventHandler.pageProps.notifyStopRecord();
			eventHandler.notifyStopRecord();
			// pageProps is cleared after it is notified of the stop, so the next StartRecord
			// creates it again through initPageProperties.
			eventHandler.pageProps = null;
			return -1;
		}
		if(eventString.startsWith("Logging:"))
		{
			return -1;
		}
		if(eventString.startsWith("LearnModeOn:"))
		{
			if(CURRENT_MODE == 10)
			{
				isPrevRecording = true;
			}
			CURRENT_MODE = 15;
			// The object repository name follows the 12-character "LearnModeOn:" prefix.
			String objectRepository = eventString.substring(12,eventString.length());
			eventHandler.initLearnMode(objectRepository);
			return -1;
		}
		if(eventString.startsWith("LearnModeOff"))
		{
			if(isPrevRecording)
			{
			  eventHandler.mapHandler.timeElapsed = System.currentTimeMillis();
			  eventHandler.mapHandler.setBrowserName(eventProcessor.currentBrowser);
			  CURRENT_MODE = 10;	
			}
			else
			{
			  CURRENT_MODE = 0;
			}
			isPrevRecording = false;
			eventHandler.mapHandler.saveScriptWhenStopped();
			return -1;
		}
		if(eventString.startsWith("LearnEvent_"))
    	{
    		return 7;
    	}
		if(eventString.startsWith("StartPlay:"))
		{
			CURRENT_MODE = 12;
			return 4;
		}
		if(eventString.startsWith("PlayStatus:"))
		{
			return 5;
		}
		if(eventString.startsWith("PlayAction:"))
		{
			return 6;
		}

		if(eventString.indexOf("PageProperties[") != -1)
		{
			return 3;
		}
		if(CURRENT_MODE != 12)
    	{
    		if(eventString.startsWith("CheckPointEvent_"))
    		{
    			eventHandler.timeElapsed = System.currentTimeMillis();
        		return 2;
    		}
    		if(eventString.startsWith("RecordEvent_"))
    		{
    			return 1;
    		}
    		if(eventString.startsWith("AnalogEvent_"))
    		{
    			return 8;
    		}
            		
    	}
		else
		{
			// SWITCHTESTTYPE is recognised only during play, with or without a leading colon.
			// handleMessage only logs it.
			if (eventString.startsWith("SWITCHTESTTYPE") || eventString.startsWith(":SWITCHTESTTYPE"))
			{
				 return 9;
			}
		}
		return 5;
	}

	/**
	 * Sets imageDownload before sending, so handleMessage holds the screenshot reply until the
	 * image is read. A reply of the form "PlayPopUpSnapShot:SUCCESS <size>", e.g.
	 * "PlayPopUpSnapShot:SUCCESS 20480", makes it read 20480 raw bytes from the client socket into
	 * reportDir/imageFileName. Any other reply is logged and returned as it stands.
	 */
	public String sendAndReceiveImage(String message,String reportDir,String historyDir,String imageFileName) {
		playResultMessage = null;
		System.out.println("WF : sendAndReceiveImage : " + message);
		imageDownload = true;
		if(sendMessage(message))
		{
			while(!shutdown && connected)
			{
				try
				{
				    if(playResultMessage != null)
				    {
				       if(playResultMessage.startsWith("PlayPopUpSnapShot:SUCCESS")) 
				       {
				          // The byte count is the second space-separated token. A missing or
				          // non-numeric token throws, and the catch below logs it and ends the
				          // wait.
				          String [] tokens = playResultMessage.split(" ");
				          long size = Long.parseLong(tokens[1]);
				          InputStream is = clientSocket.getInputStream();
				          boolean result = saveScreenShot(reportDir,historyDir,imageFileName,size,is);
						  if(!result){
						    return "PlayPopUpSnapShot:FAILED";
						  }else{
						    return "PlayPopUpSnapShot:SUCCESS";
						  }
				       }
				       else
				       {
				           logger.info("WF : Image Receive Error  " + playResultMessage);	
				           imageDownload = false;
				           break; 
				       }
				    }
				}
				catch(Exception e)
				{
					logger.info("WF : Exception in sendAndReceiveImage " + e);
					break;
				}
				try
				{
				  Thread.sleep(50);

				}catch(Exception ex){}
			}
		}
		else
		{
			if(fromCommandline)	//connection closing while fromcommandline due to browser crash.
			{
				browserCrashed = true;
				if(eventHandler.wfObjectHolder.testController.playInProgress && !currentScriptPlayStopped)
		  		{
					eventHandler.wfObjectHolder.playBackUtil.stop();
		  			System.out.println("Current script playback stopped img 2....");
		  			currentScriptPlayStopped = true;
 		  			
		  			eventHandler.waitForCurrentScriptCompletion();
		  		
		  			
		  		}
				return "FAILED_BROWSER_CRASHED";
			}
			connected = false;
			playResultMessage = "ERROR_CONNECTION_CLOSED";
		}
		imageDownload = false;
		return  playResultMessage;
	}
		
	/**
	 * Reads the screenshot from the raw socket stream and writes exactly size bytes to
	 * reportDir/imageFileName, creating reportDir if needed. It returns true only after a full
	 * write and clears imageDownload on every exit where it sets a result. The first read, of up
	 * to 1024 bytes, goes into reqbuffer and is not part of the image.
	 */
	public boolean saveScreenShot(String reportDir,String historyDir,String imageFileName,long size,InputStream in)
	{
		byte [] imgBytes = null;
		int numBytesRead = -1;
		int prevByteLen = 0;

		int bufSize = 1024;
		byte[] buffer = new byte[bufSize];
		byte[] reqbuffer = new byte[bufSize];
		// One spare buffer length is added because the last read can overshoot size. For example,
		// with size 2500 three full reads give 3072 bytes, which fits in 3524, and only the first
		// 2500 are written.
		byte[] image = new byte[(int)size+bufSize];
		long totalLen = 0;
		FileOutputStream fo = null;

		File rep = new File(reportDir);
		rep.mkdirs();
        final String file = reportDir+File.separator+imageFileName; 
        String historyFile = historyDir + File.separator +imageFileName;
		
		int requestreceive = -1;
	    
		try
		{
			requestreceive = in.read(reqbuffer,0,reqbuffer.length);  
		}
		catch(Exception ex)
		{
			logger.info("WF : Image download request error " + ex);
		}
				
        try
        { 
        while(true)
        {
		    try
		    {
		        numBytesRead = in.read(buffer,0,buffer.length);  
		    }
		    catch(Exception ex)
		    {
		        logger.info("WF : Image file Reading Error" + ex);
		        break; 
		    }

			// End of stream before size bytes have arrived ends the loop, and the method returns
			// false without writing the file. Zero-byte reads are logged and reading simply goes
			// on.
			if(numBytesRead < 0)	
			{
				logger.info("WF : Byte Received "+numBytesRead);
				break;
			}
			if(numBytesRead == 0)
			{
				logger.info("WF :Byte Received "+numBytesRead);
			}else if(numBytesRead > 0){
				System.arraycopy(buffer,0,image,(int)totalLen,numBytesRead);
				totalLen += numBytesRead;
			}
			
			// The file is written only once the bytes received reach size, so a partial image is
			// never saved.
			if(totalLen < size)
			{
				continue;
			}

			try {
				if(fo == null)	fo = new FileOutputStream(new File(file));
                fo.write(image,0,(int)size);	
                fo.flush();
                fo.close();
                imageDownload = false;
                return true;
            } catch(IOException ioe) {
                logger.info("WF: Exception saving screenshot " + ioe);
                imageDownload = false;
            } 
            break;
        }
        }
        catch(Exception ee)
        {
            logger.info("WF : Exception in saveScreenShot " + ee);
            imageDownload = false;
        }
        try
        {
        	if(fo != null)
        	{
        		fo.close();
        	}
        }
        catch(IOException ioe) 
        {
        	logger.info("WF : Exception saving screenshot " + ioe);
        	imageDownload = false;
        }

		return false;
	}
}

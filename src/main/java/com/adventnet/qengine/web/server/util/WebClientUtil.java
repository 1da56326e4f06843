/*
 * Collects the status events of a web test run from a status listener, fills in their report
 * properties, and hands them to a reporter class, loaded by name, that writes the run's report.
 * Within generateReport, failed or unfinished cases and scripts are gathered into a map that
 * drives either a failure mail or per-case problem reports. The pass and fail counters add up
 * across calls until initialize resets them, and sendSummaryReport mails them with SMTP settings
 * read from qengine.properties under the test directory. The handler rch is only created in
 * generateReport, so updateMailProperties, sendComparisonReport and a direct call to prepareReport
 * depend on generateReport having run first, and webDataUtil must be set before any method that
 * reads it.
 */
package com.adventnet.qengine.web.server.util;

import com.adventnet.qengine.server.TestCasePropertyReader;
import com.adventnet.qengine.serverfwk.jsp.core.EventProcessor;
import com.adventnet.qengine.serverfwk.status.StatusEvent;
import com.adventnet.qengine.serverfwk.status.StatusEventListener;
import com.adventnet.qengine.serverfwk.status.StatusManager;
import com.adventnet.qengine.serverfwk.util.ObjectPairContainer;
import com.adventnet.qengine.serverfwk.util.WebDataUtil;
import com.adventnet.qengine.web.report.WFComparisonReport;
import com.adventnet.qengine.web.report.WebClientReporterInterface;
import com.adventnet.qengine.web.server.core.WFMessageHandler;
import com.adventnet.qengine.web.status.WebClientEventListener;
import com.adventnet.testtools.common.util.FileUtil;
import com.adventnet.testtools.common.util.GenericUtil;
import com.adventnet.testtools.framework.server.JarAndClassFileLoader;
import com.adventnet.testtools.report.ReportConfHandler;
import com.adventnet.testtools.server.MailNotify;
import com.adventnet.testtools.server.ProblemReporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class WebClientUtil {
	/**
	 * Events for the report being built; generateReport fills it and clears it once prepareReport
	 * has written the report, so it only ever holds one call's events.
	 */
	public Vector reportVec = new Vector();
	public String scriptName = "";
	public long executionDuration = 0;
	public String durationString = "";
	/**
	 * The part of the run id before the first "/", or "webscripts" when there is no "/"; it is
	 * stamped into every event's properties and into the reporter's properties.
	 */
	public String moduleName = "";

	
	/**
	 * Millisecond timestamps. The start is never assigned in this class, so a caller must set it,
	 * and the end is set by prepareReport; durations are their difference divided by 1000, in
	 * whole seconds.
	 */
	public long testDurationStartTime = 0;
	public long testDurationEndTime = 0;
	public long totalDuration = 0;
	public long totalTestRunDuration = 0;
	
	
	/**
	 * Summary-mail option and address read by sendSummaryReport and set by updateMailProperties or
	 * setMailID; generateReport and sendMailForFailedCases use same-named locals instead.
	 */
	String mailOption = "";
	String mailid = "";
	String cmpMailid = "";
	/**
	 * Indexed by month number minus one in getTime, so "3" maps to "Mar".
	 */
	String[] months = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
	/**
	 * Running totals added to by each generateReport call and reported by sendSummaryReport.
	 */
	int tcPassed = 0;
	int tcFailed = 0;
	int scrPassed = 0;
	int scrFailed = 0;
	public WebDataUtil webDataUtil = null;


	public String getScriptName() {
		return scriptName;
	}
	/**
	 * Call this before a new run so that the summary counts start from zero instead of carrying
	 * over.
	 */
	public void initialize(){
		tcPassed = 0;
		tcFailed = 0;
		scrPassed = 0;
		scrFailed = 0;
	}

    ReportConfHandler rch  = null;

   

	/**
	 * Only stores the string; it is separate from the numeric totalDuration that prepareReport
	 * computes.
	 */
	public void setTotalDuration(String dur) {
		durationString = dur;
	}

	public String getTotalDuration() {
		return durationString;
	}

	public void setReportDuration(long durationVal) {
		executionDuration = durationVal;
	}

	public long getReportDuration() {
		return executionDuration;
	}
	
	/**
	 * Returns the "executiontime" value of the given properties file: an empty string when the
	 * file does not exist, null when the key is absent, and whatever was read so far after a
	 * printed error.
	 */
	public String getExecutionTime(String propFileName){
		Properties reportProperties = new Properties();
		FileInputStream fin = null;
		String execTime = "";
		try{
			String reportPropFile = propFileName;
			File f = new File(reportPropFile);
			if(f.exists()){
				fin = new FileInputStream(new File(reportPropFile));
				reportProperties.load(fin);
				execTime = (String)reportProperties.get("executiontime");
			}
		}catch(Exception e){
			System.out.println("problem in getting the execution time from the master report properties file.");
			e.printStackTrace();
		}finally{
			try{
				fin.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return execTime;
	}
	/**
	 * Returns an empty Properties when qengine.properties is missing and null when reading it
	 * throws; callers read keys from the result directly.
	 */
	public static Properties loadqengineprop()
	{
	
	Properties qengineProp  = new Properties();
		FileInputStream fin = null;
		try{
			String testDir = GenericUtil.getTestDir();
			String qenginepropfile = testDir+File.separator+"conf"+File.separator+"qengine.properties";
			File f = new File(qenginepropfile);
			if(f.exists()){
				fin = new FileInputStream(new File(qenginepropfile));
				qengineProp.load(fin);
			}
		}catch(Exception ex){
			return null;
		}finally{
			if(fin!=null){
				try{
					fin.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		
		}
	
	return qengineProp;
	
	
	
	}
	/**
	 * Expects the name's last four underscore-separated fields to be month, day, hour and minute.
	 * For example "report_3_7_14_05" gives "7 Mar, 02:05 PM.", hour 12 stays "12:05 PM", and hour
	 * "09" gives "09:05 AM". A non-numeric hour yields "HH:mm" with no AM or PM, and any other
	 * failure, such as too few fields or a month outside 1 to 12, returns the name unchanged.
	 */
	public String getTime(String actualName){
		String name = actualName;
		try{
			String mm = name.substring(name.lastIndexOf("_")+1, name.length());
			name = name.substring(0, name.lastIndexOf("_"));
			String HH = name.substring(name.lastIndexOf("_")+1, name.length());
			name = name.substring(0, name.lastIndexOf("_"));
			String dd = name.substring(name.lastIndexOf("_")+1, name.length());
			name = name.substring(0, name.lastIndexOf("_"));
			String MM = name.substring(name.lastIndexOf("_")+1, name.length());
			name = name.substring(0, name.lastIndexOf("_"));
			try{
				int hrs = Integer.parseInt(HH);
				if(hrs>11){
					if(hrs>12)
						hrs = hrs - 12;
					// Hours after the 12-hour conversion are zero-padded to two digits; morning
					// hours keep their original text.
					if(hrs<10){
						HH = "0"+hrs+":"+mm+" PM";
					}else{
						HH = hrs+":"+mm+" PM";
					}
				}else{
					HH = HH+":"+mm+" AM";
				}
			}catch(Exception e){
				e.printStackTrace();
				HH = HH+":"+mm;
			}
			String time = dd+" "+months[Integer.parseInt(MM)-1]+", "+HH+".";
			return time;
		}catch(Exception e){
			return actualName;
		}
	}

	/**
	 * Builds one report from the first WebClientEventListener found: its case events, then its
	 * script events, are given properties and appended to reportVec. Any that are not COMPLETED or
	 * PASSED go into tchash for mailing. The counters are updated and the report is handed to
	 * prepareReport.
	 */
	public void generateReport(StatusManager statusManager,String runid,String browserName,String browserVersion,String setupid,long executionTime){

		System.out.println("Execution Time : "+executionTime);
		System.out.println("Script Name : " + scriptName);
		
		int tempTCFailed = 0;
		int tempTCPassed = 0;
		int tempScrFailed = 0;
		int tempScrPassed = 0;
	
		// A fresh handler on every call; the mail and report methods below read it from the field.
		rch = new ReportConfHandler();
		
		// Without a run id, the setup id names the script, its module and its report.
		if(runid==null)
		{
			runid = setupid;
		}
		scriptName = runid;

		/*for configuring the module name */
		try{
			// For example, the run id "login/checkout" gives the module "login".
			if(scriptName.contains("/"))
			{
				moduleName=scriptName.substring(0,scriptName.indexOf("/"));
				System.out.println("Module Name on Report Generation : "+moduleName);				
			}
			else
				moduleName = "webscripts";
		}catch(java.lang.StringIndexOutOfBoundsException ex){
			System.out.println("Exception caught in checking for the module name");
			ex.printStackTrace();
		}
		Properties qeprop = loadqengineprop();
		Vector listeners = statusManager.getAllEventListeners();
		
		Hashtable bugReportHash = rch.getBugReportProperties(webDataUtil.projectName);
		System.out.println("BUG REPORT HASH : " +bugReportHash);
		String mailOption = (String)bugReportHash.get("mail_format");
		String mailServer = (String)qeprop.get("smtp_mail_server");		
		String mailport=(String)qeprop.get("smtp_mail_port");	
		String mailusername=(String)qeprop.get("smtp_auth_user");	
		String mailpassword=(String)qeprop.get("smtp_auth_pass");
		String mailid =(String)bugReportHash.get("email_id");

	    for(int i=0;i<listeners.size();i++)
		{
			StatusEventListener listener = (StatusEventListener) listeners.elementAt(i);
			// Only WebClientEventListener instances are read, and the break at the end of the body
			// stops after the first one.
			if( !(listener instanceof WebClientEventListener))
				continue;
			WebClientEventListener functlist = (WebClientEventListener) listener;

			ObjectPairContainer casedetails = functlist.getAllCaseStatus();
			Vector casekeysetNames = casedetails.getAllObjectNames();
			String key = "";
			String caseKeyName = "";
			StatusEvent statusevt = null;
			Properties propSt = null;
			ObjectPairContainer tchash = new ObjectPairContainer();
			// The inner scan takes every event whose name equals the outer name. With unique names
			// each event is taken once, while a name that occurs k times has each of its k events
			// taken k times.
			for(int c=0;c<casekeysetNames.size();c++){
				key = (String)casekeysetNames.elementAt(c);
				for(int d=0;d<casekeysetNames.size();d++){
					caseKeyName = (String)casekeysetNames.elementAt(d);
					if(caseKeyName.equals(key)){
						statusevt = (StatusEvent)casedetails.getObjectValue(d);


							// Events without properties get the default set so that the puts below
							// have a Properties object to write into.
							if(statusevt.getProperties() == null){
							statusevt.setProperties(constructCustomProperties(statusevt.getCaseID(),statusevt.getSeverity(),statusevt.getStatus().getStatusValue(webDataUtil.statusObjectVec),statusevt.toString(),statusevt.getRemarks()));
							}
						propSt = statusevt.getProperties();
						String caseStatus = statusevt.getStatus().getStatusValue(webDataUtil.statusObjectVec);
						// Any status other than COMPLETED or PASSED, compared case-insensitively,
						// counts as a failure and is recorded under the case ID with its severity,
						// debug text, status and remarks.
						if ((!caseStatus.equalsIgnoreCase("COMPLETED")) && (!caseStatus.equalsIgnoreCase("PASSED")))
						{
							ObjectPairContainer hashdetails = new ObjectPairContainer();
							
							hashdetails.addObjectPair("severity", statusevt.getSeverity());
							hashdetails.addObjectPair("debug_info", statusevt.getStatus().toString());
							hashdetails.addObjectPair("status", statusevt.getStatus().getStatusValue(webDataUtil.statusObjectVec));
							hashdetails.addObjectPair("functionality", statusevt.getRemarks());
							tchash.addObjectPair(statusevt.getCaseID(), hashdetails);
						}
						propSt.put("scriptName",runid);
						// The execution time is stored as a long, not a string.
						propSt.put("execTime",executionTime);
						propSt.put("module",moduleName);
						statusevt.setProperties(propSt);
						reportVec.add(statusevt);
		   		}
			}
		}
			// reportVec holds only this call's case events at this point, so passed cases are its
			// size minus the failures; for example 5 events with 2 failures give 3 passed.
			tempTCFailed = tchash.getNoOfObjects();
			tempTCPassed = reportVec.size() - tempTCFailed;
			tcFailed += tempTCFailed;
			tcPassed += tempTCPassed;
				ObjectPairContainer scriptdetails = functlist.getAllScriptStatus();
				Vector keysetVector = scriptdetails.getAllObjectNames();
				String key1 = "";
				for(int a =0;a<keysetVector.size();a++){
				key = (String)keysetVector.elementAt(a);
				for(int b = 0;b<keysetVector.size();b++){
					key1 = (String)keysetVector.elementAt(b);
					if(key.equals(key1)){
						statusevt = (StatusEvent)scriptdetails.getObjectValue(b);

						if(statusevt.getProperties() == null){
							statusevt.setProperties(constructCustomProperties(statusevt.getCaseID(),statusevt.getSeverity(),statusevt.getStatus().getStatusValue(webDataUtil.statusObjectVec),statusevt.toString(),statusevt.getRemarks()));
                     		}
						String scriptStatus = statusevt.getStatus().getStatusValue(webDataUtil.statusObjectVec);
						if ((!scriptStatus.equalsIgnoreCase("COMPLETED")) && (!scriptStatus.equalsIgnoreCase("PASSED")))
						{
                           					ObjectPairContainer hashdetails = new ObjectPairContainer();
							hashdetails.addObjectPair("severity", statusevt.getSeverity());
							hashdetails.addObjectPair("debug_info", statusevt.getStatus().toString());

							hashdetails.addObjectPair("status", statusevt.getStatus().getStatusValue(webDataUtil.statusObjectVec));
							hashdetails.addObjectPair("functionality", statusevt.getRemarks());
                            tchash.addObjectPair(statusevt.getCaseID(), hashdetails);

						}
						propSt = statusevt.getProperties();
						propSt.put("scriptName",runid);
						propSt.put("execTime",executionTime);
						// Script events get the key "modulename", while case events above get
						// "module".
						propSt.put("modulename",moduleName);
						statusevt.setProperties(propSt);
						reportVec.add(statusevt);
					}
				}
			}
			// Script failures are the failures added after the case pass, and script passes are
			// what remains of reportVec after the cases and script failures, less one. For
			// example, 5 cases with 2 failing and 3 scripts with 1 failing give a reportVec size
			// of 8 and tchash 3, so 1 script failed and 8-3-2-1-1 = 1 passed.
			tempScrFailed = tchash.getNoOfObjects()-tempTCFailed;
			tempScrPassed = reportVec.size()-tempTCPassed-tempTCFailed-tempScrFailed-1;
			scrFailed += tempScrFailed;
			scrPassed += tempScrPassed;
			// Failure mail or problem reports are produced only when at least one case or script
			// failed.
			if(tchash.getNoOfObjects()>0)
				sendMailForFailedCases(runid,tchash);			
			functlist.clear();
			break;
		}
		
		
		// Seconds between the stored timestamps; prepareReport recomputes it after resetting the
		// end time.
		totalDuration = (testDurationEndTime-testDurationStartTime)/1000;	
		
		prepareReport(reportVec,browserName,browserVersion,runid);
		reportVec.clear();
	}

/**
 * Orders the failures before mailing. Keys containing "Line :" after the start are reduced to the
 * text after the last "Line :", all values are sorted as strings, and the line-tagged keys are
 * placed first, then the plain ones. For example, keys "TC2", "step Line :12" and "step Line :9"
 * sort as "12", "9", "TC2", giving the order "step Line :12", "step Line :9", "TC2".
 */
private void sendMailForFailedCases(String scriptName,ObjectPairContainer hash)
{
	System.out.println("sendmail for failed cases in webclientutil called");
	Hashtable bugReportHash = rch.getBugReportProperties(webDataUtil.projectName);
	String mailOption = (String)bugReportHash.get("mail_format");
	Properties qeprop = loadqengineprop();
	String mailServer = (String)qeprop.get("smtp_mail_server");		
	String mailport=(String)qeprop.get("smtp_mail_port");	
	String mailusername=(String)qeprop.get("smtp_auth_user");	
	String mailpassword=(String)qeprop.get("smtp_auth_pass");
	String mailid =(String)bugReportHash.get("email_id");
	ObjectPairContainer idVsDetails = new ObjectPairContainer();
	Vector lineVec = new Vector();
	Vector tchashnamevalue = new Vector();
	Vector hashkeysetNames = hash.getAllObjectNames();
	String key = "";
	for(int e = 0;e<hashkeysetNames.size();e++){
		key = (String)hashkeysetNames.elementAt(e);
		// A key that begins with "Line :" has index 0 and is kept whole, as a plain key.
		if(key.indexOf("Line :")>0){
		key = key.substring(key.lastIndexOf("Line :")+6);
		}
		lineVec.addElement(key);
	}

	Object[] ObjArr = lineVec.toArray();
	Arrays.sort(ObjArr);
	for(int i = 0;i<ObjArr.length;i++){
		key = (String)ObjArr[i];
		// A sorted value that is not itself a key was shortened from a line-tagged key. The
		// original is found again by the line tag that it ends with.
		if(!hashkeysetNames.contains(key)){
			for(int g = 0;g<hashkeysetNames.size();g++){
				String aKey = (String)hashkeysetNames.elementAt(g);
				// Every key ending in the same line tag is added, so keys that share a tag all
				// appear.
				if(aKey.endsWith("Line :"+key)){
					idVsDetails.addObjectPair(aKey,hash.getObjectValue(g));
				}
			}
		}
	}

	for(int i = 0;i<ObjArr.length;i++){
		key = (String)ObjArr[i];
		if(hashkeysetNames.contains(key)){
			for(int h = 0;h<hashkeysetNames.size();h++){
				String keysettempVal = (String)hashkeysetNames.elementAt(h);
				if(keysettempVal.equals(key)){
					idVsDetails.addObjectPair(key,hash.getObjectValue(h));
				}
			}
		}
	}

		// The "default" format sends one mail listing all failures, with the subject being the
		// script name plus " -Failure"; any format starting with "customised" instead raises one
		// problem report per failure.
		if(hash.getNoOfObjects()!= 0 && mailOption != null && mailOption.equalsIgnoreCase("default"))
		{
		MailNotify m = new MailNotify();
				 m.callMailNotify(mailServer,mailport,mailusername,mailpassword,mailOption,mailid,scriptName+" -Failure",idVsDetails);
		}
		else if(mailOption != null && mailOption.startsWith("customised")){
			   // One Properties object is shared by every failure, so a value set for an earlier
			   // case stays unless a later case sets the same key.
			   Properties tcProp = new Properties();
				for(int m = 0;m<hashkeysetNames.size();m++){
					key = (String)hashkeysetNames.elementAt(m);
					for(int n = 0;n<hashkeysetNames.size();n++){
						String ksname = (String)hashkeysetNames.elementAt(n);
						if(ksname.equals(key)){
							ObjectPairContainer tcHash = (ObjectPairContainer)hash.getObjectValue(n);
							tchashnamevalue = tcHash.getAllObjectNames();
							tcProp.put("id",key);
							for(int r = 0;r<tchashnamevalue.size();r++){
								String key1 = (String)tchashnamevalue.elementAt(r);
								for(int s = 0;s<tchashnamevalue.size();s++){
									String tmpKeyVal1 = (String)tchashnamevalue.elementAt(s);
									if(tmpKeyVal1.equals(key1))
										tcProp.put(key1,(String)tcHash.getObjectValue(s));
								}
							}
							tcProp.put("developername",mailid);
							tcProp.put("developerteam"," ");
							tcProp.put("emailid",mailid);
							tcProp.put("scriptname",scriptName);
							tcProp.put("logmessage",tcProp.get("functionality"));
							// Each failure is passed to a new ProblemReporter together with the
							// project properties, replace table, bug-report settings, project name
							// and session.
							ProblemReporter prob = new ProblemReporter(tcProp, webDataUtil.projectProperties, webDataUtil.replaceTable, bugReportHash, webDataUtil.projectName,webDataUtil.SESSION_VARIABLE);
						}
					}
				}
		}
}



	/**
	 * Loads the summary-mail option and address into the fields read by sendSummaryReport; rch
	 * must already exist from generateReport.
	 */
	public void updateMailProperties()
	{
		Hashtable bugReportHash = rch.getBugReportProperties(webDataUtil.projectName);
		mailOption = (String)bugReportHash.get("summary_report");
		mailid =(String)bugReportHash.get("summary_report_email_id");
		cmpMailid=(String)bugReportHash.get("comparison_report_email_id");
	}
	/**
	 * Forces the "default" option, so sendSummaryReport mails to this address whatever the
	 * configured option is.
	 */
	public void setMailID(String email) {
		mailid = email;
		mailOption = "default";
	}

	/**
	 * Sends a mail only when the mail option is "default". It carries the running counters, a link
	 * to the current report index, and, when sendZip is true, a zip of the current report and log
	 * directories.
	 */
	public void sendSummaryReport(String browserName, String browserVersion, String sessionId, boolean sendZip,boolean isRegression) {
		System.out.println("sendsummary report in webclientutil called");
		System.out.println("SESSION VARIABLE : "+sessionId);
		
		String scheduleId="";
		if(isRegression)
		{
			// The schedule id is the text after the first "__"; for example "abc__42" gives "42".
			// Without "__" the index is -1, so the id starts at the second character.
			scheduleId=sessionId.substring(sessionId.indexOf("__")+2,sessionId.length());
			System.out.println("Schedule ID "+scheduleId);
		}

		Properties qeprop = loadqengineprop();
		String mailServer = (String)qeprop.get("smtp_mail_server");		
		String mailport=(String)qeprop.get("smtp_mail_port");	
		String mailusername=(String)qeprop.get("smtp_auth_user");	
		String mailpassword=(String)qeprop.get("smtp_auth_pass");
		String prjName = webDataUtil.projectName;
		String machineName = "";
		try{
			// A failed host lookup leaves the machine name empty in the link.
			machineName = GenericUtil.getLocalHost();
		}catch(Exception ex){

		}
		String qePort = System.getProperty("webserver.port");
		String summaryLink = "http://"+machineName+":"+qePort+"/qehome/projects/"+prjName+"/webreports_"+webDataUtil.SESSION_VARIABLE+"/"+webDataUtil.TEST_CURRENT_REPORTS_DIR_NAME+"/index.html";
		if(mailOption != null && mailOption.equalsIgnoreCase("default")) {
			ZipOutputStream zos = null;
			try{
				String zipName = "NONE";
				String time = webDataUtil.TEST_CURRENT_LOGS_DIR_NAME;
				// The first 8 characters, the length of "weblogs_", are dropped and the rest is
				// split on "_". Fields 6 and 7 follow today's date after " & ", joined by " : ".
				// Fewer than 8 fields throw here, and the catch below then skips the mail.
				if(time.indexOf("weblogs_"+webDataUtil.SESSION_VARIABLE)>-1){
					time = time.substring(8,time.length());
					String todaysDate = GenericUtil.getFormattedDate("MM : dd : yyyy");
					String[] timearr = time.split("_");
					time = todaysDate + " & " + timearr[6] + " : " + timearr[7];
				}
				else
					time = "";
				if(sendZip) {
					// The zip is written to SummaryReport.zip in the working directory.
					zos  = new  ZipOutputStream(new  FileOutputStream("SummaryReport.zip"));
					File reportDir=new File(webDataUtil.TEST_REPORTS_DIR + File.separator + webDataUtil.TEST_CURRENT_REPORTS_DIR_NAME);
					File logsDir = new File(webDataUtil.TEST_LOGS_DIR + File.separator +webDataUtil.TEST_CURRENT_LOGS_DIR_NAME);
					File[] dirs = {reportDir,logsDir};
					// Turns the time text into a name part: "a : b & c" becomes "a_b_c". This is
					// prefixed with the project name to form the top folder of every zip entry.
					String dirName = time.replaceAll(":","_");
					dirName = dirName.replaceAll(" ","");
					dirName = dirName.replaceAll("&","_");
					// Backslashes in the project home are turned into "/" to match the way zipDir
					// rewrites file paths, so the prefix replacement finds it.
					zipDir(webDataUtil.projectName+"_"+dirName,(webDataUtil.PROJECTHOME).replaceAll("[\\\\]","/"),dirs,zos);
					zos.close();
					zipName = "SummaryReport.zip";
				}
				
				Hashtable details = null;
				details = new Hashtable();
				if(isRegression)
				{
					details.put("scheduleid", scheduleId);
				}
				
				details.put("project",webDataUtil.projectName);
				details.put("browser", browserName+" "+browserVersion);
				details.put("time", time);
				
				System.out.println("before sendsummaryreport called in webclientutil");
			MailNotify.sendSummaryReport(mailServer,mailport,mailusername,mailpassword,mailOption,mailid,details,zipName,summaryLink,String.valueOf(tcPassed),String.valueOf(tcFailed),String.valueOf(scrPassed),String.valueOf(scrFailed),"WFT");
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing beyond a message unless comparison_report_email_id is configured. It compares
	 * the master testresults.xml with the current run's copy, writes the HTML into the session's
	 * webreports directory, and mails that file's content as the body.
	 */
	public  void  sendComparisonReport(String sessionId)
	{
		
		Properties qeprop = loadqengineprop();
		String mailServer = (String)qeprop.get("smtp_mail_server");		
		String mailport=(String)qeprop.get("smtp_mail_port");	
		String mailusername=(String)qeprop.get("smtp_auth_user");	
		String mailpassword=(String)qeprop.get("smtp_auth_pass");
		Hashtable bugReportHash = rch.getBugReportProperties(webDataUtil.projectName);
		String mailids =(String)bugReportHash.get("comparison_report_email_id");


		String testDir = GenericUtil.getTestDir();
		if(mailids != null) {
			String prjName = webDataUtil.projectName;
			String machineName = "";
			String mailsubject = "Comparison Report with Master Report";
			String sb = "";
			String srcFile=testDir+"/projects/"+prjName+"/MasterReport/testresults.xml";
			String destFile=webDataUtil.TEST_REPORTS_DIR+File.separator+"testresults.xml";
			String masterReportPropFile = testDir+"/projects/"+prjName+"/MasterReport/test.prop";
			String srcFileCreationTime = getExecutionTime(masterReportPropFile);
			Date d=new Date(System.currentTimeMillis());
			// The name ends with month, day, hour and minute, the four fields that getTime reads
			// back once ".html" is stripped.
			String rptName="WFComparisonReport__"+sessionId+"_"+d.getSeconds()+"_"+(d.getMonth()+1)+"_"+d.getDate()+"_"+d.getHours()+"_"+d.getMinutes()+".html";
			String destFileCreationTime = getTime(rptName.substring(0,rptName.lastIndexOf(".html")));
			String htmlFilePath=testDir+"/projects/"+prjName+"/webreports_"+sessionId+"/"+rptName;
			String srcReportDir="";
			String destReportDir="";
			String reportName1="";
			String reportName2="Master Report";
			FileInputStream fin = null;

			WFComparisonReport wfcmpreport = new WFComparisonReport();			
			wfcmpreport.comparisonReportPage(prjName,sessionId,srcFile,destFile,srcFileCreationTime,destFileCreationTime,htmlFilePath,srcReportDir,destReportDir,reportName1,reportName2);
	
				
			try{
				machineName = GenericUtil.getLocalHost();
				System.out.println("MACHINE NAME DETAILS : " +machineName);
				File f = new File(htmlFilePath);
				if(f.exists()){
					fin = new FileInputStream(htmlFilePath);
					// The buffer is sized to the file length, and the body is built by decoding
					// the bytes with the platform's default charset.
					int filesize = (int)f.length();
					byte[] b = new byte[filesize];
					while(fin.read(b)!=-1){
						String msg = new String(b);
						sb = sb+msg;
					}
				}
				fin.close();
				MailNotify.sendMail(mailServer,mailport,mailusername,mailpassword,mailids,mailsubject,sb);
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				try{
					if(fin != null)
					fin.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}else {
			System.out.println("No Comparison report mail id configured");
		}
	}

	/**
	 * Default properties for an event that has none: the known values plus "--" placeholders.
	 * Every custom case property of the project is added with "--", which replaces a default of
	 * the same name.
	 */
	private Properties constructCustomProperties(String caseid,String severity,String status,String debuginfo,String remarks)
	{
		Properties prop = new Properties();	
		prop.put("id",caseid);
		prop.put("severity",severity);		
		prop.put("status",status);
		prop.put("debuginfo",debuginfo);
		prop.put("developer","--");
		prop.put("emailid","--");
		prop.put("module",moduleName);
		prop.put("ctc","--");
		prop.put("maxtimelimit","--");
		prop.put("logmessage","--");	
		prop.put("seq-params","--");
		prop.put("setupid","--");
		prop.put("scriptreport","TRUE");
		Properties customprop  = TestCasePropertyReader.getCustomCaseProperties(webDataUtil.projectName);
		Enumeration en = customprop.keys();
		while(en.hasMoreElements())
		{
			String key = (String) en.nextElement();
			String value = "--";
			prop.put(key,value);
		}
		return prop;

	}
	/**
	 * Chooses the reporter class from the report configuration, or CustomReport when
	 * EventProcessor.isRBM is set, and loads it through the project's class loader. It fills its
	 * properties with directories, names, theme, browser and play mode, then has it write the
	 * given events.
	 */
	public void prepareReport(Vector report,String browserName,String browserVersion,String runid)
	{

		Vector testVector = new Vector();
		EventProcessor evp = EventProcessor.getInstance(webDataUtil.SESSION_VARIABLE);
		String className = rch.getReporterClass("WebClient_Report",webDataUtil.PROJECTHOME);
		if(EventProcessor.isRBM){
			System.out.println("isRBM report :"+EventProcessor.isRBM);
			className = "com.adventnet.qengine.web.report.CustomReport";
		}
		System.out.println("Class Name : :: "+className);
				Properties prop = rch.getReportUserProperties("WebClient_Report",webDataUtil.PROJECTHOME);
		String theme = evp.currentTheme;
		WFMessageHandler messageHandler = (WFMessageHandler)evp.getMessageHandler("WFT");
		String playmode = messageHandler.playMode;
		prop.put("runID",runid);
		prop.put("TEST_CURRENT_LOGS_DIR",webDataUtil.TEST_CURRENT_LOGS_DIR);
		prop.put("TEST_CURRENT_REPORTS_DIR",webDataUtil.TEST_CURRENT_REPORTS_DIR);
		prop.put("TEST_LOGS_DIR",webDataUtil.TEST_LOGS_DIR);
		prop.put("TEST_REPORTS_DIR",webDataUtil.TEST_REPORTS_DIR);
		prop.put("TEST_CURRENT_LOGS_DIR_NAME",webDataUtil.TEST_CURRENT_LOGS_DIR_NAME);
		prop.put("TEST_CURRENT_REPORTS_DIR_NAME",webDataUtil.TEST_CURRENT_REPORTS_DIR_NAME);
		prop.put("TEST_LOGS_DIR_NAME",webDataUtil.TEST_LOGS_DIR_NAME);
		prop.put("TEST_REPORTS_DIR_NAME",webDataUtil.TEST_REPORTS_DIR_NAME);
		prop.put("PROJECTNAME", webDataUtil.projectName);
		prop.put("PROJECTHOME",webDataUtil.PROJECTHOME);
		prop.put("SCRIPTNAME",scriptName);
		prop.put("THEME",theme);
		prop.put("browsername",browserName);
		prop.put("browserversion",browserVersion);
		prop.put("playmode",playmode);
		prop.put("MODULENAME",moduleName);
		prop.put("sessionvariable",webDataUtil.SESSION_VARIABLE);

		
		 // Uses the end time as it stands on entry; the durations passed to the reporter come from
		 // totalDuration after the end time is reset below.
		 totalTestRunDuration = (testDurationEndTime-testDurationStartTime)/1000;
		 System.out.println("TOTLLLLLLLLLLLLLLLLLLLLLLLLL : "+totalTestRunDuration);
         
		try{
			
			
			JarAndClassFileLoader jfl = JarAndClassFileLoader.getLoaderInstance();
			Class userclass = jfl.getClassInstance(webDataUtil.projectName,className.trim());
			// The end time becomes now, so the duration is whole seconds since the start: a start
			// of 1,000,000 ms and a current time of 1,065,500 ms give 65.
			testDurationEndTime = System.currentTimeMillis();
			System.out.println("TEST END TIME IS : " +testDurationEndTime );
			totalDuration = (testDurationEndTime-testDurationStartTime)/1000;
			System.out.println("TOTAL DURATION :"+totalDuration);

			String totalTestRunDurationStr = totalDuration+"";
			prop.put("totaltestrunduration",totalTestRunDurationStr);
		
			// The vector holds a single value, so after sorting its last element is totalDuration
			// and both duration properties carry the same number.
			testVector.addElement(totalDuration);
			
			String totalDurationStr=totalDuration+"";
			Collections.sort(testVector);
			int testVectorSize = testVector.size();
			long testVectorVal = (Long)testVector.elementAt((testVectorSize-1));
			String testDurationString = testVectorVal+"";
			prop.put("totaltestduration",testDurationString);
			
			WebClientReporterInterface webclientReporter = null;
			// The class needs a public no-argument constructor and must implement
			// WebClientReporterInterface; a failed cast is caught by the general handler and
			// printed.
			webclientReporter = (WebClientReporterInterface)userclass.newInstance();
			webclientReporter.setProperties(prop);
			webclientReporter.setStatusInfo(webDataUtil.statusObjectVec);

			webclientReporter.writeReport(report);
		}catch(ClassNotFoundException x){
			System.out.println("Problem in Report Generation - "+className+" class not found ");
		}catch (Exception en) {
			en.printStackTrace();
		}
	}


     /**
      * Copies the plain files in the reports directory into the current reports subdirectory,
      * along with the environmentdetails and summaryreport directories; other directories are not
      * copied.
      */
     public void copyCurrentReports(String executionTime) {
	
		File reportDir=new File(webDataUtil.TEST_REPORTS_DIR);
		if(reportDir.exists()){
			File[] reportFiles = reportDir.listFiles();
			for(int i=0;i<reportFiles.length;i++){
				File repFile=reportFiles[i];
				if(repFile.isFile())
					FileUtil.doFileCopy(repFile.getPath(),webDataUtil.TEST_REPORTS_DIR+File.separator +webDataUtil.TEST_CURRENT_REPORTS_DIR_NAME+File.separator+repFile.getName());
				else if(repFile.getName().equals("environmentdetails")){
					FileUtil.doCopyDir(repFile.getPath(),webDataUtil.TEST_REPORTS_DIR+File.separator +webDataUtil.TEST_CURRENT_REPORTS_DIR_NAME+File.separator+"environmentdetails");
					}
				else if(repFile.getName().equals("summaryreport")){
					FileUtil.doCopyDir(repFile.getPath(),webDataUtil.TEST_REPORTS_DIR+File.separator +webDataUtil.TEST_CURRENT_REPORTS_DIR_NAME+File.separator+"summaryreport");
				}
			}
		}
	}

	/**
	 * Recursively adds every file under the given entries, skipping empty directories. Each entry
	 * name is the file path with "/" separators and the parent prefix replaced: with parent
	 * "/home/p" and parentEntry "proj_x", the file "/home/p/reports/a.html" becomes
	 * "proj_x/reports/a.html". An exception ends the loop of that call only, so a recursive caller
	 * continues with its next entry.
	 */
	public void zipDir(String parentEntry,String parent, File[] dirList, ZipOutputStream zos){
		// Files are copied in 2156-byte chunks, writing only the bytes each read returned.
		byte[] readBuffer = new byte[2156];
		int bytesIn = 0;
		FileInputStream fis = null;
		try{
			for(int i=0; i<dirList.length; i++){
				File f = dirList[i];
				if(f.isDirectory()){
					File[] dirs = f.listFiles();
					zipDir(parentEntry,parent,dirs,zos);
				}
				else{
					fis = new FileInputStream(f);
					String entryPath = f.getPath().replaceAll("[\\\\]","/");
					// the parent path is replaced literally, not as a regular expression
					ZipEntry anEntry = new ZipEntry(entryPath.replace(parent,parentEntry));
					zos.putNextEntry(anEntry);
					while((bytesIn = fis.read(readBuffer)) != -1){
						zos.write(readBuffer, 0, bytesIn);
					}
					fis.close();
				}	
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(fis != null)
					fis.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
   	      

}

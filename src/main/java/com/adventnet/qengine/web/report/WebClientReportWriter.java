/*
 * Builds and updates the testresults.xml validation report in the TEST_REPORTS_DIR directory, then
 * has WebReportGenerator render HTML pages and logs from it. setProperties must run before
 * writeReport, since every path and project lookup reads detailProp; setStatusInfo supplies the
 * status list used to turn each event's Status into text. writeReport loads the existing report
 * or, when there is none, builds a root with configuration, status, module, severity and custom
 * property sections. It then files each StatusEvent as a case under a per-script node in the
 * report section. Module names and custom property values found in cases are collected as distinct
 * values under the customproperties section while each case is built.
 */
package com.adventnet.qengine.web.report;

import com.adventnet.qengine.common.util.QELController;
import com.adventnet.qengine.server.Status;
import com.adventnet.qengine.server.TestCasePropertyReader;
import com.adventnet.qengine.serverfwk.status.StatusEvent;
import com.adventnet.testtools.common.util.GenericUtil;
import com.adventnet.testtools.common.util.XMLDataReader;
import com.adventnet.testtools.common.util.XMLDataWriter;
import com.adventnet.testtools.common.util.XMLNode;
import com.adventnet.testtools.framework.util.ProjectFileReader;
import com.adventnet.testtools.report.ReportConfHandler;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WebClientReportWriter implements WebClientReporterInterface
{

	/**
	 * Holds the event vector last passed to writeReport; being static, it is shared by every
	 * instance, and addReportsNode reads it rather than taking a parameter.
	 */
	public static Vector dataVector=null;
	public static String[] columnNames=null;

	boolean forScript=false;
	/**
	 * getModuleName overwrites this with the project's configured delimiter, which itself falls
	 * back to "-".
	 */
	String delimiter="-";
	/**
	 * Run identifier from the runID property; it ends the logs URL built for each case.
	 */
	String runid=null;
	/**
	 * Browser name, version and play mode are copied onto a script node when its script-level
	 * event is written.
	 */
	String browserName="";
	String browserVersion="";
	String playMode="";
	String sessionVariable="";
	String testTotalduration = "";
	String suiteNames = "";

	/**
	 * Run settings from setProperties; report, log and project paths, the project name and the
	 * session variable are all read from here.
	 */
	Properties detailProp=new Properties();
	
	/**
	 * Passed to Status.getStatusValue when each case's status text is resolved.
	 */
	Vector statusObjectVec = new Vector();
	/**
	 * Custom property names to report; filled by addCustomPropertiesNode for a new report, or on
	 * first use in getCaseNode when the report file already existed.
	 */
	Vector displayNames = null;

	Logger logger = null;

	public WebClientReportWriter()
	{
		logger = Logger.getLogger( "com.adventnet.qengine.web" );
	}

	/**
	 * This method is used for setting the test details from the user
	 */

	public void setProperties( Properties p )
	{
		System.out.println("CHECKKKKKK");
		// Keeps the whole property set for later lookups and copies the frequently used values
		// into fields; a key that is absent leaves its field null.
		this.detailProp=p;
		this.browserName = (String)p.get( "browsername" );
		this.browserVersion = (String)p.get( "browserversion" );
		this.playMode = (String)p.get( "playmode" );
		this.sessionVariable = (String)p.get( "sessionvariable" );
		this.runid = (String)p.get( "runID" );
		this.suiteNames = (String)p.get( "PROJECTNAME" );
		this.testTotalduration = (String)p.get( "totaltestrunduration" );
		System.out.println("TOTAL TEST RUN DURATION :"+testTotalduration);
	}
	
	public void setStatusInfo( Vector vect )
	{
		// The reference is stored as given, so later changes to the caller's vector show up in
		// status lookups.
		this.statusObjectVec = vect;
	}
	
	/**
	 * This method removes the existing test config details from the report xml
	 * @param rNode
	 * @return
	 */
	public XMLNode updateTestConfigDetails( XMLNode rNode )
	{
		// Deletes direct children named testconfigdetails so writeReport can append a fresh one
		// for the current run; any failure is printed and the node is returned as it stands.
		try
		{
			Vector subNodeVec = rNode.getChildNodes();
			for( int i=0;i<subNodeVec.size();i++ )
			{
				XMLNode chNode = (XMLNode)subNodeVec.elementAt( i );
				String nodName = chNode.getNodeName();
				if( nodName.equals( "testconfigdetails") )
				{
					rNode.deleteChildNode( chNode );
				}
			}
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
		return rNode;
	}
		
	/**
	 * This method is used in writting the report data to XML file.
	 * @param reportVec
	 */
	public void writeReport( Vector reportVec )
	{

		// The event vector is stored first because addReportsNode reads this static field, not an
		// argument.
		this.dataVector=reportVec;
		System.out.println( "The report vec&&&&"+ reportVec );	
		System.out.println("TEST TOTAL RUN DURATION FINAL :" +this.testTotalduration);
		System.out.println("SUITE NAMES : " +this.suiteNames);
		XMLNode	rootNode = getReportRootNode();
		// No report file yet, so the fixed sections are built once; on later calls the loaded file
		// already carries them, and only the config details and report entries change.
		if( rootNode == null )
		{
			String timeVal = (String)this.detailProp.get( "totaltestrunduration" );
			String suitName = (String)this.detailProp.get( "PROJECTNAME" );
			System.out.println("TEST TOTAL DURATION IS : " +timeVal);
			rootNode = createElementNode( "validation_report" );
			rootNode = addTestConfigDetails( rootNode,timeVal,suitName );
			rootNode = addTestDetails( rootNode );		
			rootNode = addTCStatusNode( rootNode );	
			rootNode = addModNode( rootNode );
			rootNode = addSeveritiesNode( rootNode );
			rootNode = addStatusNode( rootNode );
			rootNode = addCustomPropertiesNode( rootNode );
		}
		// On a new root this removes the config node added just above; on a loaded root it removes
		// the previous run's. The replacement uses the field values set by setProperties.
		rootNode = updateTestConfigDetails(rootNode);
		rootNode = addTestConfigDetails( rootNode,testTotalduration,suiteNames );
		// Cases are appended to the existing report section, so events from successive calls
		// accumulate in the same file.
		rootNode = addReportsNode( rootNode );

		
		//This is for writing the test case details or script detail report 
		String reportPath=null;

		// getReportRootNode reads this same path and createHTMLLogs is handed it below, so the
		// reader, the writer and the HTML steps all work on one file.
		reportPath = (String)detailProp.get( "TEST_REPORTS_DIR" )+File.separator+"testresults.xml";
		XMLDataWriter writer = new XMLDataWriter( reportPath,rootNode );

		rootNode=null;
		writer=null;

		// HTML output is produced after the XML step, from the reports directory and the logs
		// directory named in detailProp.
		WebReportGenerator reportgen=new WebReportGenerator();
		reportgen.setDetailProp(this.detailProp);
		reportgen.createHTMLValidationReport((String)this.detailProp.get("TEST_REPORTS_DIR"),false);
		reportgen.createHTMLLogs((String)this.detailProp.get("TEST_REPORTS_DIR")+File.separator+"testresults.xml",(String)this.detailProp.get("TEST_LOGS_DIR"));
	}

	/**
	 *	This method returns the root node of report xml file.
	 */
	public XMLNode getReportRootNode()
	{
		// Returns null when the file is absent, which is how writeReport decides to build a new
		// report; an existing file is parsed with the reader's second flag set to false.
		String reportPath = null;
		reportPath = (String)detailProp.get( "TEST_REPORTS_DIR" )+File.separator+"testresults.xml";

		File f1 = new File( reportPath );
		if( f1.exists() )
		{
			XMLDataReader reader = new XMLDataReader( reportPath,false );
			XMLNode rootNode = reader.getRootNode();
			return rootNode;
		}
		else
		{
			return null;
		}
	}

	/**
	 * This method is used for adding the test configuration details to the report xml
	 * @param rootNode
	 * @return Xml node containg the configuration details
	 */
	private XMLNode addTestConfigDetails( XMLNode rootNode,String executionVal,String sName )
	{
		// The license scheme is fetched outside the try block, so a failure here propagates to the
		// caller instead of being logged.
		QELController controller = QELController.getInstance(); // No I18N
		String licenseType = controller.getlicenseScheme();
		try
		{
			System.out.println("EXECUTION VALUE ON ADD TEST CONFIG DETAILS : "+executionVal);
			// The date attribute holds the time this node is built, formatted by
			// getTestDurationTime; duration and suite name come from the caller.
			XMLNode testConfigNode = createElementNode( "testconfigdetails" );
			String osName = System.getProperty( "os.name" );
			String testCreationTime = this.getTestDurationTime();
			testConfigNode.setAttribute( "date",testCreationTime);
			testConfigNode.setAttribute( "os",osName );
			testConfigNode.setAttribute( "duration",executionVal );
			testConfigNode.setAttribute( "suitename",sName );
			testConfigNode.setAttribute( "licensetype",licenseType );
			rootNode.addChildNode( testConfigNode );
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			logger.log(Level.SEVERE,"WF : Exception in Test Configuration Write : ",ex);
		}
		return rootNode;
	}
	/**
	 * Formats the current time as month abbreviation, day, year and hour:minute using the
	 * deprecated Date getters. Each field reads its own new Date, hours run 0 to 23, and minutes
	 * are not zero padded, so month index 2, day 7, hour 9 and minute 5 give "Mar 7, <year> 9:5".
	 * Any exception yields an empty string.
	 */
	private String getTestDurationTime()
	{
		String finalStr = "";
		try
		{
			// getYear counts from 1900, hence the addition; getMonth is zero based, which the
			// switch below maps from 0 to 11.
			int year = new Date().getYear()+1900;
			int date = new Date().getDate();
			int month = new Date().getMonth();
			String monthstring = "";
			switch(month)
			{
				case 0:
					monthstring = "Jan";
					break;
				case 1:
					monthstring = "Feb";
					break;
				case 2:
					monthstring = "Mar";
					break;
				case 3:
					monthstring = "Apr";
					break;
				case 4:
					monthstring = "May";
					break;
				case 5:
					monthstring = "Jun";
					break;
				case 6:
					monthstring = "Jul";
					break;
				case 7:
					monthstring = "Aug";
					break;
				case 8:
					monthstring = "Sep";
					break;
				case 9:
					monthstring = "Oct";
					break;
				case 10:
					monthstring = "Nov";
					break;
				case 11:
					monthstring = "Dec";
					break;
				default:
					monthstring = "";
					break;
			}
			int hr = new Date().getHours();
			int min = new Date().getMinutes();
			finalStr = monthstring+" "+date+", "+year+" "+hr+":"+min;
			System.out.println("FINAL STRING : "+finalStr);
		}
		catch( Exception ex )
		{
		}
		return finalStr;
	}

	/**
	 *This method is used for adding the test details (date and version) node to the report xml
	 * @param rootNode	main root node for report xml
	 * @return final root node after adding the test details node
	 */
	private XMLNode addTestDetails( XMLNode rootNode )
	{
		// Uses the build.date system property when it is set and non-empty, otherwise today's date
		// from getSystemDate in MM-dd-yy form.
		try
		{
			System.out.println("CREATING THE TESTING DETAILS..... ");
			XMLNode testdetailsNode = createElementNode( "testdetails" );
			String date = "";
			String buildDate = System.getProperty( "build.date" );
			if( (buildDate == null) || buildDate.equals("") )
			{
				date = this.getSystemDate();
			}
			else
			{
				date = buildDate;
			}
			testdetailsNode.setAttribute( "date",date );
			testdetailsNode.setAttribute( "version","3.0" );
			rootNode.addChildNode( testdetailsNode );
		}
		catch( Exception ex )
		{
			logger.log(Level.SEVERE,"WF : Exception in Test Case write : ",ex);
		}
		return rootNode;
	}

	/**
	 * Derives module names from the session's web script sequence file and writes them as
	 * moduleslist entries, sorted and without duplicates because they pass through the TreeSet.
	 */
	private XMLNode addModNode( XMLNode rootNode )
	{
		String result = "";
		String modPath = "";
		String scrName = "";
		try
		{
			TreeSet st = new TreeSet();
			XMLNode modulesNode = createElementNode( "moduleslist" );
			XMLNode modNode = null;

			String tstDir = GenericUtil.getTestDir();
			String xmlFilePath = tstDir+File.separator+"projects"+File.separator+(String)this.detailProp.get("PROJECTNAME")+File.separator+"conf"+File.separator+"Sequence"+File.separator+(String)this.detailProp.get("sessionvariable")+"_WebScriptSequence.xml";
			// The path combines the test directory, project name and session variable, so session
			// "s1" reads s1_WebScriptSequence.xml; each root child supplies a script's path and
			// name.
			XMLDataReader reader = new XMLDataReader( xmlFilePath,false );
			XMLNode modRootNode = reader.getRootNode();
			Vector childNodeVec = modRootNode.getChildNodes();
			for( int i=0;i<childNodeVec.size();i++ )
			{
				XMLNode tempNode = (XMLNode)childNodeVec.elementAt( i );
				modPath = (String)tempNode.getAttribute( "path" );
				scrName = (String)tempNode.getAttribute( "name" );
				System.out.println("Module Path : "+modPath);
				try
				{
					// For ".../webscripts/login/home/Check/Check.wcs" with name "Check", the start
					// skips "webscripts/" and the end stops before the slash that precedes
					// "Check/Check.wcs", giving "login/home"; the next step keeps only "login".
					result = modPath.substring( modPath.indexOf("webscripts")+11, modPath.indexOf(scrName+"/"+scrName+".wcs")-1 );
					if( result.indexOf("/") != -1 )
					{
						result = result.substring( 0, result.indexOf("/") );
					}
				}
				catch( StringIndexOutOfBoundsException ex )
				{
					// A script sitting directly in webscripts puts the start index past the end
					// index, so substring throws and the module is recorded as "webscripts".
					result = "webscripts";
				}
				System.out.println("Module Name : "+result);
				st.add( result );
			} // end of for
			System.out.println("HashSet....populated with unique module name");

			Iterator iter = st.iterator();
			while( iter.hasNext() )
			{
				String modName = (String)iter.next();
				modNode = createElementNode( "module" );
				modNode.setAttribute( "name",modName );
				modulesNode.addChildNode( modNode );
			}
			rootNode.addChildNode( modulesNode );
		}
		catch( Exception ex )
		{
			logger.log(Level.SEVERE,"WF : Exception in populating the Modules list : ",ex);
		}
		return rootNode;
	}

	/**
	 * Reads the same sequence file as addModNode but keeps the full sub-path between webscripts
	 * and the script folder, with no per-entry index catch and a HashSet, so entry order is not
	 * sorted. One bad path sends control to the outer catch, and no modules node is added.
	 */
	private XMLNode addModulesNode( XMLNode rootNode )
	{
		System.out.println("ADDING THE MODULES NODE....");
		try
		{
			HashSet st = new HashSet();
			XMLNode modulesNode = createElementNode( "modules" );
			XMLNode modNode = null;

			String tstDir = GenericUtil.getTestDir();
			String xmlFilePath = tstDir+File.separator+"projects"+File.separator+(String)this.detailProp.get("PROJECTNAME")+File.separator+"conf"+File.separator+"Sequence"+File.separator+(String)this.detailProp.get("sessionvariable")+"_WebScriptSequence.xml";
			XMLDataReader reader = new XMLDataReader( xmlFilePath,false );
			XMLNode modRootNode = reader.getRootNode();
			Vector childNodeVec = modRootNode.getChildNodes();
			for( int i=0;i<childNodeVec.size();i++ )
			{
				XMLNode tempNode = (XMLNode)childNodeVec.elementAt( i );
				String modPath = (String)tempNode.getAttribute( "path" );
				String scrName = (String)tempNode.getAttribute( "name" );
				String result = modPath.substring( modPath.indexOf("webscripts")+11, modPath.indexOf(scrName+"/"+scrName+".wcs")-1 );
				st.add( result );
			}
			System.out.println("HashSet....populated with unique module name");

			Iterator iter = st.iterator();
			while( iter.hasNext() )
			{
				String modName = (String)iter.next();
				modNode = createElementNode( "module" );
				modNode.setAttribute( "name",modName );
				modulesNode.addChildNode( modNode );
			}
			rootNode.addChildNode( modulesNode );
		}
		catch( Exception ex )
		{
			logger.log(Level.SEVERE,"WF : Exception in populating the Modules node ",ex);
		}
		return rootNode;
	}


	/*Method: AddTCStatusNode
			Desc: Adds the  TCStatus  node and returns the root node
	*/
	private XMLNode addTCStatusNode( XMLNode rootNode )
	{
		// Writes a fixed legend of three status names, each paired by index with a colour in
		// colorArray, so both arrays must keep the same length and order.
		try
		{
			XMLNode tcStatusNode = createElementNode( "tcstatus" );
			XMLNode statusNode = null;
			String[] statusArray = {"FAILED","PASSED","PENDING"};
			String[] colorArray = {"#ED1500","#5AAC00","#226CFF"};
			for( int i=0;i<statusArray.length;i++ )
			{
				statusNode = createElementNode( "status" );
				String statName = statusArray[i];
				String colorName = colorArray[i];
				statusNode.setAttribute( "name",statName );
				statusNode.setAttribute( "color",colorName );
				tcStatusNode.addChildNode( statusNode );
			}
			rootNode.addChildNode( tcStatusNode );
		}
		catch( Exception ex )
		{
			logger.log(Level.SEVERE,"WF : Exception in writing the TC Status : ",ex);
		}
		return rootNode;
	}

	/**
	 *	This method is used for adding the Severities list(tags) in the report xml
	 * @param rootNode
	 * @return
	 */
	private XMLNode addSeveritiesNode( XMLNode rootNode )
	{
		// Each element from readSeverities is a Vector with the severity name at index 0 and its
		// colour at index 1; a shorter element throws, and the outer catch leaves the whole
		// section out.
		try
		{
			XMLNode configuredSeverityNode = createElementNode( "configuredseverities" );
			
			ReportConfHandler rch = new ReportConfHandler(this.detailProp);
			Vector configuredSeverities = rch.readSeverities();
			
			XMLNode severityNode = null;
			Vector sevColor = null;
			for( int i=0;i<configuredSeverities.size();i++ )
			{
				severityNode = createElementNode( "severity" );
				sevColor = (Vector)configuredSeverities.elementAt( i );
				String sevName = (String)sevColor.elementAt( 0 );
				String color = (String)sevColor.elementAt( 1 );
				severityNode.setAttribute( "name",sevName );
				severityNode.setAttribute( "color",color );
				configuredSeverityNode.addChildNode( severityNode );
			}
			rootNode.addChildNode( configuredSeverityNode );
		}
		catch( Exception ex )
		{
			logger.log(Level.SEVERE,"WF : Exception in severities write : ",ex);
		}
		return rootNode;
	}

	/**
	 * This method will generate configured modules from current execution, this is currently not in use
	 */
	private XMLNode addConfiguredModule( XMLNode rootNode )
	{
		try
		{
			XMLNode confModules=createElementNode( "configuredmodules" );
		}
		catch( Exception ex )
		{
			logger.log(Level.SEVERE,"WF : Exception in Configured Modules are : ",ex);
		}
		return rootNode;
	}

	/**
	 * This method is used to add the status tags to report xml
	 * @param rootNode
	 * @return
	 */
	private XMLNode addStatusNode( XMLNode rootNode )
	{
		// Lists status names from the project's StatusConfig.xml as name text nodes, skipping any
		// listed in names, which holds only COMPLETED. A missing config file gives an empty status
		// element.
		try
		{
			XMLNode statusNode = createElementNode( "status" );
			Vector statusVec = getStatusVec();
			String[] names={"COMPLETED"};
			XMLNode nameNode = null;
			for( int i=0;i<statusVec.size();i++ )
			{
				String name = (String)statusVec.elementAt( i );
				if(Arrays.asList(names).contains(name)) continue;
				nameNode = createTextNode( "name",name );
				statusNode.addChildNode( nameNode );
			}
			rootNode.addChildNode( statusNode );
		}
		catch( Exception ex )
		{
			logger.log(Level.SEVERE,"WF : Exception in status write : ",ex);
		}
		return rootNode;
	}

	/**
	 * Reads the name attribute of each root child in PROJECTHOME/conf/StatusConfig.xml, in file
	 * order; if the file does not exist, that is logged and an empty vector is returned.
	 */
	private Vector getStatusVec()
	{
		Vector statusVec = new Vector();
		File statusF = new File( ((String)this.detailProp.get("PROJECTHOME"))+File.separator+"conf"+File.separator+"StatusConfig.xml" );
		if( statusF.exists() )
		{
			XMLDataReader reader = new XMLDataReader( statusF.getAbsolutePath(),false );
			Vector childVec = reader.getRootChildNodes();
			XMLNode node = null;
			Enumeration en = childVec.elements();
			while( en.hasMoreElements() )
			{
				node = (XMLNode)en.nextElement();
				statusVec.add( (String)node.getAttribute( "name" ) );
			}
		}
		else
		{
			logger.info("WF : File Not Found : "+statusF);
		}
		return statusVec;
	}
	
	/**
	 * A module key always comes first, before the project's display properties; updateModule and
	 * updateCutomProps later hang distinct value nodes under these keys, found by their name
	 * attribute.
	 */
	private XMLNode addCustomPropertiesNode( XMLNode rootNode )
	{
		XMLNode customPropertiesNode = createElementNode( "customproperties" );
		
		// The project name is set on the reader before the display names are requested, and the
		// result is cached in displayNames for getCaseNode.
		TestCasePropertyReader.setProjectName( (String)this.detailProp.get("PROJECTNAME") );
		this.displayNames = TestCasePropertyReader.getDisplayPropertyNames();
		XMLNode moduleNode = createElementNode( "key" );
		moduleNode.setAttribute( "name", "module" );
		customPropertiesNode.addChildNode( moduleNode );
		
		if(this.displayNames != null)
		{
			for( int i=0;i<this.displayNames.size();i++ )
			{
				String key = (String)this.displayNames.elementAt( i );
				XMLNode keyNode = createElementNode( "key" );
				keyNode.setAttribute( "name", key );
				customPropertiesNode.addChildNode( keyNode );
			}
		}
		rootNode.addChildNode( customPropertiesNode );
		return rootNode;
	}

	/**
	 * This method is used for addding the report tags to report xml, mainly to construct the report page.
	 * @param rootNode
	 * @return
	 */
	private XMLNode addReportsNode( XMLNode rootNode )
	{
		// Reuses the report section of a loaded file or adds one. Then, for each event, finds or
		// creates its script node keyed by namewithmod, plus that node's scriptcases and testcases
		// children, before filing the case.
		XMLNode reportsNode = getExactNode( rootNode,"report" );
		if( reportsNode == null )
		{
			reportsNode = createElementNode( "report" );
			rootNode.addChildNode( reportsNode );
		}
		StatusEvent stevt = null;
		Properties caseProps = null;
		XMLNode scriptNode = null;
		XMLNode scriptCasesNode = null;
		XMLNode testCasesNode = null;
		
		QELController controller = QELController.getInstance(); // No I18N
		
		for( int i=0;i<this.dataVector.size();i++ )
		{
			stevt = (StatusEvent)this.dataVector.elementAt( i );
			caseProps = stevt.getProperties();
			String scriptNameWithMod = (String)caseProps.get( "scriptName" );
			String scriptName = scriptNameWithMod;
			// Only the text after the last slash becomes the short name: "login/home/Check" yields
			// "Check", while namewithmod keeps the full path.
			if(scriptNameWithMod.indexOf("/") > -1)
			{
				scriptName = scriptNameWithMod.substring(scriptNameWithMod.lastIndexOf("/")+1);
			}
			if( scriptNameWithMod != null )
			{
				scriptNode = this.getScriptNode( reportsNode,scriptNameWithMod );
			}
			if( scriptNode == null )
			{
				// A new script node gets both the full module path and the short name as
				// attributes.
				scriptNode = createElementNode( "script" );
				scriptNode.setAttribute( "namewithmod",scriptNameWithMod );
				scriptNode.setAttribute( "name",scriptName );
				reportsNode.addChildNode( scriptNode );
			}
			scriptCasesNode = this.getScriptCasesNode( scriptNode );
			if( scriptCasesNode == null )
			{
				scriptCasesNode = createElementNode( "scriptcases" );
				scriptNode.addChildNode( scriptCasesNode );
			}
			// Under the Free Version license, getTestCasesNode itself adds a testcases node marked
			// license FREE; otherwise a missing one is created here.
			testCasesNode = this.getTestCasesNode( scriptNode );
			if( testCasesNode == null )
			{
				testCasesNode = createElementNode( "testcases" );
				scriptNode.addChildNode( testCasesNode );
			}
			
			// getCaseNode also records the case's module and custom property values in the
			// customproperties section of rootNode.
			XMLNode caseNode = getCaseNode( stevt, rootNode );
			String name = (String)caseNode.getAttribute( "id" );
			String modAdjustmentsUrl = getModuleAdjustments(scriptNameWithMod);
			// An event whose id equals the script path and that carries no caseID describes the
			// script run itself, so its results are copied onto the script node instead of being
			// filed as a case.
			if( name.equals(scriptNameWithMod) && !caseProps.containsKey("caseID"))
			{
				scriptNode.setAttribute( "browsername",this.browserName );
				scriptNode.setAttribute( "browserversion",this.browserVersion );
				scriptNode.setAttribute( "playmode",this.playMode );
				scriptNode.setAttribute( "envurl",(String)caseNode.getAttribute( "envurl" ) );
				scriptNode.setAttribute( "modadjusturl",modAdjustmentsUrl );
				scriptNode.setAttribute( "status",(String)caseNode.getAttribute( "status" ) );
				scriptNode.setAttribute( "debuginfo",(String)caseNode.getAttribute( "debuginfo" ) );
				scriptNode.setAttribute( "logmessage",(String)caseNode.getAttribute( "logmessage" ) );
				scriptNode.setAttribute( "lineno",(String)caseNode.getAttribute( "lineno" ) );
				scriptNode.setAttribute( "time",(String)caseNode.getAttribute( "time" ) );
				scriptNode.setAttribute( "userreport",(String)caseNode.getAttribute( "userreport" ) );
				scriptNode.setAttribute( "executiontime",(String)caseNode.getAttribute( "executiontime" ) );
			}
			else
			{
				// testcase is read before the attributes are dropped because it decides which list
				// receives the case.
				String isTestCase = (String)caseNode.getAttribute( "testcase" );
				caseNode.removeAttribute( "testcase" );
				caseNode.removeAttribute( "logsurl" );
				caseNode.removeAttribute( "envurl" );
				// Test cases go to testcases except under the Free Version license, where they are
				// not added at all; validation cases go to scriptcases.
				if( isTestCase.equals("true") )
				{
					if(!controller.getlicenseScheme().equalsIgnoreCase("Free Version"))
					{
						testCasesNode.addChildNode( caseNode );
					}
				}
				else
				{
					scriptCasesNode.addChildNode( caseNode );
				}
			}
		} // end of for-loop
		return rootNode;
	}
	
	/**
	 * Returns a "../" prefix for every module level in the given script name.
	 */
	private String getModuleAdjustments(String scriptNameWithMod)
	{
		// Each slash adds one step: "a/b/Check" splits into 3 parts, giving "../../"; a name
		// without a slash gives an empty string. The result is stored as the script's
		// modadjusturl.
		String moduleAdjustmentPath = "";
		
		if(scriptNameWithMod.indexOf("/") > -1)
		{
			String parts[] = scriptNameWithMod.split("/");
			int length = parts.length;
			length--;
			for(int i=0; i<length; i++)
			{
				moduleAdjustmentPath += "../";
			}
		}
		return moduleAdjustmentPath;
	}
	/**
	 * This method is used for searching the script child  node else returns null
	 * @param reportsNode
	 * @return
	 */
	private XMLNode getScriptNode( XMLNode reportsNode,String nodeName )
	{
		// Linear scan of the report section's children by the namewithmod attribute; children
		// lacking it are skipped, and the first match wins.
		Vector childsVec = reportsNode.getChildNodes();
		Enumeration en = childsVec.elements();
		while( en.hasMoreElements() )
		{
			XMLNode scriptNode = (XMLNode)en.nextElement();
			String name = (String)scriptNode.getAttribute( "namewithmod" );
			if( (name != null) && name.equals(nodeName) )
			{
				return scriptNode;
			}
		}
		return null;
	}

	/**
	 * This method is used to search the Test Case node for the given script, else creates and adds it for the free version.
	 * @param scriptNode
	 * @return
	 */
	private XMLNode getTestCasesNode( XMLNode scriptNode )
	{
		// Returns the existing testcases child. When there is none, it adds one marked license
		// FREE only under the Free Version license, and otherwise returns null so addReportsNode
		// creates it.
		Vector childsVec = scriptNode.getChildNodes();
		Enumeration en = childsVec.elements();
		while( en.hasMoreElements() )
		{
			XMLNode childNode = (XMLNode)en.nextElement();
			String name = childNode.getNodeName();
			if( (name != null) && name.equals("testcases") )
			{
				return childNode;
			}
		}
		QELController controller = QELController.getInstance(); // No I18N
		System.out.println("License schema : "+controller.getlicenseScheme());
		if(controller.getlicenseScheme().equalsIgnoreCase("Free Version"))
		{
			XMLNode testCasesNode = createElementNode("testcases");
			testCasesNode.setAttribute("license", "FREE");
			scriptNode.addChildNode(testCasesNode);
			System.out.println("License Moved to Free edition. No testcase reports generated");
			return testCasesNode;
		}
		return null;
	}

	/**
	 * This method is used to search the Validation Case node for given script else return null
	 * @param scriptNode
	 * @return
	 */
	private XMLNode getScriptCasesNode( XMLNode scriptNode )
	{
		// Returns the first child named scriptcases, or null so the caller can create one.
		Vector childsVec = scriptNode.getChildNodes();
		Enumeration en = childsVec.elements();
		while( en.hasMoreElements() )
		{
			XMLNode childNode = (XMLNode)en.nextElement();
			String name = childNode.getNodeName();
			if( (name != null) && name.equals("scriptcases") )
			{
				return childNode;
			}
		}
		return null;
	}

	/**
	 * This method is used to search the child nodes with the given name
	 * @param rootNode
	 * @param nodeName
	 * @return
	 */
	private XMLNode getExactNode( XMLNode rootNode,String nodeName )
	{
		// Compares only direct children by node name and returns the first match or null, so a
		// second section with the same name is never reached.
		Vector childsVec = rootNode.getChildNodes();
		Enumeration en = childsVec.elements();
		while( en.hasMoreElements() )
		{
			XMLNode reportNode = (XMLNode)en.nextElement();
			String name = reportNode.getNodeName();
			if( name.equals(nodeName) )
			{
				return reportNode;
			}
		}
		return null;
	}

	/**
	 *  This method is used to create the case node for each execution case.
	 * @param stevt
	 * @return
	 */
	private XMLNode getCaseNode( StatusEvent stevt,XMLNode rootNode )
	{
		// Builds a detached case element: attributes from the event's properties, with "--" or
		// other defaults for missing keys, a module text child, and one text child per display
		// property.
		XMLNode caseNode = createElementNode( "case" );
		Hashtable caseDetails = new Hashtable();

		Properties caseProps = stevt.getProperties();
		String caseid = (String)caseProps.get( "id" );
		// Hashtable rejects null values, so an event with no id property throws here.
		caseDetails.put( "id",caseid );
		
		// Update Module
		this.updateModule(caseid, rootNode);
		
		// updateModule has just registered this module under customproperties; the case gets its
		// own module child, such as "Login" for id "Login-TC01" with delimiter "-".
		XMLNode moduleNode = createTextNode( "module",getModuleName(caseid) );
		caseNode.addChildNode( moduleNode );
		if( caseProps.containsKey("time") )
		{
			caseDetails.put( "time",(String)caseProps.get("time") );
		}
		else
		{
			// Without a time property, the case is stamped with the current epoch milliseconds.
			caseDetails.put( "time",""+System.currentTimeMillis() );
		}

		if( caseProps.containsKey("execTime") )
		{
			caseDetails.put( "executiontime",""+caseProps.get("execTime") );
		}
		else
		{
			caseDetails.put( "executiontime",""+0 );
		}

		if( caseProps.containsKey( "lineno" ) )
		{
			caseDetails.put( "lineno",(String)caseProps.get("lineno") );
		}
		else
		{
			caseDetails.put( "lineno","--" );
		}

		if( caseProps.containsKey("scriptid") )
		{
			caseDetails.put( "scriptid",(String)caseProps.get("scriptid") );
		}
		else
		{
			caseDetails.put("scriptid","--");
		}

		// userreport becomes "true" only for an exact, case-sensitive "true"; any other value
		// gives "false".
		if( caseProps.containsKey("userreport") && ((String)caseProps.get("userreport")).equals("true") )
		{
			caseDetails.put( "userreport","true" );
		}
		else
		{
			caseDetails.put( "userreport","false" );
		}

		String severity = "--";
		if( caseProps.containsKey("severity") )
		{
			severity = (String)caseProps.get("severity");
		}
		caseDetails.put( "severity",severity );
		String logmessage = stevt.getRemarks();
		if(logmessage == null)
		{
			logmessage = "--";
		}
		caseDetails.put( "logmessage",logmessage );
		String testCase = "false";
		// The presence of caseID alone marks a test case; addReportsNode uses this flag to choose
		// testcases over scriptcases.
		if( caseProps.containsKey("caseID") )
		{
			testCase = "true";
		}
		caseDetails.put( "testcase",testCase );

		String actualvalue = "--";
		String expectedvalue = "--";
		if( caseProps.containsKey("actualvalue") )
		{
			actualvalue = (String)caseProps.get("actualvalue");
		}
		caseDetails.put( "actualvalue",actualvalue );

		if( caseProps.containsKey("expectedvalue") )
		{
			expectedvalue = (String)caseProps.get("expectedvalue");
		}
		caseDetails.put( "expectedvalue",expectedvalue );

		Status status = stevt.getStatus();
		// Status text is resolved against the list from setStatusInfo, and a null result is shown
		// as "--".
		String message = status.getStatusValue(this.statusObjectVec);
		if(message == null)
		{
			message = "--";
		}
		caseDetails.put( "status",message );

		// check for the debuginfo and if passed then default as "--"
		String debuginfo = status.getMessage();
		// A null message, or one equal to PASSED in any letter case, becomes "--", so passing
		// cases carry no debug text.
		if(debuginfo == null)
		{
			debuginfo = "--";
		}
		else if( debuginfo.equalsIgnoreCase( "PASSED" ) )
		{
			debuginfo = "--";
		}
		caseDetails.put("debuginfo",debuginfo);

		// screenshot is "1" only when a screenshot name exists and debuginfo is "--"; a failing
		// case with a message and a screenshot still gets "0".
		if( caseProps.containsKey("screenshotname") )
		{
			caseDetails.put( "screenshotname",(String) caseProps.get("screenshotname") );
			if( debuginfo.equals("--") )
			{
				caseDetails.put( "screenshot","1" );
			}
			else
			{
				caseDetails.put( "screenshot","0" );
			}
		}
		else
		{
			caseDetails.put( "screenshot","0" );
		}
		
		// A path relative to the reports directory: logs dir "logs", current dir "run1" and runid
		// "7" give "../logs/run1/7". addReportsNode removes it again from filed cases.
		String logsURL = "../"+(String)detailProp.get( "TEST_LOGS_DIR_NAME" )+"/"+(String)detailProp.get("TEST_CURRENT_LOGS_DIR_NAME")+"/"+this.runid;
		caseDetails.put( "logsurl",logsURL );

		String envdetails = "#";
		caseDetails.put( "envurl",envdetails );

		// When the report file already existed, addCustomPropertiesNode did not run, so the names
		// are fetched here on first use.
		if(this.displayNames == null) {this.displayNames = TestCasePropertyReader.getDisplayPropertyNames();}

		for( int k=0;k<this.displayNames.size();k++ )
		{
			String custompropkey = (String)this.displayNames.elementAt( k );
			String custompropvalue = "--";
			// Missing or empty values are written back into the event's properties as "--", so
			// building the node changes the event itself.
			if( caseProps.containsKey(custompropkey) )
			{
				custompropvalue = (String)caseProps.get(custompropkey);
				if( (custompropvalue == null) || custompropvalue.equals("") )
				{
					custompropvalue = "--";
					caseProps.put(custompropkey, custompropvalue);
				}
			}
			else
			{
				caseProps.put(custompropkey, custompropvalue);
			}
			XMLNode propNode = createTextNode( custompropkey,custompropvalue );
			caseNode.addChildNode( propNode );
			// Only real values are registered, as distinct entries under the key in
			// customproperties.
			if( !custompropvalue.equals("--") )
			{
				this.updateCutomProps( custompropkey,custompropvalue,rootNode );
			}
		}
		// Attributes are applied last, in one call, once all defaults are settled.
		caseNode.setAttributeList( caseDetails );
		return caseNode;
	}
	
	/**
	 * Adds the case's module name as a value under the module key in customproperties unless an
	 * equal value already exists. It needs both that section and the module key; without them the
	 * lookup throws, and the catch only logs it.
	 */
	private void updateModule( String caseID, XMLNode rootNode )
	{
		
		String moduleName = getModuleName(caseID);		
		boolean moduleExists = false;
		try
		{				
			XMLNode customPropertiesNode = getExactNode( rootNode, "customproperties" );
			XMLNode moduleNode = getCustomNode( customPropertiesNode, "module" );
			Vector child = moduleNode.getChildNodes();
			for( int k=0; k<child.size(); k++)
			{
				XMLNode valueNode = (XMLNode)child.elementAt( k );
				String value = valueNode.getNodeValue();
				if( value.equals(moduleName) )
				{
					moduleExists = true;
					break;
				}
			}
			if( !moduleExists )
			{
				XMLNode valueNode = createTextNode( "value", moduleName );
				moduleNode.addChildNode( valueNode );
			}
		}
		catch( Exception ex )
		{
			logger.log(Level.SEVERE, "WF : Exception in module update ", ex);
		}
	}
	
	/**
	 * Finds a key child by its name attribute and returns null when no key matches.
	 */
	private XMLNode getCustomNode( XMLNode customPropertiesNode, String NodeName )
	{
		Vector childs = customPropertiesNode.getChildNodes();
		Enumeration en = childs.elements();
		while( en.hasMoreElements() )
		{
			XMLNode keyNode = (XMLNode)en.nextElement();
			String name = (String)keyNode.getAttribute( "name" );
			if( name.equals(NodeName) )
			{
				return keyNode;
			}
		}
		return null;
	}

	/**
	 * The same de-duplicating insert as updateModule, for any key: values are compared by exact
	 * text. A key missing from customproperties makes getChildNodes fail, which is logged, and
	 * nothing is added.
	 */
	public void updateCutomProps( String key,String value,XMLNode rootNode )
	{
		boolean valueExists = false;
		try
		{
			XMLNode customPropertiesNode = getExactNode( rootNode,"customproperties" );
			
			XMLNode keyNode = getCustomNode( customPropertiesNode,key );
			Vector child = keyNode.getChildNodes();
			for( int k=0;k<child.size();k++ )
			{
				XMLNode valueNode = (XMLNode)child.elementAt( k );
				String nodeValue = valueNode.getNodeValue();
				if( nodeValue.equals(value) )
				{
					valueExists = true;
					break;
				}
			}
			if( !valueExists )
			{
				XMLNode valueNode = createTextNode( "value",value );
				keyNode.addChildNode( valueNode );
			}
		}
		catch( Exception ex )
		{
			logger.log(Level.SEVERE,"WF : Exception in updateCutomProps ",ex);
		}
	}

	/**
	 * This method returns the Module name from given caseid
	 * @param caseid
	 * @return
	 */
	private String getModuleName( String caseid )
	{
		// The first token before any delimiter character is the module. StringTokenizer treats
		// each character of the delimiter string as a separator, and an id with no tokens, such as
		// one made only of delimiters, is returned unchanged.
		delimiter = this.getDelimiter();
		StringTokenizer stok = new StringTokenizer( caseid,delimiter );
		if( stok.hasMoreTokens() )
		{
			String moduleName = stok.nextToken();
			return moduleName;
		}
		else
		{
			return caseid;
		}
	}

	/**
	 * This method returns the delimeter used for current running test , which we picks from project properties .
	 * in case delimeter details not found in project property takes "-" as default delimeter. 
	 * @return delimiter for the project for the running automation suite
	 */
	private String getDelimiter()
	{
		// Reads the project properties on every call, which means once per case through
		// getModuleName; a missing delimiter entry gives "-".
		ProjectFileReader projreader = new ProjectFileReader();
		Hashtable projProp = projreader.getProjectProperties( (String)this.detailProp.get("PROJECTNAME") );
		String delimiter = (String)projProp.get("delimiter");
		if( delimiter == null )
		{
			delimiter = "-";
		}
		return delimiter;
	}

	/**
	 *  This method is used in obtaining the current or system date.
	 * @return
	 */
	public String getSystemDate()
	{
		// Formats today's date as two-digit month, day and year separated by dashes.
		Date curDate = Calendar.getInstance().getTime();
		String dateFormat = "MM-dd-yy";
		DateFormat df = new SimpleDateFormat( dateFormat );
		return df.format( curDate );
	}

	/**
	 * Builds a node exactly as createTextNode does, with the same name, type code and value.
	 */
	private XMLNode setNodeAttribs( String nodeName,String nodeValue )
	{
		XMLNode node = new XMLNode();
		node.setNodeName( nodeName );
		node.setNodeType( 7 );
		node.setNodeValue( nodeValue );
		return node;
	}

	/**
	 * Element nodes carry only a name; callers add children and attributes.
	 */
	private XMLNode createElementNode( String nodeName )
	{
		XMLNode node = new XMLNode();
		node.setNodeName( nodeName );
		node.setNodeType( 1 );
		return node;
	}

	/**
	 * Name-value leaf used for module, status name, custom property and value entries.
	 */
	private XMLNode createTextNode( String nodeName,String nodeValue )
	{
		XMLNode node = new XMLNode();
		node.setNodeName( nodeName );
		node.setNodeType( 7 );
		node.setNodeValue( nodeValue );
		return node;
	}

	/**
	 * Expects "r,g,b" with at least three integers, each from 0 to 255: "255,0,128" gives
	 * "FF0080", with no leading #.
	 */
	private String getHexColor( String rgbcolor )
	{

		String[] rgbvalues = GenericUtil.tokenizeStringToArray( rgbcolor,"," );
		String hexstr = this.convert_to_hex( Integer.parseInt(rgbvalues[0]) );
		hexstr += this.convert_to_hex( Integer.parseInt(rgbvalues[1]) );
		hexstr += this.convert_to_hex( Integer.parseInt(rgbvalues[2]) );

		return hexstr;
	}

	/**
	 * Two hex digits from the quotient and remainder by 16: 200 gives 12 and 8, hence "C8". Values
	 * above 255 or below 0 produce an index outside the digit table and throw.
	 */
	private String convert_to_hex( int num )
	{
		String[] digit = {"0","1","2","3","4","5","6","7","8","9","A","B","C","D","E","F"};
		int n1 = num/16;
		int n2 = num - n1*16;

		String retstr = digit[n1];
		retstr = retstr + digit[n2];
		return retstr;
	}
}

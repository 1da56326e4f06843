/*
 * Drives WebClientReportWriter with hand-built StatusEvent vectors and reads back what it writes:
 * testresults.xml, index.html, the per-script log page and logsummary.html. setUp copies qehome
 * into a temporary folder, points test.dir at it and writes an s1 sequence listing login and
 * search. write() builds a fresh writer with the run properties and StatusConfig.xml, so calling
 * it twice in one test adds to the same report. The last test feeds two testresults.xml files to
 * WFComparisonReport and checks the HTML page it produces.
 */
package com.adventnet.qengine.web.report;

import static org.junit.Assert.*;

import com.adventnet.qengine.server.Status;
import com.adventnet.qengine.serverfwk.status.StatusEvent;
import com.adventnet.testtools.common.util.FileUtil;
import com.adventnet.testtools.common.util.XMLDataReader;
import com.adventnet.testtools.common.util.XMLNode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WebClientReportWriterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    String home;

    @Before
    public void setUp() throws Exception {
        FileUtil.doCopyDir("qehome",tmp.getRoot().getPath());
        System.setProperty("test.dir",tmp.getRoot().getPath());
        home = tmp.getRoot().getPath()+"/projects/FileApp";
        Files.createDirectories(Paths.get(home,"conf","Sequence"));
        Files.writeString(Paths.get(home,"conf","Sequence","s1_WebScriptSequence.xml"),
            "<sequence><script name=\"login\" path=\"projects/FileApp/webscripts/auth/login/login.wcs\"/>"
            +"<script name=\"search\" path=\"projects/FileApp/webscripts/search/search.wcs\"/></sequence>");
    }

    /**
     * sessionvariable s1 matches the webreports_s1 and weblogs_s1 folders, and
     * TEST_CURRENT_LOGS_DIR_NAME is the subfolder the script log links point into.
     */
    private void write(String runID,Vector events) {
        Properties p = new Properties();
        p.put("PROJECTNAME","FileApp");
        p.put("PROJECTHOME",home);
        p.put("sessionvariable","s1");
        p.put("runID",runID);
        p.put("TEST_REPORTS_DIR",home+"/webreports_s1");
        p.put("TEST_LOGS_DIR",home+"/weblogs_s1");
        p.put("TEST_LOGS_DIR_NAME","weblogs_s1");
        p.put("TEST_CURRENT_LOGS_DIR_NAME","weblogs_s1_12_16_2026_16_40");
        p.put("browsername","firefox");
        p.put("browserversion","115");
        p.put("playmode","verify");
        p.put("totaltestrunduration","3");
        WebClientReportWriter writer = new WebClientReportWriter();
        writer.setProperties(p);
        writer.setStatusInfo(new XMLDataReader(home+"/conf/StatusConfig.xml",false).getRootChildNodes());
        writer.writeReport(events);
    }

    /**
     * Each event has severity Major, a Status built from code and message, and the description
     * "step "+id; id and scriptName are always set, and extra properties come in name/value pairs.
     */
    static StatusEvent event(String script,String id,int code,String message,String[] props) {
        StatusEvent event = new StatusEvent(id,"Major",new Status(code,message),"step "+id);
        Properties p = new Properties();
        p.put("id",id);
        p.put("scriptName",script);
        for(int i=0; i<props.length; i+=2)
            p.put(props[i],props[i+1]);
        event.setProperties(p);
        return event;
    }

    private Vector loginEvents() {
        Vector events = new Vector();
        events.add(event("auth/login","login-1 Line : 3",0,"PASSED",new String[]{"lineno","3","priority","high"}));
        events.add(event("auth/login","login-2 Line : 4",1,"Element user not found",new String[]{"lineno","4","screenshotname","shot1.png","priority",""}));
        events.add(event("auth/login","TC1",0,"PASSED",new String[]{"caseID","TC1"}));
        events.add(event("auth/login","auth/login",1,"1 step failed",new String[]{}));
        return events;
    }

    private XMLNode root() {
        return new XMLDataReader(home+"/webreports_s1/testresults.xml",false).getRootNode();
    }

    /**
     * Returns the first child with that name, or null, which the assertNotNull loop reports by
     * section name.
     */
    static XMLNode child(XMLNode node,String name) {
        for(Enumeration en = node.children(); en.hasMoreElements();){
            XMLNode c = (XMLNode)en.nextElement();
            if(c.getNodeName().equals(name))
                return c;
        }
        return null;
    }

    @Test
    public void writeReportWritesTheXmlAndTheHtmlPages() throws Exception {
        write("auth/login",loginEvents());
        XMLNode root = root();
        String[] sections = {"testdetails","tcstatus","moduleslist","configuredseverities","status","customproperties","testconfigdetails","report"};
        for(int i=0; i<sections.length; i++)
            assertNotNull(sections[i],child(root,sections[i]));
        assertEquals("Free Version",child(root,"testconfigdetails").getAttribute("licensetype"));
        assertEquals("auth",((XMLNode)child(root,"moduleslist").getChildNodes().firstElement()).getAttribute("name"));

        XMLNode script = child(child(root,"report"),"script");
        assertEquals("login",script.getAttribute("name"));
        assertEquals("FAILED",script.getAttribute("status"));
        assertEquals("1 step failed",script.getAttribute("debuginfo"));
        // One "../" per module level: auth/login needs one, and a/b/c below gives "../../".
        assertEquals("../",script.getAttribute("modadjusturl"));
        Vector cases = child(script,"scriptcases").getChildNodes();
        // Only the two step events become script cases; TC1 and the script-level event do not.
        assertEquals(2,cases.size());
        XMLNode failed = (XMLNode)cases.elementAt(1);
        assertEquals("FAILED",failed.getAttribute("status"));
        assertEquals("4",failed.getAttribute("lineno"));
        assertEquals("0",failed.getAttribute("screenshot"));
        // An empty priority is shown as "--", while the first case keeps "high".
        assertEquals("--",child(failed,"priority").getNodeValue());
        assertEquals("high",child((XMLNode)cases.elementAt(0),"priority").getNodeValue());

        String index = Files.readString(Paths.get(home,"webreports_s1","index.html"));
        assertTrue(index.contains("auth/login : FAILED"));
        assertTrue(index.contains("Element user not found"));
        // The log link is relative from webreports_s1 into the current-run folder under
        // weblogs_s1.
        assertTrue(index.contains("href=\"../weblogs_s1/weblogs_s1_12_16_2026_16_40/auth/login.html\""));
        assertTrue(new File(home+"/weblogs_s1/weblogs_s1_12_16_2026_16_40/auth/login.html").isFile());
        assertTrue(Files.readString(Paths.get(home,"weblogs_s1","logsummary.html")).contains("<td>FAILED</td><td>1</td><td>1</td>"));

        Vector second = new Vector();
        second.add(event("search","search-1 Line : 2",0,"PASSED",new String[]{}));
        second.add(event("search","search",0,"PASSED",new String[]{}));
        write("search",second);
        // A second write adds a second script node to the existing report instead of replacing the
        // first.
        assertEquals(2,child(root(),"report").getChildNodes().size());
        assertTrue(Files.readString(Paths.get(home,"webreports_s1","index.html")).contains("search : PASSED"));
    }

    @Test
    public void freeEditionKeepsNoTestCases() {
        write("auth/login",loginEvents());
        XMLNode testcases = child(child(child(root(),"report"),"script"),"testcases");
        // license FREE keeps the testcases element empty even though a TC1 event was given.
        assertEquals("FREE",testcases.getAttribute("license"));
        assertTrue(testcases.getChildNodes().isEmpty());
    }

    @Test
    public void customPropertyValuesAreListedOnceAndNeverAsDashes() {
        Vector events = loginEvents();
        // A second event with priority high, put first, checks that the value is listed only once
        // and the empty priority never shows as "--".
        events.add(0,event("auth/login","login-0 Line : 2",0,"PASSED",new String[]{"priority","high"}));
        write("auth/login",events);
        XMLNode custom = child(root(),"customproperties");
        Vector keys = custom.getChildNodes();
        assertEquals(2,keys.size());
        XMLNode priority = (XMLNode)keys.elementAt(1);
        assertEquals("priority",priority.getAttribute("name"));
        assertEquals(1,priority.getChildNodes().size());
        assertEquals("high",((XMLNode)priority.getChildNodes().firstElement()).getNodeValue());
    }

    @Test
    public void moduleNameFollowsTheProjectDelimiter() throws Exception {
        // With delimiter "_", the case id pay_card-1 gives module "pay", while the script name is
        // the last path segment "c".
        Files.writeString(Paths.get(home,"conf","qengine.properties"),"delimiter=_\n");
        Vector events = new Vector();
        events.add(event("a/b/c","pay_card-1",0,"PASSED",new String[]{}));
        events.add(event("a/b/c","a/b/c",0,"PASSED",new String[]{}));
        write("a/b/c",events);
        XMLNode script = child(child(root(),"report"),"script");
        assertEquals("c",script.getAttribute("name"));
        assertEquals("../../",script.getAttribute("modadjusturl"));
        XMLNode caseNode = (XMLNode)child(script,"scriptcases").getChildNodes().firstElement();
        assertEquals("pay",child(caseNode,"module").getNodeValue());
    }

    @Test
    public void unknownCodeAndMissingStatusConfigGiveNoStatusNames() throws Exception {
        // With StatusConfig.xml gone and a code of 42, the status list is empty and the script
        // status falls back to "--" while debuginfo keeps the message.
        new File(home+"/conf/StatusConfig.xml").delete();
        Vector events = new Vector();
        events.add(event("x","x-1",42,"odd",new String[]{}));
        events.add(event("x","x",42,"odd",new String[]{}));
        write("x",events);
        XMLNode root = root();
        assertTrue(child(root,"status").getChildNodes().isEmpty());
        XMLNode script = child(child(root,"report"),"script");
        assertEquals("--",script.getAttribute("status"));
        assertEquals("odd",script.getAttribute("debuginfo"));
    }

    @Test
    public void statusNamesComeFromStatusConfigWithoutCompleted() {
        write("auth/login",loginEvents());
        Vector names = child(root(),"status").getChildNodes();
        // StatusConfig gives five names, and none of them is COMPLETED.
        assertEquals(5,names.size());
        for(int i=0; i<names.size(); i++)
            assertNotEquals("COMPLETED",((XMLNode)names.elementAt(i)).getNodeValue());
    }

    @Test
    public void comparisonPageShowsTheChangedCase() throws Exception {
        write("auth/login",loginEvents());
        String current = home+"/webreports_s1/testresults.xml";
        String master = home+"/MasterReport/testresults.xml";
        Files.createDirectories(Paths.get(home,"MasterReport"));
        // String.replace changes every FAILED status attribute followed by a space, so the master
        // reads PASSED where the current run failed.
        Files.writeString(Paths.get(master),Files.readString(Paths.get(current)).replace("status=\"FAILED\" ","status=\"PASSED\" "));
        String page = home+"/webreports_s1/cmp.html";
        // Arguments: project, session, master and current report paths, two run labels, output
        // page, three empty strings and the master heading, which the header cell joins with the
        // master label.
        new WFComparisonReport().comparisonReportPage("FileApp","s1",master,current,"Dec 1","Dec 16",page,"","","","Master Report");
        String html = Files.readString(Paths.get(page));
        assertTrue(html.contains("<th>Master Report Dec 1</th>"));
        assertTrue(html.contains("<td>login-2 Line : 4</td><td>PASSED</td><td>FAILED</td><td>Changed</td>"));
        assertTrue(html.contains("<td>login-1 Line : 3</td><td>PASSED</td><td>PASSED</td><td>Same</td>"));
    }
}

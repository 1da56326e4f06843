/*
 * Plays regression runs end to end against the shared server and checks what they leave behind.
 * Each test hands run() a session script and the login page, then checks the printed
 * notifications, the script statuses in testresults.xml and the mails caught by the SMTP server
 * started before every test. scripts() reads that report back as "name=status" pairs in document
 * order, so one assertion checks both the outcome and the play order. Some tests first change
 * project config or copy script folders in the per-test home. The RBM tests set a static flag on
 * EventProcessor and reset it in finally, so later tests play normally.
 */
package com.adventnet.qengine.serverfwk.jsp.core;

import static org.junit.Assert.*;

import com.adventnet.qengine.web.server.core.WFMessageHandler;
import com.adventnet.qengine.web.server.core.WFObjectHolder;
import com.adventnet.testtools.common.util.FileUtil;
import com.adventnet.testtools.common.util.XMLDataReader;
import com.adventnet.testtools.common.util.XMLNode;

import java.io.File;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

public class RegressionTest extends ServerTestSupport {
    /**
     * Page given to every run: it holds the user and pass inputs, an input with id login and a Log
     * out anchor.
     */
    static final String PAGE = "<input id=\"user\" name=\"user\"><input id=\"pass\" name=\"pass\"><input id=\"login\" value=\"Log in\"><a>Log out</a>";

    @Before
    public void setUpMail() throws Exception {
        // JUnit runs the superclass @Before first, so testDir is already the fresh copy when
        // startMail writes its SMTP settings into it.
        startMail();
    }

    private String scripts() {
        XMLNode root = new XMLDataReader(home+"/webreports_127.0.0.1/testresults.xml",false).getRootNode();
        String result = "";
        XMLNode report = null;
        // Keeps the last child named report; if there is none, report stays null and the next loop
        // throws NullPointerException, which fails the test.
        for(Enumeration en = root.children(); en.hasMoreElements();){
            XMLNode child = (XMLNode)en.nextElement();
            if(child.getNodeName().equals("report"))
                report = child;
        }
        for(Enumeration en = report.children(); en.hasMoreElements();){
            XMLNode script = (XMLNode)en.nextElement();
            // Each script adds "namewithmod=status ", and the trim drops the last space, so two
            // scripts read "auth/logout=PASSED auth/login=PASSED".
            result += script.getAttribute("namewithmod")+"="+script.getAttribute("status")+" ";
        }
        return result.trim();
    }

    @Test
    public void regressionPlaysItsFilterWithTheHostPortChangeAndMailsTheSummary() throws Exception {
        String out = run("StartPlay: RegressionID smoke\nexpect notifyEndOfPlay\n",PAGE);
        assertTrue(out.contains("args=\"&quot;firefox&quot;,&quot;http://127.0.0.1:8081/login&quot;,1\""));
        assertEquals("auth/login=PASSED",scripts());
        String[] mails = mails();
        assertEquals(1,mails.length);
        // mails() gives "to|subject|html|attachments", so this checks the recipient and the
        // subject together.
        assertTrue(mails[0].startsWith("qa@localhost|Summary Report : FileApp|"));
        assertTrue(mails[0].contains("<td>browser</td><td>Firefox 115</td>"));
        // No scheduleid row, because smoke is played at once rather than from a schedule.
        assertFalse(mails[0].contains("scheduleid"));
    }

    @Test
    public void scheduledRegressionPlaysItsSavedSequenceAndNamesTheSchedule() throws Exception {
        run("StartPlay: RegressionID nightly\nexpect notifyEndOfPlay\n",PAGE);
        // The nightly sequence plays logout before login, and the order of the pairs asserts it.
        assertEquals("auth/logout=PASSED auth/login=PASSED",scripts());
        String[] mails = mails();
        assertTrue(mails[0].contains("<td>scheduleid</td><td>42</td>"));
        // The captured path is resolved against home, so the mailed link must name a report page
        // that exists on disk.
        Matcher link = Pattern.compile("/qehome/projects/FileApp/([^\"]+/index.html)").matcher(mails[0]);
        assertTrue(link.find() && new File(home,link.group(1)).exists());
        assertTrue(mails[0].endsWith("|SummaryReport.zip"));
    }

    @Test
    public void unknownRegressionEndsAtOnceEvenAfterAnother() throws Exception {
        run("StartPlay: RegressionID smoke\nexpect notifyEndOfPlay\n",PAGE);
        // Second session in the same test and server: an unknown ID must end straight away with an
        // empty reporturi and no play_step, even though a regression has just run.
        String out = run("StartPlay: RegressionID nosuch\nexpect notifyEndOfPlay\n",PAGE);
        assertTrue(out.contains("<play_notify method=\"notifyEndOfPlay\" reporturi=\"\"/>"));
        assertFalse(out.contains("play_step"));
    }

    @Test
    public void scriptPlayedAfterARegressionPlaysAlone() throws Exception {
        // The copy gives the login script a top-level folder, so NewScript:login finds it and the
        // report afterwards lists only "login", with no auth/login entry from the earlier
        // regression.
        FileUtil.doCopyDir(home+"/webscripts/auth/login",home+"/webscripts/login");
        run("StartPlay: RegressionID smoke\nexpect notifyEndOfPlay\nNewScript:login Suite FileApp Browser Firefox 115\nStartPlay: Browser Firefox 115 Mode verify\nexpect notifyEndOfPlay\n",PAGE);
        assertEquals("login=PASSED",scripts());
    }

    /**
     * Session prefix shared by the crash and shutdown tests: it opens the login script and then
     * sends mute.
     */
    static final String CRASH = "NewScript:login Suite FileApp Browser Firefox 115\nmute\n";

    @Test
    public void scheduledRegressionResumesAfterEachCrash() throws Exception {
        // Sets the browser crash timeout to 1 in the project's suite.properties, so a silent
        // client is given up on quickly.
        write("projects/FileApp/conf/suite.properties","wf_browser_crash_timeout=1\n");
        // Each resume waits with sleep 2000 and then restarts the nightly regression under the
        // nightly_qeregressionresume ID.
        String resume = "sleep 2000\nStartPlay: RegressionID nightly_qeregressionresume\n";
        // Two resumes follow two points of the play (play_action, then launchApplication), so both
        // scripts in the sequence end FAILED and the run still reaches notifyEndOfPlay with the
        // project's index.html.
        String out = run("mute\nStartPlay: RegressionID nightly\nexpect play_action\n"+resume+"expect launchApplication\n"+resume+"expect notifyEndOfPlay\n",PAGE);
        assertTrue(out.contains("reporturi=\"/qehome/projects/FileApp/webreports_127.0.0.1/index.html\""));
        assertEquals("auth/logout=FAILED auth/login=FAILED",scripts());
    }

    @Test
    public void immediateRegressionStopsAfterAClosedConnection() throws Exception {
        // The session only waits for play_step, so the test then polls for index.html, which
        // appears once the server has ended the play after the connection closed.
        run(CRASH+"StartPlay: RegressionID smoke\nexpect play_step\n",PAGE);
        waitFor(home+"/webreports_127.0.0.1/index.html");
        assertEquals("auth/login=FAILED",scripts());
    }

    @Test
    public void shutdownStopsTheTest() throws Exception {
        FileUtil.doCopyDir(home+"/webscripts/auth/login",home+"/webscripts/login");
        // Polls every 100 ms until a play is in progress, then waits 500 ms more and calls
        // notifyShutdown; an interrupt just ends the thread.
        Thread shutdown = new Thread(new Runnable(){
            public void run(){
                try{
                    WFObjectHolder holder = null;
                    // Each link can still be null, since the handler's eventHandler and its holder
                    // only exist once the session has connected, so the chain is read again on
                    // every pass.
                    while(holder == null || holder.testController == null || !holder.testController.playInProgress){
                        Thread.sleep(100);
                        WFMessageHandler handler = (WFMessageHandler)EventProcessor.getInstance("127.0.0.1").getMessageHandler("WFT");
                        holder = (handler.eventHandler == null) ? null : handler.eventHandler.wfObjectHolder;
                    }
                    Thread.sleep(500);
                    ((WFMessageHandler)EventProcessor.getInstance("127.0.0.1").getMessageHandler("WFT")).notifyShutdown();
                }
                catch(InterruptedException e){
                }
            }
        });
        // Started before run(), which blocks until the client process exits, so the poll is
        // already running when the play begins.
        shutdown.start();
        String out = run(CRASH+"StartPlay: Browser Firefox 115 Mode verify\nexpect notifyEndOfPlay\n",PAGE);
        assertTrue(out.contains("notifyEndOfPlay"));
        assertEquals("login=FAILED",scripts());
    }

    @Test
    public void rbmPlayReportsThroughCustomReport() throws Exception {
        // Points the WebClient report writer in a project copy of Reports.xml at no.such.Reporter;
        // the RBM play must still produce testresults.xml with rbmlogin PASSED.
        write("projects/FileApp/conf/Reports.xml",read(home+"/conf/Reports.xml").replace("com.adventnet.qengine.web.report.WebClientReportWriter\"/>\n  </WebClient_Report>","no.such.Reporter\"/>\n  </WebClient_Report>"));
        FileUtil.doCopyDir(home+"/webscripts/auth/login",home+"/webscripts/rbmlogin");
        // Renames the copied script files to match the new folder name rbmlogin.
        new File(home+"/webscripts/rbmlogin/login.wcs").renameTo(new File(home+"/webscripts/rbmlogin/rbmlogin.wcs"));
        new File(home+"/webscripts/rbmlogin/login.map").renameTo(new File(home+"/webscripts/rbmlogin/rbmlogin.map"));
        rbm();
        try{
            run("StartPlay: Browser Firefox 115 Mode verify\nexpect notifyEndOfPlay\n",PAGE);
        }
        finally{
            // isRBM is static on the shared server, so it is cleared even when run() throws.
            EventProcessor.isRBM = false;
        }
        assertEquals("rbmlogin=PASSED",scripts());
    }

    /**
     * Turns on RBM mode and sets the suite, script and resource id it reads; resource id 7 is the
     * one expected in the timeout line below.
     */
    private void rbm() {
        EventProcessor.isRBM = true;
        System.setProperty("rbm.suite","FileApp");
        System.setProperty("rbm.script","rbmlogin");
        System.setProperty("rbm.resourceid","7");
    }

    @Test
    public void rbmBrowserClosedBeforeAPlayUpdatesTheAgent() throws Exception {
        // Compiles the RBMDataCollector source under stubs/ into eum.jar in the test dir's
        // lib/jars and copies that jar to eumdc.jar.
        jar("stubs/com/manageengine/eum/rbm/datacollection/RBMDataCollector.java",testDir+"/lib/jars/eum.jar");
        FileUtil.doFileCopy(testDir+"/lib/jars/eum.jar",testDir+"/lib/jars/eumdc.jar");
        rbm();
        try{
            // The session only opens the script, with an empty page and no StartPlay, so the
            // browser closes before any play; waitFor then polls up to 10 seconds for the timeout
            // file.
            run("NewScript:rbmlogin Suite FileApp Browser Firefox 115\n","");
            waitFor(testDir+"/rbm_timeout_reports.txt");
        }
        finally{
            EventProcessor.isRBM = false;
        }
        assertEquals("timeout resourceid=7 scriptname=rbmlogin\n",read(testDir+"/rbm_timeout_reports.txt"));
    }
}

/*
 * Tests script playback end to end. run sends protocol lines such as NewScript, StartPlay,
 * PlayStatus, PlayAction, expect and sleep, and returns the server's output. The tests check that
 * output along with the testresults.xml and index.html written under webreports_127.0.0.1.
 * script() and cases() read the newest report's first script and its cases, so each check concerns
 * the latest play. lines() reduces the output to the line numbers of the steps that were played.
 */
package com.adventnet.qengine.serverfwk.jsp.core;

import static org.junit.Assert.*;

import com.adventnet.qengine.web.server.util.WebScriptSequencer;
import com.adventnet.testtools.common.util.FileUtil;
import com.adventnet.testtools.common.util.XMLDataReader;
import com.adventnet.testtools.common.util.XMLNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

public class PlayTest extends ServerTestSupport {
    static final String PAGE = "<input id=\"user\" name=\"user\"><input id=\"pass\" name=\"pass\"><input id=\"login\" value=\"Log in\"><a>Log out</a>";
    static final String NEW = "NewScript:login Suite FileApp Browser Firefox 115 Mode verify\n";

    @Before
    public void copyScript() {
        FileUtil.doCopyDir(home+"/webscripts/auth/login",home+"/webscripts/login");
    }

    private String play(String mode,String more,String page) throws Exception {
        // mode is one of the forms used below: verify, update, debug, from:N or upto:N.
        return run(NEW+"StartPlay: Browser Firefox 115 Mode "+mode+"\n"+more+"expect notifyEndOfPlay\n",page);
    }

    private XMLNode script() {
        XMLNode root = new XMLDataReader(home+"/webreports_127.0.0.1/testresults.xml",false).getRootNode();
        // Reports accumulate in the file, and the last one belongs to the most recent play.
        XMLNode report = (XMLNode)root.getChildNodes().lastElement();
        return (XMLNode)report.getChildNodes().firstElement();
    }

    private Vector cases() {
        return ((XMLNode)script().getChildNodes().firstElement()).getChildNodes();
    }

    private String lines(String out) {
        // Each output line carrying line="N" becomes "LN", every other line is dropped and
        // whitespace is collapsed, for example to "L4 L6 L8".
        return out.replaceAll("(?s)[^\\n]*line=\"(\\d+)\"[^\\n]*","L$1").replaceAll("(?m)^[^L].*\\n?","").replaceAll("\\s+"," ").trim();
    }

    @Test
    public void verifyPassesThenReportsTheFailedStepWithScreenshot() throws Exception {
        String out = play("verify","",PAGE);
        assertTrue(out.contains("<play_notify method=\"notifyEndOfPlay\" reporturi=\"/qehome/projects/FileApp/webreports_127.0.0.1/index.html\"/>"));
        assertEquals("PASSED",script().getAttribute("status"));
        assertEquals(5,cases().size());

        out = play("verify","",PAGE.replace("id=\"pass\" name=\"pass\"",""));
        // The failing step triggers a screenshot named after the script and the line.
        assertTrue(out.contains("<play_snapshot name=\"login_line10.png\"/>"));
        assertEquals("FAILED",script().getAttribute("status"));
        assertEquals("Line 10 : setText : pass not found on the page",script().getAttribute("debuginfo"));
        XMLNode failed = (XMLNode)cases().elementAt(3);
        assertEquals("login-setText Line : 10",failed.getAttribute("id"));
        assertEquals("FAILED",failed.getAttribute("status"));
        assertEquals("login_line10.png",failed.getAttribute("screenshotname"));
        assertTrue(read(home+"/webreports_127.0.0.1/index.html").contains("<a href=\"login_line10.png\">"));

        // A third failing run stores the screenshot, which must equal byte for byte a black 40×20
        // PNG written by ImageIO.
        play("verify","",PAGE.replace("id=\"pass\" name=\"pass\"",""));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40,20,BufferedImage.TYPE_INT_RGB),"png",png);
        assertArrayEquals(png.toByteArray(),Files.readAllBytes(Paths.get(home+"/webreports_127.0.0.1/login_line10.png")));
    }

    @Test
    public void unansweredScreenshotEndsWithTheConnectionAndTheScriptIsReported() throws Exception {
        // "mute snapshots" leaves the screenshot request unanswered; no notifyEndOfPlay is
        // expected, so the test waits for index.html instead.
        run("mute snapshots\n"+NEW+"StartPlay: Browser Firefox 115 Mode verify\nexpect play_snapshot\n",PAGE.replace("id=\"pass\" name=\"pass\"",""));
        waitFor(home+"/webreports_127.0.0.1/index.html");
        assertEquals("FAILED",script().getAttribute("status"));
    }

    @Test
    public void updateModeGoesWithEachStepAndIntoTheReport() throws Exception {
        String out = play("update","",PAGE);
        // The update mode travels with each step.
        assertTrue(out.contains("function=\"clickButton\" line=\"12\" mode=\"update\""));
        assertEquals("update",script().getAttribute("playmode"));
    }

    @Test
    public void debugModeWaitsForEachResumeUntilContinueAlsoAfterAStopBeforeAPlay() throws Exception {
        // A stop before any play gives notifyEndOfPlay with an empty reporturi, then the debug
        // play pauses twice.
        String out = run(NEW+"PlayAction:StopPlay:\nexpect notifyEndOfPlay\nStartPlay: Browser Firefox 115 Mode debug\n"
            +"expect notifyStepPause\nsleep 500\nPlayStatus:playResume\nexpect notifyStepPause\nPlayStatus:playContinue\nexpect notifyEndOfPlay\n",PAGE);
        assertTrue(out.contains("<play_notify method=\"notifyEndOfPlay\" reporturi=\"\"/>"));
        assertEquals(2,out.split("notifyStepPause").length-1);
        assertEquals("L4 L4 L6 L6 L8 L10 L12",lines(out));
        // launchApplication is sent only after the first resume, so debug holds even the first
        // step.
        assertTrue(out.indexOf("launchApplication") > out.indexOf("PlayStatus:playResume"));
    }

    @Test
    public void rangeModesPlayFromOrUptoTheLine() throws Exception {
        assertEquals("L8 L10 L12",lines(play("from:7","",PAGE)));
        assertEquals("L4 L6 L8",lines(play("upto:9","",PAGE)));
    }

    @Test
    public void stopDuringAPlayStillReports() throws Exception {
        String out = play("debug","expect notifyStepPause\nPlayStatus:playResume\nexpect notifyStepPause\nPlayAction:StopPlay:\n",PAGE);
        // A stop at the second pause leaves one case, yet the report link is still sent.
        assertEquals("L4 L4 L6",lines(out));
        assertTrue(out.contains("reporturi=\"/qehome/projects/FileApp/webreports_127.0.0.1/index.html\""));
        assertEquals(1,cases().size());
    }

    @Test
    public void popupIsClosedAndJSErrorReportedWhenTheSuiteAsks() throws Exception {
        String pause = "expect notifyStepPause\nPlayAction:PlayPopUp:Ad window\nPlayAction:JSERROR:x is undefined\nPlayStatus:playContinue\n";
        String out = play("debug",pause,PAGE);
        assertTrue(out.contains("<play_action function=\"closeWindow\" line=\"4\" mode=\"\" args=\"&quot;Ad window&quot;\""));
        assertEquals("Unexpected popup window Ad window",((XMLNode)cases().firstElement()).getAttribute("debuginfo"));
        // JS errors are not reported until the suite property asks for them.
        assertFalse(out.contains("Javascript Error"));

        write("projects/FileApp/conf/suite.properties","wf_notify_js_error=true\n");
        out = play("debug",pause,PAGE);
        assertTrue(out.contains("<play_message text=\"Javascript Error Occured on page :x is undefined\"/>"));
        XMLNode jsError = (XMLNode)cases().firstElement();
        assertEquals("JSERROR",jsError.getAttribute("status"));
        assertEquals("login-reportStatus Line : 4",jsError.getAttribute("id"));
    }

    @Test
    public void sequencingErrorEndsThePlayWithItsLink() throws Exception {
        // No script named "nothing" exists, so sequencing fails with ERROR_NO_SCRIPTS and the link
        // goes to the error page with source=play.
        String out = run("NewScript:nothing Suite FileApp Browser Firefox 115 Mode verify\nStartPlay: Browser Firefox 115 Mode verify\nexpect notifyEndOfPlay\n",PAGE);
        assertTrue(out.contains("reporturi=\"/qehome/error.html?errorcode=ERROR_NO_SCRIPTS&source=play\""));
    }

    @Test
    public void reporterClassComesFromTheProjectLibOrIsMissing() throws Exception {
        String reports = read(home+"/conf/Reports.xml");
        // The reporter class is switched to my.LibReporter; before its jar exists, the play still
        // ends but no testresults.xml is written.
        write("projects/FileApp/conf/Reports.xml",reports.replace("com.adventnet.qengine.web.report.WebClientReportWriter\"/>\n  </WebClient_Report>","my.LibReporter\"/>\n  </WebClient_Report>"));
        assertTrue(play("verify","",PAGE).contains("notifyEndOfPlay"));
        assertFalse(new File(home+"/webreports_127.0.0.1/testresults.xml").exists());

        // The jar's writeReport writes the runID and the size of the vector it receives to lib.txt
        // under the test dir.
        jar(write("LibReporter.java","package my;\npublic class LibReporter implements com.adventnet.qengine.web.report.WebClientReporterInterface {\n"
            +"  String runID;\n  public void setProperties(java.util.Properties p) { runID = p.getProperty(\"runID\"); }\n  public void setStatusInfo(java.util.Vector v) {}\n"
            +"  public void writeReport(java.util.Vector v) { try { java.nio.file.Files.writeString(java.nio.file.Path.of(System.getProperty(\"test.dir\"),\"lib.txt\"),runID+\" \"+v.size()); } catch(Exception e) {} }\n}\n"),
            home+"/lib/reporter.jar");
        play("verify","",PAGE);
        // The runID is the script name and the vector holds 7 entries.
        assertEquals("login 7",read(testDir+"/lib.txt"));
    }

    @Test
    public void sequencerOrdersAModuleFiltersAndUsesSavedSequences() throws Exception {
        WebScriptSequencer sequencer = new WebScriptSequencer();
        String sequence = home+"/conf/Sequence/s_WebScriptSequence.xml";
        // Sequencing the auth module folder yields login then logout, each with its .wcs path.
        assertEquals("SUCCESS",sequencer.readAndSequence("FileApp",home+"/webscripts/auth","s"));
        Vector scripts = new XMLDataReader(sequence,false).getRootChildNodes();
        assertEquals("login",((XMLNode)scripts.elementAt(0)).getAttribute("name"));
        assertEquals("logout",((XMLNode)scripts.elementAt(1)).getAttribute("name"));
        assertTrue(((String)((XMLNode)scripts.elementAt(1)).getAttribute("path")).endsWith("/webscripts/auth/logout/logout.wcs"));

        // The "smoke" filter keeps one script; an unknown filter gives ERROR_FILTER_NOT_FOUND, and
        // a folder without scripts gives ERROR_NO_SCRIPTS.
        assertEquals("SUCCESS",sequencer.readAndSequence("FileApp",home,"smoke","s"));
        assertEquals(1,new XMLDataReader(sequence,false).getRootChildNodes().size());
        assertEquals("ERROR_FILTER_NOT_FOUND",sequencer.readAndSequence("FileApp",home,"nightly","s"));
        assertEquals("ERROR_NO_SCRIPTS",sequencer.readAndSequence("FileApp",home+"/webscripts/none","s"));

        // The saved "full" template puts logout first, and a missing template returns false.
        assertTrue(sequencer.formSequenceFromTemplate("FileApp","s","full"));
        assertEquals("logout",((XMLNode)new XMLDataReader(sequence,false).getRootChildNodes().firstElement()).getAttribute("name"));
        assertFalse(sequencer.formSequenceFromTemplate("FileApp","s","none"));
    }
}

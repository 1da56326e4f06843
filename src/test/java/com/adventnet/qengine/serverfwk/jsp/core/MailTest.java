/*
 * End-to-end tests of the result mails driven through ServerTestSupport. Each test rewrites the
 * project's Reports.xml through bugReport, plays the login script against an HTML page, then reads
 * the captured mails with mails(). The assertions read each mail as recipient, subject and body
 * joined by "|", with the attachment name last.
 */
package com.adventnet.qengine.serverfwk.jsp.core;

import static org.junit.Assert.*;

import com.adventnet.testtools.common.util.FileUtil;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

public class MailTest extends ServerTestSupport {
    static final String PAGE = "<input id=\"user\" name=\"user\"><input id=\"login\" value=\"Log in\">";
    static final String PLAY = "NewScript:login Suite FileApp Browser Firefox 115\nStartPlay: Browser Firefox 115 Mode verify\nexpect notifyEndOfPlay\n";

    @Before
    public void setUpMail() throws Exception {
        startMail();
        // Copies the auth/login script to webscripts/login so that NewScript:login finds an
        // existing script.
        FileUtil.doCopyDir(home+"/webscripts/auth/login",home+"/webscripts/login");
    }

    private void bugReport(String attributes,String problemReporter) throws Exception {
        String reports = read(home+"/conf/Reports.xml");
        // The replaces match the exact default elements of conf/Reports.xml; if that text changes,
        // nothing is replaced and the test runs with the defaults.
        write("projects/FileApp/conf/Reports.xml",reports.replace("<Bug_Report mail_format=\"default\" email_id=\"\">","<Bug_Report "+attributes+">")
            .replace("<Problem_Reporter summary_report=\"false\"/>","<Problem_Reporter "+problemReporter+"/>"));
    }

    @Test
    public void defaultFormatMailsAllFailuresLineTaggedFirst() throws Exception {
        bugReport("mail_format=\"default\" email_id=\"dev@localhost\"","summary_report=\"false\"");
        run(PLAY,PAGE);
        String[] mails = mails();
        assertEquals(1,mails.length);
        // The default format sends a single mail covering all failures, with the subject "login
        // -Failure".
        assertTrue(mails[0].startsWith("dev@localhost|login -Failure|"));
        int step = mails[0].indexOf("<td>login-setText Line : 10</td><td>Major</td><td>FAILED</td><td>setText : pass not found on the page</td>");
        int script = mails[0].indexOf("<td>login</td><td>Major</td><td>FAILED</td>");
        // The failed step's row must come before the script's own row.
        assertTrue(step > 0 && script > step);
    }

    @Test
    public void customisedFormatMailsEachFailure() throws Exception {
        bugReport("mail_format=\"customised\" email_id=\"dev@localhost\"","summary_report=\"false\"");
        run(PLAY,PAGE);
        String[] mails = mails();
        // The customised format sends one mail per failure, here two: the step and the script.
        assertEquals(2,mails.length);
        assertTrue(mails[0].startsWith("dev@localhost|Bug : login-setText Line : 10 (Major) in FileApp|"));
        assertTrue(mails[0].contains("<td>scriptname</td><td>login</td>"));
        assertTrue(mails[1].startsWith("dev@localhost|Bug : login (Major) in FileApp|"));
    }

    @Test
    public void noAddressOrNoFormatNoMail() throws Exception {
        // With the default empty address, nothing is mailed.
        run(PLAY,PAGE);
        assertEquals(0,mails().length);

        // Without a mail_format attribute, the report is still written but no mail goes out.
        bugReport("email_id=\"dev@localhost\"","summary_report=\"false\"");
        assertTrue(run(PLAY,PAGE).contains("reporturi=\"/qehome/projects/FileApp/webreports_127.0.0.1/index.html\""));
        assertEquals(0,mails().length);
    }

    @Test
    public void summaryMailHasTheCountsTheLinkAndTheZip() throws Exception {
        bugReport("mail_format=\"default\" email_id=\"\"","summary_report=\"default\" summary_report_email_id=\"lead@localhost\"");
        // Adding the pass input lets every step pass, giving 5 cases passed and 0 failed.
        run(PLAY,PAGE+"<input id=\"pass\">");
        String[] mails = mails();
        assertEquals(1,mails.length);
        assertTrue(mails[0].startsWith("lead@localhost|Summary Report : FileApp|"));
        assertTrue(mails[0].contains("<td>Test cases passed</td><td>5</td></tr><tr><td>Test cases failed</td><td>0</td></tr><tr><td>Scripts passed</td><td>1</td>"));
        // The link points into the timestamped folder of this run's report.
        assertTrue(mails[0].matches("(?s).*/qehome/projects/FileApp/webreports_127.0.0.1/webreports_127.0.0.1_[0-9_]+/index.html.*"));
        assertTrue(mails[0].endsWith("|SummaryReport.zip"));
    }

    @Test
    public void comparisonWithTheMasterReportIsWrittenAndMailed() throws Exception {
        // A first passing run becomes the master by copying its testresults.xml.
        run(PLAY,PAGE+"<input id=\"pass\">");
        new File(home+"/MasterReport").mkdirs();
        FileUtil.doFileCopy(home+"/webreports_127.0.0.1/testresults.xml",home+"/MasterReport/testresults.xml");
        bugReport("mail_format=\"default\" email_id=\"\"","comparison_report_email_id=\"lead@localhost\"");
        run(PLAY,PAGE);
        String[] mails = mails();
        assertEquals(1,mails.length);
        assertTrue(mails[0].startsWith("lead@localhost|Comparison Report with Master Report|"));
        // The changed step was PASSED in the master and is FAILED now.
        assertTrue(mails[0].contains("<td>login</td><td>login-setText Line : 10</td><td>PASSED</td><td>FAILED</td><td>Changed</td>"));
        // Exactly one comparison report file is written.
        assertEquals(1,new File(home+"/webreports_127.0.0.1").list((dir,name) -> name.startsWith("WFComparisonReport__127.0.0.1_")).length);
    }
}

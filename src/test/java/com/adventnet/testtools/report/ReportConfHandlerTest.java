/*
 * Tests ReportConfHandler against a copy of the qehome tree, which setUp places in a temporary
 * folder for the FileApp project. The tests cover reporter classes and user properties,
 * performance report entries, bug report mail settings, severities and filtering of a result
 * table. Some tests rewrite conf/Reports.xml directly to set up a case, and one runs the handler's
 * main in a separate JVM. The TemporaryFolder rule gives each test a new folder, so a file written
 * by one test does not reach another.
 */
package com.adventnet.testtools.report;

import static org.junit.Assert.*;

import com.adventnet.testtools.common.util.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReportConfHandlerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    String testDir;
    String projectHome;
    ReportConfHandler rch;

    @Before
    public void setUp() throws Exception {
        testDir = tmp.getRoot().getPath();
        // The source path "qehome" is relative, so the tests must run from a working directory
        // that holds that tree.
        FileUtil.doCopyDir("qehome",testDir);
        // Points test.dir at the copy, so code that resolves files from this property works on the
        // copy rather than the source tree.
        System.setProperty("test.dir",testDir);
        projectHome = testDir+File.separator+"projects"+File.separator+"FileApp";
        Properties prop = new Properties();
        prop.put("PROJECTHOME",projectHome);
        prop.put("PROJECTNAME","FileApp");
        rch = new ReportConfHandler(prop);
    }

    @Test
    public void reporterClassAndUserPropertiesAreWrittenAndReadBack() {
        // These first values come from the copied Reports.xml before anything is written.
        assertEquals("com.adventnet.qengine.web.report.WebClientReportWriter",rch.getReporterClass("WebClient_Report",projectHome));
        assertNull(rch.getCustomValidationReporter(projectHome));
        assertNull(rch.getCustomSummaryReporter(projectHome));
        assertEquals(new Properties(),rch.getReportUserProperties("Summary_Report",projectHome));

        rch.setReporterClass("Validation_Report",projectHome,"my.Reporter");
        Hashtable props = new Hashtable();
        props.put("outdir","out");
        rch.setReportUserProperties("Validation_Report",projectHome,props);

        // A new instance made without Properties still reads the values just written, which shows
        // that the setters write to the file and do not only change memory in rch.
        ReportConfHandler fresh = new ReportConfHandler();
        assertEquals("my.Reporter",fresh.getCustomValidationReporter(projectHome));
        assertEquals("out",fresh.getReportUserProperties("Validation_Report",projectHome).get("outdir"));
        assertEquals("com.adventnet.testtools.report.SummaryReportWriter",fresh.getReporterClass("Summary_Report",projectHome));
    }

    @Test
    public void performanceReportsAreReadAndRewritten() {
        assertEquals("com.adventnet.qengine.web.report.WebClientReportWriter",rch.getPerformanceReporterClass("Performance_Report","PageLoad",projectHome));
        // A report type that is not in the file gives null rather than an exception.
        assertNull(rch.getPerformanceReporterClass("Performance_Report","Other",projectHome));
        // Each entry is a two-element list holding the type name and then its writer class.
        assertEquals(Arrays.asList("PageLoad","com.adventnet.qengine.web.report.WebClientReportWriter"),rch.getAllPerformanceReports("FileApp").firstElement());

        // Each inner Vector is one user property. The one-element "skipped" entry has no value and
        // is expected to be left out, which is why the size asserted below is 1.
        Vector args = new Vector();
        args.add(new Vector(Arrays.asList("threshold","5")));
        args.add(new Vector(Arrays.asList("skipped")));
        rch.writePerfReportData("Performance_Report",projectHome,"perf.Writer",args);

        assertEquals("perf.Writer",rch.getPerformanceReporterClass("Performance_Report",projectHome));
        assertEquals(Arrays.asList("perf.Writer"),rch.getPerfReportTypes("FileApp"));
        Properties userProps = rch.getPerformanceReportUserProperties("Performance_Report",projectHome);
        assertEquals(1,userProps.size());
        assertEquals("5",userProps.get("threshold"));
    }

    @Test
    public void mainWritesUserPropertiesFromTheTestDir() throws Exception {
        // The child JVM uses this classpath and runs with the temp root as its working directory,
        // so main works on the copied tree. A zero exit code is required.
        Process p = new ProcessBuilder("java","-cp",System.getProperty("java.class.path"),ReportConfHandler.class.getName())
            .directory(tmp.getRoot()).inheritIO().start();
        assertEquals(0,p.waitFor());
        // Reads back through rch the values that the child process's main wrote.
        Properties props = rch.getReportUserProperties("Validation_Report",projectHome);
        assertEquals("check1",props.get("test1"));
        assertEquals("4444",props.get("rrrreeer"));
    }

    @Test
    public void bugReportMailKeysGoOnTheNodeAndTheRestOnProblemReporter() {
        Hashtable details = new Hashtable();
        details.put("mail_format","default");
        details.put("email_id","qa@localhost");
        details.put("summary_report","true");
        rch.setBugReportProperties("FileApp",details);
        // The call changes the caller's table: three entries go in and only one is left
        // afterwards.
        assertEquals(1,details.size());

        Hashtable read = rch.getBugReportProperties("FileApp");
        assertEquals("default",read.get("mail_format"));
        assertEquals("qa@localhost",read.get("email_id"));
        assertEquals("true",read.get("summary_report"));
        // A key that was never supplied is absent on read, not present with an empty value.
        assertFalse(read.containsKey("summary_report_email_id"));
    }

    @Test
    public void bugReportIsCreatedWhenMissing() throws Exception {
        // Replaces Reports.xml with a file that has no Bug_Report node. Reading then gives an
        // empty table, and the write below has to create the node.
        Files.writeString(Paths.get(projectHome,"conf","Reports.xml"),"<Reports><Summary_Report/></Reports>");
        assertTrue(rch.getBugReportProperties("FileApp").isEmpty());
        Hashtable details = new Hashtable();
        details.put("email_id","qa@localhost");
        details.put("summary_report","false");
        rch.setBugReportProperties("FileApp",details);
        assertEquals("qa@localhost",rch.getBugReportProperties("FileApp").get("email_id"));
    }

    @Test
    public void bugReportNodesWithoutAttributesReadBack() throws Exception {
        Hashtable details = new Hashtable();
        details.put("mail_format","default");
        details.put("email_id","owner@shop.test");
        rch.setBugReportProperties("FileApp",details);
        assertEquals(Map.of("mail_format","default","email_id","owner@shop.test"),rch.getBugReportProperties("FileApp"));

        // A Problem_Reporter that carries only email_id reads back as exactly that one entry, with
        // no mail_format key.
        Files.writeString(Paths.get(projectHome,"conf","Reports.xml"),"<Reports><Bug_Report><Problem_Reporter email_id=\"x@y\"/></Bug_Report></Reports>");
        assertEquals(Map.of("email_id","x@y"),rch.getBugReportProperties("FileApp"));
    }

    @Test
    public void severitiesAreReadInFileOrder() {
        Vector severities = rch.readSeverities();
        // Each severity is paired with an RGB string. getSeverityInfo returns the names only, in
        // file order, and gives an empty result for an unknown project.
        assertEquals(Arrays.asList("ShowStopper","255,0,0"),severities.firstElement());
        assertEquals(Arrays.asList("ShowStopper","Major","Minor"),rch.getSeverityInfo("FileApp"));
        assertTrue(rch.getSeverityInfo("NoSuchProject").isEmpty());
    }

    private DefaultTableModel table() {
        // Five rows, including the mixed-case "Skipped" and "SCRIPT-INCOMPLETE" statuses, so the
        // status counting can be checked.
        return new DefaultTableModel(new Object[][]{
            {"TC1","s1","Major","PASSED"},
            {"TC10","s1","Minor","FAILED"},
            {"TC2","s2","Major","FAILED"},
            {"TC3","s2","Minor","SCRIPT-INCOMPLETE"},
            {"TC4","s2","Major","Skipped"}},
            new Object[]{"id","script","severity","status"});
    }

    private String counts(DefaultTableModel[] models) {
        // The second model holds a single row of six counts, and the last of them is the total.
        Vector row = (Vector)models[1].getDataVector().firstElement();
        return row.toString();
    }

    @Test
    public void filterByCaseIdIsAPrefixMatch() {
        // "TC1" matches TC1 and TC10 but not TC2 to TC4, giving one PASSED and one FAILED, so the
        // total is 2.
        DefaultTableModel[] models = rch.getFilteredReportTableModel("TC1","All",table());
        assertEquals(2,models[0].getRowCount());
        assertEquals("[1, 1, 0, 0, 0, 2]",counts(models));
    }

    @Test
    public void filterBySeverityCountsEachStatusAndUnknownAsError() {
        // The Major rows are TC1 PASSED, TC2 FAILED and TC4 "Skipped". "Skipped" falls into the
        // fifth slot, the same slot SCRIPT-INCOMPLETE uses in the status test.
        DefaultTableModel[] models = rch.getFilteredReportTableModel("All","Major",table());
        assertEquals(3,models[0].getRowCount());
        assertEquals("[1, 1, 0, 0, 1, 3]",counts(models));
        assertEquals(0,rch.getFilteredReportTableModel("All","Unknown",table())[0].getRowCount());
    }

    @Test
    public void filterByStatusMatchesTheEndOfTheStatus() {
        // The lower-case "Incomplete" still matches "SCRIPT-INCOMPLETE", so only TC3 is kept.
        DefaultTableModel[] models = rch.getFilteredReportTableModel("TC","Incomplete",table());
        assertEquals("TC3",models[0].getValueAt(0,0));
        assertEquals("[0, 0, 0, 0, 1, 1]",counts(models));
    }

    @Test
    public void noFilterReturnsTheTableWithZeroCounts() {
        DefaultTableModel input = table();
        DefaultTableModel[] models = rch.getFilteredReportTableModel("","All",input);
        // With no filter, the same model object comes back rather than a copy.
        assertSame(input,models[0]);
        assertEquals("[0, 0, 0, 0, 0, 0]",counts(models));
    }
}

/*
 * Renders a run's testresults.xml into HTML pages. createHTMLValidationReport writes index.html
 * with the testconfigdetails header and a case table per script, and links each script to its log
 * page. createHTMLLogs writes that log page for each script plus a logsummary.html with passed and
 * other counts. Both walk the scripts under the report node and share appendCases for the case
 * tables. Both take the logs dir names from detailProp, so setDetailProp should be called first or
 * the paths contain the text null.
 */
package com.adventnet.qengine.web.report;

import com.adventnet.testtools.common.util.XMLDataReader;
import com.adventnet.testtools.common.util.XMLNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Writes the HTML pages of a run from its testresults.xml: index.html in the reports dir, and in
 * the logs dir a log page per script and logsummary.html.
 */
public class WebReportGenerator {
    /**
     * Starts empty rather than null, so paths still build before setDetailProp is called; any
     * missing name appears in them as the word null.
     */
    Properties detailProp = new Properties();

    public void setDetailProp(Properties prop){
        this.detailProp = prop;
    }

    /**
     * Writes index.html beside testresults.xml: the run's details, then each script with its
     * status and its cases.
     */
    public void createHTMLValidationReport(String reportsDir,boolean forScript){
        XMLNode rootNode = new XMLDataReader(reportsDir+File.separator+"testresults.xml",false).getRootNode();
        if(rootNode == null)
            return;
        // escape renders any header attribute that comes back null as --.
        XMLNode config = getChild(rootNode,"testconfigdetails");
        StringBuffer html = new StringBuffer("<html><head><title>Test Report</title></head><body>\n");
        html.append("<h2>Test Report : ").append(escape(config.getAttribute("suitename"))).append("</h2>\n");
        html.append("<p>Date : ").append(escape(config.getAttribute("date"))).append(" | Duration : ").append(escape(config.getAttribute("duration")))
            .append(" s | OS : ").append(escape(config.getAttribute("os"))).append(" | Licence : ").append(escape(config.getAttribute("licensetype"))).append("</p>\n");
        for(Enumeration en = getChild(rootNode,"report").children(); en.hasMoreElements();){
            XMLNode script = (XMLNode)en.nextElement();
            html.append("<h3>").append(escape(script.getAttribute("namewithmod"))).append(" : ").append(escape(script.getAttribute("status"))).append("</h3>\n");
            html.append("<p>Browser : ").append(escape(script.getAttribute("browsername"))).append(" ").append(escape(script.getAttribute("browserversion")))
                .append(" | Mode : ").append(escape(script.getAttribute("playmode"))).append(" | Debug info : ").append(escape(script.getAttribute("debuginfo")))
                .append(" | <a href=\"").append(escape(getLogPageLink(script))).append("\">Logs</a></p>\n");
            // screenshotname is the one column that appendCases turns into a link.
            appendCases(html,script,new String[]{"id","status","severity","lineno","debuginfo","screenshotname"});
        }
        html.append("</body></html>\n");
        writeFile(reportsDir+File.separator+"index.html",html);
    }

    /**
     * Writes a log page per script, at the link that index.html gives, and logsummary.html in the
     * logs dir listing the scripts with their counts.
     */
    public void createHTMLLogs(String testresultsXml,String logsDir){
        XMLNode rootNode = new XMLDataReader(testresultsXml,false).getRootNode();
        if(rootNode == null)
            return;
        StringBuffer summary = new StringBuffer("<html><head><title>Log Summary</title></head><body>\n<h2>Log Summary</h2>\n");
        summary.append("<table border=\"1\"><tr><th>Script</th><th>Status</th><th>Passed</th><th>Failed</th></tr>\n");
        for(Enumeration en = getChild(rootNode,"report").children(); en.hasMoreElements();){
            XMLNode script = (XMLNode)en.nextElement();
            StringBuffer html = new StringBuffer("<html><head><title>Logs</title></head><body>\n");
            html.append("<h2>Logs of ").append(escape(script.getAttribute("namewithmod"))).append(" : ").append(escape(script.getAttribute("status"))).append("</h2>\n");
            // Log pages show time, expected and actual values in place of the report's severity
            // and screenshot columns; the returned counts feed this script's summary row.
            int[] counts = appendCases(html,script,new String[]{"time","id","status","lineno","logmessage","debuginfo","expectedvalue","actualvalue"});
            html.append("</body></html>\n");
            // The page path is relative to logsDir and starts with the current logs dir name,
            // which is the same tail that getLogPageLink ends with.
            String page = detailProp.get("TEST_CURRENT_LOGS_DIR_NAME")+"/"+script.getAttribute("namewithmod")+".html";
            writeFile(logsDir+File.separator+page,html);
            summary.append("<tr><td><a href=\"").append(escape(page)).append("\">").append(escape(script.getAttribute("namewithmod"))).append("</a></td><td>")
                .append(escape(script.getAttribute("status"))).append("</td><td>").append(counts[0]).append("</td><td>").append(counts[1]).append("</td></tr>\n");
        }
        summary.append("</table></body></html>\n");
        writeFile(logsDir+File.separator+"logsummary.html",summary);
    }

    /**
     * The log page of a script, relative to the reports dir.
     */
    private String getLogPageLink(XMLNode script){
        // Goes up one level from the reports dir, then into the logs dir and the current run's
        // subdir; with weblogs_s1 and script Login, the link is
        // ../weblogs_s1/weblogs_s1_<time>/Login.html.
        return "../"+detailProp.get("TEST_LOGS_DIR_NAME")+"/"+detailProp.get("TEST_CURRENT_LOGS_DIR_NAME")+"/"+script.getAttribute("namewithmod")+".html";
    }

    /**
     * Appends a table of the script's cases with the given attributes, and returns the counts of
     * passed and of other cases.
     */
    private int[] appendCases(StringBuffer html,XMLNode script,String[] columns){
        int[] counts = new int[2];
        html.append("<table border=\"1\"><tr>");
        for(int i=0; i<columns.length; i++)
            html.append("<th>").append(columns[i]).append("</th>");
        html.append("</tr>\n");
        for(Enumeration en = script.children(); en.hasMoreElements();){
            XMLNode cases = (XMLNode)en.nextElement();
            // A case group marked FREE gets one note row spanning all columns; any cases under it
            // are still listed and counted.
            if("FREE".equals(cases.getAttribute("license")))
                html.append("<tr><td colspan=\"").append(columns.length).append("\">Test case results are not kept in the free edition.</td></tr>\n");
            for(Enumeration ce = cases.children(); ce.hasMoreElements();){
                XMLNode caseNode = (XMLNode)ce.nextElement();
                // Only the exact status PASSED counts as passed, and any other status, null
                // included, goes to the second count; for example, PASSED, FAILED and SKIPPED give
                // {1, 2}.
                counts["PASSED".equals(caseNode.getAttribute("status")) ? 0 : 1]++;
                html.append("<tr>");
                for(int i=0; i<columns.length; i++){
                    String value = escape(caseNode.getAttribute(columns[i]));
                    // escape has already turned a null into --, so a missing screenshot stays
                    // plain text instead of becoming a link.
                    html.append("<td>").append(columns[i].equals("screenshotname") && !value.equals("--") ? "<a href=\""+value+"\">"+value+"</a>" : value).append("</td>");
                }
                html.append("</tr>\n");
            }
        }
        html.append("</table>\n");
        return counts;
    }

    static XMLNode getChild(XMLNode node,String name){
        for(Enumeration en = node.children(); en.hasMoreElements();){
            XMLNode child = (XMLNode)en.nextElement();
            if(child.getNodeName().equals(name))
                return child;
        }
        // Returns an empty node instead of null, so callers can chain children() and getAttribute
        // without a null check.
        return new XMLNode();
    }

    static String escape(Object text){
        // & is replaced first so that the entities added by the later replacements are not escaped
        // a second time.
        return (text == null) ? "--" : text.toString().replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;");
    }

    static void writeFile(String path,StringBuffer content){
        try{
            File file = new File(path);
            // Creates any missing parent dirs, so a new run's timestamped folder need not exist
            // beforehand. Any exception is printed, not thrown, so the caller is not told of a
            // failed write.
            file.getParentFile().mkdirs();
            Writer out = new OutputStreamWriter(new FileOutputStream(file),"UTF-8");
            out.write(content.toString());
            out.close();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}

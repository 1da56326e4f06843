/*
 * Builds a side-by-side status comparison of two runs' testresults.xml files. readStatuses turns
 * each file into a map from a script-and-case key to a status. Both calls share one key list, so
 * rows follow first appearance: source keys first, then keys found only in the destination.
 * comparisonReportPage then writes one table row per key with a Same or Changed verdict, and saves
 * the page through WebReportGenerator's escape and writeFile helpers.
 */
package com.adventnet.qengine.web.report;

import com.adventnet.testtools.common.util.XMLDataReader;
import com.adventnet.testtools.common.util.XMLNode;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An HTML page comparing two testresults.xml: per script and case, the status in each report and
 * whether it changed.
 */
public class WFComparisonReport {

    /**
     * srcFile is the report named name2 (the master report), destFile the one named name1 (this
     * run, when name1 is empty).
     */
    public void comparisonReportPage(String project,String session,String srcFile,String destFile,String srcTime,String destTime,String htmlFilePath,String srcReportDir,String destReportDir,String name1,String name2){
        Vector keys = new Vector();
        // The source is read first so that its keys lead the row order; dest is read second into
        // the same keys vector.
        Hashtable src = readStatuses(srcFile,keys);
        Hashtable dest = readStatuses(destFile,keys);
        StringBuffer html = new StringBuffer("<html><head><title>Comparison Report</title></head><body>\n");
        html.append("<h2>Comparison Report : ").append(WebReportGenerator.escape(project)).append("</h2>\n");
        html.append("<table border=\"1\"><tr><th>Script</th><th>Case</th><th>").append(WebReportGenerator.escape(name2+" "+srcTime))
            .append("</th><th>").append(WebReportGenerator.escape((name1.equals("") ? "This run" : name1)+" "+destTime)).append("</th><th>Result</th></tr>\n");
        for(int i=0; i<keys.size(); i++){
            // The key was joined with a newline, so index 0 is the script name and index 1 is the
            // case ID.
            String[] key = ((String)keys.elementAt(i)).split("\n");
            String srcStatus = (String)src.get(keys.elementAt(i));
            String destStatus = (String)dest.get(keys.elementAt(i));
            // String.valueOf turns a missing status into the text null. A row present in only one
            // report therefore compares, for example, PASSED with null and reads Changed.
            String result = String.valueOf(srcStatus).equals(String.valueOf(destStatus)) ? "Same" : "Changed";
            html.append("<tr><td>").append(WebReportGenerator.escape(key[0])).append("</td><td>").append(WebReportGenerator.escape(key[1]))
                .append("</td><td>").append(srcStatus == null ? "--" : WebReportGenerator.escape(srcStatus))
                .append("</td><td>").append(destStatus == null ? "--" : WebReportGenerator.escape(destStatus))
                .append("</td><td>").append(result).append("</td></tr>\n");
        }
        html.append("</table></body></html>\n");
        WebReportGenerator.writeFile(htmlFilePath,html);
    }

    /**
     * Maps "script\ncase" to its status (the script's own status under case "--"), and adds
     * each key not yet seen to keys.
     */
    private Hashtable readStatuses(String file,Vector keys){
        Hashtable statuses = new Hashtable();
        XMLNode rootNode = new XMLDataReader(file,false).getRootNode();
        // A file that yields no root node gives an empty map, so every cell on that side shows --.
        if(rootNode == null)
            return statuses;
        // Each child of report is a script; its children are case groups, and their children are
        // cases, hence the two nested loops.
        for(Enumeration en = WebReportGenerator.getChild(rootNode,"report").children(); en.hasMoreElements();){
            XMLNode script = (XMLNode)en.nextElement();
            String name = (String)script.getAttribute("namewithmod");
            // The script's own status is stored under the case key --, so it gets its own row
            // ahead of its cases.
            addStatus(statuses,keys,name,"--",script.getAttribute("status"));
            for(Enumeration cases = script.children(); cases.hasMoreElements();){
                for(Enumeration ce = ((XMLNode)cases.nextElement()).children(); ce.hasMoreElements();){
                    XMLNode caseNode = (XMLNode)ce.nextElement();
                    addStatus(statuses,keys,name,(String)caseNode.getAttribute("id"),caseNode.getAttribute("status"));
                }
            }
        }
        return statuses;
    }

    private void addStatus(Hashtable statuses,Vector keys,String script,String caseID,Object status){
        // Because of the contains check, a pair seen in both files keeps its first position and is
        // listed only once.
        if(!keys.contains(script+"\n"+caseID))
            keys.addElement(script+"\n"+caseID);
        // A later duplicate within one file overwrites the earlier status. A missing status
        // attribute is stored as --, so it shows as -- and is still compared as a value.
        statuses.put(script+"\n"+caseID,status == null ? "--" : status);
    }
}

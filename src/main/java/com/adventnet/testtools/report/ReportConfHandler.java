/*
 * Reads and updates the per-project conf/Reports.xml that names reporter classes and their extra
 * attributes for each report type, reads severity names and colors from conf/severity.xml, and
 * filters a report table model by case id and by severity or status. Most lookups go through
 * initReporter, which parses the file again on every call and picks the first top-level element by
 * case-insensitive name; callers then scan that element's children for the first "Class" or "Type"
 * element. Setters edit the parsed nodes and pass the tree to a new XMLDataWriter for the same
 * path. The only state shared between calls is detailProp: the severity filter reads its
 * PROJECTNAME and readSeverities reads its PROJECTHOME, so those two methods need an instance
 * built with the Properties constructor.
 */
package com.adventnet.testtools.report;

import com.adventnet.testtools.common.util.GenericUtil;
import com.adventnet.testtools.common.util.XMLDataReader;
import com.adventnet.testtools.common.util.XMLDataWriter;
import com.adventnet.testtools.common.util.XMLNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class ReportConfHandler {
    String projecthome = null;
    /**
     * Supplies PROJECTNAME to getFilteredReportTableModel and PROJECTHOME to readSeverities; the
     * no-argument constructor leaves it empty.
     */
    Properties detailProp = new Properties();
    public ReportConfHandler(){

    }
    /**
     * Keeps the caller's Properties object itself, so later changes the caller makes to it are
     * seen by this handler.
     */
    public ReportConfHandler(Properties prop){
        detailProp = prop;
    }

    /**
     * Reads <projecthome>/conf/Reports.xml and returns the first top-level element whose name
     * equals reportType without regard to case, or null if none does. Callers that call
     * children() on the result need reportType to be present.
     */
    private XMLNode initReporter(String reportType, String projecthome){
        XMLNode reporttypenode=null;
        XMLNode rootNode = null;
        File reportFile = new File(projecthome+File.separator+"conf"+File.separator + "Reports.xml");
        XMLDataReader reader = new XMLDataReader(reportFile.getAbsolutePath(),false);
        rootNode = reader.getRootNode();
        Vector reportNodes = rootNode.getChildNodes();
        for(Enumeration e = reportNodes.elements(); e.hasMoreElements();) {
            XMLNode node = (XMLNode)e.nextElement();
            String name = node.getNodeName();
            if(name.equalsIgnoreCase(reportType)) {
                reporttypenode = node;
                break;
            }
        }
        return reporttypenode;
    }

    /**
     * Returns the name attribute of the first child called Class, case-insensitively, under the
     * report-type element, or null when there is none; e.g. <Summary_Report><Class
     * name="x.Y"/></Summary_Report> with type "summary_report" gives "x.Y".
     */
    public String getReporterClass(String type,String projecthome){
        XMLNode node = initReporter(type,projecthome);
        Enumeration childnodes = node.children();
        while(childnodes.hasMoreElements()){
            XMLNode classNode = (XMLNode)childnodes.nextElement();
            if(classNode.getNodeName().equalsIgnoreCase("Class")){
                String reporterClass = (String)classNode.getAttribute("name");
                return reporterClass;
            }
        }
        return null;
    }
	/**
	 * A null result means the default writer applies: null is returned both when no class is
	 * configured and when the configured class is the built-in ValidationReportWriter.
	 */
	public String getCustomValidationReporter(String projecthome){
		String reporterClass = getReporterClass("Validation_Report",projecthome);
		if(reporterClass != null && !reporterClass.equals("com.adventnet.testtools.report.ValidationReportWriter"))
			return reporterClass;
		else
			return null;
	}

	/**
	 * Same rule as getCustomValidationReporter, measured against the built-in SummaryReportWriter
	 * for the Summary_Report element.
	 */
	public String getCustomSummaryReporter(String projecthome){
		String reporterClass = getReporterClass("Summary_Report",projecthome);
		if(reporterClass != null && !reporterClass.equals("com.adventnet.testtools.report.SummaryReportWriter"))
			return reporterClass;
		else
			return null;
	}

    /**
     * Copies every attribute of the first Class child except name into a Properties object; e.g.
     * <Class name="a.B" title="T"/> yields {title=T}. A Class carrying only name yields an empty
     * Properties, while null is returned when no Class child has a non-null attribute list.
     */
    public Properties getReportUserProperties(String type,String projecthome){
        XMLNode node = initReporter(type,projecthome);
        Hashtable userPropsHash = null;
        Properties userProps = new Properties();
        Enumeration childnodes = node.children();
        while(childnodes.hasMoreElements()){
            XMLNode classNode = (XMLNode)childnodes.nextElement();
            if(classNode.getNodeName().equalsIgnoreCase("Class")){
                userPropsHash = classNode.getAttributeList();
                if(userPropsHash != null){
                    // name identifies the reporter class itself, so it is removed from the table
                    // returned by getAttributeList before the rest is copied out as user settings.
                    userPropsHash.remove("name");
                    for(Enumeration en = userPropsHash.keys();en.hasMoreElements();){
                        String key = (String)en.nextElement();
                        String value = (String)userPropsHash.get(key);
                        userProps.put(key,value);
                    }
                    return userProps;
                }
            }
        }
        return null;
    }
    /**
     * Sets name on the first Class child only, then passes the report-type element's parent, the
     * whole tree, to a new XMLDataWriter for Reports.xml; with no Class child nothing changes and
     * nothing is written.
     */
    public void setReporterClass(String type, String projecthome, String className){
        XMLNode node = initReporter(type,projecthome);
        Enumeration childnodes = node.children();
        while(childnodes.hasMoreElements()){
            XMLNode classNode = (XMLNode)childnodes.nextElement();
            if(classNode.getNodeName().equalsIgnoreCase("Class")){
                classNode.setAttribute("name",className);
                XMLDataWriter writedata = new XMLDataWriter(projecthome+File.separator+ "conf"+ File.separator + "Reports.xml",node.getParentNode());
                break;
            }
        }
    }
    /**
     * Replaces the whole attribute list of the first Class child with its current name plus the
     * given entries, so attributes absent from userProperties are dropped; e.g. name="a.B" old="1"
     * with {k=v} becomes name="a.B" k="v". A "name" key in userProperties overwrites the class
     * name, because it is put after it.
     */
    public void setReportUserProperties(String type, String projecthome, Hashtable userProperties){
        XMLNode node = initReporter(type,projecthome);
        Hashtable userProps = null;
        Enumeration childnodes = node.children();
        while(childnodes.hasMoreElements()){
            XMLNode classNode = (XMLNode)childnodes.nextElement();
            if(!classNode.getNodeName().equalsIgnoreCase("Class"))
              continue;
            String classname = classNode.getAttribute("name").toString();
            if(classname != null){
                userProps = new Hashtable();
                userProps.put("name",classname);
            }
            if(userProps != null){
                for(Enumeration en = userProperties.keys(); en.hasMoreElements();) {
                    String key = (String)en.nextElement();
                    String value = (String)userProperties.get(key);
                    userProps.put(key, value);
                }
                classNode.setAttributeList(userProps);
            }

            // Runs only for the first Class child, and the break stops any later Class children
            // from being touched.
            XMLDataWriter writedata = new XMLDataWriter(projecthome+ File.separator+ "conf"+ File.separator + "Reports.xml",node.getParentNode());
            break;
        }

    }
    /**
     * Matches the name attribute of Type children exactly, case-sensitively, and returns that
     * Type's class attribute; null when no Type matches. The initial empty string is never
     * returned.
     */
    public String getPerformanceReporterClass(String type,String reportname,String projecthome){
        XMLNode node = initReporter(type,projecthome);
        Enumeration childnodes = node.children();
        String reportClass ="";
        while(childnodes.hasMoreElements()){
            XMLNode typeNode = (XMLNode)childnodes.nextElement();
            if(typeNode.getNodeName().equalsIgnoreCase("Type")){
                String name = (String)typeNode.getAttribute("name");
                if(name.equals(reportname)){
                    reportClass = (String)typeNode.getAttribute("class");
                    return reportClass;
                }
            }
        }
        return null;
    }
    /**
     * Same lookup as getReporterClass: the name attribute of the first Class child, or null.
     */
    public String getPerformanceReporterClass(String type,String projecthome){
        XMLNode node = initReporter(type,projecthome);
        Enumeration childnodes = node.children();
        String reportClass ="";
        while(childnodes.hasMoreElements()){
            XMLNode typeNode = (XMLNode)childnodes.nextElement();
            if(typeNode.getNodeName().equalsIgnoreCase("Class")){
                reportClass = (String)typeNode.getAttribute("name");
                return reportClass;
            }
        }
        return null;
    }

    /**
     * Same extraction as getReportUserProperties: every attribute of the first Class child except
     * name, or null when no Class child has a non-null attribute list.
     */
    public Properties getPerformanceReportUserProperties(String type,String projecthome){
        XMLNode node = initReporter(type,projecthome);
        Hashtable userPropsHash = null;
        Properties userProps = new Properties();
        Enumeration childnodes = node.children();
        while(childnodes.hasMoreElements()){
            XMLNode classNode = (XMLNode)childnodes.nextElement();
            if(classNode.getNodeName().equalsIgnoreCase("Class")){
                userPropsHash = classNode.getAttributeList();
                if(userPropsHash != null){
                    userPropsHash.remove("name");
                    for(Enumeration en = userPropsHash.keys();en.hasMoreElements();){
                        String key = (String)en.nextElement();
                        String value = (String)userPropsHash.get(key);
                        userProps.put(key,value);
                    }
                    return userProps;
                }
            }
        }
        return null;
    }

    /**
     * Returns two models: the filtered rows, and a one-row table of Passed, Failed, Completed,
     * Incomplete, Error and Total counts stored as strings. Column 0 is read as the case id,
     * column 2 as the severity and column 3 as the status.
     */
    public DefaultTableModel[] getFilteredReportTableModel(String caseid,String sev_stat,DefaultTableModel reportsTableModel){

        int passedCount = 0;
        int failedCount = 0;
        int completeCount = 0;
        int incompleteCount = 0;
        int errorCount =  0;
        DefaultTableModel filterModel = new DefaultTableModel(0,0);
        DefaultTableModel filteredCountTableModel = new DefaultTableModel(new String[]{"Passed","Failed","Completed","Incomplete","Error","Total"},1);
        DefaultTableModel[] filteredTableModels = null;
        Vector columnNames = new Vector();
        String[] columnName =  new String[reportsTableModel.getColumnCount()];
        int colCount = reportsTableModel.getColumnCount();
            for(int i=0; i< colCount; i++){
                columnName[i] = reportsTableModel.getColumnName(i);
                columnNames.add(columnName[i]);
            }

            // Keeps rows whose column 0 starts with caseid, so "TC1" also keeps "TC10". With "All"
            // or "" the input model itself is used and no row is counted here, so if sev_stat is
            // also "All" every count, and the total, is 0.
            if(!caseid.equals("All") && !caseid.equals("")){
                filterModel.setColumnIdentifiers(columnNames);
                int rowCount = reportsTableModel.getRowCount();
                for(int i=0; i< rowCount; i++){
                    Vector rowVec = new Vector();
                    if(((String)reportsTableModel.getValueAt(i,0)).startsWith(caseid)){
                       for(int j=0; j<reportsTableModel.getColumnCount();  j++){
                            rowVec.add(reportsTableModel.getValueAt(i,j));
                        }
                        // Any status other than the four named ones, compared ignoring case, is
                        // counted as Error.
                        String status = (String)rowVec.elementAt(3);
                        if(status.equalsIgnoreCase("PASSED"))
                            passedCount++;
                        else if(status.equalsIgnoreCase("FAILED"))
                            failedCount++;
                        else if(status.equalsIgnoreCase("COMPLETED"))
                            completeCount++;
                        else if(status.equalsIgnoreCase("INCOMPLETE"))
                            incompleteCount++;
                        else
                            errorCount++;
                        filterModel.addRow(rowVec);
                    }
                }
            }
            else{
                filterModel = reportsTableModel;
            }
             // The second pass starts from the first pass's result and resets every counter, so
             // the counts describe only rows that pass both filters.
             if(!sev_stat.equalsIgnoreCase("All")){
                 DefaultTableModel oldfilterModel = filterModel;
                 int oldrowCount = filterModel.getRowCount();
                 filterModel = new DefaultTableModel(0,0);
                 filterModel.setColumnIdentifiers(columnNames);
                 passedCount = 0;
                 failedCount = 0;
                 completeCount = 0;
                 incompleteCount = 0;
                 errorCount =  0;
                 int rowCount = oldfilterModel.getRowCount();
                 for(int i=0; i< rowCount; i++){
                     Vector rowVec = new Vector();
                     // The severity list is read again from severity.xml for each row, using the
                     // PROJECTNAME held in detailProp.
                     Vector severityVec = getSeverityInfo( (String)detailProp.get("PROJECTNAME"));
                     // A severity match needs sev_stat to appear exactly in severity.xml and to
                     // equal column 2 ignoring case.
                     if(severityVec.contains(sev_stat) && ((String)oldfilterModel.getValueAt(i,2)).equalsIgnoreCase(sev_stat)){
                        for(int j=0; j<oldfilterModel.getColumnCount();  j++){
                             rowVec.add(oldfilterModel.getValueAt(i,j));
                         }
                         String status = (String)rowVec.elementAt(3);
                         if(status.equalsIgnoreCase("PASSED"))
                             passedCount++;
                        else if(status.equalsIgnoreCase("FAILED"))
                            failedCount++;
                        else if(status.equalsIgnoreCase("COMPLETED"))
                            completeCount++;
                        else if(status.equalsIgnoreCase("INCOMPLETE"))
                            incompleteCount++;
                        else
                            errorCount++;
                         filterModel.addRow(rowVec);
                     }
                     else if(((sev_stat.equals("Passed")) || (sev_stat.equals("Failed")) || (sev_stat.equals("Completed")) || (sev_stat.equals("Incomplete")) || (sev_stat.equals("Error")))&& ((String)oldfilterModel.getValueAt(i,3)).toLowerCase().endsWith(sev_stat.toLowerCase())){
                          for(int j=0; j<oldfilterModel.getColumnCount();  j++){
                               rowVec.add(oldfilterModel.getValueAt(i,j));
                           }
                               String status = (String)rowVec.elementAt(3);
                               if(status.equalsIgnoreCase("PASSED"))
                                   passedCount++;
                               else if(status.equalsIgnoreCase("FAILED"))
                                   failedCount++;
                               else if(status.equalsIgnoreCase("COMPLETED"))
                                   completeCount++;
                               else if(status.equalsIgnoreCase("INCOMPLETE"))
                                   incompleteCount++;
                               else
                                   errorCount++;
                               filterModel.addRow(rowVec);
                     }
                 }

             }

            // The five counters are exclusive, so the total equals the number of rows counted.
            int total = passedCount + failedCount + incompleteCount + errorCount + completeCount ;

            filteredCountTableModel.setValueAt(String.valueOf(passedCount),0,0);
            filteredCountTableModel.setValueAt(String.valueOf(failedCount),0,1);
            filteredCountTableModel.setValueAt(String.valueOf(completeCount),0,2);
            filteredCountTableModel.setValueAt(String.valueOf(incompleteCount),0,3);
            filteredCountTableModel.setValueAt(String.valueOf(errorCount),0,4);
            filteredCountTableModel.setValueAt(String.valueOf(total),0,5);

            filteredTableModels = new DefaultTableModel[]{filterModel,filteredCountTableModel};
        return filteredTableModels;
    }

    /**
     * Collects the name of every Class child of Performance_Report under
     * GenericUtil.getTestDir()/projects/<projectName>; the list is empty when that element is
     * absent.
     */
    public ArrayList getPerfReportTypes(String projectName)
    {
		ArrayList perfReportTypes=new ArrayList();
		
		XMLNode perfNode=initReporter("Performance_Report",GenericUtil.getTestDir()+File.separator+"projects"+File.separator+projectName);

		Enumeration en;
			if(perfNode!=null)
			{
				en=perfNode.children();
				while(en.hasMoreElements())
				{
					XMLNode typeNode=(XMLNode)en.nextElement();
					if(typeNode.getNodeName().equalsIgnoreCase("Class"))
					{
						perfReportTypes.add(typeNode.getAttribute("name"));
					}
				}
			}
	
    
		return perfReportTypes;
    }
    
    /**
     * Merges two sample attributes into the Class child of VALIDATION_REPORT under
     * ./projects/FileApp and rewrites its Reports.xml; the upper-case type still matches because
     * lookup ignores case.
     */
    public static void main(String args[]){
        ReportConfHandler rch = new ReportConfHandler();
        Properties hash = new Properties();
        hash.put("test1","check1");
        hash.put("rrrreeer","4444");
        rch.setReportUserProperties("VALIDATION_REPORT","./projects/FileApp",hash);
    }

    /**
     * Adds one row per child of Performance_Report: a Type child gives [name, class], while any
     * other child gives an empty row, so the row count equals the child count. Returns an empty
     * Vector when the element is absent.
     */
    public Vector getAllPerformanceReports(String projectname)
    {
         XMLNode perfNode = initReporter("Performance_Report",GenericUtil.getTestDir() + File.separator + "projects" + File.separator + projectname);
         Vector data = new Vector(); 
         if(perfNode != null){
            Enumeration en = perfNode.children();
            while(en.hasMoreElements()){
                XMLNode typeNode = (XMLNode)en.nextElement();
                Vector row = new Vector();
                if(typeNode.getNodeName().equalsIgnoreCase("Type")){
                    row.addElement(typeNode.getAttribute("name"));
                    row.addElement(typeNode.getAttribute("class"));
                }
               data.addElement(row);
            }
        }
        return data;
    } 

    /**
     * Returns the node value of the first direct child whose name matches ignoring case, or ""
     * when no child matches.
     */
    public String getValueForNode(XMLNode node,String childnodename){
        String value = "";
        Vector nodesVec = node.getChildNodes();
        Enumeration en = nodesVec.elements();
        while(en.hasMoreElements()){
            XMLNode childNode = (XMLNode)en.nextElement();
            String nodeName = childNode.getNodeName();
            if(nodeName.equalsIgnoreCase(childnodename)){
                value = childNode.getNodeValue();
                break;
            }
        }
        return value;
    }

    /**
     * Builds one [name, color] row per child of the root of PROJECTHOME/conf/severity.xml; a
     * missing name or color element gives "" in that cell.
     */
    public Vector readSeverities(){
        File file = new File((String)detailProp.get("PROJECTHOME")+File.separator+"conf"+File.separator+"severity.xml");
        XMLDataReader reader = new XMLDataReader(file.getAbsolutePath(),false);
        Vector childnodes = reader.getRootChildNodes();
        Vector data = new Vector();
        Enumeration en = childnodes.elements();
        while(en.hasMoreElements()){
            Vector row = new Vector();
            XMLNode rootchildnode = (XMLNode)en.nextElement();
            String severity = getValueForNode(rootchildnode,"name");
            String color = getValueForNode(rootchildnode,"color");
            row.addElement(severity);
            row.addElement(color);
            data.addElement(row);
        }
        return data;
    }

    /**
     * Finds the first top-level element whose name equals nodename case-sensitively, calls
     * deleteNode on it and then adds a new Class child with name=className. Each args row of two
     * or more entries adds one attribute, from its first entry (key) and second entry (value);
     * shorter or null rows are skipped. The root is written back even when no element matched.
     */
    public void writePerfReportData(String nodename,String projecthome,String className,Vector args) {
        File reportFile = new File(projecthome+File.separator+"conf"+File.separator + "Reports.xml");
        // Unlike initReporter, this reader is given a "file:" prefixed path and the one-argument
        // constructor.
        XMLDataReader reader = new XMLDataReader("file:"+reportFile.getAbsolutePath());
        XMLNode rootNode = reader.getRootNode();
        Vector reportNodes = reader.getRootChildNodes(false);
        for(int j = 0; j < reportNodes.size(); j++) {
            XMLNode perfnode = (XMLNode)reportNodes.elementAt(j);
            String name = perfnode.getNodeName();
            if(name.equals(nodename)){
                perfnode.deleteNode();
                XMLNode node = new XMLNode();
                node.setNodeName("Class");
                node.setNodeType(1);
                node.setAttribute("name",className);
                if(args != null && args.size() >0){
                    for(int i=0; i< args.size(); i++){
                        Vector row = (Vector)args.elementAt(i);
                        if(row != null && row.size() > 1){
                            node.setAttribute((String)row.elementAt(0),(String)row.elementAt(1));
                        }
                    }
                }
                perfnode.addChildNode(node);
                // Puts the same edited node back at its own index; the change already lives in the
                // tree under rootNode, which is what gets written.
                reportNodes.setElementAt(perfnode,j);
                break;
            }

        }
        XMLDataWriter writedata = new XMLDataWriter(projecthome+File.separator+ "conf"+ File.separator + "Reports.xml",rootNode);

    }

    /**
     * Uses the test.dir system property, or "." when it is unset; both bug-report methods build
     * their project path from this rather than from GenericUtil.getTestDir.
     */
    private String getTestDir(){
        String testdir = System.getProperty("test.dir");
        if(testdir==null){
            testdir = ".";
        }
        return testdir;
    }

    /**
     * Merges the Bug_Report element's own attributes with those of its first child when that child
     * is Problem_Reporter; on a shared key the child's value wins, because it is put last. Returns
     * an empty table when there is no Bug_Report, while a Bug_Report without children makes
     * firstElement throw NoSuchElementException.
     */
    public Hashtable getBugReportProperties(String projectname){
        XMLNode bugReportNode = initReporter("Bug_Report",getTestDir()+File.separator+"projects"+File.separator+projectname);
        Hashtable hash = new Hashtable();
        if(bugReportNode != null){
           	hash = (bugReportNode.getAttributeList() == null) ? new Hashtable() : bugReportNode.getAttributeList();
            Vector childs = bugReportNode.getChildNodes();
            XMLNode childNode = (XMLNode)childs.firstElement();
            if(childNode.getNodeName().equalsIgnoreCase("Problem_Reporter")){
                Hashtable propsHash = (childNode.getAttributeList() == null) ? new Hashtable() : childNode.getAttributeList();
                for(Enumeration en =  propsHash.keys(); en.hasMoreElements ();){
                    String key = (String)en.nextElement();
                    hash.put(key,propsHash.get(key));
                }
            }
        }
        return hash;
    }

    /**
     * Finds Bug_Report by exact name, adding a new one under the root when absent. mail_format,
     * email_id and smtp_mail_server become Bug_Report attributes and are removed from the caller's
     * details, so the remaining entries become the attributes of a new Problem_Reporter child;
     * e.g. {mail_format=m, host=h} gives Bug_Report mail_format=m and Problem_Reporter host=h.
     */
    public void setBugReportProperties(String projectname,Hashtable details){
        File reportFile = new File(getTestDir()+File.separator+"projects"+File.separator+projectname+File.separator+"conf"+File.separator+"Reports.xml");
		XMLDataReader reader = new XMLDataReader(reportFile.getAbsolutePath(),false);
    	XMLNode rootNode = reader.getRootNode();
    	Vector reportNodes = reader.getRootChildNodes(false);
        XMLNode bugReportNode = null;

	    for(Enumeration e = reportNodes.elements(); e.hasMoreElements();) {
            XMLNode node = (XMLNode)e.nextElement();
            String name = node.getNodeName();
            if(name.equals("Bug_Report")){
              bugReportNode = node;
              break;
            }
        }
        if(bugReportNode == null){
           bugReportNode = new XMLNode();
		   bugReportNode.setNodeType(1);
		   bugReportNode.setNodeName("Bug_Report");
 		   rootNode.addChildNode(bugReportNode);
        }
		bugReportNode.deleteNode();
		if(details.containsKey("mail_format")){
		   bugReportNode.setAttribute("mail_format",details.get("mail_format"));
		   details.remove("mail_format");
		}
		if(details.containsKey("email_id")){
		   bugReportNode.setAttribute("email_id",details.get("email_id"));
		   details.remove("email_id");
		}
		if(details.containsKey("smtp_mail_server")){
		   bugReportNode.setAttribute("smtp_mail_server",details.get("smtp_mail_server"));
		   details.remove("smtp_mail_server");
		}

		XMLNode node = new XMLNode();
		node.setNodeType(1);
		node.setNodeName("Problem_Reporter");
		node.setAttributeList(details);
		bugReportNode.addChildNode(node);
		XMLDataWriter writedata = new XMLDataWriter(reportFile.getAbsolutePath(),rootNode);
    }

    /**
     * Returns only the severity names, in file order, from
     * GenericUtil.getTestDir()/projects/<projectName>/conf/severity.xml; the filter in
     * getFilteredReportTableModel checks sev_stat against this list.
     */
    public Vector getSeverityInfo(String projectName){
        File file = new File(GenericUtil.getTestDir()+File.separator+"projects"+File.separator+projectName+File.separator+"conf"+File.separator + "severity.xml");
        XMLDataReader reader = new XMLDataReader(file.getAbsolutePath(),false);
        Vector childnodes = reader.getRootChildNodes();

        Vector sevVector = new Vector();
        Enumeration en = childnodes.elements();
        while(en.hasMoreElements()){
            XMLNode rootchildnode = (XMLNode)en.nextElement();
            String severity = getValueForNode(rootchildnode,"name");
            sevVector.addElement(severity);
        }
        return sevVector;
    }
}

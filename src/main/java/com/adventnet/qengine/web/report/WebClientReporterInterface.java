package com.adventnet.qengine.web.report;

import java.util.Properties;
import java.util.Vector;

/**
 * A reporter of the web client: the class named in the project's Reports.xml under
 * WebClient_Report.
 */
public interface WebClientReporterInterface {

    public void setProperties(Properties prop);

    public void setStatusInfo(Vector statusObjectVec);

    public void writeReport(Vector reportVec);
}

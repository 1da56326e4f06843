/*
 * STAND-IN for the RBM agent's data collector, a host program that is not part of this project.
 * The server loads it from lib/jars/eum.jar and lib/jars/eumdc.jar under the test dir (the
 * README builds them) and calls updateTimeoutReports when the browser closes before a play.
 * It records each call as a line in rbm_timeout_reports.txt under the test dir.
 */
package com.manageengine.eum.rbm.datacollection;

import java.io.FileWriter;
import java.util.Hashtable;

public class RBMDataCollector {

    void updateTimeoutReports(Hashtable params) throws Exception {
        FileWriter out = new FileWriter(System.getProperty("test.dir", ".") + "/rbm_timeout_reports.txt", true);
        out.write("timeout resourceid=" + params.get("resourceid") + " scriptname=" + params.get("scriptname") + "\n");
        out.close();
    }
}

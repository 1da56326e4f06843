/*
 * Works out, once at construction, every path a session's web run uses under projects/<project>.
 * These are the fixed per-session reports and logs dirs, and inside them the current run's dirs,
 * which carry a timestamp suffix. It also loads the project properties and the status list from
 * conf/StatusConfig.xml that Status.getStatusValue reads.
 */
package com.adventnet.qengine.serverfwk.util;

import com.adventnet.testtools.common.util.GenericUtil;
import com.adventnet.testtools.common.util.XMLDataReader;
import com.adventnet.testtools.framework.util.ProjectFileReader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The paths and data of a project's run in a session. The current run's folders are named after
 * the session, then the date (second, millisecond, day, month, year), hour and minute.
 */
public class WebDataUtil {
    public String projectName;
    public String PROJECTHOME;
    public Hashtable projectProperties;
    public Hashtable replaceTable = new Hashtable();
    public String SESSION_VARIABLE;
    public Vector statusObjectVec;
    public String TEST_REPORTS_DIR_NAME;
    public String TEST_REPORTS_DIR;
    public String TEST_LOGS_DIR_NAME;
    public String TEST_LOGS_DIR;
    public String TEST_CURRENT_REPORTS_DIR_NAME;
    public String TEST_CURRENT_REPORTS_DIR;
    public String TEST_CURRENT_LOGS_DIR_NAME;
    public String TEST_CURRENT_LOGS_DIR;

    public WebDataUtil(String projectName,String session){
        this.projectName = projectName;
        SESSION_VARIABLE = session;
        PROJECTHOME = GenericUtil.getTestDir()+File.separator+"projects"+File.separator+projectName;
        projectProperties = ProjectFileReader.getProjectProperties(projectName);
        statusObjectVec = new XMLDataReader(PROJECTHOME+File.separator+"conf"+File.separator+"StatusConfig.xml",false).getRootChildNodes();
        // One timestamp serves both current dirs, so a run's reports and logs share the same
        // suffix; for example, second 5, millisecond 7, hour 14 and minute 30 give
        // 05_007_<day>_<month>_<year>_14_30.
        String time = new SimpleDateFormat("ss_SSS_dd_MM_yyyy_HH_mm").format(new Date());
        TEST_REPORTS_DIR_NAME = "webreports_"+session;
        TEST_REPORTS_DIR = PROJECTHOME+File.separator+TEST_REPORTS_DIR_NAME;
        TEST_LOGS_DIR_NAME = "weblogs_"+session;
        TEST_LOGS_DIR = PROJECTHOME+File.separator+TEST_LOGS_DIR_NAME;
        // With session s1, the current reports dir becomes
        // PROJECTHOME/webreports_s1/webreports_s1_<time>, and the logs dir takes the same shape
        // under weblogs_s1.
        TEST_CURRENT_REPORTS_DIR_NAME = TEST_REPORTS_DIR_NAME+"_"+time;
        TEST_CURRENT_REPORTS_DIR = TEST_REPORTS_DIR+File.separator+TEST_CURRENT_REPORTS_DIR_NAME;
        TEST_CURRENT_LOGS_DIR_NAME = TEST_LOGS_DIR_NAME+"_"+time;
        TEST_CURRENT_LOGS_DIR = TEST_LOGS_DIR+File.separator+TEST_CURRENT_LOGS_DIR_NAME;
    }
}

package com.adventnet.qengine.server;

import com.adventnet.testtools.common.util.GenericUtil;
import com.adventnet.testtools.framework.util.ProjectFileReader;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;

/**
 * A project's custom test-case properties, kept in projects/<project>/conf/customproperties.properties
 * as name=true when the property is shown in reports, name=false when it is not.
 */
public class TestCasePropertyReader {
    static String projectName = null;

    public static void setProjectName(String name){
        projectName = name;
    }

    public static Properties getCustomCaseProperties(String project){
        return ProjectFileReader.loadProperties(GenericUtil.getTestDir()+File.separator+"projects"+File.separator+project+File.separator+"conf"+File.separator+"customproperties.properties");
    }

    /**
     * The names of the properties shown in reports, in sorted order.
     */
    public static Vector getDisplayPropertyNames(){
        Properties props = getCustomCaseProperties(projectName);
        TreeSet names = new TreeSet();
        for(Enumeration en = props.keys(); en.hasMoreElements();){
            String name = (String)en.nextElement();
            if("true".equals(props.get(name)))
                names.add(name);
        }
        return new Vector(names);
    }
}

package com.adventnet.testtools.framework.util;

import com.adventnet.testtools.common.util.GenericUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * A project's own settings, kept in projects/<project>/conf/qengine.properties under the test dir.
 */
public class ProjectFileReader {

    public ProjectFileReader(){

    }

    private static File getPropertiesFile(String projectName){
        return new File(GenericUtil.getTestDir()+File.separator+"projects"+File.separator+projectName+File.separator+"conf"+File.separator+"qengine.properties");
    }

    /**
     * Returns the project's settings, empty when it has none.
     */
    public static Hashtable getProjectProperties(String projectName){
        return loadProperties(getPropertiesFile(projectName).getPath());
    }

    /**
     * Reads a properties file; empty when there is none.
     */
    public static Properties loadProperties(String path){
        Properties props = new Properties();
        if(new File(path).isFile()){
            try{
                FileInputStream in = new FileInputStream(path);
                props.load(in);
                in.close();
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        return props;
    }

    /**
     * The projectname entry names the project; the other entries are merged into its file.
     */
    public static void writeQEnginePropertiesFile(Properties newProps){
        String projectName = (String)newProps.get("projectname");
        Hashtable props = getProjectProperties(projectName);
        props.putAll(newProps);
        props.remove("projectname");
        File file = getPropertiesFile(projectName);
        file.getParentFile().mkdirs();
        try{
            FileOutputStream out = new FileOutputStream(file);
            ((Properties)props).store(out,null);
            out.close();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}

/*
 * Builds and restores the play order that WebFunctionalTestController.runProjects reads.
 * readAndSequence walks a folder tree and keeps .wcs files whose path holds "webscripts/" and
 * whose run id fully matches the filter's pattern. It sorts them by path and writes the sequence
 * file. formSequenceFromTemplate copies a saved sequence over the same file instead. Results are
 * reported as "SUCCESS", "ERROR_FILTER_NOT_FOUND" or "ERROR_NO_SCRIPTS" strings, or as a boolean.
 */
package com.adventnet.qengine.web.server.util;

import com.adventnet.qengine.common.util.SequenceInterface;
import com.adventnet.testtools.common.util.FileUtil;
import com.adventnet.testtools.common.util.GenericUtil;
import com.adventnet.testtools.common.util.XMLDataReader;
import com.adventnet.testtools.common.util.XMLDataWriter;
import com.adventnet.testtools.common.util.XMLNode;

import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Writes the scripts of a play, in order, to projects/<suite>/conf/Sequence/<session>_WebScriptSequence.xml:
 * a script child a script, with its name and the path of its .wcs. Filters are kept in
 * projects/<suite>/conf/filters.xml, each a regular expression over the run ids
 * (module/script) of the scripts it keeps; a saved sequence is a file of the sequence form in
 * the Sequence folder, named after it.
 */
public class WebScriptSequencer implements SequenceInterface {

    static String getSequenceDir(String suite){
        return GenericUtil.getTestDir()+File.separator+"projects"+File.separator+suite+File.separator+"conf"+File.separator+"Sequence";
    }

    /**
     * The run id of a script: its folder under webscripts, e.g. "auth/login" for
     * webscripts/auth/login/login.wcs.
     */
    public static String getRunID(String path,String name){
        // 11 is the length of "webscripts/". The path must use "/" and contain it. Example:
        // ".../webscripts/auth/login/login.wcs" with name "login" gives "auth/login/login.wcs",
        // then drops 9 characters (the name plus ".wcs") to get "auth/login/".
        String runid = path.substring(path.indexOf("webscripts/")+11);
        runid = runid.substring(0,runid.length()-name.length()-4);
        return runid.endsWith("/") ? runid.substring(0,runid.length()-1) : runid;
    }

    public String readAndSequence(String suite,String path,String session){
        return readAndSequence(suite,path,null,session);
    }

    public String readAndSequence(String suite,String path,String filterName,String session){
        // With no filter, the pattern keeps every run id.
        String pattern = ".*";
        if(filterName != null){
            pattern = null;
            XMLDataReader reader = new XMLDataReader(GenericUtil.getTestDir()+File.separator+"projects"+File.separator+suite+File.separator+"conf"+File.separator+"filters.xml",false);
            for(Enumeration en = reader.getRootChildNodes().elements(); en.hasMoreElements();){
                XMLNode filter = (XMLNode)en.nextElement();
                // The loop does not stop at a match, so the last filter with that name wins.
                if(filterName.equals(filter.getAttribute("name")))
                    pattern = (String)filter.getAttribute("pattern");
            }
            if(pattern == null)
                return "ERROR_FILTER_NOT_FOUND";
        }
        Vector scripts = new Vector();
        collectScripts(new File(path),scripts);
        // Sorted by the full path text, so "…/a/x.wcs" plays before "…/b/y.wcs".
        Collections.sort(scripts);
        XMLNode root = new XMLNode();
        root.setNodeName("WebScriptSequence");
        for(int i=0; i<scripts.size(); i++){
            String scriptPath = (String)scripts.elementAt(i);
            String name = new File(scriptPath).getName().replaceAll("\\.wcs$","");
            if(scriptPath.indexOf("webscripts/") == -1 || !getRunID(scriptPath,name).matches(pattern))
                continue;
            XMLNode node = new XMLNode();
            node.setNodeName("script");
            node.setAttribute("name",name);
            node.setAttribute("path",scriptPath);
            root.addChildNode(node);
        }
        // Nothing is written in this case, so the previous sequence file stays as it was.
        if(root.getChildNodes().isEmpty())
            return "ERROR_NO_SCRIPTS";
        new XMLDataWriter(getSequenceDir(suite)+File.separator+session+"_WebScriptSequence.xml",root);
        return "SUCCESS";
    }

    private void collectScripts(File file,Vector scripts){
        // listFiles gives null for a file, which ends the recursion there.
        File[] files = file.listFiles();
        if(file.isFile() && file.getName().endsWith(".wcs"))
            scripts.addElement(file.getAbsolutePath().replace('\\','/'));
        for(int i=0; files != null && i<files.length; i++)
            collectScripts(files[i],scripts);
    }

    public boolean formSequenceFromTemplate(String suite,String session,String sequenceName){
        File template = new File(getSequenceDir(suite)+File.separator+sequenceName+".xml");
        // A missing saved sequence returns false and leaves the current sequence file unchanged.
        if(!template.isFile())
            return false;
        FileUtil.doFileCopy(template.getPath(),getSequenceDir(suite)+File.separator+session+"_WebScriptSequence.xml");
        return true;
    }
}

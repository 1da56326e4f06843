package com.adventnet.qengine.web.server.core;

import java.io.FileOutputStream;
import java.util.Vector;

/**
 * The page properties that the toolbar sends while a script is recorded, kept in a file beside
 * the script, one page a line.
 */
public class PageProperties {
    String fileName;
    boolean recording = false;
    Vector pages = new Vector();

    public PageProperties(String fileName){
        this.fileName = fileName;
    }

    public void notifyStartRecord(){
        recording = true;
    }

    public void addPageProperties(String props){
        if(recording)
            pages.addElement(props);
    }

    public void notifyStopRecord(){
        recording = false;
        try{
            FileOutputStream out = new FileOutputStream(fileName,true);
            for(int i=0; i<pages.size(); i++)
                out.write((pages.elementAt(i)+"\r\n").getBytes("UTF-8"));
            out.close();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        pages.removeAllElements();
    }
}

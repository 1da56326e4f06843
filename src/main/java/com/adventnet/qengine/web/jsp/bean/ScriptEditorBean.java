package com.adventnet.qengine.web.jsp.bean;

/**
 * The text of the script being recorded, as the script editor shows it.
 */
public class ScriptEditorBean {
    StringBuffer recordModeText = new StringBuffer();

    /**
     * "set" appends the line; both modes return the text so far.
     */
    public String setOrGetRecordModeText(String mode,String line){
        if(mode.equals("set"))
            recordModeText.append(line).append("\n");
        return recordModeText.toString();
    }
}

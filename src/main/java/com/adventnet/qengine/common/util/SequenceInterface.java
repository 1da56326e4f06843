package com.adventnet.qengine.common.util;

/**
 * Orders the scripts of a play into the session's sequence file. The read methods return
 * "SUCCESS" or an error code.
 */
public interface SequenceInterface {

    public String readAndSequence(String suite,String path,String session);

    public String readAndSequence(String suite,String path,String filterName,String session);

    public boolean formSequenceFromTemplate(String suite,String session,String sequenceName);
}

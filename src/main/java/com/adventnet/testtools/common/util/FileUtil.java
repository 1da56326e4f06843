/*
 * File helpers. doFileCopy makes the parent folders and overwrites the target. doCopyDir and
 * deleteFile recurse through folders. doFileCopy prints errors instead of throwing them, so a
 * failed copy is not visible to the caller.
 */
package com.adventnet.testtools.common.util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtil {

    public static void doFileCopy(String src,String dest){
        try{
            File destFile = new File(dest);
            // Creating the parents lets a copy land in a folder that does not exist yet.
            destFile.getAbsoluteFile().getParentFile().mkdirs();
            Files.copy(new File(src).toPath(),destFile.toPath(),StandardCopyOption.REPLACE_EXISTING);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Copies the folder src with all it holds into dest.
     */
    public static void doCopyDir(String src,String dest){
        File[] files = new File(src).listFiles();
        // dest is created even when src is missing or empty.
        new File(dest).mkdirs();
        for(int i=0; files != null && i<files.length; i++){
            String target = dest+File.separator+files[i].getName();
            if(files[i].isDirectory())
                doCopyDir(files[i].getPath(),target);
            else
                doFileCopy(files[i].getPath(),target);
        }
    }

    /**
     * Deletes the file, or the folder with all it holds.
     */
    public static void deleteFile(File file){
        File[] files = file.listFiles();
        // Contents are deleted before the folder itself, because File.delete fails on a non-empty
        // folder; results of delete are ignored.
        for(int i=0; files != null && i<files.length; i++){
            deleteFile(files[i]);
        }
        file.delete();
    }
}

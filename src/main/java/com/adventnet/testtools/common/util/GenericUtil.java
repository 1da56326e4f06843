/*
 * Static helpers for the test dir, the local host name, the current date as text, and splitting
 * strings into tokens.
 */
package com.adventnet.testtools.common.util;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class GenericUtil {

    /**
     * The test dir: the test.dir system property, "." when it is unset.
     */
    public static String getTestDir(){
        return System.getProperty("test.dir",".");
    }

    public static String getLocalHost(){
        try{
            // Falls back to "localhost" when the name cannot be resolved.
            return InetAddress.getLocalHost().getHostName();
        }
        catch(Exception e){
            return "localhost";
        }
    }

    public static String getFormattedDate(String pattern){
        // Example: pattern "yyyy-MM-dd" gives the current date in the default time zone.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static String[] tokenizeStringToArray(String str,String delims){
        // Each character of delims splits the string and empty tokens are dropped: "a,,b" with ","
        // gives ["a","b"].
        StringTokenizer stok = new StringTokenizer(str,delims);
        String[] tokens = new String[stok.countTokens()];
        for(int i=0; i<tokens.length; i++){
            tokens[i] = stok.nextToken();
        }
        return tokens;
    }
}

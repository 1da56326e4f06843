package com.adventnet.qengine.web.server.util;

import java.util.Base64;

/**
 * Keeps a recorded password out of the script's plain text.
 */
public class PasswordEncoder {

    public static String encryptPassword(String password){
        try{
            return Base64.getEncoder().encodeToString(password.getBytes("UTF-8"));
        }
        catch(Exception e){
            return "";
        }
    }
}

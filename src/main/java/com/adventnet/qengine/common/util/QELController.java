package com.adventnet.qengine.common.util;

/**
 * STAND-IN for the product's licence controller, which is not part of this code. It always
 * answers the unlicensed free edition: no key, setting, date or switch changes that, so every
 * check behind it stays in force.
 */
public class QELController {
    private static QELController controller = new QELController();

    public static QELController getInstance(){
        return controller;
    }

    public static String getEditionType(){
        return "Free";
    }

    public String getlicenseScheme(){
        return "Free Version";
    }
}

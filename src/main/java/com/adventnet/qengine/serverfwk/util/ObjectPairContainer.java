package com.adventnet.qengine.serverfwk.util;

import java.util.Vector;

/**
 * Name and value pairs in the order they were added; a name may occur more than once.
 */
public class ObjectPairContainer {
    Vector names = new Vector();
    Vector values = new Vector();

    public void addObjectPair(String name,Object value){
        names.addElement(name);
        values.addElement(value);
    }

    public Vector getAllObjectNames(){
        return names;
    }

    public Vector getAllObjectValues(){
        return values;
    }

    public Object getObjectValue(int index){
        return values.elementAt(index);
    }

    public int getNoOfObjects(){
        return names.size();
    }
}

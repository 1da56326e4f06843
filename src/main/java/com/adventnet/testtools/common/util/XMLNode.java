package com.adventnet.testtools.common.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One element of an XML tree: a name, a type (1 an element, 7 an element whose text is its
 * value), a value, attributes and child elements.
 */
public class XMLNode {
    String nodeName = null;
    int nodeType = 1;
    String nodeValue = null;
    Hashtable attributeList = new Hashtable();
    Vector childNodes = new Vector();
    XMLNode parentNode = null;

    public XMLNode(){

    }

    public String getNodeName(){
        return nodeName;
    }

    public void setNodeName(String name){
        nodeName = name;
    }

    public void setNodeType(int type){
        nodeType = type;
    }

    public String getNodeValue(){
        return nodeValue;
    }

    public void setNodeValue(String value){
        nodeValue = value;
    }

    public Object getAttribute(String name){
        return attributeList.get(name);
    }

    /**
     * A null value leaves the node without that attribute.
     */
    public void setAttribute(String name,Object value){
        if(value == null)
            attributeList.remove(name);
        else
            attributeList.put(name,value);
    }

    public void removeAttribute(String name){
        attributeList.remove(name);
    }

    /**
     * The node's own attribute table, which callers may change; null when it has no attribute.
     */
    public Hashtable getAttributeList(){
        return attributeList.isEmpty() ? null : attributeList;
    }

    public void setAttributeList(Hashtable attributes){
        attributeList = (attributes == null) ? new Hashtable() : attributes;
    }

    public Vector getChildNodes(){
        return childNodes;
    }

    public Enumeration children(){
        return childNodes.elements();
    }

    public void addChildNode(XMLNode child){
        child.parentNode = this;
        childNodes.addElement(child);
    }

    public void deleteChildNode(XMLNode child){
        childNodes.removeElement(child);
    }

    /**
     * Removes all the children of this node.
     */
    public void deleteNode(){
        childNodes.removeAllElements();
    }

    public XMLNode getParentNode(){
        return parentNode;
    }

    /**
     * Tells whether a child carries the given ID attribute.
     */
    public boolean containsChildNodeID(String id){
        for(Enumeration en = childNodes.elements(); en.hasMoreElements();){
            XMLNode child = (XMLNode)en.nextElement();
            if(id != null && id.equals(child.getAttribute("ID")))
                return true;
        }
        return false;
    }

    public String toString(){
        return nodeName;
    }
}

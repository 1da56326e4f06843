/*
 * Serializes an XMLNode tree into a UTF-8 XML file and creates any missing parent directories
 * first. The constructor builds the whole document in memory through the recursive writeNode, then
 * writes it in a single call. A write failure is printed and swallowed, so the caller gets no
 * exception. Each nesting level indents two spaces more than its parent, and attribute values and
 * text pass through escape.
 */
package com.adventnet.testtools.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Writes a tree of XMLNodes to a file, in the form that XMLDataReader reads back.
 */
public class XMLDataWriter {

    public XMLDataWriter(String filePath,XMLNode rootNode){
        File file = new File(filePath);
        // The absolute form gives a bare name such as "out.xml" a parent directory, the working
        // directory, so mkdirs still has a path to work on.
        if(file.getAbsoluteFile().getParentFile() != null)
            file.getAbsoluteFile().getParentFile().mkdirs();
        StringBuffer buf = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        writeNode(rootNode,buf,"");
        try{
            Writer out = new OutputStreamWriter(new FileOutputStream(file),"UTF-8");
            out.write(buf.toString());
            out.close();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    private void writeNode(XMLNode node,StringBuffer buf,String indent){
        buf.append(indent).append("<").append(node.getNodeName());
        Hashtable attrs = node.getAttributeList();
        // getAttributeList returns null for an empty table, so an empty key enumeration stands in,
        // and attrs.get is reached only when attrs is not null; attributes come out in Hashtable
        // order, not insertion order.
        for(Enumeration en = (attrs == null) ? new Hashtable().keys() : attrs.keys(); en.hasMoreElements();){
            Object key = en.nextElement();
            buf.append(" ").append(key).append("=\"").append(escape(String.valueOf(attrs.get(key)))).append("\"");
        }
        String value = node.getNodeValue();
        // A node with no children and a null or empty value closes itself, for example a bare "a"
        // becomes <a/>.
        if(node.getChildNodes().isEmpty() && (value == null || value.length() == 0)){
            buf.append("/>\n");
            return;
        }
        buf.append(">");
        if(value != null)
            buf.append(escape(value));
        if(!node.getChildNodes().isEmpty()){
            buf.append("\n");
            for(Enumeration en = node.children(); en.hasMoreElements();){
                writeNode((XMLNode)en.nextElement(),buf,indent+"  ");
            }
            // The closing tag is indented only after children; a text-only node stays on one line,
            // for example <a>x</a>.
            buf.append(indent);
        }
        buf.append("</").append(node.getNodeName()).append(">\n");
    }

    private String escape(String text){
        // The ampersand is replaced first, otherwise the "&lt;" made by the later replaces would
        // turn into "&amp;lt;"; for example "<a&b>" becomes "&lt;a&amp;b&gt;".
        return text.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;");
    }
}

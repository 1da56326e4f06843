package com.adventnet.testtools.common.util;

import java.io.File;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads an XML file into a tree of XMLNodes. Whitespace between elements is dropped, and an
 * element that holds no element keeps its text as its value.
 */
public class XMLDataReader {
    XMLNode rootNode = null;

    public XMLDataReader(String filePath,boolean validate){
        File file = new File(filePath);
        if(file.isFile() && file.length() > 0)
            parse(file.toURI().toString());
    }

    /**
     * Reads from a URL, such as "file:/path/Reports.xml".
     */
    public XMLDataReader(String url){
        if(!url.startsWith("file:") || new File(url.substring(5)).length() > 0)
            parse(url);
    }

    private void parse(String uri){
        try{
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(uri);
            rootNode = toXMLNode(doc.getDocumentElement());
        }
        catch(Exception e){
            System.out.println("Could not read "+uri+" : "+e.getMessage());
            rootNode = null;
        }
    }

    private XMLNode toXMLNode(Element element){
        XMLNode node = new XMLNode();
        node.setNodeName(element.getTagName());
        NamedNodeMap attrs = element.getAttributes();
        for(int i=0; i<attrs.getLength(); i++){
            node.setAttribute(attrs.item(i).getNodeName(),attrs.item(i).getNodeValue());
        }
        NodeList list = element.getChildNodes();
        for(int i=0; i<list.getLength(); i++){
            if(list.item(i).getNodeType() == Node.ELEMENT_NODE)
                node.addChildNode(toXMLNode((Element)list.item(i)));
        }
        if(node.getChildNodes().isEmpty()){
            String text = element.getTextContent();
            node.setNodeValue(text);
            node.setNodeType(text.length() > 0 ? 7 : 1);
        }
        return node;
    }

    public XMLNode getRootNode(){
        return rootNode;
    }

    /**
     * The root's child elements; empty when the file could not be read.
     */
    public Vector getRootChildNodes(){
        return (rootNode == null) ? new Vector() : rootNode.getChildNodes();
    }

    public Vector getRootChildNodes(boolean validate){
        return getRootChildNodes();
    }
}

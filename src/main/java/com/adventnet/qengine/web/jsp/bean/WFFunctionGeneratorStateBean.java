/*
 * Turns a chosen test-script function and the values entered for it into one line of script call
 * text. The constructor reads a function template XML into two maps keyed by function name: one
 * holds the function node's attributes and the other holds its argument nodes' attributes. The
 * setters then record the selected function and the element's identification properties.
 * getCorrectFunction rewrites the chosen name into an element-specific variant and stores it back
 * into function. constructFunction uses that stored name, the templates and a map of submitted
 * parameters to build the call text. So setElementIdentProps and setFunction must run before
 * getCorrectFunction or the showElementProperties path of constructFunction.
 */
package com.adventnet.qengine.web.jsp.bean;

import com.adventnet.testtools.common.util.XMLDataReader;
import com.adventnet.testtools.common.util.XMLNode;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * Plain mutable holder with no synchronization; one instance keeps the current function choice and
 * the property tables its methods read.
 */
public class WFFunctionGeneratorStateBean {
  
  public boolean readystate=false;
  public String category =null;
  public String function =null;
  public boolean log =false;
  /**
   * Replaced by the current function name on every getText call.
   */
  public String text ="testbyjordan";
  /**
   * Function name to that template node's attribute table; constructFunction and
   * getCorrectFunction read its "functiontype" and "name" entries.
   */
  HashMap functionsHash =null;
  /**
   * Function name to a Vector of attribute tables, one per argument child node in document order;
   * the generic branch of constructFunction reads "label" and "component" from each.
   */
  HashMap argsHash =null;
  public String[] propnames=null;
  public String[] propvalues=null;
  public String value ="";
  public String property ="";
  /**
   * Identification properties of the selected element; tagName, type, classname, columnindex and
   * rowindex are read from it.
   */
  Hashtable identHashtable =null;
  Hashtable checkHashtable=null;
  /**
   * Read only for its "elementID" entry when building a cell call in showElementProperties.
   */
  Hashtable mapIDPropHash =null;
  Hashtable analogHash=null;
  Properties tcProp =null;
  
  /**
   * Loads the templates at once; if the file is absent or unreadable both maps stay null, and any
   * later lookup in them needs a successful load.
   */
  public WFFunctionGeneratorStateBean(){
    getDataFromXML();
  } 
  public boolean getReadyState () {
    return this.readystate;
  }
  public void setReadyState(boolean st) {
    this.readystate=st;
  }
  
  public String getCategory() {
    return this.category;
  }
  public void setCategory(String cat) {
    this.category=cat;
  }
  public String getFunction() {
    return this.function;
  }
  public void setFunction(String funcs) {
    this.function=funcs;
  }
  /**
   * constructFunction(null) returns the current function name unchanged, so text becomes that name
   * and any value from setText is overwritten.
   */
  public String getText(){
    this.text = constructFunction(null);
    return this.text;
  }
  public void setText(String txt){
    this.text=txt;
  }
  public boolean getLog() {
    return this.log;
  }
  public void setLog(boolean uselog){
    this.log=uselog;
  }
  public String[] getPropNames() {
    return this.propnames;
  }
  public String getProperty() {
    return this.property;
  }
  public void setProperty(String prop) {
    this.property=prop;
  }
  public String getValue() {
    return this.value;
  }
  public void setValue(String val) {
    this.value=val;
  }
  public HashMap getArgsHash() {
    return this.argsHash;
  }
  /**
   * The path comes from the test.dir system property; if that property is unset, string
   * concatenation yields a path starting with "null", which will not exist, so loading stops.
   */
  private void getDataFromXML(){
    String testDir = System.getProperty("test.dir");
    String filepath=testDir + File.separator+"conf"+File.separator + "fguitemplate.xml" ;
    XMLNode rootNode = getRootNode(filepath);
    if(rootNode == null) {
      return;
    }
    this.functionsHash =new HashMap();
    this.argsHash =new HashMap();
    Vector childs = rootNode.getChildNodes();
    int j = childs.size();
    // Every child of the root is one function node. A later node with the same name replaces the
    // earlier entry in both maps.
    for (int i=0;i<j;i++) {
      XMLNode childNode = (XMLNode)childs.get(i);
      String functionName =(String)childNode.getAttribute("name");
      String functionType =(String)childNode.getAttribute("functiontype");
      // Functions of any type other than HTML-Object are all kept; HTML-Object ones are kept only
      // for the four names tested below, compared ignoring case.
      if(!(functionType.equals("HTML-Object"))) {
        Hashtable fHash = childNode.getAttributeList();
        functionsHash.put(functionName,fHash);
        Vector argVect = new Vector();
        Vector argsVector = childNode.getChildNodes();
        int q = argsVector.size();
        // Argument order is kept, because constructFunction emits arguments in this order.
        for (int p=0;p<q;p++) {
          XMLNode argNode = (XMLNode) argsVector.get(p);
          Hashtable aHash =argNode.getAttributeList();
          argVect.addElement(aHash);
        }
        argsHash.put(functionName,argVect);
      }
      else if ((functionName.equalsIgnoreCase("showContextMenu")) || (functionName.equalsIgnoreCase("dragAndDrop"))  || (functionName.equalsIgnoreCase("dragAndDropAnalog"))|| (functionName.equalsIgnoreCase("fireMouseOver"))){
        Hashtable fHash = childNode.getAttributeList();
        functionsHash.put(functionName,fHash);
        Vector argVect = new Vector();
        Vector argsVector = childNode.getChildNodes();
        int q = argsVector.size();
        for (int p=0;p<q;p++) {
          XMLNode argNode = (XMLNode) argsVector.get(p);
          Hashtable aHash =argNode.getAttributeList();
          argVect.addElement(aHash);
        }
        argsHash.put(functionName,argVect);
      }
    }
  }
  /**
   * Returns null when the file is missing or when reading throws; in the second case the stack
   * trace is printed and the exception is not passed on.
   */
  private XMLNode getRootNode(String file){
    XMLNode rootNode =null;
    try {
      File test=new File(file);
      if(!test.exists()) {
        System.out.println("Function template file not found. Contact QEngine Team at ExampleSoft to resolve the issue");
        return rootNode;
      }
      XMLDataReader xmlReader =new XMLDataReader(file,false);        
      rootNode=xmlReader.getRootNode();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return rootNode;
  }
  public void setMapIDProps(Hashtable mapIDHash) {
    this.mapIDPropHash =mapIDHash;
  }
  public Hashtable getMapIDProps() {
    return this.mapIDPropHash ;
  }
  public void setAnalogProps(Hashtable aHash) {
    this.analogHash =aHash;
  }
  public Hashtable getAnalogProps() {
    return this.analogHash;
  }
  public Hashtable getCheckPointProps(){
    return this.checkHashtable;
  }
  public Hashtable getElementIdentProps() {
    return this.identHashtable;
  }
  public void setElementIdentProps(Hashtable identHash) {
    this.identHashtable=identHash;
  }
  public void setCheckPointProps(Hashtable checkHash) {
    this.checkHashtable=checkHash;
  }
  public Properties getTestCaseProperties(){
    return this.tcProp;
  }
  public void setTestCaseProperties(Properties prop){
    this.tcProp=prop;
  }
  /**
   * Needs function to be a key of functionsHash and identHashtable to be set. It chooses an
   * element-specific function name, stores it with setFunction and returns it. A second call
   * therefore looks up the corrected name, which must also be a template key.
   */
  public String getCorrectFunction(boolean isRBM){
    System.out.println("isRBM == "+isRBM);
    String correctName=this.function;
    // check stays true for HTML-Element-Check and for every group not named below, which selects
    // the CheckInfo or checkElementProperty variants.
    boolean check=true;
    String key="";
    String value="";
    Hashtable attrbHash=(Hashtable)this.functionsHash.get(this.function);
    String functionGroup=(String)attrbHash.get("functiontype");
    String functionname=(String)attrbHash.get("name");
    if(functionGroup.equals("HTML-Element-Check")) {
      check=true;
    }
    else if(functionGroup.equals("HTML-Element-Info") ||functionGroup.equals("HTML-Table-Info")) {
      check=false;
      correctName=functionname;
    }
    else if(functionGroup.equals("HTML-Object")) {
      check=false;
      correctName=functionname;
      setFunction(correctName);
      return correctName;
    }
    // classname is tested last, so it wins over tagName, and tagName wins over type; value is the
    // chosen property's value, e.g. type "text" gives value "text".
    if(identHashtable.containsKey("tagName")) {
      key="tagName";
    }else if(identHashtable.containsKey("type")) {
      key="type";
    }
    if(identHashtable.containsKey("classname")) {
      key="classname";
    }
    if(!key.equalsIgnoreCase("document"))
      value=(String)identHashtable.get(key);
    System.out.println("The value is *******"+value +" function is "+functionname +" ... "+this.function);
    
    // Function-name rules are tested before any value rule, so these three functions are renamed
    // whatever element is selected.
    if(functionname.equalsIgnoreCase("styleCheckInfo")) {
      if(!isRBM)
        correctName="styleCheckInfo";
      else
        correctName="checkElementProperty";
    }else if(functionname.equalsIgnoreCase("showElementProperties")){
      correctName="showElementProperties";
    }else if(functionname.equalsIgnoreCase("doesColumnContain")){
      if(!isRBM)
        correctName="doesColumnContain";
      else
        correctName="doesColumnContainNM";
    }else if(value.equals("submit") || value.equals("radio") || value.equals("checkbox") || value.equals("button") || value.equals("reset") || value.equals("browse") || value.equals("BUTTON") || value.equals("Button")) {
      if(check) {
        if(!isRBM)
          correctName="buttonCheckInfo";
        else 
          correctName="checkElementProperty";
      }
      else {
        if(!isRBM)
          correctName="buttonGetInfo";
        else
          correctName="getElementProperty";
      }
    }
    else if(value.equals("image") || value.equals("IMG")) {
      if(check) {
        if(!isRBM)
          correctName="imageCheckInfo";
        else
          correctName="checkElementProperty";
      }
      else { 
        if(!isRBM)
          correctName="imageGetInfo";
        else
          correctName="getElementProperty";
      }
    }
    else if(value.equals("ComboBox") || value.equals("select-one") || value.equals("select-multiple")) { 
      if(check) {
        if(!isRBM)
          correctName="selectCheckInfo";
        else
          correctName="checkElementProperty";
      }
      else { 
        if(!isRBM)
          correctName="selectGetInfo";
        else
          correctName="getElementProperty";
      }
    }
    else if(value.equals("Edit") || value.equals("text") || value.equals("textarea") || value.equals("password")) {
      if(check) {
        if(!isRBM)
          correctName="editCheckInfo";
        else
          correctName="checkElementProperty";
      }
      else { 
        if(!isRBM)
          correctName="editGetInfo";
        else
          correctName="getElementProperty";
      }
    }
    else if(value.equals("Static")) { 
      if(check) {
        if(!isRBM)
          correctName="staticCheckInfo";
        else
          correctName="checkElementProperty";
      }
      else { 
        if(!isRBM)
          correctName="staticGetInfo";
        else
          correctName="getElementProperty";
      }
    }
    else if(value.equals("div") || value.equals("li")) {
      if(check) {
        if(!isRBM)
          correctName="listCheckInfo";
        else
          correctName="checkElementProperty";
      }
      else { 
        if(!isRBM)
          correctName="listGetInfo";
        else
          correctName="getElementProperty";
      }
    }
    else if( (value.equals("cell") || value.equals("TD")) && functionGroup.equals("HTML-Element-Check")) {
      if(!isRBM)
        correctName="checkCellValueAt";
      else
        correctName="checkCellValueAtNM";
    }else if(value.equals("link")){       
      if(check) {
        if(!isRBM)
          correctName="linkCheckInfo";
        else
          correctName="checkElementProperty";
      }
      else { 
        if(!isRBM)
          correctName="linkGetInfo";
        else
          correctName="getElementProperty";
      }
    }else if(value.equals("span")) {
      if(check) {
        correctName="checkElementProperty";
      }
      else { 
        correctName="getElementProperty";
      }
    }else if(value.equals("table")) {
        if (isRBM) {
            if (this.function.equals("getCellValueAt")) {
                correctName = "getCellValueAtNM";}
            else if (this.function.equals("getHTMLTableColumnCount")) {
                correctName = "getHTMLTableColumnCountNM";}
            else if (this.function.equals("getHTMLTableRowCount")) {
                correctName = "getHTMLTableRowCountNM";}
            else if (this.function.equals("getCellHTML")) {
                correctName = "getCellHTMLNM";}
            else if (this.function.equals("getHTMLTableHTML")) {
                correctName = "getHTMLTableHTMLNM";}
            else if (this.function.equals("getAllHTMLTableCells")) {
                correctName = "getAllHTMLTableCellsNM";}
            else if (this.function.equals("getHTMLTableColumnValues")) {
                correctName = "getHTMLTableColumnValuesNM";}
            else if (this.function.equals("getHTMLTableRowValues")) {
                correctName = "getHTMLTableRowValuesNM";}
            else if (this.function.equals("getHTMLTableHTML")) {
                correctName = "getHTMLTableHTMLNM";}
            else if (this.function.equals("compareDB_HTMLTableColumn")) {
                correctName = "compareDB_HTMLTableColumnNM";}
            else if (this.function.equals("compareDB_HTMLTableRow")) {
                correctName = "compareDB_HTMLTableRowNM";}
            else if (this.function.equals("compareDB_HTMLTable")) {
                correctName = "compareDB_HTMLTableNM";}
            else if (this.function.equals("compareCSV_HTMLTableColumn")) {
                correctName = "compareCSV_HTMLTableColumnNM";}
            else if (this.function.equals("compareCSV_HTMLTableRow")) {
                correctName = "compareCSV_HTMLTableRowNM";}
            else if (this.function.equals("compareCSV_HTMLTable")) {
                correctName = "compareCSV_HTMLTableNM";
                }
            
        }
    }
    System.out.println("getCorrectedFunction: " + this.function + " corrected " + correctName);
    setFunction(correctName);
    return correctName;
  }
  
   /**
    * Reduces a map of String arrays to a Hashtable of each key's first element; e.g. {"Query":
    * ["select 1"]} becomes {"Query": "select 1"}. Each array needs at least one element.
    */
   public Hashtable getAttributeHash(Map map){
    Hashtable attrHash = new Hashtable();
    Set set = map.keySet();
    Iterator iter = set.iterator();
    while(iter.hasNext()){
      String keyName =(String)iter.next();
      String[] valueArr = (String[])map.get(keyName);
      String value = valueArr[0];
      attrHash.put(keyName,value);
    }
    return attrHash;
    
  } 
  /**
   * Maps an input type or element kind to an upper-case HTML tag name; e.g. "password" gives
   * INPUT, and "select-one" and "select-multiple" both give SELECT through the prefix test. Types
   * not listed give an empty string.
   */
  public String getTagNameForType(String type){
    String tagName="";
    if(type.equals("text") || type.equals("button") || type.equals("radio") || type.equals("checkbox") || type.equals("image") || type.equals("reset") || type.equals("submit") || type.equals("password"))
      tagName="INPUT";
    else if(type.equals("textarea"))
      tagName="TEXTAREA";
    else if(type.startsWith("select"))
      tagName="SELECT";
    else if(type.equals("div"))
      tagName="DIV";
    else if(type.equals("link"))
      tagName="A";
    else if(type.equals("li"))
      tagName="LI";
    else if(type.equals("ol"))
      tagName="OL";
    else if(type.equals("ul"))
      tagName="UL";
    else if(type.equals("span"))
      tagName="SPAN";
    return tagName;
  }
  /**
   * Builds the call text for the current function from submitted parameters. A null map returns
   * just the function name. Otherwise the prefix, the argument list, the closing parenthesis and
   * the optional log and report lines are added in that order. Any exception leaves the text built
   * so far as the result.
   */
  public String constructFunction(Map parameters) {
    String scriptText ="";
   try {
    String functionName=getFunction();
    
    if (parameters == null) {
      return  functionName;
    }

     Hashtable pasteHash= getAttributeHash(parameters);
     
    // With no function selected, the name is taken from the "functions" parameter.
    if(functionName == null){
      functionName = (String)pasteHash.get("functions");
    }
     Hashtable attrbHash=(Hashtable)this.functionsHash.get(functionName);
     String functionGroup =(String)attrbHash.get("functiontype");
      // Functions that return a value get an assignment prefix; e.g. group HTML-Element-Info with
      // name editGetInfo gives "result = editGetInfo(".
      if(functionGroup.indexOf("-Info") != -1 && (functionName.startsWith("get") || functionName.contains("Get"))){
		 scriptText = scriptText + "result = " +functionName + "(";
	  }
      else if((functionGroup.equals("General") || functionGroup.equals("DynamicFunctions") || functionGroup.equals("Window")) && (functionName.startsWith("get") || functionName.contains("Get"))){
		 scriptText = scriptText + "result = " +functionName + "(";
	  }
	  else if(functionGroup.equals("String-Operations") || functionGroup.equals("XML-Validation") || functionGroup.equals("File-Operations") || functionGroup.equals("DateTime") || functionGroup.equals("E-Mail") || functionGroup.equals("HTMLTable-DataComparison")){
	  	 scriptText = scriptText + "result = " +functionName + "(";
	  }
      else
		 scriptText = functionName +"(";

     Vector argVec=(Vector)this.argsHash.get(functionName);
     // Functions without argument templates are returned as a bare name, without the prefix or
     // parentheses built above.
     if(argVec == null) {
       System.out.println("argVector is null " + functionName);
       return functionName;
     }
     
     // TagName is always quoted. The property name, value and regex flag are added only when
     // PropertyName is present; Use_RegEx counts as true if present with any value. E.g. INPUT,
     // name, q and Use_RegEx present end as ("INPUT","name","q","true").
     if(functionName.equals("getHTMLElementCount")) {//getHTMLElementCount(tagname,propname,propertyvalue)
       String tag =(String) pasteHash.get("TagName");
       scriptText = scriptText +"\""+tag +"\""+","; 
       String propName =(String)pasteHash.get("PropertyName");
       if(propName !=null) {
         String propValue =(String)pasteHash.get("PropertyValue");
         String regex = (String)pasteHash.get("Use_RegEx");
         if (regex !=null)
         	regex = "true";
         else
         	regex = "false";
         	
         scriptText = scriptText +"\""+propName+"\"" +"," +"\""+propValue+"\"" +","+ "\""+regex+"\"" +",";
       }
     }
     else if(functionName.startsWith("getDB") || functionName.startsWith("writeToDB") || (functionName.startsWith("doesColumnContain"))) {
       // The prefix is dropped because this text starts with its own initDB statement.
       scriptText="";
       String dbId=(String) pasteHash.get("dbid");
       String urlIndex= (String) pasteHash.get("urlid"); 
       // urlid is advanced by one, so dbid "db1" and urlid "0" give initDB("db1.1"). A missing or
       // non-numeric urlid throws here and, through the outer catch, makes the result an empty
       // string.
       int ind =Integer.parseInt(urlIndex);
       ind = ind+1;
       urlIndex =""+ind ;
       
       String dbIndex = dbId +"."+urlIndex;
       String initdb="initDB";
      
       scriptText = scriptText+ initdb+"("+"\""+dbIndex+"\""+")"+"[EOL]";
       String query =(String)pasteHash.get("Query");
       String rowIndex = (String)pasteHash.get("Row_Index");
       String columnOption = (String)pasteHash.get("Column_Option");
       String columnValue = (String)pasteHash.get("Column_Index");
       String elementID=(String)pasteHash.get("Element_ID");
	   // doesColumnContain is emitted without an assignment; all other names in this branch assign
	   // to result.
	   if(functionName.equals("doesColumnContain"))
         scriptText = scriptText + functionName;
	   else
         scriptText = scriptText + "result="+functionName;
       // Arguments are the quoted query, the unquoted row index and the quoted column value; the
       // column value is quoted the same way for either Column_Option.
       if(functionName.equals("getDBValueAt")) {
         scriptText = scriptText +"(\"" +query +"\"" + ",";
	     scriptText = scriptText + rowIndex +",";
	     if(columnOption.equals("Column Index")) {
           scriptText = scriptText +"\"" +columnValue +"\"" + ",";
         }
	     else {
	       scriptText = scriptText +"\"" +columnValue+"\"" + ",";
         }
       }
       else if(functionName.equals("writeToDB")){
	     scriptText = scriptText +"(\"" +query +"\"" + ",";
       }else if (functionName.equals("doesColumnContain")) {
         // Element ID and query are quoted, while row and column indexes are unquoted; the DB
         // column index follows, quoted.
         scriptText =scriptText +"(\""+elementID +"\"" +",";
	     scriptText = scriptText + rowIndex +",";
	     scriptText = scriptText + columnValue +",";
	     scriptText = scriptText +"\"" +query +"\"" + ",";
	     String dbColumnValue = (String)pasteHash.get("DB_Column_Index");
	     if(columnOption.equals("Column Index")) {
           scriptText = scriptText +"\"" +dbColumnValue +"\"" + ",";
         }
	     else {
	       scriptText = scriptText +"\"" +dbColumnValue+"\"" + ",";
         }
       }else
         scriptText = scriptText +"(\"" +query +"\"" + ",";

      }
      else if (functionName.equals("setMouseCapture")) {
        scriptText ="";
        // The checkbox is treated as enabled if its key is present with any value.
        String mode=(String)pasteHash.get("Enable_Mouse_Capture");
        if(mode ==null)
          mode ="false";
        else
          mode ="true";
        String elements="";
        // Each checked element kind is added in this fixed order; e.g. IMG and LINK checked give
        // "IMG,LINK" once the trailing comma is trimmed.
        if(pasteHash.containsKey("IMG")) elements=elements +"IMG"+",";
        if(pasteHash.containsKey("DIV")) elements=elements +"DIV"+",";
        if(pasteHash.containsKey("SPAN")) elements=elements +"SPAN"+",";
        if(pasteHash.containsKey("LI")) elements=elements +"LI"+",";
        if(pasteHash.containsKey("CELL")) elements=elements +"CELL"+",";
        if(pasteHash.containsKey("LINK")) elements=elements +"LINK";
        if(elements.endsWith(",")) elements =elements.substring(0,elements.length() -1);
        // No trailing comma is left here, and the closing parenthesis is added after the branches.
        scriptText =functionName+"("+"\""+mode+"\"";
        if(!(elements.equals("")))
          scriptText =scriptText +"," +"\""+elements+"\"";
      } 
      else if(functionName.equals("showElementProperties")) {
        scriptText ="";
        // actioncombo picks between a "get" call, which assigns result, and a "fire" call, which
        // does not.
        String index=(String)pasteHash.get("index");
        String function=(String)pasteHash.get("actioncombo");
        String action="",actionVal="",tagName="",type="",reqProp="";
        if(pasteHash.containsKey("event"))
          action=(String) pasteHash.get("event");
        if(pasteHash.containsKey("actionval"))
          actionVal=(String) pasteHash.get("actionval");         
       if(pasteHash.containsKey("reqprop")) 
          reqProp=(String) pasteHash.get("reqprop");
        if(identHashtable.containsKey("type"))
          type=(String)identHashtable.get("type");
        // A cell takes its tag from the submitted tagName parameter rather than its identification
        // tag; if no tag is found, the tag comes from getTagNameForType.
        if(identHashtable.containsKey("tagName")) {
          if(!type.equals("cell"))
            tagName=(String)identHashtable.get("tagName");
          else if(pasteHash.containsKey("tagName")){
               tagName=(String) pasteHash.get("tagName");
               }
        }
        if(tagName.equals(""))
          tagName=getTagNameForType(type);
       if(function.equals("get")) {
         scriptText ="result=";
         if(!type.equals("cell"))
           scriptText =scriptText +"getElementProperty" +"(\"";
         else
           scriptText =scriptText +"getCellElementProperty" +"(\"";
       }else if(function.equals("fire")) {
         if(!type.equals("cell"))
           scriptText =scriptText +"fireEventOnElement" +"(\"";
         else
          scriptText =scriptText +"fireEventOnCellElement" +"(\"";
       }
       String propName="",propValue="";
       if(!type.equals("cell")) {
          String prop=(String)pasteHash.get("propdet");
          // propdet holds name and value joined by ":_SEP_:", whose 7 characters are skipped; e.g.
          // "name:_SEP_:q" gives name and q. Without the separator both stay empty.
          if(prop.indexOf(":_SEP_:")!=-1) {
            propName=prop.substring(0,prop.indexOf(":_SEP_:"));
            propValue=prop.substring(prop.indexOf(":_SEP_:")+7,prop.length());
           }
          // Non-cell argument order is tag, property name, property value, unquoted index, then
          // the requested property or event and its value, and finally "false"; e.g.
          // ("INPUT","name","q",1,"value","false").
          scriptText =scriptText +tagName;
          scriptText =scriptText +"\"" +"," +"\"";
          scriptText =scriptText +propName;
          scriptText =scriptText +"\"" +"," +"\"";
          scriptText =scriptText +propValue;
          scriptText =scriptText +"\"" +"," ;
          scriptText =scriptText +index;
          scriptText =scriptText +"," +"\"";
          if(function.equals("get"))
            scriptText =scriptText +reqProp;
          else if(function.equals("fire")) {
            scriptText =scriptText +action;
            scriptText =scriptText +"\"" +"," +"\"";
            scriptText =scriptText +actionVal;
          }
          scriptText =scriptText +"\"" +"," +"\"";
          scriptText =scriptText +"false";
          scriptText =scriptText +"\"" ;
       }
       else {
         // Cell argument order is element ID, row, column, requested property or event and value,
         // tag, property name, property value, then index.
         String elemId=(String)mapIDPropHash.get("elementID");
         String colindex=(String)identHashtable.get("columnindex");
         String rowindex=(String)identHashtable.get("rowindex");
         propName=(String)pasteHash.get("propName");
         propValue=(String)pasteHash.get("propValue");
         scriptText =scriptText +elemId;
         scriptText =scriptText +"\"" +"," ;
         scriptText =scriptText +rowindex;
         scriptText =scriptText +"," ;
         scriptText =scriptText + colindex;
         scriptText =scriptText +"," +"\"";
          if(function.equals("get"))
            scriptText =scriptText +reqProp;
          else if(function.equals("fire")) {
            scriptText =scriptText +action;
            scriptText =scriptText +"\"" +"," +"\"";
            scriptText =scriptText +actionVal;
          }
          scriptText =scriptText +"\"" +"," +"\"";
          scriptText =scriptText +tagName;
          scriptText =scriptText +"\"" +"," +"\"";
          scriptText =scriptText +propName;
          scriptText =scriptText +"\"" +"," +"\"";
          scriptText =scriptText +propValue;
          scriptText =scriptText +"\"" +"," ;
          scriptText =scriptText +index;
       }
       
      }
      else {
	      // Each template argument is looked up in parameters by its label and rendered according
	      // to its component type, then followed by a comma.
	      for(int i=0;i<argVec.size();i++) {
	      String value="";
	      Hashtable argTable=(Hashtable) argVec.elementAt(i);
	      String label=(String)argTable.get("label");
	      String comp =(String)argTable.get("component");
	      String [] values = (String[])parameters.get(label);
	       // For page and window info functions, the URL and Window_ID arguments are filled from
	       // win_title instead of their own fields.
	       if( (functionName.equals("pageGetInfo") || functionName.equals("pageCheckInfo") || functionName.equals("winGetInfo") || functionName.equals("winCheckInfo")) && (label.equals("URL") || label.equals("Window_ID"))) {
		      String winTitle=(String) pasteHash.get("win_title");
	          value ="\"" +winTitle+"\"";
	        }else if ( functionName.indexOf("CheckInfo") != -1 && (label.equals("Case_ID"))) {
	          String caseid=(String)pasteHash.get("Case_ID");
	          value="\"\"" + "," + "\"\"" + "," +"\"" +caseid +"\"";
	        }
	        else if(comp.equals("JCheckBox") && label.equals("Use_RegEx")){
				// An unchecked checkbox has no parameter entry at all, so presence alone means
				// true.
				if(values != null) {
					value = "\"true\"";
				}
				else
					value = "\"false\"";
	    	}
	    	else if(comp.equals("JCheckBox") && label.equals("Append to file")){
				if(values != null) {
					value = "\"true\"";
				}
				else
					value = "\"false\"";
	    	}else if(comp.equals("JCheckBox") && (label.contains("Exclude"))){
	    		if(values != null) {
					value = "\"true\"";
				}
				else
					value = "\"false\"";
	    	}
	    	else if(comp.equals("JCheckBox") && (label.contains("Delete Mails"))){
	    		if(values != null) {
					value = "\"true\"";
				}
				else
					value = "\"false\"";
	    	}
	    	else if(label.equals("Result")){
				// PASSED becomes 0 and any other result becomes 1, both unquoted.
				value = values[0];
				if(value.equals("PASSED")){
					value = "0";
				}
				else
					value = "1";
	    	}
                else if(comp.equals("NumericTextField")){
	    		// Numeric values are emitted unquoted. Empty index fields default to 1, and empty
	    		// AJAX or E-Mail timeouts and ports default to -1.
	    		value = values[0];
	    		if(label.equals("Data") && functionName.equals("writeToCSVFile") ){
	    			// the entered data is passed on unchanged
	    		}
	    		else if((label.equals("Browser_Index") || label.equals("Frame_Index") || label.equals("Index")) && value.equals("")) {
	    			value = "1";
	    		}
                            else if((label.equals("Time_Out(secs)")) && functionGroup.equals("AJAX") && (value.equals(""))) {
	    			value = "-1";
				}
	    		else if((label.equals("Mail Server Port (optional)") || label.equals("Timeout(optional)")) && functionGroup.equals("E-Mail") && (value.equals(""))) {
	    			value = "-1";
	    		}
				else{
					// Any other value that is not an int becomes -1; e.g. "abc" or "" gives -1.
					try {
						Integer.parseInt(value);
					}
					catch(Exception e) {
						value = "-1"; 
					}
				}
			}
		      else {
			      // Other inputs are quoted strings. An empty TagName or PropertyName becomes
			      // NONE, and an empty Suffix or Prefix becomes EMPTY, so that a value is still
			      // passed.
			      value = values[0];
			      if((label.equals("TagName") || label.equals("PropertyName")) && value.equals("")){
					value = "NONE";
				  }
			      if((label.equals("Suffix") || label.equals("Prefix")) && value.equals("")){
					value = "EMPTY";
				  }	
		          value ="\"" + value+"\"" ;
				
    	      }
	      
	      scriptText = scriptText+ value + ",";
	     }
    }     
     // Every branch leaves either a trailing comma or an open argument list, so trimming one comma
     // and closing here completes the call.
     if(scriptText.endsWith(","))
         scriptText =scriptText.substring(0,scriptText.length()-1);
     scriptText =scriptText+")";
     // The "[EOL]" marker separates the extra statement from the call. For getDBValues the added
     // lines are commented out, and for other functions result is displayed.
     if(parameters.containsKey("log")){
		if(functionName.equals("getDBValues")){
			scriptText =scriptText+ "[EOL]#Use below for loop to view the results.If you want to view results please remove the comment.#for i in range(0,len(result)):\n#\tfor j in range(0,len(result[i])):\n#\t\tdisplayMessage(\"value at [\"+str(i)+\"]\"+\"[\"+str(j)+\"]==> \"+str(result[i][j]))";
		}
		else
			scriptText =scriptText+ "[EOL]displayMessage(result)";
	}
	if(parameters.containsKey("reporttestcase")){
	    // The id is the first argument without its quotes: the first parenthesis and its quote are
	    // skipped, and the quote before the first comma is dropped. E.g. editCheckInfo("user","x")
	    // gives user.
	    String id = scriptText.substring(scriptText.indexOf("(")+2,scriptText.indexOf(",")-1);
	    String resultStr = "";
	    if(!(scriptText.startsWith("result")))
	    	resultStr = "result=";
		// The call is made to assign result where it did not already, and a reportTestCase line
		// naming the function and element follows.
		scriptText = "[EOL]"+resultStr+scriptText +"[EOL]reportTestCase(\""+id+"\",result,\""+functionName+" for element "+id+"\",\"ShowStopper\")"; 
    }
     
   } 
   catch(Exception e) {
     // Failures such as a missing parameter or an unknown function end up here; the message is
     // printed and the partly built text is returned.
     System.out.println("constructFunction Exception "+e.getMessage());
     e.printStackTrace();
     
   }
   return scriptText ;
    }

}

package com.adventnet.qengine.web.server.util;

import com.adventnet.qengine.web.server.core.EventHandler;
import com.adventnet.testtools.common.util.GenericUtil;
import com.adventnet.testtools.common.util.XMLDataReader;
import com.adventnet.testtools.common.util.XMLDataWriter;
import com.adventnet.testtools.common.util.XMLNode;
import com.adventnet.testtools.framework.util.ProjectFileReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;

public class MapFileHandler
{
	
	XMLNode rootNode = null;
	XMLDataWriter xmlWriter  = null;
	XMLNode currentNode = null;
	
	EventHandler eventHandler = null;
	
	long currentTime = 0;
	public long timeElapsed = 1;
	long timeDiff = 0;
	String timeDelay = "1";
	
	String script = null;
	File scriptFile = null;
	String xmlFileName = "temp";
	File mapFile = null;
	String prevWinID = "";
	boolean isCheckPointMode = false; 
	boolean isParseEvent = false;
	public FileOutputStream fo = null;
	
	boolean useGlobal = false;
	String mapFilePath = null;
	
	String selectedBrowser = "";
	
	public boolean isRBM = false;
	
	public boolean nonID = false;
	
	static final byte[] EOL = "\r\n".getBytes();
	
	public MapFileHandler(EventHandler eHandler)
	{
		eventHandler = eHandler;
	}
	
	/**
	 * Creates the map file and the script file for the given script.
	 * The map file is the suite level global map file when the project uses one,
	 * otherwise a map file with the same name as the script.
	 * @param suite the project name
	 * @param filepath the directory of the script
	 * @param scriptname the name of the script
	 */
	public void createMapFile(String suite, String filepath, String scriptname) throws Exception 
	{
		System.out.println("Create Map and Script Files " +filepath+" script : "+scriptname);
		try
		{
			useGlobal = getGlobalMapFile(suite);
			String testDir = GenericUtil.getTestDir();
			System.out.println("getGlobalFile "+useGlobal);
			
			File f = new File(filepath);
			f.mkdirs();
			if(useGlobal)
			{
				xmlFileName = testDir+File.separator+"projects"+File.separator+suite+File.separator+"conf"+File.separator+"global.map";
				File globalF = new File(testDir+File.separator+"projects"+File.separator+suite+File.separator+"conf");
				globalF.mkdirs();
			}
			else
			{
				xmlFileName = filepath+File.separator+scriptname+".map";
			}
			mapFilePath = xmlFileName;
			script = filepath+File.separator+scriptname+".wcs";
			mapFile = new File(xmlFileName);
			xmlFileName = mapFile.getAbsolutePath(); 
			
			scriptFile = new File(script);
			script = scriptFile.getAbsolutePath();
			
			if(mapFile.exists() == false)
			{
				rootNode = new XMLNode();
				rootNode.setNodeName("ELEMENT-MAPPING");
				mapFile.createNewFile();
				String message = "<change_mode mode=\"newscript\" type=\"new\"/>\n"+'\u0000';
				eventHandler.messageHandler.sendMessage(message);
			}
			else
			{
				System.out.println("Map and Script File Exist");
				//Load the existing map file.
				try
				{
					XMLDataReader reader = new XMLDataReader (xmlFileName,false);
					rootNode = reader.getRootNode();
					//Resolve the current window node again in the reloaded map
					if(currentNode != null)
					{
						String tempId = (String)currentNode.getAttribute("ID");
						if(rootNode != null && rootNode.containsChildNodeID(tempId))
						{
							currentNode=getNodeForID(tempId,rootNode);
						}
					}
					String timeStampStr = getCurrentTimeStamp();
					fo=null;
					writeToScript(timeStampStr);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					throw ex;
				}
				
				if (rootNode == null )
				{
					rootNode = new XMLNode();
					rootNode.setNodeName("ELEMENT-MAPPING");
				}
			}
			
			if(fo != null)
			{
				fo.flush();
				fo.close();
				fo = null;
				
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		
	}

	// Parameters: mapFilePath - The complete path of the map file to be created.
	public void createMapFileOnLearnMode(String mapFilePath)
	{
	    System.out.println(" @@@@@@@ Save Learn Event in "+mapFilePath);
	    try
	    {
	   
	        mapFile = new File(mapFilePath);
	        File f = new File(mapFile.getParent());
	        f.mkdirs();
			xmlFileName  = mapFilePath;
	        
			if(mapFile.exists() == false) // Create a new map file if the given file doesn't exists
			{
				System.out.println("Map File does not exists ");
				rootNode = new XMLNode();
				rootNode.setNodeName("ELEMENT-MAPPING");
				mapFile.createNewFile();

			}
			else // Used to support the append mode
			{
				System.out.println("Map and Script File Exist");
				try
				{
					XMLDataReader reader = new XMLDataReader (xmlFileName,false);
					rootNode = reader.getRootNode();
					if (rootNode == null )
					{
						rootNode = new XMLNode();
						rootNode.setNodeName("ELEMENT-MAPPING");
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
	    }
	    catch(Exception e)
	    {
			e.printStackTrace();
	    }
	}

      
	/**
	 * Sets the delay from the time since the last event and parses the event string
	 * to save the user event to the script and the map.
	 * @param eventString event string with the string that specifies the user actions 
	 * @param time the time intervel between two user events in milliseconds
	 */
	public boolean writeToXML( String eventString, long time ) 
	{
		time = time/ 1000; 
		if( time > 2 )
		{
			timeDelay = Long.toString( time );
		}
		else
		{
			timeDelay = "1";
		}
		
		parseScript(eventString);
		return true;
	}
	
	
	/**
	 * Parses the event string and saves the properties in the script and the map.
	 */
	private Hashtable parseScript( String eventString)
	{
		isParseEvent=true;
		Hashtable propHash = new Hashtable();
		Pattern pattern = Pattern.compile(eventHandler.propSeparator);
		int elemIndex = 1;
		try
		{
			if( eventString.indexOf("[") != -1 && eventString.indexOf("launchApplication") == -1 )
			{
				int index = eventString.indexOf("[");
				String functionName = eventString.substring( 0, index );
				String temp = eventString.substring( index + 1 );
				String keyValue = temp.substring( 0, temp.length() - 1 );				
				String[] strArr = pattern.split(keyValue);
				//parse the name/value pairs of the event into a property table
				Hashtable property = getProperties(strArr);
				if( functionName.equalsIgnoreCase( "setWindow") )
				{
					if(isRBM == false)
					{
						property.put("parenttitlecondition", "equals");
						property.put("windowtitlecondition", "equals");
						property.put("windownamecondition", "equals");
						XMLNode winNode=getWindowNode( property, functionName );
						if( winNode != null )
							currentNode = winNode;
					}
					else
					{
						writeToScript("# URL : \""+getPropertyValue(property, "url")+"\"\n"+ 
										"#setLastWindow()"+"\n"+
										"setWindowNM(\""+getTrimmedText(getPropertyValue(property, "parenttitle"))+
										"\",\""+getTrimmedText(getPropertyValue(property, "windowtitle"))+
										"\",\""+getPropertyValue(property, "windowname")+
										"\","+getPropertyValue(property, "index")+","+timeDelay+",\""+getConditionString(property)+"\")");
					}
				}
				else if( functionName.equalsIgnoreCase("setDialogWindow" ))
				{
					if(isRBM == false)
					{
						property.put("parenttitlecondition", "equals");
						property.put("windowtitlecondition", "equals");
						property.put("windownamecondition", "equals");
						property.put("dialog","true");
						XMLNode winNode=getWindowNode( property, functionName );
						if( winNode != null )
							currentNode = winNode;
					}
					else
					{
						writeToScript("# URL : \""+getPropertyValue(property, "url")+"\"\n"+
								functionName+"NM(\""+getPropertyValue(property, "parenttitle")+"\",\""+getPropertyValue(property, "windowtitle")+
										"\",\""+getPropertyValue(property, "windowname")+"\","+getPropertyValue(property, "index")+","+timeDelay+")");
					}					
				}
				else if( functionName.equalsIgnoreCase( "setAlertWindow" ) )
				{
					if(isRBM == false)
					{
						property.put("parenttitlecondition", "equals");
						property.put("windowtitlecondition", "equals");
						property.put("windownamecondition", "equals");
						XMLNode winNode=getWindowNode( property, functionName );
						if( winNode != null )
							currentNode = winNode;
					}
					else
					{
						writeToScript(functionName+"NM(\""+getPropertyValue(property, "parenttitle")+"\",\""+getPropertyValue(property, "windowtitle")+
								"\",\""+getPropertyValue(property, "windowname")+"\","+getPropertyValue(property, "index")+","+timeDelay+")");
					}
					
				}
				else if( functionName.equalsIgnoreCase( "setDialog" ) )
				{
					if(isRBM == false)
					{
						property.put("parenttitlecondition", "equals");
						property.put("windowtitlecondition", "equals");
						property.put("windownamecondition", "equals");
						XMLNode winNode=getWindowNode( property, functionName );
						if( winNode != null )
							currentNode = winNode;
					}
					else
					{
						writeToScript("# URL : \""+getPropertyValue(property, "url")+"\" \n"+functionName+"NM(\""+getPropertyValue(property, "parenttitle")+"\",\""+getPropertyValue(property, "windowtitle")+"\",\""+getPropertyValue(property, "windowname")+"\","+getPropertyValue(property, "index")+","+timeDelay+")");
					}
					
				}
				else if( functionName.equalsIgnoreCase( "setHTMLPopup" ) )
				{
					if(isRBM == false)
					{
						property.put("parenttitlecondition", "equals");
						property.put("windowtitlecondition", "equals");
						property.put("windownamecondition", "equals");
						XMLNode winNode=getWindowNode( property, functionName );
						if( winNode != null )
							currentNode = winNode;
					}
					else
					{
						writeToScript(functionName+"NM(\""+getPropertyValue(property, "parenttitle")+"\",\""+getPropertyValue(property, "windowtitle")+
								"\",\""+getPropertyValue(property, "windowname")+"\","+getPropertyValue(property, "index")+","+timeDelay+")");						
					}
				}
				else if( functionName.equalsIgnoreCase("closeWindow") ||
						functionName.equalsIgnoreCase("closeAlertWindow") || functionName.equalsIgnoreCase( "closeDialog" ) )
				{ 
					if(isRBM == false)
					{
						property.put("parenttitlecondition", "equals");
						property.put("windowtitlecondition", "equals");
						property.put("windownamecondition", "equals");
						getWindowNode( property, functionName );
					}
					else
					{
						writeToScript(functionName+"NM(\""+getPropertyValue(property, "parenttitle")+"\",\""+getPropertyValue(property, "windowtitle")+
								"\",\""+getPropertyValue(property, "windowname")+"\","+getPropertyValue(property, "index")+","+timeDelay+")");
					}					
				}
				else if (functionName.equalsIgnoreCase("clickMainToolBarButton") )
				{
					String name = "NONE";
					if( property.containsKey("name") )
					{
						name=(String)property.get("name");
						writeToScript(functionName+"(\""+name+"\","+timeDelay+")");
					}
					prevWinID = "";
				}
				else if (functionName.equalsIgnoreCase("setTopWindow") )
				{
					String name = "NONE";
					if( property.containsKey("parenttitle") )
					{
						name=(String)property.get("parenttitle");
						String tWinIndex = "0";
						if( property.containsKey("index") )
						{
							tWinIndex=(String)property.get("index");
						}
						writeToScript(functionName+"(\""+name+"\","+tWinIndex+","+timeDelay+")");
					}
					prevWinID = "";
				}
				else if (functionName.equalsIgnoreCase("changeURL") )
				{
					String name = "NONE";
					if( property.containsKey("name") )
					{
						name=(String)property.get("name");
						name = name.replace('\\', '/');
						writeToScript(functionName+"(\""+name+"\","+timeDelay+")");
					}
				}
				else if (functionName.equalsIgnoreCase("fireEventOnObject") )
				{
					String name = "";
					String type ="";
					String px="";
					String py="";
					if( property.containsKey("name") )
					{
						name=(String)property.get("name");
					}
					if( property.containsKey("type") )
					{
						type=(String)property.get("type");
					}
					if( property.containsKey("px") )
					{
						px=(String)property.get("px");
					}
					if( property.containsKey("py") )
					{
						py=(String)property.get("py");
					}
					writeToScript(functionName+"(\""+name+"\",\""+type+"\",\""+px+"\",\""+py+"\",\"click\",\"NONE\")");
				}
				else if( functionName.equalsIgnoreCase("clickLink") )
				{
					if(isRBM == false)
					{
						String scriptName = getLinkSrptName( property, currentNode );
						if( scriptName != null )
							writeToScript(functionName+"(\""+scriptName+"\","+timeDelay+")");
					}
					else
					{
						String scriptName = getLinkSrptName(property);
						String id = getKeyForValue(property, scriptName);
						String ind = (String)property.get("index");
						if( ind != null )
						{
							elemIndex = Integer.parseInt(ind);
							elemIndex++;
						}
						functionName = "fireEventOnElement(\"A\",\""+id+"\",\""+scriptName+"\","+elemIndex+",\"click\",\"NONE\",\"false\")";
						if( scriptName != null )
							writeToScript(functionName);
					}
				}
				else if( functionName.startsWith("selectItem") )
				{
					if(isRBM == false)
					{
						String scriptName = getSelectSrptName( property, currentNode );
						if( scriptName != null )
						{
							String value = "NONE";
							if( property.containsKey("value") )
								value = (String)property.get("value");
							writeToScript(functionName+"(\""+scriptName+"\",\""+value+"\","+timeDelay+")");
						}
					}
					else
					{
						String scriptName = getSelectSrptName(property);
						if(scriptName != null) 
						{
							String value = "NONE";
							if( property.containsKey("value") )
									value = (String)property.get("value");
							
							String ind = (String)property.get("index");
							if( ind != null )
							{
								elemIndex = Integer.parseInt(ind);
								elemIndex++;
							}
							String id ="";String action="select";
							if(property.containsKey("classname"))
							{
								elemIndex--;
								String classname=(String)property.get("classname");
								if(classname.equals("ComboBox"))
								{
									id = "controlname";
									scriptName=classname;
									action = "select";
								}
								else if(classname.equals("SysListView32"))
								{
									id = "controlname";
									scriptName=classname;
									action = "selectlist";
								}
								else
								{
									id = "classname";
									scriptName=classname;
									action = "select";
								}
							}
							else
							{
								id = getKeyForValue(property, scriptName);
								action="select";
							}
							functionName = "fireEventOnElement(\"SELECT\",\""+id+"\",\""+scriptName+"\","+elemIndex+",\""+action+"\",\""+value+"\",\"false\")";
							writeToScript(functionName);
						}
					}
				}
				else if( functionName.equalsIgnoreCase("setText") )
				{
					if(isRBM == false)
					{
						String scriptName = getButtonSrptName( property , currentNode );
						String type = (String)property.get("type");
						if(type != null){
							if (type.equals("password"))
							{
								String value = (String)property.get("value");
								if(value != null && value != "")
								{
									value = PasswordEncoder.encryptPassword(value);
									property.put("value", value);
								}
								else
									property.put("value", "");
							}
						}
						if( scriptName != null )
						{
							String value = "NONE";
							if( property.containsKey("value") )
								value = (String)property.get("value");
							writeToScript(functionName+"(\""+scriptName+"\",\""+value+"\","+timeDelay+")");
						}
					}
					else	
					{
						String scriptName = getButtonSrptName( property);
						String type = (String)property.get("type");
						String tagName = "INPUT";
						String classname=(String)property.get("classname");
						if(type != null){
							if (type.equals("password"))
							{
									String value = (String)property.get("value");
									if(value != null && value != "")
									{
										value = PasswordEncoder.encryptPassword(value);
										property.put("value", value);
									}
									else
										property.put("value", "");
							}
							else if(type != null && type.equals("textarea"))
							{
								tagName="TEXTAREA";
							}
						}
						if( scriptName != null )
						{
							String value = "NONE";
							if( property.containsKey("value") )
								value = (String)property.get("value");
							String id = getKeyForValue(property, scriptName);
							 
							String ind = (String)property.get("index");
							if( ind != null )
							{
								elemIndex = Integer.parseInt(ind);
								if(classname == null)
									elemIndex++;
							}
							functionName = "fireEventOnElement(\""+tagName+"\",\""+id+"\",\""+scriptName+"\","+elemIndex+",\"settext\",\""+value+"\",\"false\")";
							writeToScript(functionName);
						}
					}
				}
				else if( functionName.equalsIgnoreCase("clickImage") )
				{
					if(isRBM == false)
					{
						String scriptName = getImageSrptName( property , currentNode);
						if( scriptName != null )
							writeToScript(functionName+"(\""+scriptName+"\","+timeDelay+")");
					}
					else
					{
						String scriptName = getImageSrptName(property);
						if(scriptName != null)
						{
							String id = getKeyForValue(property, scriptName);
							if(id.equalsIgnoreCase("source"))
								id = "src";
							String tagName = (String)property.get("tagName");
							if(tagName == null)
								tagName = "INPUT";
							String ind=(String)property.get("index");
							if( ind != null )
							{
								elemIndex = Integer.parseInt(ind);
								elemIndex++;
							}
							functionName = "fireEventOnElement(\""+tagName+"\",\""+id+"\",\""+scriptName+"\","+elemIndex+",\"click\",\"NONE\",\"false\")";
							writeToScript(functionName);
						}
					}
				}
				else if( functionName.equalsIgnoreCase("clickMap") )
				{
					if(isRBM == false)
					{
						String scriptName = getButtonSrptName( property , currentNode);
						String coord = "NONE";
						if(property.containsKey("coords")){
							coord = (String)property.get("coords");
						}
						if( scriptName != null )
							writeToScript(functionName+"(\""+scriptName+"\",\""+coord+"\","+timeDelay+")");
					}
					else
					{
						String scriptName = getButtonSrptName(property);
						String coord = "NONE";
						if(property.containsKey("coords")){
							coord = (String)property.get("coords");
						}
						String ind=(String)property.get("index");
						if( ind != null )
						{
							elemIndex = Integer.parseInt(ind);
							elemIndex++;
						}
						if( scriptName != null )
							writeToScript("fireEventOnElement(\"AREA\",\"coords\",\""+coord+"\","+elemIndex+",\"click\",\"NONE\",\"false\")");
					}
				}
				else if( functionName.equalsIgnoreCase("clickButton") )
				{
					if(isRBM == false)
					{
						String tagname = (String)property.get("tagName");
						String scriptName;
						if( tagname != null && tagname.equals("BUTTON") && property.containsKey("innertext"))
						{
							scriptName = getTagButtonSrptName( property , currentNode);
						}
						else
						{
							scriptName = getButtonSrptName( property , currentNode);
						}
						if( scriptName != null )
							writeToScript(functionName+"(\""+scriptName+"\","+timeDelay+")");
					}
					else
					{
						String tagname = (String)property.get("tagName");
						System.out.println("Click Button Properties : "+tagname);
						String scriptName;
						if( tagname != null && tagname.equals("BUTTON") && property.containsKey("innertext"))
						{
							scriptName = getTagButtonSrptName(property);
						}
						else
						{
							scriptName = getButtonSrptName(property);
						}
						System.out.println("Script Name  : "+scriptName);
						if( scriptName != null )
						{
							String id = getKeyForValue(property, scriptName);
							System.out.println("ID : "+id);
							if(tagname == null)
							{	
								String type = (String)property.get("type");
								if(type == null)
									tagname = "BUTTON";
								else if(type.equalsIgnoreCase("radio") || type.equalsIgnoreCase("checkbox")|| type.equalsIgnoreCase("submit") ||
										type.equalsIgnoreCase("reset") ||type.equalsIgnoreCase("button") ||
										type.equalsIgnoreCase("file") ||	type.equalsIgnoreCase("hidden") ||
										type.equalsIgnoreCase("image") || type.equalsIgnoreCase("password") ||
										type.equalsIgnoreCase("text") )
									tagname = "INPUT";					
								
							}
							String ind=(String)property.get("index");
							if( ind != null )
							{
								elemIndex = Integer.parseInt(ind);
								if(!property.containsKey("classname"))
									elemIndex++;						
							}
							functionName  = "fireEventOnElement(\""+tagname+"\",\""+id+"\",\""+scriptName+"\","+elemIndex+",\"click\",\"NONE\",\"false\")";  
							if( scriptName != null )
								writeToScript(functionName);
						}
					}
				}
				else if( functionName.equalsIgnoreCase("showContextmenu") || functionName.equalsIgnoreCase("mouseOver"))
				{
					String tempFuncName = "mouseover";
					if(functionName.equalsIgnoreCase("showContextmenu")) 
						tempFuncName = "rightclick";
					String typeStr = null;
					if( property.containsKey( "tagName" ) )
					{
						typeStr = ( String )property.get( "tagName" );
					}
					else if( property.containsKey( "type") )
					{
						typeStr = ( String )property.get( "type" );			
					}
					if( typeStr != null )
					{
						if( typeStr.equals( "link" ) )
						{
							if(isRBM == false) 
							{
								String scriptName = getLinkSrptName( property, currentNode );
								if( scriptName != null ){
									writeToScript(functionName+"(\""+scriptName+"\","+timeDelay+")");
								}
							}
							else
							{
								String scriptName = getLinkSrptName(property);
								if( scriptName != null ){
									String id = getKeyForValue(property, scriptName);
									String tagName = (String)property.get("tagName");
									if(tagName == null)
										tagName = "A";
									String ind=(String)property.get("index");
									if( ind != null )
									{
										elemIndex = Integer.parseInt(ind);
										elemIndex++;
									}
									functionName = "fireEventOnElement(\"A\",\""+id+"\",\""+scriptName+"\","+elemIndex+",\""+tempFuncName+"\",\"NONE\",\"false\")";
									writeToScript(functionName);
								}
							}
						}
						else if( typeStr.startsWith("select" ) )
						{
							if(isRBM == false)
							{
								String scriptName = getSelectSrptName( property, currentNode );
								if( scriptName != null )
								{
									String value = "NONE";
									if( property.containsKey("value") )
										value = (String)property.get("value");
									writeToScript(functionName+"(\""+scriptName+"\","+timeDelay+")");
								}
							}
							else
							{
								String scriptName = getSelectSrptName(property);
								if(scriptName != null) 
								{
									String value = "NONE";
									if( property.containsKey("value") )
											value = (String)property.get("value");
									String id = getKeyForValue(property, scriptName);
									String tagName = (String)property.get("tagName");
									if(tagName == null)
										tagName = "SELECT";
									String ind = (String)property.get("index");
									if( ind != null )
									{
										elemIndex = Integer.parseInt(ind);
										elemIndex++;
									}
									functionName = "fireEventOnElement(\""+tagName+"\",\""+id+"\",\""+scriptName+"\","+elemIndex+",\""+tempFuncName+"\",\"\",\"false\")";
									writeToScript(functionName);
								}
							}
						}
						else if( typeStr.equals("text") || typeStr.equals("password") || typeStr.equals("textarea") )
						{
							if(isRBM == false)
							{
								String scriptName = getButtonSrptName( property , currentNode );
								String type = (String)property.get("type");
								if(type != null)
								{
									if (type.equals("password"))
									{
										String value = (String)property.get("value");
										if(value != null && value != "")
										{
											value = PasswordEncoder.encryptPassword(value);
											property.put("value", value);
										}
										else
											property.put("value", "");
									}
								}
								if( scriptName != null )
								{
									String value = "NONE";
									if( property.containsKey("value") )
										value = (String)property.get("value");
									writeToScript(functionName+"(\""+scriptName+"\","+timeDelay+")");
								}
							}
							else
							{
								String scriptName = getButtonSrptName( property);
								String type = (String)property.get("type");
								if(type != null)
								{
									if (type.equals("password"))
									{
										String value = (String)property.get("value");
										if(value != null && value != "")
										{
											value = PasswordEncoder.encryptPassword(value);
											property.put("value", value);
										}
										else
											property.put("value", "");
									}
								}
								if( scriptName != null )
								{
									String value = "NONE";
									if( property.containsKey("value") )
										value = (String)property.get("value");
									String id = getKeyForValue(property, scriptName);
									String tagName = (String)property.get("tagName");
									if(tagName == null){
										tagName = "INPUT";
										if(type != null)
										{
											if(type.equals("textarea"))
											tagName = "TEXTAREA";
										}
									}
									String ind = (String)property.get("index");
									if( ind != null )
									{
										elemIndex = Integer.parseInt(ind);
										elemIndex++;
									}
									functionName = "fireEventOnElement(\""+tagName+"\",\""+id+"\",\""+scriptName+"\","+elemIndex+",\""+tempFuncName+"\",\"\",\"false\")";
									writeToScript(functionName);
								}
							}
						}
						else if ( typeStr.equals("image") || typeStr.equals("IMG") )
						{
							if(isRBM == false){
								String scriptName = getImageSrptName( property , currentNode);
								if( scriptName != null )
									writeToScript(functionName+"(\""+scriptName+"\","+timeDelay+")");
							}
							else
							{
								String scriptName = getImageSrptName(property);
								if(scriptName != null)
								{
									String id = getKeyForValue(property, scriptName);
									String tagName = (String)property.get("tagName");
									if(tagName == null)
											tagName = "IMG";
									if(id.equalsIgnoreCase("source"))
										id = "src";
									String ind=(String)property.get("index");
									if( ind != null )
									{
										elemIndex = Integer.parseInt(ind);
										elemIndex++;
									}
									functionName = "fireEventOnElement(\""+tagName+"\",\""+id+"\",\""+scriptName+"\","+elemIndex+",\""+tempFuncName+"\",\"NONE\",\"false\")";
									writeToScript(functionName);
								}
							}
						}
						else if ( typeStr.equals("MAP") )
						{
							if(isRBM == false)
							{
								String scriptName = getButtonSrptName( property , currentNode);
								String coord = "NONE";
								if(property.containsKey("coords")){
									coord = (String)property.get("coords");
								}
								if( scriptName != null )
									writeToScript(functionName+"(\""+scriptName+"\","+timeDelay+")");
							}
							else
							{
								String scriptName = getButtonSrptName( property );
								String coord = "NONE";
								if(property.containsKey("coords")){
									coord = (String)property.get("coords");
								}
								String ind=(String)property.get("index");
								if( ind != null )
								{
									elemIndex = Integer.parseInt(ind);
									elemIndex++;
								}
								if( scriptName != null )
									writeToScript("fireEventOnElement(\"AREA\",\"coords\",\""+coord+"\","+elemIndex+",\""+tempFuncName+"\",\"NONE\",\"false\")");
							}
						}
						else if( typeStr.equals("BUTTON") )
						{
							if(isRBM == false)
							{
								String scriptName;
								if(property.containsKey("innertext")){
									scriptName = getTagButtonSrptName( property , currentNode);
								}
								else
								{
									scriptName = getButtonSrptName( property , currentNode);
								}
								if( scriptName != null )
									writeToScript(functionName+"(\""+scriptName+"\","+timeDelay+")");
							}
							else
							{
								String scriptName;
								if(property.containsKey("innertext")){
									scriptName = getTagButtonSrptName(property);
								}
								else
								{
									scriptName = getButtonSrptName(property);
								}
								if( scriptName != null )
								{
									String id = getKeyForValue(property, scriptName);
									String tagName = (String)property.get("tagName");
									if(tagName == null)
											tagName = "BUTTON";
									String ind=(String)property.get("index");
									if( ind != null )
									{
										elemIndex = Integer.parseInt(ind);
										elemIndex++;
									}
									functionName = "fireEventOnElement(\""+tagName+"\",\""+id+"\",\""+scriptName+"\","+elemIndex+",\""+tempFuncName+"\",\"NONE\",\"false\")";
									writeToScript(functionName);
								}
							}
						}
						else if( typeStr.equals("button") || typeStr.equals("radio") || typeStr.equals("checkbox") ||
								typeStr.equals("submit") || typeStr.equals("reset") )
						{
							if(isRBM == false)
							{
								String scriptName = getButtonSrptName( property , currentNode);
								if( scriptName != null )
									writeToScript(functionName+"(\""+scriptName+"\","+timeDelay+")");
							}
							else
							{
								String scriptName = getButtonSrptName(property);
								if( scriptName != null )
								{
									String id = getKeyForValue(property, scriptName);
									String tagName = (String)property.get("tagName");
									if(tagName == null)
											tagName = "INPUT";
									
									String ind=(String)property.get("index");
									if( ind != null )
									{
										elemIndex = Integer.parseInt(ind);
										elemIndex++;
									}
									functionName = "fireEventOnElement(\""+tagName+"\",\""+id+"\",\""+scriptName+"\","+elemIndex+",\""+tempFuncName+"\",\"NONE\",\"false\")";
									writeToScript(functionName);
								}
							}
						}
						else if(typeStr.equals("document"))
						{
							if(isRBM == false)
							{
								String scriptName = getDocSrptName( property , currentNode );
								if( scriptName != null )
									writeToScript(functionName+"(\""+scriptName+"\","+timeDelay+")");
							}
							else
							{
								String scriptName = getDocSrptName(property);
								if( scriptName != null )
									writeToScript(functionName+"(\""+scriptName+"\","+timeDelay+")");
							}
						}
						else
						{
							if(isRBM == false)
							{
								String scriptName = getButtonSrptName( property , currentNode);
								if( scriptName != null )
									writeToScript(functionName+"(\""+scriptName+"\","+timeDelay+")");
							}
							else
							{
								String scriptName = getButtonSrptName(property);
								if( scriptName != null )
								{
									String id = getKeyForValue(property, scriptName);
									String tagName = (String)property.get("tagName");
									if(tagName == null){
										String elemType=(String)property.get("type");
										if(elemType.equalsIgnoreCase("div"))
											tagName="DIV";
										else if(elemType.equalsIgnoreCase("li"))
											tagName="LI";
										else if(elemType.equalsIgnoreCase("span"))
											tagName="SPAN";
										else if(elemType.equalsIgnoreCase("td"))
											tagName="TD";
									}
									if(tagName.equalsIgnoreCase("TD"))
									{
										 String cellid="";
										if(property.containsKey("id"))
											cellid=(String)property.get("id");
										if(!cellid.equalsIgnoreCase("NONE"))
										{
											String ind=(String)property.get("index");
											if( ind != null )
											{
												elemIndex = Integer.parseInt(ind);
												elemIndex++;
											}
											functionName = "fireEventOnElement(\""+tagName+"\",\"id\",\""+cellid+"\","+elemIndex+",\""+tempFuncName+"\",\"NONE\",\"false\")";
										}
										else
										{
											String ind=(String)property.get("tableindex");
											if( ind != null )
											{
												elemIndex = Integer.parseInt(ind);
												elemIndex++;
											}
											String rowid=(String)property.get("rowindex");
											String colid=(String)property.get("columnindex");
											functionName = "fireEventOnTableCell(\""+id+"\",\""+scriptName+"\","+elemIndex+","+rowid+","+colid+",\""+tempFuncName+"\")";
										}
										writeToScript(functionName);
									}
									else
									{
										String ind=(String)property.get("index");
										if( ind != null )
										{
											elemIndex = Integer.parseInt(ind);
											elemIndex++;
										}
										functionName = "fireEventOnElement(\""+tagName+"\",\""+id+"\",\""+scriptName+"\","+elemIndex+",\""+tempFuncName+"\",\"\",\"false\")";
										writeToScript(functionName);
									}
								}
							}
						}						
					}
				}
				else if( functionName.equalsIgnoreCase("keyPressed") )
				{
                    String tempFuncName = "keypress";
					String keyString = (String)property.get("keyname");
					property.remove("keyname");
					String splKeyString = (String)property.get("splkey");
					property.remove("splkey");
					String typeStr = null;
					if( property.containsKey( "tagName" ) )
					{
						typeStr = ( String )property.get( "tagName" );
					}
					else if( property.containsKey( "type") )
					{
						typeStr = ( String )property.get( "type" );			
					}
					if( typeStr != null )
					{
						if( typeStr.equals( "link" ) )
						{
							if(isRBM == false)
							{	
								String scriptName = getLinkSrptName( property, currentNode );
								if( scriptName != null )
									writeToScript(functionName+"(\""+scriptName+"\"," +
											"\""+keyString+"\",\""+splKeyString+"\","+timeDelay+")");
							}
							else
							{
								String scriptName = getLinkSrptName(property);
								if( scriptName != null ){
									String id = getKeyForValue(property, scriptName);
									String tagName = (String)property.get("tagName");
									if(tagName == null)
										tagName = "A";
									String ind=(String)property.get("index");
									if( ind != null )
									{
										elemIndex = Integer.parseInt(ind);
										elemIndex++;
									}
									functionName = "fireEventOnElement(\""+tagName+"\",\""+id+"\",\""+scriptName+"\","+elemIndex+",\""+tempFuncName+"\",\""+keyString+"\",\"false\")";
									writeToScript(functionName);
								}
							}
						}
						else if( typeStr.startsWith("select" ) )
						{							
							if(isRBM == false)
							{	
								String scriptName = getSelectSrptName( property, currentNode );
								if( scriptName != null )
								{
									String value = "NONE";
									if( property.containsKey("value") )
										value = (String)property.get("value");
									writeToScript(functionName+"(\""+scriptName+"\","+
												"\""+keyString+"\",\""+splKeyString+"\","+timeDelay+")");
								}
							}
							else
							{
								String scriptName = getSelectSrptName(property);
								if(scriptName != null) 
								{
									String value = "NONE";
									if( property.containsKey("value") )
											value = (String)property.get("value");
									String id = getKeyForValue(property, scriptName);
									String tagName = (String)property.get("tagName");
									if(tagName == null)
										tagName = "SELECT";
									String ind = (String)property.get("index");
									if( ind != null )
									{
										elemIndex = Integer.parseInt(ind);
										elemIndex++;
									}
									functionName = "fireEventOnElement(\""+tagName+"\",\""+id+"\",\""+scriptName+"\","+elemIndex+",\""+tempFuncName+"\",\""+keyString+"\",\"false\")";
									writeToScript(functionName);
								}
							}
						}
						else if( typeStr.equals("text") || typeStr.equals("password") || typeStr.equals("textarea"))
						{
							if(isRBM == false)
							{
								String scriptName = getButtonSrptName( property , currentNode );
								String type = (String)property.get("type");
								if(type != null)
								{
									if (type.equals("password"))
									{
										String value = (String)property.get("value");
										if(value != null && value != "")
										{
											value = PasswordEncoder.encryptPassword(value);
											property.put("value", value);
										}
										else
											property.put("value", "");
									}
								}
								if( scriptName != null )
								{
									String value = "NONE";
									if( property.containsKey("value") )
										value = (String)property.get("value");
									writeToScript(functionName+"(\""+scriptName+"\","+
											"\""+keyString+"\",\""+splKeyString+"\","+timeDelay+")");
								}
							}
							else
							{
								String scriptName = getButtonSrptName( property);
								String type = (String)property.get("type");
								if(type != null)
								{
									if (type.equals("password"))
									{
										String value = (String)property.get("value");
										if(value != null && value != "")
										{
											value = PasswordEncoder.encryptPassword(value);
											property.put("value", value);
										}
										else
											property.put("value", "");
									}
								}
								if( scriptName != null )
								{	
									String value = "NONE";
									if( property.containsKey("value") )
										value = (String)property.get("value");
									String id = getKeyForValue(property, scriptName);
									String tagName = (String)property.get("tagName");
									if(tagName == null)
										tagName = "INPUT";
									String ind = (String)property.get("index");
									if( ind != null )
									{
										elemIndex = Integer.parseInt(ind);
										elemIndex++;
									}
									functionName = "fireEventOnElement(\""+tagName+"\",\""+id+"\",\""+scriptName+"\","+elemIndex+",\""+tempFuncName+"\",\""+keyString+"\",\"false\")";
									writeToScript(functionName);
								}
							}
						}
						else if( typeStr.equals("image") || typeStr.equals("IMG"))
						{
							if(isRBM == false)
							{
								String scriptName = getImageSrptName( property , currentNode);
								if( scriptName != null )
									writeToScript(functionName+"(\""+scriptName+"\","+
											"\""+keyString+"\",\""+splKeyString+"\","+timeDelay+")");
							}
							else
							{
								String scriptName = getImageSrptName(property);
								if(scriptName != null)
								{
									String id = getKeyForValue(property, scriptName);
									String tagName = (String)property.get("tagName");
									if(tagName == null)
										tagName = "IMG";
									String ind=(String)property.get("index");
									if( ind != null )
									{
										elemIndex = Integer.parseInt(ind);
										elemIndex++;
									}
									functionName = "fireEventOnElement(\""+tagName+"\",\""+id+"\",\""+scriptName+"\","+elemIndex+",\""+tempFuncName+"\",\""+keyString+"\",\"false\")";
									writeToScript(functionName);
								}
							}
						}
						else if ( typeStr.equals("MAP") )
						{
							if(isRBM == false)
							{
								String scriptName = getButtonSrptName( property , currentNode );
								String coord = "NONE";
								if(property.containsKey("coords")){
									coord = (String)property.get("coords");
								}
								if( scriptName != null )
									writeToScript(functionName+"(\""+scriptName+"\","+
											"\""+keyString+"\",\""+splKeyString+"\","+timeDelay+")");
							}
							else
							{
								String scriptName = getButtonSrptName( property );
								String coord = "NONE";
								if(property.containsKey("coords")){
									coord = (String)property.get("coords");
								}
								if( scriptName != null )
									writeToScript(functionName+"(\""+scriptName+"\","+
											"\""+keyString+"\",\""+splKeyString+"\","+timeDelay+")");
							}
						}
						else if( typeStr.equals("BUTTON") )
						{
							if(isRBM == false)
							{
								String scriptName;
								if(property.containsKey("innertext")){
									scriptName = getTagButtonSrptName( property , currentNode );
								}
								else
								{
									scriptName = getButtonSrptName( property , currentNode);
								}
								if( scriptName != null )
									writeToScript(functionName+"(\""+scriptName+"\","+
											"\""+keyString+"\",\""+splKeyString+"\","+timeDelay+")");
							}
							else
							{
								String scriptName;
								if(property.containsKey("innertext")){
									scriptName = getTagButtonSrptName(property);
								}
								else
								{
									scriptName = getButtonSrptName(property);
								}
								if( scriptName != null )
								{
									String id = getKeyForValue(property, scriptName);
									String tagName = (String)property.get("tagName");
									if(tagName == null)
											tagName = "BUTTON";
									String ind=(String)property.get("index");
									if( ind != null )
									{
										elemIndex = Integer.parseInt(ind);
										elemIndex++;
									}
									functionName = "fireEventOnElement(\""+tagName+"\",\""+id+"\",\""+scriptName+"\","+elemIndex+",\""+tempFuncName+"\",\""+keyString+"\",\"false\")";
									writeToScript(functionName);
								}
							}
						}
						else if( typeStr.equals("button") || typeStr.equals("radio") || typeStr.equals("checkbox") ||
								typeStr.equals("submit") || typeStr.equals("reset") )
						{
							if(isRBM == false)
							{
								String scriptName = getButtonSrptName( property , currentNode);
								if( scriptName != null )
									writeToScript(functionName+"(\""+scriptName+"\","+
											"\""+keyString+"\",\""+splKeyString+"\","+timeDelay+")");
							}
							else
							{
								String scriptName = getButtonSrptName(property);
								if( scriptName != null )
								{ 
									String id = getKeyForValue(property, scriptName);
									String tagName = (String)property.get("tagName");
									if(tagName == null)
											tagName = "INPUT";
									String ind=(String)property.get("index");	
									if( ind != null )
									{
										elemIndex = Integer.parseInt(ind);
										elemIndex++;
									}
									functionName = "fireEventOnElement(\""+tagName+"\",\""+id+"\",\""+scriptName+"\","+elemIndex+",\""+tempFuncName+"\",\""+keyString+"\",\"false\")";
									writeToScript(functionName);
								}
							}
						}
						else if(typeStr.equals("document"))
						{
							if(isRBM == false)
							{
								String scriptName = getDocSrptName( property , currentNode );
								if( scriptName != null )
									writeToScript(functionName+"(\""+scriptName+"\","+
											"\""+keyString+"\",\""+splKeyString+"\","+timeDelay+")");
							}
							else
							{
								String scriptName = getDocSrptName(property);
								if( scriptName != null )
									writeToScript(functionName+"(\""+scriptName+"\","+
											"\""+keyString+"\",\""+splKeyString+"\","+timeDelay+")");
							}
						}
						else
						{
							if(isRBM == false)
							{
								String scriptName = getButtonSrptName( property , currentNode);
								if( scriptName != null )
									writeToScript(functionName+"(\""+scriptName+"\","+
											"\""+keyString+"\",\""+splKeyString+"\","+timeDelay+")");
							}
							else
							{
								String scriptName = getButtonSrptName(property);
								if( scriptName != null )
								{ 
									String id = getKeyForValue(property, scriptName);
									String tagName = (String)property.get("tagName");
									if(tagName == null)
											tagName = "INPUT";
									String ind=(String)property.get("index");	
									if( ind != null )
									{
										elemIndex = Integer.parseInt(ind);
										elemIndex++;
									}
									functionName = "fireEventOnElement(\""+tagName+"\",\""+id+"\",\""+scriptName+"\","+elemIndex+",\""+tempFuncName+"\",\""+keyString+"\",\"false\")";
									writeToScript(functionName);
								}
							}
						}
					}
					else
					{
						if(isRBM == false)
						{
							String scriptName = getButtonSrptName( property , currentNode);
							if( scriptName != null )
								writeToScript(functionName+"(\""+scriptName+"\","+
										"\""+keyString+"\",\""+splKeyString+"\","+timeDelay+")");
						}
						else
						{
							String scriptName = getButtonSrptName(property);
							if( scriptName != null )
							{ 
								String id = getKeyForValue(property, scriptName);
								String tagName = (String)property.get("tagName");
								if(tagName == null)
										tagName = "INPUT";
								String ind=(String)property.get("index");	
								if( ind != null )
								{
									elemIndex = Integer.parseInt(ind);
									elemIndex++;
								}
								functionName = "fireEventOnElement(\""+tagName+"\",\""+id+"\",\""+scriptName+"\","+elemIndex+",\""+tempFuncName+"\",\""+keyString+"\",\"false\")";
								writeToScript(functionName);
							}
						}
					}
				}
				else
				{
					if(isRBM == false)
					{
						String scriptName = getButtonSrptName( property, currentNode );
						if( scriptName != null )
							writeToScript(functionName+"(\""+scriptName+"\","+timeDelay+")");
					}
					else
					{
						String scriptName = getButtonSrptName(property);
						if( scriptName != null ){
							String id = getKeyForValue(property, scriptName);
							String tagName = (String)property.get("tagName");
							if(tagName == null){
								String elemType=(String)property.get("type");
								if(elemType.equalsIgnoreCase("div"))
									tagName="DIV";
								else if(elemType.equalsIgnoreCase("li"))
									tagName="LI";
								else if(elemType.equalsIgnoreCase("span"))
									tagName="SPAN";
								else if(elemType.equalsIgnoreCase("td"))
									tagName="TD";
							}
							if(tagName.equalsIgnoreCase("TD"))
							{
								String cellid="";
								if(property.containsKey("id"))
									cellid=(String)property.get("id");
								if(!cellid.equalsIgnoreCase("NONE"))
								{
									String ind=(String)property.get("index");
									if( ind != null )
									{
										elemIndex = Integer.parseInt(ind);
										elemIndex++;
									}
									functionName = "fireEventOnElement(\""+tagName+"\",\"id\",\""+cellid+"\","+elemIndex+",\"click\",\"NONE\",\"false\")";
								}
								else
								{
									String ind=(String)property.get("tableindex");
									if( ind != null )
									{
										elemIndex = Integer.parseInt(ind);
										elemIndex++;
									}
									String rowid=(String)property.get("rowindex");
									String colid=(String)property.get("columnindex");
									functionName = "fireEventOnTableCell(\""+id+"\",\""+scriptName+"\","+elemIndex+","+rowid+","+colid+",\"click\")";
								}
								writeToScript(functionName);
							}
							else
							{
								String ind=(String)property.get("index");
								if( ind != null )
								{
									elemIndex = Integer.parseInt(ind);
									elemIndex++;
								}
								functionName = "fireEventOnElement(\""+tagName+"\",\""+id+"\",\""+scriptName+"\","+elemIndex+",\"click\",\"NONE\",\"false\")";
								writeToScript(functionName);
							}
						}
					}
				}
			}
			else if( eventString.startsWith( "launchApplication" ) )
			{
				eventString = eventString.replace('\\', '/');
				writeToScript( eventString );
			}
		}
		catch( Exception ex )
		{
			System.out.println("----------------");
			System.out.println("parseScriptError :"+ex.getMessage());
			System.out.println("scriptFile :"+scriptFile);
			ex.printStackTrace();
			System.out.println("----------------");
		}
		return propHash;
	}
	
	public String getKeyForValue(Hashtable prop, String val)
	{
		String key = "NONE";
		try
		{
			if(isRBM && prop.containsKey("identifier"))
			{
				key = (String)prop.get("identifier");
				return key;
			}
			String temp = null;
			Enumeration e = prop.keys();
			while(e.hasMoreElements())
			{
			  key = (String)e.nextElement();
			  temp = (String)prop.get(key);
			  if(temp.equals(val)){
				  return key;
			  }
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return key;
	}
	
	private String getButtonSrptName( Hashtable property ) 
	{
		String scriptName = "";
		try
		{	
			if( property.containsKey( "classname" ) )
			{
				scriptName = ( String )property.get( "classname" );
				return scriptName;
			}			
		}
		catch( Exception ex )
		{
			System.err.println("Exception while parsing Select Alertwindow properties "+ex.getMessage());
		}
		try
		{
			if(property.containsKey("identifier"))
			{
				String temp = (String)property.get("identifier");
				   scriptName = (String)property.get(temp);
			}
			else 
			{
				if( property.containsKey( "id" ) && !((String)property.get( "id" )).equals("NONE") && !nonID)
				{
					   scriptName = ( String )property.get( "id" );
				}
				else if( property.containsKey( "name") )
				{
					   scriptName = ( String )property.get( "name" );			
				}
				if( scriptName != null )
				{	              
					if( scriptName.equalsIgnoreCase("NONE") || scriptName == "" )
					{
						   scriptName = "NONE";
						   if( property.containsKey( "value") )
						   {
							   String valString = (String)property.get( "value" );
							   valString = valString.trim();
							   if( !valString.equals("") )
								   scriptName = valString;
						   }
						   else if( property.containsKey("firstcellvalue") )
						   {
							   scriptName = (String)property.get("firstcellvalue");
						   }
					}
				 }
			} 
		}
		catch( Exception ex )
		{
			System.err.println("Exception while parsing button properties "+ex.getMessage());
			ex.printStackTrace();
		}
		   return scriptName;
	}
	
	private String getTagButtonSrptName( Hashtable property ) 
	{
		String scriptName = "";
		try
		{	
			if(property.containsKey("identifier"))
			{
				String temp = (String)property.get("identifier");
				   scriptName = (String)property.get(temp);
			}
			else
			{	if( property.containsKey( "id" ) && !((String)property.get( "id" )).equals("NONE") && !nonID)
				{
					   scriptName = ( String )property.get( "id" );
				}
				else if( property.containsKey("innertext"))
				{
					String innerText=(String)property.get("innertext");
					   scriptName= innerText;
				}
			}
		}
		catch( Exception ex )
		{
			System.err.println("Exception while parsing tagbutton properties"+ex.getMessage());
		}
		   return scriptName;
	}
	
	private String getImageSrptName( Hashtable property ) 
	{
		String scriptName = "";
		try
		{	
			if(property.containsKey("identifier"))
			{
				String temp = (String)property.get("identifier");
				   scriptName = (String)property.get(temp);
			}
			else
			{
				if( property.containsKey( "id" ) && !((String)property.get( "id" )).equals("NONE") && !nonID)
				{
					   scriptName = ( String )property.get( "id" );
				}
				else if( property.containsKey("source"))
				{
						scriptName=(String)property.get("source");
				}
			}
		 }
		 catch( Exception ex )
		 {
			System.err.println("Exception while parsing button properties "+ex.getMessage());
			 return null;
		 }
		 return scriptName;
	}
	
	private String getLinkSrptName( Hashtable property ) 
	{
		String scriptName = "";
		try
		{	
			if(property.containsKey("identifier"))
			{
				String temp = (String)property.get("identifier");
				   scriptName = (String)property.get(temp);
			}						
			else if( property.containsKey( "id" ) && !((String)property.get( "id" )).equals("NONE") && !nonID)
			{
				   scriptName = ( String )property.get( "id" );
			}
			else if( property.containsKey("innertext"))
			{
				String innerText=(String)property.get("innertext");
				   scriptName= innerText;
			}
		}
		catch( Exception ex )
		{
			System.err.println("Exception while parsing link properties"+ex.getMessage());
		}
		   return scriptName;
	}
	
	private String getSelectSrptName( Hashtable property ) 
	{
		String scriptName = "";
		try
		{	
			if( property.containsKey( "previouswindow" ) )
			{
				scriptName = ( String )property.get( "previouswindow" );
				return scriptName;
			}
			if( property.containsKey( "classname" ) )
			{
				scriptName = ( String )property.get( "classname" );
				return scriptName;
			}			
		}
		catch( Exception ex )
		{
			System.err.println("Exception while parsing Select Alertwindow properties "+ex.getMessage());
		}
		try
		{	
			if(property.containsKey("identifier"))
			{
				String temp = (String)property.get("identifier");
				   scriptName = (String)property.get(temp);
			}
			else
			{
				if( property.containsKey( "id" ) && !((String)property.get( "id" )).equals("NONE") && !nonID)
				{
					   scriptName = ( String )property.get( "id" );
				}
				else if( property.containsKey( "name") )
				{
					   scriptName = ( String )property.get( "name" );			
				}
				if( scriptName != null )
				{	              
					if( scriptName.equalsIgnoreCase("NONE") )
					{
						   if( property.containsKey( "value") )
							   scriptName = ( String )property.get( "value" );
					}
				}
			}
		}
		catch( Exception ex )
		{
			System.err.println("Exception while parsing selectItem/ setText properties "+ex.getMessage());
		}
		   return scriptName;
	}
	
	private String getDocSrptName( Hashtable property ) 
	{
		String name = "NONE";
		String title = "NONE";
		String parentTitle = "NONE";
		if( property.containsKey("windowname") )
		{
			name = (String)property.get( "windowname" );
		}
		if( property.containsKey("windowtitle") )
		{
			title = (String)property.get( "windowtitle" );
		}
		if( property.containsKey("parenttitle") )
		{
			parentTitle = (String)property.get( "parenttitle" );
		}	
		String scriptName = generateDocumentName(name,title, property);
		return scriptName;
	}

	public String getCurrentTimeStamp()
	{
		long currentTime = System.currentTimeMillis();
        Date d = new Date(currentTime);
        String dateString = d.toString();
		String strWithTimeStamp = "# Recorded on "+dateString;
		return strWithTimeStamp;
	}

	/**
	 * Appends a line to the script file, prefixed with the comment for its function.
	 * When the script file doesn't exist yet, it is created with a time stamp and the
	 * statement for the map file in use before the line.
	 * @param line the line to be written to the script file 
	 */
	
	public void writeToScript(String line)
	throws IOException
	{	
		isParseEvent = false;
		try
		{
			if( !scriptFile.exists() )
			{
				scriptFile.createNewFile();
				this.fo=new FileOutputStream(script,true);
				String timeStampStr = getCurrentTimeStamp();
				eventHandler.sebean.setOrGetRecordModeText("set",timeStampStr);
				fo.write(timeStampStr.getBytes());
	            	fo.write(EOL);
	            if(!useGlobal)
	            {	
					String str = "useLocalMapFile()";
		            if(line.indexOf("(") > -1)
		            	line = eventHandler.getComment(line.substring(0,line.indexOf("(")))+line;
		            eventHandler.sebean.setOrGetRecordModeText("set",line);
					fo.write(str.getBytes());
		            fo.write(EOL);
	            }
	            else
	            {
					String str = "useSuiteLevelMapFile()";
		            if(line.indexOf("(") > -1)
		            	line = eventHandler.getComment(line.substring(0,line.indexOf("(")))+line;
		            eventHandler.sebean.setOrGetRecordModeText("set",line);
					fo.write(str.getBytes());
		            fo.write(EOL);
	            }
				System.out.println("Line : "+line);
				fo.write(line.getBytes());
	            fo.write(EOL);
	            fo.flush();
	            fo.close();
	            fo = null;
			}
			else
			{
				if(fo == null)
				{	
					System.out.println("FO null "+script);
					fo=new FileOutputStream(script,true);
				}
	            if(line.indexOf("(") > -1)
	            	line = eventHandler.getComment(line.substring(0,line.indexOf("(")))+line;
	            eventHandler.sebean.setOrGetRecordModeText("set",line);
				System.out.println("Line : "+line);
				fo.write(line.getBytes());
	            fo.write(EOL);
	            fo.flush();
	         }
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
			throw ioe;		
		}
	}//EOF writeToScript
		
	private String getButtonSrptName( Hashtable property , XMLNode windowNode) 
	{
		String scriptName = "";
		
		try
		{	
			if( property.containsKey( "previouswindow" ) )
			{
				scriptName = ( String )property.get( "previouswindow" );
				if(windowNode.containsChildNodeID(scriptName))
					scriptName =checkElementID(scriptName,property,0);
				getElementNode(scriptName,property,windowNode);
				return scriptName;
			}
			if( property.containsKey( "classname" ) )
			{
				scriptName = ( String )property.get( "classname" );
				if(windowNode.containsChildNodeID(scriptName))
					scriptName =checkElementID(scriptName,property,0);
				getElementNode(scriptName,property,windowNode);
				return scriptName;
			}			
		}
		catch( Exception ex )
		{
			System.err.println("Exception while parsing Select Alertwindow properties "+ex.getMessage());
		}
		try
		{	
			if( property.containsKey( "id" ) && !((String)property.get( "id" )).equals("NONE") && !nonID)
			{
				   scriptName = ( String )property.get( "id" );
			}
			else if( property.containsKey( "name") )
			{
				   scriptName = ( String )property.get( "name" );			
			}
			if( scriptName != null )
			{	              
				if( scriptName.equalsIgnoreCase("NONE") || scriptName == "" )
				{
					   scriptName = "NONE";
					   if( property.containsKey( "value") )
					   {
						   String valString = (String)property.get( "value" );
						   valString = valString.trim();
						   if( !valString.equals("") )
							   scriptName = valString;
					   }
					   else if( property.containsKey("firstcellvalue") )
					   {
						   scriptName = (String)property.get("firstcellvalue");
					   }
				}
			 }
			if(windowNode.containsChildNodeID(scriptName))
					scriptName =checkElementID(scriptName,property,0);
			getElementNode(scriptName,property,windowNode);
		}
		catch( Exception ex )
		{
			System.err.println("Exception while parsing button properties "+ex.getMessage());
		}
		   return scriptName;
	}
	
	private String getTagButtonSrptName( Hashtable property , XMLNode windowNode) 
	{
		String scriptName = "";
		try
		{	
			if( property.containsKey( "id" ) && !((String)property.get( "id" )).equals("NONE") && !nonID)
			{
				   scriptName = ( String )property.get( "id" );
			}
			else if( property.containsKey("innertext"))
			{
				String innerText=(String)property.get("innertext");
				   scriptName= innerText;
			}
			if(windowNode.containsChildNodeID(scriptName))
				scriptName =checkElementID(scriptName,property,0);
			getElementNode(scriptName,property,windowNode);
		}
		catch( Exception ex )
		{
			System.err.println("Exception while parsing tagbutton properties"+ex.getMessage());
		}
		   return scriptName;
	}
	
	private String getImageSrptName( Hashtable property , XMLNode windowNode) 
	{
		String scriptName = "";
		try
		{	
			if( property.containsKey( "id" ) && !((String)property.get( "id" )).equals("NONE") && !nonID)
			{
				   scriptName = ( String )property.get( "id" );
			}
			else if( property.containsKey("source"))
			{
					scriptName=(String)property.get("source");
			}
			if(windowNode.containsChildNodeID(scriptName))
				scriptName =checkElementID(scriptName,property,0);
			getElementNode(scriptName,property,windowNode);
		 }
		 catch( Exception ex )
		 {
			System.err.println("Exception while parsing button properties "+ex.getMessage());
			 return null;
		 }
		 return scriptName;
	}
	
	private XMLNode getElementNode(String scriptName , Hashtable property ,  XMLNode windowNode)
	{
		if(windowNode.containsChildNodeID(scriptName))
		{
			return (getNodeForID(scriptName,windowNode));
		}
		XMLNode elementNode = createXMLNode("ELEMENT");
		elementNode.setAttributeList(property);
		elementNode.setAttribute("ID",scriptName);
		windowNode.addChildNode(elementNode);
		return elementNode;
	}
	
	private String checkElementID(String elementID , Hashtable props , int idIndex)
	{
		if(idIndex==0)
		{
			XMLNode tempNode = getNodeForID(elementID,currentNode);
			Hashtable tempProp = tempNode.getAttributeList();
			if(checkProps(props,tempProp))
			{
				return (String) tempProp.get("ID");
			}
		}
		idIndex++;
		String tempEID = elementID+"_"+Integer.toString(idIndex);
		if(currentNode.containsChildNodeID(tempEID))
		{
			XMLNode tempNode = getNodeForID(tempEID,currentNode);
			Hashtable tempProp = tempNode.getAttributeList();
			if(checkProps(props,tempProp))
			{
				return (String) tempProp.get("ID");
			}
			return checkElementID(elementID,props,idIndex);
		}
		return tempEID;
	}
	
	private boolean checkPropsForWindow( Hashtable props , Hashtable tempProp )
	{
		String tempType = null;
		String prType = null;
		String tempIndex = null;
		String prIndex = null;
		if(tempProp.containsKey("type"))
			tempType = (String) tempProp.get ("type") ;
		if(tempProp.containsKey("index"))
			tempIndex = (String) tempProp.get("index");
			
		if(props.containsKey("type"))
			prType = (String) props.get ("type") ;
		if(props.containsKey("index"))
			prIndex = (String) props.get ("index");
		if(tempType != null && prType != null )
		{
			if(tempType.equals(prType))
				return true;
			return false;
		}
		else
		{
			if(tempIndex != null && prIndex != null)
			{
				if(tempIndex.equals(prIndex))
					return true;
				return false;
			}
		}
		return true;
	}
	
	private String checkForIDExistance(String windowID , String winTitle , int idIndex , Hashtable props)
	{
		String tempWinID = null;
		if(idIndex != 0 )
			tempWinID = windowID+"_"+Integer.toString(idIndex);
		else 
			tempWinID = windowID;
		if( rootNode != null && rootNode.containsChildNodeID(tempWinID))
		{
			
			XMLNode tempNode = getNodeForID(tempWinID,rootNode);
			Hashtable tempProp = tempNode.getAttributeList();
			if(props.get("parenttitle").equals(tempProp.get("parenttitle")) && props.get("windowtitle").equals(tempProp.get("windowtitle")) && props.get("windowname").equals(tempProp.get("windowname")))
			{
				if(checkPropsForWindow(props,tempProp))
					return tempWinID;
				idIndex++;
				return checkForIDExistance(windowID , winTitle , idIndex , props);
			}
			idIndex++;
			return checkForIDExistance(windowID , winTitle , idIndex , props);
		}
		return tempWinID;
	}
	
	private XMLNode createXMLNode(String nodeName)
	{
		XMLNode xmlNode = new XMLNode();
		xmlNode.setNodeName(nodeName);
		xmlNode.setNodeType(1);
		return xmlNode;
	}
	
	private XMLNode getNodeForID(String id , XMLNode node)
	{
		try
		{
			Vector childVec = node.getChildNodes();
		
			Enumeration en = childVec.elements();
			XMLNode childNode = null;
			while ( en.hasMoreElements())
			{
				childNode = (XMLNode)en.nextElement();
				String xmlid = (String)childNode.getAttribute("ID");
				if ( xmlid.equals(id))
					return childNode;
			}
		}
		catch (Exception ex )
		{
			System.err.println(" Exception while getting Node For ID "+ex.getMessage());
		}
		return null;
	}
	
	private String getLinkSrptName( Hashtable property , XMLNode windowNode) 
	{
		String scriptName = "";
		try
		{	
			if( property.containsKey( "id" ) && !((String)property.get( "id" )).equals("NONE") && !nonID)
			{
				   scriptName = ( String )property.get( "id" );
			}
			else if( property.containsKey("innertext"))
			{
				String innerText=(String)property.get("innertext");
				   scriptName= innerText;
			}
			if(windowNode.containsChildNodeID(scriptName))
				scriptName =checkElementID(scriptName,property,0);
			getElementNode(scriptName,property,windowNode);
		}
		catch( Exception ex )
		{
			System.err.println("Exception while parsing link properties"+ex.getMessage());
		}
		   return scriptName;
	}
	
	private String getSelectSrptName( Hashtable property , XMLNode windowNode) 
	{
		String scriptName = "";
		try
		{	
			if( property.containsKey( "previouswindow" ) )
			{
				scriptName = ( String )property.get( "previouswindow" );
				if(windowNode.containsChildNodeID(scriptName))
					scriptName =checkElementID(scriptName,property,0);
				getElementNode(scriptName,property,windowNode);
				return scriptName;
			}
			if( property.containsKey( "classname" ) )
			{
				scriptName = ( String )property.get( "classname" );
				if(windowNode.containsChildNodeID(scriptName))
					scriptName =checkElementID(scriptName,property,0);
				getElementNode(scriptName,property,windowNode);
				return scriptName;
			}			
		}
		catch( Exception ex )
		{
			System.err.println("Exception while parsing Select Alertwindow properties "+ex.getMessage());
		}
		try
		{	if( property.containsKey( "id" ) && !((String)property.get( "id" )).equals("NONE") && !nonID)
			{
				   scriptName = ( String )property.get( "id" );
			}
			else if( property.containsKey( "name") )
			{
				   scriptName = ( String )property.get( "name" );			
			}
			if( scriptName != null )
			{	              
				if( scriptName.equalsIgnoreCase("NONE") )
				{
					   if( property.containsKey( "value") )
						   scriptName = ( String )property.get( "value" );
				}
			}
			if(windowNode.containsChildNodeID(scriptName))
				scriptName =checkElementID(scriptName,property,0);
			getElementNode(scriptName,property,windowNode);
		}
		catch( Exception ex )
		{
			System.err.println("Exception while parsing selectItem/ setText properties "+ex.getMessage());
		}
		   return scriptName;
	}
	
	private String getDocSrptName( Hashtable property , XMLNode windowNode) 
	{
		String name = "NONE";
		String title = "NONE";
		String parentTitle = "NONE";
		if( property.containsKey("windowname") )
		{
			name = (String)property.get( "windowname" );
		}
		if( property.containsKey("windowtitle") )
		{
			title = (String)property.get( "windowtitle" );
		}
		if( property.containsKey("parenttitle") )
		{
			parentTitle = (String)property.get( "parenttitle" );
		}	
		String scriptName = generateDocumentName(name,title,windowNode, property);
		getElementNode(scriptName,property,windowNode);
		return scriptName;
	}
	
	private boolean checkProps( Hashtable gProps , Hashtable oProps )
	{
		Hashtable givenProps = (Hashtable)gProps.clone();
		Hashtable obtainedProps = (Hashtable)oProps.clone();
		
		givenProps = removeProps(givenProps);
		obtainedProps = removeProps(obtainedProps);
		
		if(givenProps.equals(obtainedProps))
			return true;
		return false;
	}
	
	private String generateDocumentName(String winName , String winTitle ,Hashtable props )	
	{
		String scriptName = "NONE";
		if( winTitle != null )
			scriptName = winTitle;
		else if( winName != null )
			scriptName = winName;
		String xval = (String)props.get( "xcord" );
		String yval = (String)props.get( "ycord" );
		String index = (String)props.get( "index" );
		scriptName = scriptName+"_"+xval+yval;
		return scriptName;
	}	

	private String getPropertyValue( Hashtable property, String propName )
	{
		if( property.containsKey( propName ) )
			return ""+property.get( propName );
		else if( propName.equalsIgnoreCase( "index" ) )
			return "0";
		else 
			return "NONE";
	}
	
	/**
	 * Returns the text up to the end of the first word of its trimmed form.
	 * @param text
	 * @return the text cut after its first word.
	 */
	private String getTrimmedText(String text){
		try {
			String tText = text.trim();
			if(tText.indexOf(" ") > 0){
				tText = tText.substring(0, tText.indexOf(" "));
				text = text.substring(0, text.indexOf(tText)+tText.length());
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return text;
	}
	
	private String getConditionString(Hashtable property){
		try {
			String conditionStr = "";
			String parentTitle = getTrimmedText(getPropertyValue(property, "parenttitle"));
			if(parentTitle.equalsIgnoreCase("NONE"))
				conditionStr = "eq";
			else
				conditionStr = "sw";
			String winTitle = getTrimmedText(getPropertyValue(property, "windowtitle"));
			if(winTitle.equalsIgnoreCase("NONE"))
				conditionStr = conditionStr+",eq";
			else
				conditionStr = conditionStr+",sw";
			conditionStr = conditionStr+",eq";
			return conditionStr;
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return "eq,eq,eq";
	}
	
	private String generateDocumentName(String winName , String winTitle , XMLNode windowNode, Hashtable props)	
	{
		String scriptName = "NONE";
		if( winTitle != null )
			scriptName = winTitle;
		else if( winName != null )
			scriptName = winName;
		String xval = (String)props.get( "xcord" );
		String yval = (String)props.get( "ycord" );
		String index = (String)props.get( "index" );
		scriptName = scriptName+"_"+xval+yval;
		if(windowNode.containsChildNodeID(scriptName))
			scriptName =checkElementID(scriptName,props,0);
		return scriptName;
	}	
	public void setBrowserName(String bName)
	{
		selectedBrowser = bName;
	}
	private Hashtable removeProps(Hashtable hash)
	{
		if(hash.containsKey("ID"))
			hash.remove("ID");
		if(hash.containsKey("value"))
			hash.remove("value");
		if(hash.containsKey("alt"))
			hash.remove("alt");
		if(hash.containsKey("sourceindex"))
			hash.remove("sourceindex");
		if(hash.containsKey("coords"))
			hash.remove("coords");
		if(hash.containsKey("cellvalue"))
			hash.remove("cellvalue");
		if(hash.containsKey("selectedcount"))
			hash.remove("selectedcount");
		return hash;
	}
			
	
	private XMLNode getWindowNode( Hashtable property , String functionName )
	{
		String scriptName = "";
		String name = "NONE";
		String title = "NONE";
		String parentTitle = "NONE";
		String lineContent = "";
		if( property.containsKey("windowname") )
		{
			name = (String)property.get( "windowname" );
		}
		if( property.containsKey("windowtitle") )
		{
			title = (String)property.get( "windowtitle" );
		}
		if( property.containsKey("parenttitle") )
		{
			parentTitle = (String)property.get( "parenttitle" );
		}
		if(!property.containsKey("windowname"))	
			property.put("windowname", "NONE");
		if(!property.containsKey("parenttitle"))	
			property.put("parenttitle", "NONE");
		if(!property.containsKey("windowtitle"))	
			property.put("windowtitle", "NONE");		
		scriptName = generateWindowName(name, title, parentTitle, property);
		
		if( functionName.indexOf("setAlertWindow") != -1 && scriptName.equals("Open"))
			return null;
		if(scriptName == null )
			return null;
			

		if( prevWinID.equals(scriptName) && !functionName.startsWith( "close" ) && !functionName.startsWith( "setAlert" ) )
		{
			isCheckPointMode = true;
		}
		if(isCheckPointMode && !isParseEvent){
			isCheckPointMode = false;
		}
		else
		{
			lineContent = functionName+"( \""+ scriptName +"\","+timeDelay+")";

			if(isRBM == true){

				lineContent = functionName+"NM( \""+parentTitle+"\",\""+title+"\",\""+name+"\","+(String)property.get( "index" )+","+timeDelay+")";
			}

			try
			{
				writeToScript( lineContent );
			}
			catch( Exception e )
			{
				System.out.println("Exception while writing to script"+e.getMessage());
			}
			prevWinID = scriptName;
		}
		if( rootNode.containsChildNodeID(scriptName) == false && isRBM == false )
		{
			XMLNode windowNode= createXMLNode( "WINDOW" );
			windowNode.setAttributeList( property );
			windowNode.setAttribute( "ID", scriptName );
			rootNode.addChildNode(windowNode);
			return windowNode;
		}
		else{
			if(isRBM == false)
				return getNodeForID( scriptName, rootNode );
			else
				return null;
		}
    }
	
	private Hashtable getProperties( String[] strArr )
	{
		Pattern nameValPattern = Pattern.compile(eventHandler.nameValSeparator);
		Hashtable hash = new Hashtable();
		String[] keyValStr ;
		String key =null;
		String value =null;
		for( int i = 0 ; i < strArr.length ; i++ )
		{
			if(!strArr[i].equals(":;;:"))
			{
				keyValStr = nameValPattern.split(strArr[i]);
				key =null;
				value =null;
				if(keyValStr != null)
				{
					if(keyValStr.length >= 2)
					{
						key=keyValStr[0];
						value=keyValStr[1];
					}
					else if(keyValStr.length == 1)
					{
						key=keyValStr[0];
					}
					if(value == null||value.equals(""))
					{
						value="NONE";
					}
					hash.put(key,value );
				}
			}
		}
		hash.put("browser",selectedBrowser);
		return hash;
	}
	
	private String generateWindowName(String winName , String winTitle , String parentTitle , Hashtable props)
	{
		String windowID = "NONE";
		if( !parentTitle.equals("NONE"))
		{
			windowID = parentTitle;
			if(!winName.equals("NONE"))
			{
				windowID = windowID +"_"+winName;
				if(!winTitle.equals("NONE"))
				{
					return (checkForIDExistance(windowID , winTitle , 0 , props));
				}
				return (checkForIDExistance(windowID , winTitle , 0 , props));
			}
			else if(!winTitle.equals("NONE"))
			{
				if(!winTitle.equals(windowID))
					windowID = windowID+ "_"+winTitle;
				return (checkForIDExistance(windowID , winTitle , 0 , props));
			}
			windowID = parentTitle;	
			return (checkForIDExistance(windowID , parentTitle , 0 , props));	
		}
		else if(! winName.equals("NONE"))
		{
			windowID = winName;	
			if(! winTitle.equals("NONE"))
			{
				return (checkForIDExistance(windowID , winTitle , 0 , props));
			}
			return (checkForIDExistance(windowID , winTitle , 0 , props));
		}
		else if (!winTitle.equals("NONE"))
		{
			windowID = winTitle;
			return (checkForIDExistance(windowID , winTitle , 0 , props));
		}
		windowID = parentTitle;	
		return (checkForIDExistance(windowID , parentTitle , 0 , props));	
	}
	/**
	 * Saves one recorded event to the script and writes the map to the map file.
	 * @param evtString event string with the string that specifies the user actions
	 */	
	public void savePageEvents(String evtString)
	{
		currentTime = System.currentTimeMillis();
		try
		{
			timeDiff = currentTime - timeElapsed;
			writeToXML(evtString, timeDiff);
			System.out.println("--------------------------------");
			System.out.println("eventString :"+evtString);
			timeElapsed = currentTime;
			xmlWriter = new XMLDataWriter ( xmlFileName, rootNode );
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	//Writes the map to the map file, resets prevWinID and closes the script stream.
	public void saveScriptWhenStopped()
	{
		try
		{
			xmlWriter = new XMLDataWriter ( xmlFileName, rootNode );
			prevWinID = "";
			if(fo!=null)
				fo.close();
			fo = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void setRBMMode(boolean val)
	{
		isRBM = val;
	}
	
	public boolean getGlobalMapFile(String projName)
	{
		Hashtable ht = ProjectFileReader.getProjectProperties(projName);
		String use_global = (String)ht.get("use_global_map_file");
		if(use_global == null)
		{
			Properties props = new Properties();
			props.put("projectname", projName);
			props.put("use_global_map_file", "false");
			ProjectFileReader.writeQEnginePropertiesFile(props);
			useGlobal = false;
		}
		else if(use_global.equals("true"))
		{
			useGlobal = true;
		}
		else
		{
			useGlobal = false;
		}
		return useGlobal;
	}
	
	public String getMapFilePath()
	{
		mapFilePath = GenericUtil.getTestDir() + File.separator+
									mapFilePath.substring(mapFilePath.indexOf("projects"),mapFilePath.length());
		if(mapFilePath.indexOf("\\") != -1)
			mapFilePath = mapFilePath.replace('\\','/');
		return mapFilePath;
	}
	
	public Hashtable insertIntoMapAndReturnID(String eventString, long time, boolean checkMode)
	{
		isCheckPointMode = checkMode;
		String winID = "";
		Pattern pattern = Pattern.compile(eventHandler.propSeparator);
		time = time/ 1000;
		if( time > 2 )
		{
			timeDelay = Long.toString( time );
		}
		else
		{
			timeDelay = "1";
		}
		String scriptID="";
		Hashtable elemPropHash = new Hashtable();
		String[] strArr = pattern.split(eventString);
		Hashtable property = getProperties(strArr);
		if(property.containsKey("background-color") || property.containsKey("color"))
		{
			Hashtable styleHash = eventHandler.stripHashForStyleProps(property);
			property.putAll(styleHash);
		}
		if(property.containsKey("innerhtml"))
		{
			property.remove("innerhtml");
		}
		Hashtable windowProp = new Hashtable();
		windowProp.put("windownamecondition", "equals");
		windowProp.put("windowtitlecondition", "equals");
		windowProp.put("parenttitlecondition", "equals");
		if( property.containsKey("windowname") )
		{
		    String name = (String)property.get( "windowname" );
			windowProp.put("windowname",name);
			property.remove("windowname");
		}
		if( property.containsKey("windowtitle") )
		{
		    String title = (String)property.get( "windowtitle" );
			windowProp.put("windowtitle",title);
			property.remove("windowtitle");
		}
		if( property.containsKey("parenttitle") )
		{
		    String parentTitle = (String)property.get( "parenttitle" );
			windowProp.put("parenttitle",parentTitle);
			property.remove("parenttitle");
		}
		if( property.containsKey("windowindex") )
		{
			String windowIndex = (String)property.get( "windowindex" );
			windowProp.put("index",windowIndex);
			property.remove("windowindex");
		}
		XMLNode winNode=null;
		if(property.containsKey("classname"))
		{
			winNode=getWindowNode( windowProp, "setAlertWindow" );
		}
		else if(property.containsKey("dialog"))
		{
			String val = (String)property.get( "dialog" );
			windowProp.put("dialog",val);
			if(val.equals("true"))
				winNode = getWindowNode( windowProp, "setDialogWindow" );
			else
				winNode=getWindowNode( windowProp, "setWindow" );
		}
		else 
		{
			winNode=getWindowNode(windowProp, "setWindow");
		}
		if( winNode != null )
		{
			currentNode = winNode;
			winID = (String)winNode.getAttribute("ID");
		}
		String typeStr = null;
		if( property.containsKey( "tagName" ) )  //  if the element properties contain a tag name 
		{
			typeStr = ( String )property.get( "tagName" );
		}
		else if( property.containsKey( "type") )
		{
			typeStr = ( String )property.get( "type" );			
		}
		else if( property.containsKey( "classname") )
		{
			typeStr = ( String )property.get( "classname" );
		}		
		if( typeStr != null )
		{

			try
			{
				if( typeStr.equals( "link" ) )
				{
					if(isRBM == false)
					{
						scriptID = getLinkSrptName( property, currentNode );
					}
					else
					{
						scriptID = getLinkSrptName(property);
					}
				}
				else if( typeStr.startsWith("select" ) )
				{
					if(isRBM == false)
					{
						scriptID = getSelectSrptName( property, currentNode );
					}
					else
					{
						scriptID = getSelectSrptName(property);
					}
				}
				else if( typeStr.equals("image") || typeStr.equals("IMG"))
				{
					if(isRBM == false){
						scriptID = getImageSrptName( property , currentNode);
					}
					else
					{
						scriptID = getImageSrptName(property);
					}
				}				
				else if( typeStr.equals("BUTTON") )
				{
					if(isRBM == false)
					{
						scriptID = getTagButtonSrptName( property , currentNode);
					}
					else
					{
						scriptID = getTagButtonSrptName(property);
					}
				}
				else if(typeStr.equals("div") || typeStr.equals("li") || typeStr.equals("span"))
				{
					if(isRBM == false)
					{
						scriptID = getButtonSrptName( property , currentNode);
					}
					else
					{
						scriptID = getButtonSrptName(property);
					}
				}
				else if(typeStr.equals("document"))
				{
					if(isRBM == false)
					{
						scriptID = getDocSrptName( property , currentNode );
					}
					else
					{
						scriptID = getDocSrptName(property);
					}
				}
				else 
				{
					if(isRBM == false)
					{
						scriptID = getButtonSrptName( property, currentNode );
					}
					else
					{
						scriptID = getButtonSrptName(property);
					}
				}
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		elemPropHash.put("windowID",winID);
		elemPropHash.put("elementID",scriptID);
		return elemPropHash;
	}
}

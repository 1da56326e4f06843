/*
 * Unit tests of WFFunctionGeneratorStateBean, which turns a chosen function and its form fields
 * into script text. correct() sets one element identification property and a function, then asks
 * getCorrectFunction for the name to use in normal or RBM mode. construct() sets the function and
 * passes a parameter map shaped like a servlet request, where each value is a one-element
 * String[]. The expected strings show the generated call lines, their [EOL] separators and the
 * defaults chosen for empty or invalid fields.
 */
package com.adventnet.qengine.web.jsp.bean;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class WFFunctionGeneratorStateBeanTest {
    WFFunctionGeneratorStateBean bean;

    @Before
    public void setUp() {
        // Set before the bean is built, because the constructor loads its templates from test.dir;
        // the last test shows a bad folder leaves the bean empty.
        System.setProperty("test.dir","qehome");
        bean = new WFFunctionGeneratorStateBean();
    }

    private String correct(String function,String key,String value,boolean isRBM) {
        Hashtable ident = new Hashtable();
        ident.put(key,value);
        bean.setElementIdentProps(ident);
        bean.setFunction(function);
        return bean.getCorrectFunction(isRBM);
    }

    @Test
    public void correctFunctionFollowsTheElementType() {
        // tagName BUTTON turns editCheckInfo into buttonCheckInfo, but into checkElementProperty
        // in RBM mode; a table keeps getCellValueAt, or becomes getCellValueAtNM in RBM mode;
        // dragAndDrop is left unchanged.
        assertEquals("buttonCheckInfo",correct("editCheckInfo","tagName","BUTTON",false));
        assertEquals("checkElementProperty",correct("editCheckInfo","tagName","BUTTON",true));
        assertEquals("editGetInfo",correct("editGetInfo","type","text",false));
        assertEquals("getElementProperty",correct("editGetInfo","classname","Edit",true));
        assertEquals("getCellValueAt",correct("getCellValueAt","type","table",false));
        assertEquals("getCellValueAtNM",correct("getCellValueAt","type","table",true));
        assertEquals("checkCellValueAtNM",correct("buttonCheckInfo","tagName","TD",true));
        assertEquals("dragAndDrop",correct("dragAndDrop","type","text",true));
    }

    @Test
    public void tagNameWinsOverType() {
        // With both keys set, tagName INPUT decides, so editCheckInfo is kept even though type
        // submit would point elsewhere.
        Hashtable ident = new Hashtable();
        ident.put("tagName","INPUT");
        ident.put("type","submit");
        bean.setElementIdentProps(ident);
        bean.setFunction("editCheckInfo");
        assertEquals("editCheckInfo",bean.getCorrectFunction(false));
    }

    /**
     * Takes name/value pairs; an odd-length array throws ArrayIndexOutOfBoundsException on the
     * last name.
     */
    private Map params(String[] pairs) {
        Map map = new HashMap();
        for(int i=0; i<pairs.length; i+=2)
            map.put(pairs[i],new String[]{pairs[i+1]});
        return map;
    }

    private String construct(String function,String[] pairs) {
        bean.setFunction(function);
        return bean.constructFunction(params(pairs));
    }

    @Test
    public void generalFunctionWithLogAndTestCase() {
        // log "on" adds a second line displayMessage(result) after [EOL]; reporttestcase "on" adds
        // a reportTestCase line with the element, a generated remark and "ShowStopper".
        assertEquals("displayMessage(\"hi\")[EOL]displayMessage(result)",construct("displayMessage",new String[]{"Message","hi","log","on"}));
        assertEquals("[EOL]result=buttonCheckInfo(\"login\",\"value\",\"Go\",\"\",\"\",\"TC1\")[EOL]reportTestCase(\"login\",result,\"buttonCheckInfo for element login\",\"ShowStopper\")",
            construct("buttonCheckInfo",new String[]{"Element_ID","login","Property","value","Value","Go","Case_ID","TC1","reporttestcase","on"}));
        // Result PASSED is written as 0 and FAILED as 1.
        assertEquals("reportTestCase(\"TC2\",0,\"ok\")",construct("reportTestCase",new String[]{"Case_ID","TC2","Result","PASSED","Remarks","ok"}));
        assertEquals("reportTestCase(\"TC2\",1,\"ok\")",construct("reportTestCase",new String[]{"Case_ID","TC2","Result","FAILED","Remarks","ok"}));
        // With null parameters only the current function name comes back, here the reportTestCase
        // set just above.
        assertEquals("reportTestCase",bean.constructFunction(null));
    }

    @Test
    public void argumentsFollowTheirComponent() {
        // A non-numeric Column "x" becomes -1 while Row 2 is kept; empty Browser_Index becomes 1,
        // empty timeouts and ports become -1, and empty Prefix/Suffix become "EMPTY".
        assertEquals("result = getCellValueAt(\"grid\",2,-1)",construct("getCellValueAt",new String[]{"Element_ID","grid","Row","2","Column","x"}));
        assertEquals("selectBrowser(1)",construct("selectBrowser",new String[]{"Browser_Index",""}));
        assertEquals("waitForElement(\"btn\",-1)",construct("waitForElement",new String[]{"Element_ID","btn","Time_Out(secs)",""}));
        assertEquals("result = checkMail(\"mail\",-1,\"false\")",construct("checkMail",new String[]{"Mail_Server","mail","Mail Server Port (optional)",""}));
        assertEquals("result = concatString(\"a\",\"EMPTY\",\"EMPTY\")",construct("concatString",new String[]{"Text","a","Prefix","","Suffix",""}));
        // Data is written unquoted and a checked box ("on") becomes "true"; winGetInfo takes
        // win_title and leaves out Window_ID.
        assertEquals("result = writeToCSVFile(\"f.csv\",a;b,\"true\")",construct("writeToCSVFile",new String[]{"File_Name","f.csv","Data","a;b","Append to file","on"}));
        assertEquals("result = winGetInfo(\"Home\",\"title\")",construct("winGetInfo",new String[]{"Window_ID","w1","win_title","Home","Property","title"}));
        assertEquals("result = getHTMLElementCount(\"DIV\",\"class\",\"box\",\"true\")",
            construct("getHTMLElementCount",new String[]{"TagName","DIV","PropertyName","class","PropertyValue","box","Use_RegEx","on"}));
    }

    @Test
    public void dbFunctionStartsWithInitDB() {
        // A DB function is preceded by an initDB line and [EOL]; with Column_Option "Column
        // Index", Column_Index is passed as a quoted string.
        assertEquals("initDB(\"db.1\")[EOL]result=getDBValueAt(\"select a from t\",1,\"2\")",
            construct("getDBValueAt",new String[]{"dbid","db","urlid","0","Query","select a from t","Row_Index","1","Column_Option","Column Index","Column_Index","2"}));
    }

    @Test
    public void mouseCaptureListsTheChosenElements() {
        assertEquals("setMouseCapture(\"true\",\"IMG,LINK\")",construct("setMouseCapture",new String[]{"Enable_Mouse_Capture","on","IMG","on","LINK","on"}));
        // With capture unchecked, the call takes the single argument "false" and no element list.
        assertEquals("setMouseCapture(\"false\")",construct("setMouseCapture",new String[]{}));
    }

    @Test
    public void showElementPropertiesForElementsAndCells() {
        Hashtable ident = new Hashtable();
        ident.put("type","text");
        bean.setElementIdentProps(ident);
        // propdet "name:_SEP_:user" supplies the property name and value, and the ident type text
        // gives the tag INPUT; "get" builds getElementProperty and "fire" builds
        // fireEventOnElement.
        assertEquals("result=getElementProperty(\"INPUT\",\"name\",\"user\",1,\"value\",\"false\")",
            construct("showElementProperties",new String[]{"index","1","actioncombo","get","reqprop","value","propdet","name:_SEP_:user"}));
        assertEquals("fireEventOnElement(\"INPUT\",\"name\",\"user\",0,\"onclick\",\"\",\"false\")",
            construct("showElementProperties",new String[]{"index","0","actioncombo","fire","event","onclick","propdet","name:_SEP_:user"}));

        // With a TD cell ident and an elementID in the map ids, "get" becomes
        // getCellElementProperty with the grid id, row 2 and column 3 from the ident.
        ident.put("type","cell");
        ident.put("tagName","TD");
        ident.put("rowindex","2");
        ident.put("columnindex","3");
        Hashtable mapIDs = new Hashtable();
        mapIDs.put("elementID","grid");
        bean.setMapIDProps(mapIDs);
        assertEquals("result=getCellElementProperty(\"grid\",2,3,\"value\",\"SPAN\",\"id\",\"x\",1)",
            construct("showElementProperties",new String[]{"index","1","actioncombo","get","reqprop","value","tagName","SPAN","propName","id","propValue","x"}));
    }

    @Test
    public void missingTemplateLeavesTheBeanEmpty() {
        // Without a template folder, getArgsHash is null and constructFunction returns "" rather
        // than throwing.
        System.setProperty("test.dir","no-such-dir");
        WFFunctionGeneratorStateBean empty = new WFFunctionGeneratorStateBean();
        assertNull(empty.getArgsHash());
        empty.setFunction("displayMessage");
        assertEquals("",empty.constructFunction(params(new String[]{"Message","hi"})));
    }
}

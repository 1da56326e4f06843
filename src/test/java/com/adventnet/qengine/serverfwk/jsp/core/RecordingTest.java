/*
 * Tests recording end to end. run sends NewScript, StartRecord and RecordEvent lines whose
 * properties are written as name::value pairs joined by ";;". The tests then read back the .wcs
 * script, the .map XML of windows and their elements, and the .pageprops written under
 * webscripts/search. NEW and STOP wrap each recording, and WINDOW selects the login window.
 * window() returns the index-th window node of a map file.
 */
package com.adventnet.qengine.serverfwk.jsp.core;

import static org.junit.Assert.*;

import com.adventnet.qengine.web.jsp.bean.WFFunctionGeneratorStateBean;
import com.adventnet.qengine.web.server.core.WFMessageHandler;
import com.adventnet.testtools.common.util.XMLDataReader;
import com.adventnet.testtools.common.util.XMLNode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class RecordingTest extends ServerTestSupport {
    static final String NEW = "NewScript:search Suite FileApp Browser Firefox 115\nexpect change_mode\nStartRecord:\nexpect recorder_settings\n";
    /**
     * The window title becomes the window's ID in the map, and the url and index go along with it.
     */
    static final String WINDOW = "RecordEvent_setWindow[windowname::NONE;;windowtitle::Login page;;parenttitle::Login page;;index::0;;url::http://localhost:8080/login?a=b]\n";
    static final String STOP = "StopRecord:\nexpect notifyStopRecord\n";

    private String script() throws Exception {
        return read(home+"/webscripts/search/search.wcs");
    }

    private XMLNode window(String map,int index) {
        return (XMLNode)new XMLDataReader(map,false).getRootNode().getChildNodes().elementAt(index);
    }

    @Test
    public void newScriptCreatesItsFolderAndMap() throws Exception {
        String out = run("NewScript:search Suite FileApp Browser Firefox 115\nexpect change_mode\n","");
        // NewScript creates the folder and the map; the .wcs appears only once something is
        // recorded.
        assertTrue(out.contains("<change_mode mode=\"newscript\" type=\"new\"/>"));
        assertTrue(new File(home+"/webscripts/search/search.map").isFile());
        assertFalse(new File(home+"/webscripts/search/search.wcs").exists());
    }

    @Test
    public void globalMapWhenTheProjectSaysSo() throws Exception {
        // With use_global_map_file=true, elements go to conf/global.map and the script calls
        // useSuiteLevelMapFile().
        write("projects/FileApp/conf/qengine.properties","use_global_map_file=true\n");
        run(NEW+WINDOW+"RecordEvent_clickButton[id::go;;name::go;;type::submit;;index::0]\n"+STOP,"");
        assertTrue(script().contains("useSuiteLevelMapFile()"));
        assertEquals("go",((XMLNode)window(home+"/conf/global.map",0).getChildNodes().firstElement()).getAttribute("ID"));
    }

    @Test
    public void suiteOrScriptOutsideProjectsIsRefused() throws Exception {
        // Suite or script names that climb out with ".." create nothing; the sleep gives the
        // server time because nothing is expected back.
        run("NewScript:x Suite ../../evil Browser F\nNewScript:../../../evil2 Suite FileApp Browser F\nsleep 300\n","");
        assertFalse(new File(testDir).getParentFile().toPath().resolve("evil").toFile().exists());
        assertFalse(new File(testDir+"/evil2").exists());
        assertFalse(new File(home+"/evil2").exists());
    }

    @Test
    public void recordWritesCommentedLinesTheMapAndPageProperties() throws Exception {
        run(NEW+"PageProperties[title::Login page;;url::http://localhost:8080/login]\n"
            +"RecordEvent_launchApplication(\"firefox\",\"http://localhost:8080/login\",1)\n"+WINDOW
            +"RecordEvent_setText[id::user;;name::user;;type::text;;tagName::INPUT;;value::alice;;index::0]\n"
            +"RecordEvent_setText[id::pass;;name::pass;;type::password;;tagName::INPUT;;value::secret;;index::0]\n"
            +"RecordEvent_selectItem[id::lang;;name::lang;;type::select-one;;value::English;;index::0]\n"
            +"RecordEvent_clickImage[id::NONE;;source::logo.png;;tagName::IMG;;index::0]\n"
            +"RecordEvent_keyPressed[id::user;;name::user;;type::text;;keyname::Enter;;splkey::NONE;;index::0]\n"
            +"RecordEvent_mouseOver[id::menu;;innertext::Menu;;type::link;;tagName::A;;index::0]\n"
            +"RecordEvent_clickLink[id::NONE;;innertext::Forgot password;;type::link;;index::0]\n"
            +"RecordEvent_clickButton[id::login;;name::login;;type::submit;;value::Log in;;index::0]\n"
            +"RecordEvent_changeURL[name::http://localhost:8080/home]\n"
            +"AnalogEvent_dragAndDropAnalog(\"login\",\"10,10;20,30\",1)\n"+STOP,"");
        String wcs = script();
        // Some calls are preceded by a "#" comment line ending in CRLF; keyPressed uses "user_1"
        // because its properties differ from those of the earlier setText on user.
        String[] lines = {"useLocalMapFile()","# Starts the browser on the URL\r\nlaunchApplication(\"firefox\",\"http://localhost:8080/login\",1)",
            "# Selects the window\r\nsetWindow( \"Login page\",1)","setText(\"user\",\"alice\",1)","setText(\"pass\",\"c2VjcmV0\",1)",
            "selectItem(\"lang\",\"English\",1)","clickImage(\"logo.png\",1)","keyPressed(\"user_1\",\"Enter\",\"NONE\",1)","mouseOver(\"menu\",1)",
            "clickLink(\"Forgot password\",1)","# Clicks the button\r\nclickButton(\"login\",1)","changeURL(\"http://localhost:8080/home\",1)",
            "dragAndDropAnalog(\"login\",\"10,10;20,30\",1)"};
        for(int i=0; i<lines.length; i++)
            assertTrue(lines[i],wcs.contains(lines[i]));
        // The typed password never appears literally; the script holds a different string for it.
        assertFalse(wcs.contains("secret"));
        XMLNode win = window(home+"/webscripts/search/search.map",0);
        assertEquals("Login page",win.getAttribute("ID"));
        assertEquals("http://localhost:8080/login?a=b",win.getAttribute("url"));
        assertEquals("Firefox 115",win.getAttribute("browser"));
        // The 8 elements are user, pass, lang, logo, user_1, menu, the link and login;
        // launchApplication, changeURL and the drag add none.
        assertEquals(8,win.getChildNodes().size());
        // The PageProperties line is stored as sent, ending in CRLF.
        assertEquals("title::Login page;;url::http://localhost:8080/login\r\n",read(home+"/webscripts/search/search.pageprops"));
    }

    @Test
    public void windowAndElementIDsGetSuffixesOnlyForOtherProperties() throws Exception {
        // A repeated button keeps the ID "go", type button makes "go_1", index 1 makes "Login
        // page_1", and "Home" stays unsuffixed both times, leaving 2 elements in window 0.
        run(NEW+WINDOW+"RecordEvent_clickButton[id::go;;name::go;;type::submit;;index::0]\n"
            +"RecordEvent_clickButton[id::go;;name::go;;type::submit;;index::0]\n"
            +"RecordEvent_clickButton[id::go;;name::go;;type::button;;index::0]\n"
            +WINDOW.replace("index::0","index::1")
            +"RecordEvent_setWindow[windowtitle::Home;;index::0]\n"+WINDOW+"RecordEvent_setWindow[windowtitle::Home;;index::0]\n"+STOP,"");
        String wcs = script();
        assertEquals(2,wcs.split("clickButton\\(\"go\",1\\)").length-1);
        assertTrue(wcs.contains("clickButton(\"go_1\",1)"));
        assertTrue(wcs.contains("setWindow( \"Login page_1\",1)"));
        assertEquals(2,wcs.split("setWindow\\( \"Home\",1\\)").length-1);
        assertEquals(2,window(home+"/webscripts/search/search.map",0).getChildNodes().size());
    }

    @Test
    public void rbmRecordingWritesNMLines() throws Exception {
        // isRBM is static, so the finally block resets it to keep other tests unaffected.
        EventProcessor.isRBM = true;
        try{
            run(NEW+WINDOW+"RecordEvent_setText[id::user;;name::user;;type::text;;tagName::INPUT;;value::alice;;index::0]\n"
                +"RecordEvent_setText[id::pass;;name::pass;;type::password;;tagName::INPUT;;value::secret;;index::0]\n"
                +"RecordEvent_mouseOver[id::NONE;;innertext::Cell;;type::td;;tableindex::0;;rowindex::2;;columnindex::3;;index::0]\n"
                +"RecordEvent_clickLink[id::NONE;;innertext::Help;;type::link;;index::0]\n"+STOP,"");
        }
        finally{
            EventProcessor.isRBM = false;
        }
        String wcs = script();
        // With isRBM set, windows are recorded as setWindowNM lines and element events as
        // fireEventOnElement lines.
        assertTrue(wcs.contains("setWindowNM(\"Login\",\"Login\",\"NONE\",0,1,\"sw,sw,eq\")"));
        assertTrue(wcs.contains("fireEventOnElement(\"INPUT\",\"name\",\"user\",1,\"settext\",\"alice\",\"false\")"));
        assertTrue(wcs.contains("fireEventOnElement(\"A\",\"innertext\",\"Help\",1,\"click\",\"NONE\",\"false\")"));
        assertTrue(wcs.contains("fireEventOnElement(\"INPUT\",\"name\",\"pass\",1,\"settext\",\"c2VjcmV0\",\"false\")"));
        // The table cell's mouseover ends with three position numbers, pinned here as 1, 2 and 3.
        assertTrue(wcs.contains(",1,2,3,\"mouseover\")"));
    }

    @Test
    public void checkPointFeedsTheFunctionGenerator() throws Exception {
        // The checkpoint adds the button to the map and writes rgb(0, 128, 255) as #0080FF, that
        // is 00, 80 and FF in hex.
        run(NEW+"CheckPointEvent_windowname::NONE;;windowtitle::Login page;;parenttitle::Login page;;windowindex::0;;id::login;;tagName::BUTTON;;type::submit;;innertext::Log in;;background-color::rgb(0, 128, 255)\n"+STOP,"");
        XMLNode element = (XMLNode)window(home+"/webscripts/search/search.map",0).getChildNodes().firstElement();
        assertEquals("login",element.getAttribute("ID"));
        assertEquals("#0080FF",element.getAttribute("background-color"));

        WFMessageHandler handler = (WFMessageHandler)EventProcessor.getInstance("127.0.0.1").getMessageHandler("WFT");
        WFFunctionGeneratorStateBean bean = handler.eventHandler.functionGeneratorBean;
        assertTrue(bean.getReadyState());
        assertEquals("Login page",bean.getMapIDProps().get("windowID"));
        bean.setFunction("editCheckInfo");
        // editCheckInfo is corrected to buttonCheckInfo for this BUTTON element.
        assertEquals("buttonCheckInfo",bean.getCorrectFunction(false));
        Map params = new HashMap();
        params.put("Element_ID",new String[]{(String)bean.getMapIDProps().get("elementID")});
        params.put("Property",new String[]{"value"});
        params.put("Value",new String[]{"Log in"});
        params.put("Case_ID",new String[]{"TC1"});
        // Parameters arrive as string arrays, and unused arguments are written as empty strings.
        assertEquals("buttonCheckInfo(\"login\",\"value\",\"Log in\",\"\",\"\",\"TC1\")",bean.constructFunction(params));
    }

    @Test
    public void learnModeWritesTheGivenMap() throws Exception {
        String map = testDir+"/projects/FileApp/conf/learned.map";
        // LearnModeOn writes learned elements to the given map; the sleep is needed because
        // nothing is expected back.
        run("NewScript:search Suite FileApp Browser Firefox 115\nLearnModeOn:"+map+"\n"
            +"LearnEvent_windowname::NONE;;windowtitle::Home;;parenttitle::Home;;windowindex::0;;id::q;;name::q;;type::text\n"
            +"LearnModeOff\nsleep 300\n","");
        XMLNode win = window(map,0);
        assertEquals("Home",win.getAttribute("ID"));
        assertEquals("q",((XMLNode)win.getChildNodes().firstElement()).getAttribute("ID"));
    }
}

/*
 * Runs the server once per JVM and gives every test a fresh copy of qehome. startServer starts
 * EventProcessor.main on a daemon thread, and the static port guard stops later test classes from
 * starting it again. copyTestDir copies qehome into a TemporaryFolder, exposes it through test.dir
 * and clears EventProcessor.processors. run() writes the session and page into that folder,
 * launches stubs/Toolbar.java in a separate JVM against the server's port and returns its merged
 * output. The mail helpers start GreenMail on another free port, point the project config at it
 * and read the received messages back as flat strings.
 */
package com.adventnet.qengine.serverfwk.jsp.core;

import com.adventnet.testtools.common.util.FileUtil;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the server once, on a free loopback port, and gives each test a new session and a copy
 * of qehome as the test dir; run() plays a session with the toolbar stand-in of stubs/.
 */
public abstract class ServerTestSupport {
    /**
     * Zero means no server has been started yet; once set, the port stays fixed for every later
     * test in the JVM.
     */
    static int port = 0;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected String testDir;
    protected String home;
    protected GreenMail mail = null;

    @BeforeClass
    public static void startServer() throws Exception {
        if(port != 0)
            return;
        // Binding port 0 lets the OS pick a free port, which is closed again at once so
        // EventProcessor can listen on it.
        ServerSocket free = new ServerSocket(0);
        port = free.getLocalPort();
        free.close();
        // EventProcessor.main keeps serving, so it runs on its own thread; as a daemon, that
        // thread does not keep the JVM alive after the tests.
        Thread server = new Thread(new Runnable(){
            public void run(){
                try{
                    EventProcessor.main(new String[]{String.valueOf(port)});
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        server.setDaemon(true);
        server.start();
        // Gives the server 500 ms to start listening before the first test connects.
        Thread.sleep(500);
    }

    @Before
    public void copyTestDir() throws Exception {
        // TemporaryFolder makes a new root for each test, so one test's reports and config edits
        // never reach the next.
        testDir = tmp.getRoot().getPath();
        FileUtil.doCopyDir("qehome",testDir);
        // Same property the other tests set to choose their qehome root.
        System.setProperty("test.dir",testDir);
        home = testDir+"/projects/FileApp";
        // Drops the processors kept from earlier sessions, so a test does not reuse one built for
        // a previous test's copy.
        EventProcessor.processors.clear();
    }

    /**
     * Starts an in-process mail server and points conf/qengine.properties at it.
     */
    protected void startMail() throws Exception {
        // Same free-port step as startServer, for the SMTP listener.
        ServerSocket free = new ServerSocket(0);
        int mailPort = free.getLocalPort();
        free.close();
        mail = new GreenMail(new ServerSetup(mailPort,"127.0.0.1","smtp"));
        mail.start();
        // Replaces the copied conf/qengine.properties with just the SMTP host and port.
        write("conf/qengine.properties","smtp_mail_server=127.0.0.1\nsmtp_mail_port="+mailPort+"\n");
    }

    @After
    public void stopMail() {
        // mail stays null when a test never called startMail.
        if(mail != null)
            mail.stop();
    }

    /**
     * The received mails, each as "to|subject|html" with the names of its attachments.
     */
    protected String[] mails() throws Exception {
        MimeMessage[] messages = mail.getReceivedMessages();
        String[] texts = new String[messages.length];
        for(int i=0; i<messages.length; i++){
            // Expects multipart content: part 0 is the HTML body, and each later part adds its
            // file name, e.g. "qa@localhost|Summary Report : FileApp|<html>|SummaryReport.zip".
            MimeMultipart parts = (MimeMultipart)messages[i].getContent();
            texts[i] = messages[i].getAllRecipients()[0]+"|"+messages[i].getSubject()+"|"+parts.getBodyPart(0).getContent();
            for(int p=1; p<parts.getCount(); p++)
                texts[i] += "|"+parts.getBodyPart(p).getFileName();
        }
        return texts;
    }

    protected String write(String name,String text) throws Exception {
        File file = new File(testDir,name);
        // Creates missing parent folders so nested names like
        // projects/FileApp/conf/suite.properties can be written; the returned path is what run()
        // passes to the client.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(),text);
        return file.getPath();
    }

    /**
     * Compiles the source against the built classes into a jar.
     */
    protected void jar(String source,String jarPath) throws Exception {
        File classes = tmp.newFolder();
        // A nonzero status from javac means compilation failed; the null streams send its messages
        // to the standard streams.
        if(ToolProvider.getSystemJavaCompiler().run(null,null,null,"-cp","target/classes","-d",classes.getPath(),source) != 0)
            throw new IllegalStateException("cannot compile "+source);
        new File(jarPath).getParentFile().mkdirs();
        JarOutputStream jar = new JarOutputStream(new FileOutputStream(jarPath));
        for(Iterator it = Files.walk(classes.toPath()).filter(Files::isRegularFile).iterator(); it.hasNext();){
            Path file = (Path)it.next();
            // Entry names are relative to the output folder and use forward slashes, as jar entry
            // names require.
            jar.putNextEntry(new ZipEntry(classes.toPath().relativize(file).toString().replace('\\','/')));
            jar.write(Files.readAllBytes(file));
        }
        jar.close();
    }

    protected void waitFor(String path) throws InterruptedException {
        // Polls every 100 ms for at most 10 seconds and does not fail if the file never appears;
        // the caller's later read or assertion fails instead.
        long end = System.currentTimeMillis()+10000;
        while(!new File(path).exists() && System.currentTimeMillis() < end)
            Thread.sleep(100);
        // An extra 300 ms so the writer can finish the file after it first appears.
        Thread.sleep(300);
    }

    protected String read(String path) throws Exception {
        return Files.readString(Paths.get(path));
    }

    /**
     * Plays the session lines through the stand-in against the page, and returns what it printed.
     */
    protected String run(String session,String page) throws Exception {
        // Runs Toolbar.java in source-file mode with the host, the server's port, and the paths of
        // the session and page files just written.
        Process p = new ProcessBuilder(System.getProperty("java.home")+"/bin/java","stubs/Toolbar.java","127.0.0.1",String.valueOf(port),
            write("session.txt",session),write("page.html",page)).redirectErrorStream(true).start();
        // Reads all output before waitFor, so the child cannot stall on a full pipe; stderr is
        // merged into the same stream.
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }
}

/*
 * STAND-IN for the browser with its recording toolbar, a host program that is not part of this
 * project. It connects to the server, sends the messages of a session file, prints every
 * message that it receives, and answers the play requests from a page file:
 *
 *   java stubs/Toolbar.java <host> <port> <session file> [<page file>]
 *
 * The session file holds one message a line (NewScript:..., StartRecord:, RecordEvent_...,
 * StartPlay: ..., ...), and these directives: "expect <text>" waits (30 s at most) for a
 * received message holding the text, "sleep <ms>" pauses, "page <file>" changes the page,
 * "mute" stops answering the play requests (a hung browser) and "unmute" answers again;
 * "mute snapshots" stops answering the screenshot requests alone.
 * A play step or action is answered SUCCESS when its element (id, name or text) occurs in the
 * page or when it names none, FAILED otherwise; a screenshot request gets a small image.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class Toolbar {
    static OutputStream out;
    static String page = "";
    static volatile boolean mute = false, muteSnapshots = false;
    static final List<String> received = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        Socket socket = new Socket(args[0], Integer.parseInt(args[1]));
        out = socket.getOutputStream();
        if (args.length > 3) page = Files.readString(Path.of(args[3]));
        Thread reader = new Thread(() -> read(socket));
        reader.start();
        int seen = 0;
        for (String line : Files.readAllLines(Path.of(args[2]))) {
            if (line.isBlank()) continue;
            if (line.startsWith("expect ")) {
                seen = expect(line.substring(7), seen);
            } else if (line.startsWith("sleep ")) {
                Thread.sleep(Long.parseLong(line.substring(6).trim()));
            } else if (line.equals("mute") || line.equals("unmute")) {
                mute = line.equals("mute");
            } else if (line.equals("mute snapshots")) {
                muteSnapshots = true;
            } else if (line.startsWith("page ")) {
                page = Files.readString(Path.of(line.substring(5).trim()));
            } else {
                System.out.println(">> " + line);
                send(line + "\0");
            }
        }
        Thread.sleep(300);
        socket.close();
        reader.join();
    }

    static int expect(String text, int from) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        synchronized (received) {
            while (System.currentTimeMillis() < end) {
                for (int i = from; i < received.size(); i++)
                    if (received.get(i).contains(text)) return i + 1;
                received.wait(100);
            }
        }
        System.out.println("!! no message with " + text);
        return from;
    }

    static void send(String message) throws Exception {
        send(message.getBytes("UTF-8"));
    }

    static synchronized void send(byte[] bytes) throws Exception {
        out.write(bytes);
        out.flush();
    }

    static void read(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                if (b != 0) {
                    message.write(b);
                    continue;
                }
                String text = message.toString("UTF-8").trim();
                message.reset();
                System.out.println("<< " + text);
                synchronized (received) {
                    received.add(text);
                    received.notifyAll();
                }
                answer(text);
            }
        } catch (Exception e) {
            System.out.println("connection closed");
        }
    }

    static void answer(String message) throws Exception {
        if (mute || (muteSnapshots && message.startsWith("<play_snapshot"))) return;
        Map<String, String> attrs = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(message);
        while (m.find())
            attrs.put(m.group(1), m.group(2).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
        if (message.startsWith("<play_snapshot")) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
            send("PlayPopUpSnapShot:SUCCESS " + png.size() + "\0");
            Thread.sleep(200);
            send(new byte[1024]);
            Thread.sleep(200);
            send(png.toByteArray());
            return;
        }
        boolean step = message.startsWith("<play_step");
        if (!step && !message.startsWith("<play_action")) return;
        List<String> names = new ArrayList<>();
        for (String prop : attrs.get("props").split(";;")) {
            String[] pair = prop.split("::", 2);
            if (pair.length == 2 && List.of("id", "name", "innertext").contains(pair[0]) && !pair[1].equals("NONE"))
                names.add(pair[1]);
        }
        Matcher arg = Pattern.compile("\"([^\"]*)\"").matcher(attrs.get("args"));
        for (int i = 0; attrs.get("function").equals("fireEventOnElement") && arg.find(); i++)
            if (i == 2) names.add(arg.group(1));
        boolean found = names.isEmpty() || names.stream().anyMatch(page::contains);
        String kind = step ? "PlayStatus:" : "PlayAction:";
        send(kind + (found ? "SUCCESS" : "FAILED " + attrs.get("function") + " : " + names.get(0) + " not found on the page") + "\0");
    }
}

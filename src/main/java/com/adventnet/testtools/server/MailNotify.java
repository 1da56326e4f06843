/*
 * Builds HTML mail bodies and passes every one of them to send. send checks for a server and a
 * recipient, sets up a JavaMail SMTP session and sends one multipart message with an optional file
 * attachment. sendSummaryReport turns a run's details table and counts into an HTML table.
 * callMailNotify writes one row per failure from nested ObjectPairContainers. Send errors are
 * printed to stdout rather than thrown, so callers cannot tell whether a mail went out.
 */
package com.adventnet.testtools.server;

import com.adventnet.qengine.serverfwk.util.ObjectPairContainer;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends the result mails through an SMTP server. Authenticates only when a user is given; the
 * to address may hold several addresses separated by commas.
 */
public class MailNotify {

    public MailNotify(){

    }

    /**
     * A plain HTML mail with no attachment.
     */
    public static void sendMail(String server,String port,String user,String pass,String to,String subject,String htmlBody){
        send(server,port,user,pass,to,subject,htmlBody,null);
    }

    /**
     * Mails the counts of a run with the link to its report, and the zip of its reports and
     * logs unless zipName is "NONE".
     */
    public static void sendSummaryReport(String server,String port,String user,String pass,String option,String to,Hashtable details,String zipName,String summaryLink,String tcPassed,String tcFailed,String scrPassed,String scrFailed,String type){
        StringBuffer body = new StringBuffer("<html><body><h3>Summary of the "+type+" run</h3><table border=\"1\">");
        // Detail rows follow Hashtable enumeration order; the "project" entry also names the
        // subject.
        for(Enumeration en = details.keys(); en.hasMoreElements();){
            Object key = en.nextElement();
            body.append("<tr><td>").append(key).append("</td><td>").append(details.get(key)).append("</td></tr>");
        }
        body.append("<tr><td>Test cases passed</td><td>").append(tcPassed).append("</td></tr><tr><td>Test cases failed</td><td>").append(tcFailed)
            .append("</td></tr><tr><td>Scripts passed</td><td>").append(scrPassed).append("</td></tr><tr><td>Scripts failed</td><td>").append(scrFailed)
            .append("</td></tr></table><p><a href=\"").append(summaryLink).append("\">Report</a></p></body></html>");
        // A zipName of "NONE" means no attachment; any other value is treated as a file path. For
        // example, the project FileApp gives the subject "Summary Report : FileApp".
        send(server,port,user,pass,to,"Summary Report : "+details.get("project"),body.toString(),"NONE".equals(zipName) ? null : zipName);
    }

    /**
     * One mail listing each failure: its case, severity, status, debug info and functionality.
     */
    public void callMailNotify(String server,String port,String user,String pass,String option,String to,String subject,ObjectPairContainer failures){
        StringBuffer body = new StringBuffer("<html><body><table border=\"1\"><tr><th>Case</th><th>Severity</th><th>Status</th><th>Debug info</th><th>Functionality</th></tr>");
        String[] keys = {"severity","status","debug_info","functionality"};
        // Names and values are parallel by index: name i is the case id, and value i is another
        // container holding that case's detail fields.
        for(int i=0; i<failures.getNoOfObjects(); i++){
            body.append("<tr><td>").append(failures.getAllObjectNames().elementAt(i)).append("</td>");
            ObjectPairContainer details = (ObjectPairContainer)failures.getObjectValue(i);
            for(int k=0; k<keys.length; k++){
                // A missing field shows as "--"; for example, a failure with only severity and
                // status gets "--" in its last two cells.
                int index = details.getAllObjectNames().indexOf(keys[k]);
                body.append("<td>").append(index == -1 ? "--" : details.getObjectValue(index)).append("</td>");
            }
            body.append("</tr>");
        }
        body.append("</table></body></html>");
        send(server,port,user,pass,to,subject,body.toString(),null);
    }

    static void send(String server,String port,String user,String pass,String to,String subject,String htmlBody,String attachment){
        // A blank server or address prints a note and returns, so an empty configured address
        // silences the mail.
        if(server == null || server.trim().equals("") || to == null || to.trim().equals("")){
            System.out.println("Mail not sent : no mail server or address configured");
            return;
        }
        Properties props = new Properties();
        props.put("mail.smtp.host",server.trim());
        // Port 25 is used when none is given.
        props.put("mail.smtp.port",(port == null || port.trim().equals("")) ? "25" : port.trim());
        // The authenticator is registered in every case, and mail.smtp.auth decides whether the
        // session uses it.
        final boolean auth = user != null && !user.trim().equals("");
        props.put("mail.smtp.auth",String.valueOf(auth));
        // These are final copies so the anonymous Authenticator can read them.
        final String authUser = user;
        final String authPass = pass;
        Session session = Session.getInstance(props,new Authenticator(){
            protected PasswordAuthentication getPasswordAuthentication(){
                return new PasswordAuthentication(authUser,authPass);
            }
        });
        try{
            MimeMessage message = new MimeMessage(session);
            // The user becomes the sender only when authenticating with a name that contains "@";
            // otherwise a fixed local sender is used.
            message.setFrom(new InternetAddress(auth && user.indexOf("@") != -1 ? user : "webtest@localhost"));
            // InternetAddress.parse splits a comma-separated list into several recipients.
            message.setRecipients(Message.RecipientType.TO,InternetAddress.parse(to));
            message.setSubject(subject);
            MimeMultipart content = new MimeMultipart();
            MimeBodyPart html = new MimeBodyPart();
            html.setContent(htmlBody,"text/html; charset=UTF-8");
            content.addBodyPart(html);
            if(attachment != null){
                MimeBodyPart zip = new MimeBodyPart();
                // If the attachment path cannot be read, the whole mail fails and the failure is
                // only printed below.
                zip.attachFile(new File(attachment));
                content.addBodyPart(zip);
            }
            message.setContent(content);
            Transport.send(message);
            System.out.println("Mail sent to "+to+" : "+subject);
        }
        catch(Exception e){
            System.out.println("Mail not sent to "+to+" : "+e);
        }
    }
}

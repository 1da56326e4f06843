/*
 * Builds one bug mail from a single failed case's properties and sends it through MailNotify.send,
 * using the SMTP settings loaded from the server's qengine properties. The recipient is the case's
 * emailid property, so if it is absent or blank, send skips the mail.
 */
package com.adventnet.testtools.server;

import com.adventnet.qengine.web.server.util.WebClientUtil;

import java.util.Hashtable;
import java.util.Properties;

/**
 * The "customised" bug mail: one mail for one failure, to the failure's emailid, through the
 * mail server of conf/qengine.properties.
 */
public class ProblemReporter {

    public ProblemReporter(Properties tcProp,Hashtable projectProperties,Hashtable replaceTable,Hashtable bugReport,String project,String session){
        Properties qeprop = WebClientUtil.loadqengineprop();
        String[] keys = {"id","severity","status","functionality","scriptname","logmessage","debug_info"};
        StringBuffer body = new StringBuffer("<html><body><h3>Bug report of ").append(project).append(" (session ").append(session).append(")</h3><table border=\"1\">");
        // Rows follow the keys order, and a property the case lacks shows as "--".
        for(int i=0; i<keys.length; i++)
            body.append("<tr><td>").append(keys[i]).append("</td><td>").append(tcProp.getProperty(keys[i],"--")).append("</td></tr>");
        body.append("</table><p>Mail format : ").append(bugReport.get("mail_format")).append("</p></body></html>");
        // The subject is built as "Bug : <id> (<severity>) in <project>", for example "Bug : login
        // (Major) in FileApp".
        MailNotify.send((String)qeprop.get("smtp_mail_server"),(String)qeprop.get("smtp_mail_port"),(String)qeprop.get("smtp_auth_user"),(String)qeprop.get("smtp_auth_pass"),
            tcProp.getProperty("emailid"),"Bug : "+tcProp.getProperty("id")+" ("+tcProp.getProperty("severity")+") in "+project,body.toString(),null);
    }
}

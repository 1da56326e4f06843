/*
 * Keeps one process-wide class loader whose parent is the loader of this class, so normal
 * parent-first delegation runs and findClass is reached only when the parent chain fails.
 * findClass then searches the zip files registered through addPathFile, in the order they were
 * added. getClassInstance builds a fresh URLClassLoader over a project's lib jars on every call,
 * with this singleton as parent. A project's jars are therefore consulted only after the classpath
 * and the added zips.
 */
package com.adventnet.testtools.framework.server;

import com.adventnet.testtools.common.util.GenericUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads classes from the classpath, then from the jars added to it and from a project's
 * lib/*.jar under the test dir.
 */
public class JarAndClassFileLoader extends ClassLoader {
    /**
     * Created lazily by the synchronized getLoaderInstance.
     */
    static JarAndClassFileLoader loader = null;
    /**
     * Searched in insertion order, and the first zip that holds the entry wins.
     */
    Vector zipFiles = new Vector();

    JarAndClassFileLoader(){
        super(JarAndClassFileLoader.class.getClassLoader());
    }

    public static synchronized JarAndClassFileLoader getLoaderInstance(){
        if(loader == null)
            loader = new JarAndClassFileLoader();
        return loader;
    }

    public Class getClassInstance(String project,String className) throws ClassNotFoundException {
        // listFiles returns null when the lib folder is missing; the loop guard then leaves the
        // URL list empty and loading falls back to the parent.
        File[] jars = new File(GenericUtil.getTestDir()+File.separator+"projects"+File.separator+project+File.separator+"lib").listFiles();
        Vector urls = new Vector();
        for(int i=0; jars != null && i<jars.length; i++){
            try{
                if(jars[i].getName().endsWith(".jar"))
                    urls.addElement(jars[i].toURI().toURL());
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        // Each call makes a new loader, so classes that two calls load from the project jars are
        // distinct Class objects.
        return new URLClassLoader((URL[])urls.toArray(new URL[0]),this).loadClass(className);
    }

    public synchronized void addPathFile(ZipFile zipFile){
        zipFiles.addElement(zipFile);
    }

    protected Class findClass(String name) throws ClassNotFoundException {
        // For example "my.LibReporter" becomes the entry "my/LibReporter.class".
        String entryName = name.replace('.','/')+".class";
        for(int i=0; i<zipFiles.size(); i++){
            ZipFile zip = (ZipFile)zipFiles.elementAt(i);
            ZipEntry entry = zip.getEntry(entryName);
            if(entry == null)
                continue;
            try{
                InputStream in = zip.getInputStream(entry);
                byte[] bytes = in.readAllBytes();
                in.close();
                return defineClass(name,bytes,0,bytes.length);
            }
            catch(Exception e){
                // A read or define failure in a zip that has the entry ends the search, and later
                // zips are not tried.
                throw new ClassNotFoundException(name,e);
            }
        }
        throw new ClassNotFoundException(name);
    }
}

/*
 * Collects the Class objects of one package by scanning every entry of the java.class.path
 * property: directories are walked recursively, using this object as the FileFilter that keeps
 * only directories and .class files, and any other existing entry is read as a JAR. Each matching
 * class is loaded with initialization, through the system class loader for directories or a
 * per-JAR URLClassLoader, and added to one shared Vector. All scanning happens inside the
 * constructor, so getPackageContents returns the finished list as soon as the object exists.
 */
package com.sun.java.forum.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

public class ListPackageContents implements FileFilter {
    private static final String CLASS_PATH = System.getProperty ("java.class.path");
    private static final String PATH_SEPARATOR = System.getProperty ("path.separator");
    private static final String FILE_SEPARATOR = System.getProperty ("file.separator");
    private static final String CLASS_EXTENSION = ".class";

    /**
     * The Java literal is two backslashes, which as a regex matches one backslash, the Windows
     * file separator.
     */
    private String fileRegex = "\\\\";
    private Vector packageContents = new Vector ();

    public ListPackageContents (Package pack, boolean inclSub) 
    {
        // On other platforms the separator itself serves as the regex (for example "/"), and it
        // turns relative paths into dotted names.
        if (!"\\".equals(FILE_SEPARATOR))
            fileRegex = FILE_SEPARATOR;

        StringTokenizer tokens = new StringTokenizer (CLASS_PATH, PATH_SEPARATOR);
        while (tokens.hasMoreTokens ()) {
            File file = new File (tokens.nextToken ());
            // Class path entries that do not exist are skipped.
            if (!file.exists ()) {
            } else if (file.isDirectory ()) {
                // The extra 1 also strips the separator after the root: for root "/cp" (length 3)
                // the offset is 4, so "/cp/java/lang" becomes "java/lang" and then "java.lang".
                checkDirectoryContents (file, pack, file.getAbsolutePath ().length () + 1, inclSub);
            } else {
                try {
                    // A null package name is passed because checkJARFileContents replaces it with
                    // the name of pack whenever pack is not null.
                    checkJARFileContents (file, pack, null, inclSub);
                } catch (Exception e) {
                    e.printStackTrace ();
                } // end of try-catch
            } // end of else
        } // end of while
    }

    /**
     * Keeps directories, so the walk can descend, and files whose names end in ".class"; anything
     * missing on disk is rejected.
     */
    public boolean accept (File pathName) {
        if (!pathName.exists ()) {
            return false;
        } else {
            if (pathName.isDirectory ())
                return true;
            else {
                try {
                    return pathName.getName ().endsWith (CLASS_EXTENSION);
                } catch (Exception e) {
                    return false;
                }
            }
        }
    }

    private void checkDirectoryContents (File directory, Package pack,
                                         int dirNameL, boolean inclSub) {
        File[] files = directory.listFiles (this);
        for (int i=0; i<files.length; i++) {
            File file = files [i];
            // Every depth uses the same offset, so pName is always relative to the class path root
            // and not to the current directory.
            String pName = file.getAbsolutePath ().substring (dirNameL);
            pName = pName.replaceAll (fileRegex, ".");            
            if (!file.exists ()) {
            } else {
                // A directory is entered when it is an ancestor of the package ("java" for
                // "java.lang") or, with inclSub, the package itself or anything below it.
                if ( file.isDirectory () &&
                     (pack.getName ().startsWith (pName) ||
                      (inclSub && pName.startsWith (pack.getName ())) ) )
                    {
                    checkDirectoryContents (file, pack, dirNameL, inclSub);
                } else {
                    // pName is already the dotted name relative to this class path entry.
                    String className = pName;
                    if (className.startsWith (pack.getName ())) {
                        // Drops the 6 characters of ".class", so "java.lang.String.class" becomes
                        // "java.lang.String".
                        className = className.substring (0, className.length ()-6);
                        try {
                            // Classes that Class.forName cannot find are skipped without a
                            // message.
                            packageContents.add (Class.forName (className, true,
                                                                ClassLoader.getSystemClassLoader ()));
                        } catch (ClassNotFoundException cnfe) { }
                    } // end of if                    
                } // end of else
            } // end of else
        } // end of for            
    }

    /**
     * Reads the JAR entries in order and loads each class of the package through a loader built
     * over that JAR, with the system loader as its parent.
     */
    private void checkJARFileContents (File jarFile, Package pack, String packageName,
                                       boolean inclSub)
        throws Exception {
        if (pack != null)
            packageName = pack.getName ();

        URL[] urls = {new URL ("file:".concat (jarFile.getAbsolutePath ()))};
        URLClassLoader classLoader = new URLClassLoader (urls,
                ClassLoader.getSystemClassLoader ());
        InputStream is = new BufferedInputStream (new FileInputStream (jarFile));
        JarInputStream jis = new JarInputStream (is);
        JarEntry entry;
        while ((entry = jis.getNextJarEntry ()) != null) {
            try {
                // JAR entries always use '/', so "java/lang/String.class" becomes
                // "java.lang.String.class".
                String className = entry.getName ().replace ('/', '.');
                // Entries of a package that only shares the prefix fail the package test below,
                // and subpackages pass it only with inclSub.
                if (className.startsWith (packageName) &&
                    className.endsWith (CLASS_EXTENSION)) {
                    className = className.substring (0, className.length ()-6);
                    // The package is everything before the last dot, so "java.lang.String" gives
                    // "java.lang"; a class with no dot gives "" because Math.max turns index -1
                    // into 0.
                    String entryPackage = className.substring (0, Math.max (0, className.lastIndexOf ('.')));
                    if (!entryPackage.equals (packageName) &&
                        !(inclSub && entryPackage.startsWith (packageName + ".")))
                        continue;
                    // Any exception while loading one entry is swallowed, so the scan goes on with
                    // the next entry.
                    packageContents.add (Class.forName (className, true, classLoader));
                } // end of if
            } catch (Exception e) {} // end of try-catch
        }
        // The stream and the loader are closed only after every entry has been read.
        jis.close ();
        classLoader.close ();
    }

    /**
     * Returns the live Vector that the scan filled, not a copy.
     */
    public Vector getPackageContents () {
        return packageContents;
    }
    /**
     * Prints every class found for java.lang and its subpackages, one per line, in Class.toString
     * form such as "class java.lang.String".
     */
    public static void main (String[] args)
    {
        ListPackageContents lpc =
            new ListPackageContents (Package.getPackage ("java.lang"), true);
        for (Iterator iter = lpc.getPackageContents ().iterator ();
             iter.hasNext ();) {
            Object item = iter.next ();
            System.out.println (item);
        }

    }

} // ListPackageContents

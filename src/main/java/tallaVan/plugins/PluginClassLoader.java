/*
 * Loads classes for one plugin folder. It looks first in the plugin's own directory, then in the
 * compiled-class cache, then in its registered jars, and only then falls back to the parent
 * loader. Callers register .class, .java and .jar paths through the add methods, which reject
 * relative, missing or misnamed paths. findPluginClasses then loads the registered class files and
 * every class in each jar, and keeps those assignable to Plugin. Directory paths are joined as
 * plain strings, so each directory argument is expected to end with a file separator.
 */
package tallaVan.plugins;

import com.tallavan.plugin.Plugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PluginClassLoader extends ClassLoader {
    private String m_PluginsDir;
    private String m_CacheDir;
    /**
     * Path of this plugin's folder relative to both the plugins dir and the cache dir, such as
     * "p1/".
     */
    private String m_RootDir;

    /**
     * Registered paths are kept in the order added, with duplicates allowed; jar order sets the
     * jar search order.
     */
    private LinkedList<String> m_ClassFiles = new LinkedList<String>();
    private LinkedList<String> m_JarFiles = new LinkedList<String>();
    private LinkedList<String> m_JavaFiles = new LinkedList<String>();

    public PluginClassLoader(String pluginsDir, String cacheDir, String rootDir) {
        m_RootDir = rootDir;
        m_PluginsDir = pluginsDir;
        m_CacheDir = cacheDir;
    }

    public String getRootDir() {
        return m_RootDir;
    }

    public String[] getJars() {
        return m_JarFiles.toArray(new String[0]);
    }

    public String[] getJavaFiles() {
        return m_JavaFiles.toArray(new String[0]);
    }

    public String[] getClassFiles() {
        return m_ClassFiles.toArray(new String[0]);
    }

    /**
     * Each check throws IllegalArgumentException before the path is added, so a rejected path is
     * never stored.
     */
    public void addJarFile(String fileName) {
        System.out.println("addJarFile: " + fileName);
        if (!new File(fileName).isAbsolute())
            throw new IllegalArgumentException("absolute path expected'" + fileName + "'");
        if (!new File(fileName).exists())
            throw new IllegalArgumentException("file does not exist'" + fileName + "'");
        if (!fileName.endsWith(".jar"))
            throw new IllegalArgumentException(".jar file expected'" + fileName + "'");
        m_JarFiles.add(fileName);
    }

    public void addClassFile(String fileName) {
        System.out.println("addClassFile: " + fileName);
        if (!new File(fileName).isAbsolute())
            throw new IllegalArgumentException("absolute path expected'" + fileName + "'");
        if (!new File(fileName).exists())
            throw new IllegalArgumentException("file does not exist '" + fileName + "'");
        if (!fileName.endsWith(".class"))
            throw new IllegalArgumentException(".class file expected'" + fileName + "'");
        m_ClassFiles.add(fileName);
    }

    public void addJavaFile(String fileName) {
        System.out.println("addJavaFile: " + fileName);
        if (!new File(fileName).isAbsolute())
            throw new IllegalArgumentException("absolute path expected'" + fileName + "'");
        if (!new File(fileName).exists())
            throw new IllegalArgumentException("file does not exist '" + fileName + "'");
        if (!fileName.endsWith(".java"))
            throw new IllegalArgumentException(".java file expected'" + fileName + "'");
        m_JavaFiles.add(fileName);
    }

    @Override
    protected Class loadClass(String name, boolean resolve)
            throws ClassNotFoundException {
        // Returning an already defined class is needed because defineClass throws LinkageError
        // when this loader defines the same name twice.
        Class clss = findLoadedClass(name);
        if (clss != null)
            return clss;

        // Plugin files are searched before the parent is asked, so a plugin's own copy of a class
        // wins over the parent's.
        clss = searchPluginFilesForClass(name);
        if (clss != null) {
            if (resolve)
                resolveClass(clss);
            return clss;
        }
        return super.loadClass(name, resolve);
    }

    @Override
    public URL getResource(String name) {
        try {
            // A file under the plugin folder wins over the parent's resource; any exception is
            // printed and gives null.
            File file = new File(m_PluginsDir + m_RootDir + name);
            if (!file.exists())
                return super.getResource(name);
            return file.toURI().toURL();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private String classToFileName(String className) {
        // "com.x.Foo" becomes "com/x/Foo.class" on a system that uses '/' as its separator.
        return className.replace('.', File.separatorChar) + ".class";
    }

    /**
     * Returns null when no directory or jar holds the class, or when reading fails with an
     * IOException.
     */
    public Class searchPluginFilesForClass(String className) {
        InputStream ins = null;
        ZipFile zipFile = null;
        try {
            int len = 0;
            String classFileName = classToFileName(className);
            File file = new File(m_PluginsDir + m_RootDir + classFileName);
            if (file.exists()) {
                ins = new FileInputStream(file);
                len = (int) file.length();
            } else {
                file = new File(m_CacheDir + m_RootDir + classFileName);
                if (file.exists()) {
                    ins = new FileInputStream(file);
                    len = (int) file.length();
                } else {
                    file = null;
                    for (String jarFileName : m_JarFiles) {
                        zipFile = new ZipFile(new File(jarFileName));
                        ZipEntry zipEntry;
                        // ZIP entry names always use '/', so the platform separator is converted
                        // back.
                        if ((zipEntry = zipFile.getEntry(classFileName.replace(File.separatorChar, '/'))) != null) {
                            ins = zipFile.getInputStream(zipEntry);
                            len = (int) zipEntry.getSize();
                            break;
                        }
                        // Jars without the entry are closed here; the jar that holds it stays open
                        // until its bytes are read.
                        zipFile.close();
                    }
                }
            }
            if (ins != null) {
                byte[] classBytes = new byte[len];
                int n;
                // A single read may return fewer bytes than asked, so the loop continues until len
                // bytes are filled.
                for (int i = 0; i < len; i += n)
                    n = ins.read(classBytes, i, len - i);
                ins.close();
                if (zipFile != null)
                    zipFile.close();
                // defineClass throws NoClassDefFoundError if the bytes declare a different class
                // name; tryToLoadPlugin catches that.
                return defineClass(className, classBytes, 0, classBytes.length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (ins != null)
                    ins.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the class only if it is assignable to Plugin, and null when it is missing or fails
     * to link with NoClassDefFoundError. Other errors propagate.
     */
    private Class tryToLoadPlugin(String className) {
        try {
            Class clss = loadClass(className);
            if (!Plugin.class.isAssignableFrom(clss))
                return null;
            System.out.println("load plugin: " + className);
            return clss;
        } catch (ClassNotFoundException e) {
            return null;
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }

    private String fileToClassName(String fileName) {
        if (!fileName.endsWith(".class"))
            throw new IllegalArgumentException(".class file expected'" + fileName + "'");
        // Strips ".class" and turns each separator into a dot, so "com/x/Foo.class" gives
        // "com.x.Foo".
        String className = fileName.substring(0, fileName.length() - 6);
        className = className.replaceAll("\\" + File.separator, ".");
        return className;
    }

    public LinkedList<Class> findPluginClasses() {
        LinkedList<Class> pluginClasses = new LinkedList<Class>();
        for (String classFile : m_ClassFiles) {
            String classFileName = null;
            // With plugins dir "/h/.tallaVan/plugins/" and root "p1/",
            // "/h/.tallaVan/plugins/p1/com/x/Foo.class" leaves "com/x/Foo.class". Class files
            // under neither the plugin root nor the cache root are skipped.
            String pre = m_PluginsDir + m_RootDir;
            if (classFile.startsWith(pre))
                classFileName = classFile.substring(pre.length());
            else {
                pre = m_CacheDir + m_RootDir;
                if (classFile.startsWith(pre))
                    classFileName = classFile.substring(pre.length());
            }
            if (classFileName != null) {
                String className = fileToClassName(classFileName);
                Class pluginClass = tryToLoadPlugin(className);
                if (pluginClass != null)
                    pluginClasses.add(pluginClass);
            }
        }
        for (String jarFileName : m_JarFiles) {
            try {
                // Every .class entry in each jar is tried; an IOException skips the rest of that
                // jar only.
                ZipFile zipFile = new ZipFile(new File(jarFileName));
                Enumeration enm = zipFile.entries();
                while (enm.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) enm.nextElement();
                    String className = entry.getName();
                    if (className.endsWith(".class")) {
                        // zip entry names always use '/' as separator
                        className = className.substring(0, className.length() - 6).replace('/', '.');
                        Class pluginClass = tryToLoadPlugin(className);
                        if (pluginClass != null)
                            pluginClasses.add(pluginClass);
                    }
                }
                zipFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return pluginClasses;
    }
}

/*
 * Finds, compiles and loads plugins kept under a .tallaVan folder in the user's home directory,
 * then creates plugin instances for a document. loadPluginClasses gives each non-hidden subfolder
 * of the plugins directory its own PluginClassLoader and scans it recursively for source, class
 * and jar files. It compiles each source into a parallel cache folder, collects the classes each
 * loader reports as plugins, and adds three built-in plugin classes. instantiatePlugins works only
 * on classes collected so far, so it finds nothing before loadPluginClasses has run.
 */
package tallaVan.plugins;

import com.tallavan.elements.Document;
import com.tallavan.plugin.Plugin;
import com.tallavan.plugins.example1.Example1;
import com.tallavan.plugins.gcodeplugin.GCodePlugin;
import com.tallavan.plugins.gcodeplugin.HullCarverPlugin;

import tallaVan.DraftDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

public class PluginManager {
    /**
     * One loader per plugin subfolder, in the order the directory listing returns them.
     */
    private LinkedList<PluginClassLoader> m_Plugins = new LinkedList<PluginClassLoader>();

    private String m_PluginsDir;
    private String m_CacheDir;
    /**
     * Filled by loadPluginClasses, which appends on every call without clearing.
     */
    private LinkedList<Class> m_PluginClasses = new LinkedList<Class>();

    public PluginManager() {
        String userhome = System.getProperty("user.home");
        // With home "/h" this gives "/h/.tallaVan/plugins/" and "/h/.tallaVan/pluginsclasscache/";
        // the trailing separators let paths be joined by plain concatenation.
        String apphome = userhome + File.separator + ".tallaVan" + File.separator;
        m_PluginsDir = apphome + "plugins" + File.separator;
        m_CacheDir = apphome + "pluginsclasscache" + File.separator;
        (new File(m_CacheDir)).mkdirs();
    }



    /**
     * Returns an anonymous Plugin whose onLoad prints its class name and whose onLoadDocument does
     * nothing.
     */
    private Plugin createPlugin() {
        return new Plugin() {
            @Override
            public void onLoad() {
                System.out.println("Load plugin " + getClass().getName());
            }

            public void onLoadDocument(Document document) {
            }


        };
    }

    /**
     * Returns true once the compiler has run, whether or not compilation passed. It returns false
     * when no compiler is available or any exception occurs.
     */
    public boolean compilePlugin(PluginClassLoader spec, String fileName) throws NoClassDefFoundError {
        try {
            if (!fileName.endsWith(".java"))
                throw new IllegalArgumentException(".java file expected");
            System.out.print("compile: " + fileName + " : ");
            // "/h/.tallaVan/plugins/p1/com/x/Foo.java" loses the plugins dir and "p1/" to give
            // "com/x/Foo.java", then "com/x/Foo.class".
            String classFileName = fileName.substring(m_PluginsDir.length() + spec.getRootDir().length());
            classFileName = classFileName.substring(0, classFileName.length() - 5) + ".class";
            File classFile = new File(m_CacheDir + spec.getRootDir() + classFileName);
            File sourceFile = new File(fileName);
            if (classFile.exists()) {
            }
            // The system compiler is null when the running Java has no compiler.
            JavaCompiler jc = ToolProvider.getSystemJavaCompiler();
            if (jc == null) {
                System.out.println("no javac compiler found - install JDK manually");
                return false;
            }
            StandardJavaFileManager stdFileManager = jc.getStandardFileManager(null, null, null);
            Iterable fileObjects = stdFileManager.getJavaFileObjects(fileName);
            DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();

            String classDirName = m_CacheDir + spec.getRootDir();
            File classDir = new File(classDirName);
            classDir.mkdirs();
            List<String> opts = new ArrayList<String>();
            String path = System.getProperty("java.class.path");
            for (String jar : spec.getJars()) {
                // The plugin's jars are appended to the application's own class path, so plugin
                // sources can use both.
                path = (path != null && !path.isEmpty() ? path + File.pathSeparator : "") + jar;
            }
            opts.addAll(Arrays.asList("-classpath", path));
            // javac places output by package under the cache root, so the file reaches
            // classDirName + classFileName only when the package matches the folder path.
            // Otherwise addClassFile throws and the method returns false.
            opts.addAll(Arrays.asList("-d", classDirName));
            JavaCompiler.CompilationTask compileTask = jc.getTask(null, stdFileManager, diagnostics, opts, null, fileObjects);
            boolean pass = compileTask.call();
            if (!pass) {
                System.out.println("fail '" + fileName + "' failed");
                for (Diagnostic d : diagnostics.getDiagnostics()) {
                    System.out.println(d.getMessage(null));
                }
            } else {
                System.out.println("OK");
                spec.addClassFile(classDirName + classFileName);
            }
            stdFileManager.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }



    private String fileToClassName(String fileName) {
        // Strips ".class" or ".java" and turns separators into dots; other names keep their
        // extension.
        if (fileName.endsWith(".class"))
            fileName = fileName.substring(0, fileName.length() - 6);
        else if (fileName.endsWith(".java"))
            fileName = fileName.substring(0, fileName.length() - 5);
        return fileName.replaceAll("\\" + File.separator, ".");
    }

    private String classToFileName(String className) {
        return className.replace('.', File.separatorChar) + ".class";
    }

    public void scanForPluginClasses(PluginClassLoader spec, String scanDir) {
        // list() returns null when scanDir is not a readable directory, so the scan simply stops.
        String[] fileNames = (new File(scanDir)).list();
        if (fileNames == null)
            return;
        for (String name : fileNames) {
            if (name.startsWith("."))
                continue;
            // scanDir must end with a separator, because names are appended directly.
            String filePath = scanDir + name;
            if (new File(filePath).isDirectory())
                scanForPluginClasses(spec, filePath + File.separator);
            else if (filePath.endsWith(".java")) {
                spec.addJavaFile(filePath);

            } else if (filePath.endsWith(".class"))
                spec.addClassFile(filePath);
            else if (filePath.endsWith(".jar"))
                spec.addJarFile(filePath);
        }
    }

    public LinkedList<Plugin> instantiatePlugins(DraftDocument document) {
        LinkedList<Plugin> list = new LinkedList<Plugin>();
        for (Class pluginClass : m_PluginClasses) {
            try {
                // newInstance needs an accessible no-argument constructor. Any exception here or
                // in onInit or onLoad skips only this plugin.
                Plugin plugin = (Plugin) pluginClass.newInstance();
                plugin.onInit(plugin.getClass().getName(), document.getDocumentProxy());
                plugin.onLoad();
                list.add(plugin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Scans the plugins directory, compiles plugin sources and collects the plugin classes.
     */
    public void loadPluginClasses() {
        System.out.println("Scan for plugins in '" + m_PluginsDir + "'");
        String[] fileNames = (new File(m_PluginsDir)).list();
        if (fileNames != null) {
            for (String fileName : fileNames) {
                if (fileName.startsWith("."))
                    continue;
                String filePath = m_PluginsDir + fileName;
                if (!(new File(filePath)).isDirectory())
                    continue;
                try {
                    // The root dir is the subfolder name plus a separator, such as "p1/", matching
                    // how PluginClassLoader joins paths.
                    PluginClassLoader spec = new PluginClassLoader(m_PluginsDir, m_CacheDir, fileName + File.separator);
                    m_Plugins.add(spec);
                    scanForPluginClasses(spec, m_PluginsDir + fileName + File.separator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Compiling after every scan and before findPluginClasses matters. Each compile registers
        // its class file, which findPluginClasses then loads.
        for (PluginClassLoader spec : m_Plugins)
            for (String javaFile : spec.getJavaFiles())
                compilePlugin(spec, javaFile);
        for (PluginClassLoader spec : m_Plugins) {
            m_PluginClasses.addAll(spec.findPluginClasses());
        }
        // Built-in plugins come after the discovered ones and are loaded by this class's own
        // loader, not by a plugin loader.
        m_PluginClasses.add(Example1.class);
        m_PluginClasses.add(GCodePlugin.class);
        m_PluginClasses.add(HullCarverPlugin.class);

    }


}

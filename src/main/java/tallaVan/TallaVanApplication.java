/*
 * Starts the drawing application. main reads the -noconsole and -developmode flags and, unless
 * told not to, routes System.out and System.err into JavaConsole. It hooks F12 to the console,
 * rejoins a split Windows file path, then constructs and runs the application. The constructor
 * loads shortcuts, registration, fill patterns and plugin classes, then records itself as the
 * instance getApplication returns. Framework hooks set the look and feel, register the .jdwg type,
 * install templates and supply the About and Preferences actions. reconfigureAll pushes the
 * current configuration into shared colour and line settings and refreshes every open document,
 * window and view.
 */
package tallaVan;

import ch.randelshofer.quaqua.QuaquaManager;

import com.tallavan.plugin.proxies.ApplicationProxy;

import jApp.Application;
import jApp.DocumentView;
import jApp.MenuAction;
import jApp.PartFactory;
import jApp.SplashScreen;
import jApp.utils.GlobalEventHook;

import tallaVan.dialogs.ConfigParameters;
import tallaVan.dialogs.FillPatternsDialog;
import tallaVan.dialogs.RegistrationDialog;
import tallaVan.dialogs.ShortcutsDialog;
import tallaVan.e2.LineStyle;
import tallaVan.icons.Icons;
import tallaVan.plugins.PluginManager;
import tallaVan.templates.Templates;

import java.awt.Color;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

/**
 * tallaVan main class.
 */

public class TallaVanApplication extends Application {

	/**
	 * Set only by main while scanning arguments, before the application is constructed; the
	 * constructor reads developmode.
	 */
	static boolean noconsole = false;
	static boolean developmode = false;
	
	public PluginManager getPluginManager() {
		return m_PluginManager;
	}

	/**
	 * Assigned as the constructor's last step, so getApplication returns null until a
	 * TallaVanApplication has been fully constructed.
	 */
	private static TallaVanApplication m_TallaVanApplication;
	
	private ApplicationProxy m_ApplicationProxy;
	private PluginManager m_PluginManager;
	
	public ApplicationProxy getApplicationProxy() {
		return m_ApplicationProxy;
	}

	/**
	 * Field initialisers run after super(args) returns and before the constructor body, so this
	 * object exists for every statement below but not during the superclass constructor.
	 */
	public ConfigParameters m_ConfigParameters = new ConfigParameters(this);
	public ShortcutsDialog m_ShortcutsDialog;
	public RegistrationDialog m_Registration;
	
	public TallaVanApplication(String args[]) {
		super(args);
		
		ShortcutsDialog.load(this);
		m_Registration = new RegistrationDialog(this);
		
		// Because this runs after super(args), only code that reads these launch flags later sees
		// them turned on.
		if(developmode) {
			m_OnLaunchOpenLatestFile = true;
			m_OnLaunchOpenNewFile = true;
		}
		
		m_ApplicationProxy = new ApplicationProxy(this);
		FillPatternsDialog.readPatterns(this);

		m_PluginManager = new PluginManager();		
		m_PluginManager.loadPluginClasses();

		m_TallaVanApplication = this;
	}
	
	static public TallaVanApplication getApplication() {
		return m_TallaVanApplication;
	}

	/**
	 * Reads the stream line by line and rejoins the lines with the platform line separator, so
	 * "a\nb" becomes "a", separator, "b", separator, always ending in a separator. On a read or
	 * close failure the returned string is the exception's toString instead of the content.
	 */
	public static String loadString(InputStream in) {
		StringBuffer contents = new StringBuffer();
		BufferedReader input = null;
		try {
			InputStreamReader insr = new InputStreamReader(in);
			input = new BufferedReader(insr);
			String line = null;
			while ((line = input.readLine()) != null){
				contents.append(line);
				contents.append(System.getProperty("line.separator"));
			}
		}
		catch (FileNotFoundException ex) {
			return ex.toString();
		} catch (IOException ex) {
			return ex.toString();
		}
		finally {
			try {
				if (input != null) {
					input.close();
				}
			}
			catch (IOException ex){
				return ex.toString();
			}
		}
		return contents.toString();
	}
	
	/**
	 * Replaces the first <name> tag in text with the value of that system property. A property
	 * that is not set appears as the text "null", because StringBuffer.append writes a null string
	 * that way.
	 */
	private static String insertProperty(String text,String name) {
		StringBuffer property = new StringBuffer();
		property.append(System.getProperty(name));
		
		String separator = System.getProperty("file.separator");
		// replaceFirst treats a backslash in the replacement as an escape, so on Windows each one
		// is doubled first; C:\jre becomes C:\\jre in the buffer and is inserted as C:\jre.
		if(separator.equals("\\")) {
			int i = 0;
			while((i = property.indexOf(separator,i)) >= 0) {
				property.insert(i, separator);
				// Skipping two characters steps past both the original and the inserted backslash,
				// so the same backslash is not found and doubled again.
				i += 2;
			}
		} 
		return text.replaceFirst("<"+name+">",property.toString());
	}

	private JFrame setUpSplashAndAbout() {
		// The registration check decides whether the splash shows the registered name or the
		// evaluation notice; the expiry date is formatted either way.
		boolean regok = m_Registration.checkRegistration();
	
		String regstring = regok?RegistrationDialog.getRegisrationValue("whom"):"Unregistered <br>(Evaluation Copy)";
		String regstring2 = DateFormat.getDateInstance().format(RegistrationDialog.getExpires());

		ImageIcon splashIcon = PartFactory.loadIcon("splash.gif");
		
		String aboutText = loadString(TallaVanApplication.class.getResourceAsStream("splashtemplate.html"));
		aboutText = aboutText.replaceFirst( "<version>", getVersion() );
		aboutText = aboutText.replaceFirst( "<registered>", regstring );
		aboutText = aboutText.replaceFirst( "<expires>", regstring2 );
		aboutText = aboutText.replaceFirst( "<copyright>", this.getCopyright().replace("/","<br>") );
		
    	final int DISPLAY_DELAY = 1000; 
		final int LEFT_INSET = 150;
		final int BOTTOM_INSET = 80;
    	// The splash and the About window receive the same icon, text and inset values.
    	SplashScreen.flashSplash(DISPLAY_DELAY,splashIcon,aboutText,LEFT_INSET,BOTTOM_INSET);

    	AboutScreen about = new AboutScreen(splashIcon,aboutText,LEFT_INSET,BOTTOM_INSET);
		
		String license = loadString(TallaVanApplication.class.getResourceAsStream("license.html"));		
		about.addPage("License", license);
		String infoText = loadString(TallaVanApplication.class.getResourceAsStream("infotemplate.html"));
		infoText = insertProperty(infoText,"java.class.path");
		infoText = insertProperty(infoText,"java.class.version");
		infoText = insertProperty(infoText,"java.home"); //jre directory
		infoText = insertProperty(infoText,"java.vendor");
		infoText = insertProperty(infoText,"java.version");
		
		infoText = insertProperty(infoText,"java.vm.version");
		infoText = insertProperty(infoText,"java.vm.vendor");
		infoText = insertProperty(infoText,"java.vm.name");
		
		// Free heap is shown in kilobytes by integer division, so 5,000,000 bytes gives 4882kB.
		infoText = infoText.replaceFirst("<freememory>",Long.toString(Runtime.getRuntime().freeMemory()/1024)+"kB");
		about.addPage("Sys Info", infoText);
						
		return about;
	}
	
    private JFileChooser m_FakeFileChooser;
    private JFileChooser m_RealFileChooser;
    private FileDialog m_FileDialog;

    @Override
	public JFileChooser getFileChooser() {
        // The framework's chooser is fetched in either mode, because the substitute chooser keeps
        // its current directory there. The last directory therefore carries over when the
        // native-dialog setting changes.
        if(m_RealFileChooser == null) {
            m_RealFileChooser = super.getFileChooser();
        }
        
        if(!ConfigParameters.m_UseNativeFileDialogs.booleanValue()) {
            // return real file chooser
            return m_RealFileChooser;
        }
        
        // return a fake file chooser which creates java.awt.FileDialog
        if(m_FakeFileChooser == null) {
            // Only the methods overridden here go through an AWT FileDialog. m_SelectedFile holds
            // the last approved file. m_FileFilter holds the description of the most recently
            // added filter, which becomes the dialog's initial file name once and is then cleared.
            m_FakeFileChooser = new JFileChooser() {
                File m_SelectedFile;
                String m_FileFilter;
                
                @Override
				public int showDialog(Component parent, String approveButtonText){
                    System.out.println("FIXME showDialog(Component,String) not supported for AWT FileDialog");
                    return JFileChooser.APPROVE_OPTION;
                }
                
                @Override
				public int showOpenDialog(Component parent){
                    // Clearing first means a cancelled dialog leaves getSelectedFile returning
                    // null rather than an earlier choice.
                    m_SelectedFile = null;
                    
                    // The cast needs the parent to be a Frame or null.
                    FileDialog fd = new FileDialog((Frame)parent,"Open",FileDialog.LOAD);
                    
                    fd.setDirectory(m_RealFileChooser.getCurrentDirectory().getAbsolutePath());
                    if(m_FileFilter != null) {
                        fd.setFile(m_FileFilter);
                    }
                    // FileDialog is modal, so this blocks until the user closes it; getFile
                    // returns null when the dialog is cancelled.
                    fd.setVisible(true);
                    m_FileFilter = null;
                    if(fd.getFile() != null) {
                        // The file is built from the dialog's directory plus the name. That
                        // directory is stored in the real chooser, so the next open or save dialog
                        // starts there.
                        m_SelectedFile = new File(fd.getDirectory()+File.separator+fd.getFile());
                        setCurrentDirectory(new File(fd.getDirectory()));
                        return APPROVE_OPTION;
                    } else {
                        return CANCEL_OPTION;
                    }
                }
                
                @Override
				public int showSaveDialog(Component parent){
                    m_SelectedFile = null;
                    // Unlike the open dialog, the save dialog is owned by the application's active
                    // window rather than the passed parent.
                    FileDialog fd = new FileDialog(getApplication().getActiveWindow(),"Save",FileDialog.SAVE);
                    
                    fd.setDirectory(m_RealFileChooser.getCurrentDirectory().getAbsolutePath());
                    if(m_FileFilter != null) {
                        fd.setFile(m_FileFilter);
                    }
                    fd.setVisible(true);
                    m_FileFilter = null;
                    if(fd.getFile() != null) {
                        m_SelectedFile = new File(fd.getDirectory()+File.separator+fd.getFile());
                        setCurrentDirectory(new File(fd.getDirectory()));
                        return APPROVE_OPTION;
                    } else {
                        return CANCEL_OPTION;
                    }
                }
                
                @Override
				public void addChoosableFileFilter(FileFilter filter){
                    super.addChoosableFileFilter(filter);
                    // The description is kept only until the next open or save dialog uses it;
                    // each added filter overwrites the one before.
                    m_FileFilter = filter.getDescription();
                }
                
                @Override
				public File getSelectedFile(){
                    return m_SelectedFile;
                }
                
                @Override
				public File getCurrentDirectory(){
                    return m_RealFileChooser.getCurrentDirectory();
                }
                
                @Override
				public void setCurrentDirectory(File dir){
                    m_RealFileChooser.setCurrentDirectory(dir);
                }
            };
        }
        return m_FakeFileChooser;
    }

    /**
     * On Mac OS the system look and feel is chosen whatever is passed; elsewhere the argument
     * picks system or cross-platform. Failures are printed and otherwise ignored.
     */
    private static void setLookAndFeel(boolean nativeLAF) {
		try{
			boolean ok = false;
			if(inMacOS()) {
				nativeLAF = true;
			} 
			
			// use system or cross-platform Look and Feel
			if(!ok) {
				String name = nativeLAF?UIManager.getSystemLookAndFeelClassName():
					UIManager.getCrossPlatformLookAndFeelClassName();
				UIManager.setLookAndFeel(name);
				System.setProperty("sun.awt.noerasebackground", "true");
			}
			
		} catch(Exception e){
			e.printStackTrace(System.err);
		}
	}

	@Override
	protected void initApplication() {
		// Associates DraftDocument with the .jdwg extension, its MIME type and display name
		// through the framework's file type registry.
		new jApp.FileTypeRegistry().registerFileType(DraftDocument.class, ".jdwg", "application/x-tallavan-drawing", "TallaVan Drawing");
	}
	
    @Override
	protected void initialized() {
	}

	/**
	 * On Mac OS, Quaqua is installed first so a stored name of "Quaqua" can be matched below. A
	 * non-empty configured name is compared with the display names of the installed look and
	 * feels, and the first match is applied. If nothing matches, the current look and feel stays.
	 * An empty name selects the system look and feel.
	 */
	private void tryLookAndFeels() {
		String name = ConfigParameters.m_LookAndFeel.stringValue();
		
		if(inMacOS()) {
			// install Quaqua Look and Feel
			try {
				String cn = QuaquaManager.getLookAndFeel().getClass().getCanonicalName();
				System.out.println("Quaqua Look and Feel installed, version "+QuaquaManager.getVersion());
				UIManager.installLookAndFeel("Quaqua",cn);
			} catch (Throwable t) {
				System.out.println("Failed to install 'Quaqua' Look and Feel");
			}
		}
		
		try {
			if(!name.equals("")) {  
				UIManager.LookAndFeelInfo info[] = UIManager.getInstalledLookAndFeels();
				
				for (int i = 0; i < info.length; i++) {
					if(name.equals(info[i].getName())) {
						UIManager.setLookAndFeel(info[i].getClassName());
						return;
					}
				}
			} else {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				ConfigParameters.m_LookAndFeel.setValue(name);
				return;
			}
		} catch (Throwable t) {
			System.out.println("Failed to set Look and Feel '"+name+"'");
		}
	}
	
    @Override
	protected void setLookAndFeel() {
    	// The look and feel is set before the icon class and the shortcuts dialog are created, so
    	// Swing components built afterwards pick it up. reconfigureAll then applies the colour
    	// settings.
    	tryLookAndFeels();
    	PartFactory.setImageIconClass(Icons.class);
    	
    	m_Registration.checkRegistration();
    	
		m_ShortcutsDialog = new ShortcutsDialog(this);
		reconfigureAll();
	}

    @Override
	public Action createAboutMenuAction() {
    	// The instance initializer builds the About window when the action is created, which also
    	// flashes the splash at that moment. Each later use of the menu item only shows that same
    	// window again.
    	return new MenuAction("About "+getShortName()+"...") { 
    		Frame aboutwindow;
    		{
    			aboutwindow = setUpSplashAndAbout();
    		}
    		public void actionPerformed(ActionEvent e) { 
    			aboutwindow.setVisible(true); 
    		}
    	};
    }
	
    @Override
	public Action createPreferencesMenuAction() {
    	return new MenuAction("Preferences...") { 
    		public void actionPerformed(ActionEvent e) { 
    			m_ConfigParameters.showDialog(null);
    		}
    	};
    }

    /**
     * Static colour, inversion and line-width settings are updated first. Then each open
     * document's shape caches are cleared and every window is reconfigured and its views resized,
     * so drawing uses the new values. An exception is printed and ends the rest of the pass.
     */
    public void reconfigureAll() {
		try {
			ColoredImage.setUseInverseColor(ConfigParameters.m_InvertColors.booleanValue()
					, (Color)ConfigParameters.m_ForegroundColor.getValue()
					, (Color)ConfigParameters.m_BackgroundColor.getValue());
			LineStyle.setOnepixelWidth(ConfigParameters.m_IgnoreLineWidths.booleanValue());
			DraftView.setUseInverseColor(ConfigParameters.m_InvertColors.booleanValue());
			RenderContext.configColor((Color)ConfigParameters.m_SelectedColor.getValue(),(Color)ConfigParameters.m_HiliteColor.getValue(),null,null);
			
			ListIterator li = this.getDocuments().listIterator();
			while(li.hasNext()) {
				// Every document must be a DraftDocument and every window a DraftWindow; any other
				// type throws ClassCastException, which the catch below prints.
				DraftDocument document = (DraftDocument)li.next();
				document.getShapeSpace().clearAllCaches();
				
				ListIterator wli = document.getWindows().listIterator();
				while(wli.hasNext()) {
					DraftWindow window = (DraftWindow)wli.next();
					window.reconfigWindow();
					
					Collection views = window.getViews();
					Iterator vi = views.iterator();
					while(vi.hasNext()) {
						DocumentView view = (DocumentView)vi.next();
						view.resize();
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
    }
        
    @Override
	protected void installTemplates() {
    	// The fill-pattern file is installed under the application's base file name. Each ISO page
    	// template keeps its resource name, while the performance test template is installed with
    	// a leading dot.
    	installFile(getApplicationFileNameBase()+".patterns", Templates.class.getResourceAsStream("tallaVan.patterns"));

    	installTemplate("ISO-A4.jdwg",Templates.class.getResourceAsStream("ISO-A4.jdwg"));
    	installTemplate("ISO-A3.jdwg",Templates.class.getResourceAsStream("ISO-A3.jdwg"));
    	installTemplate("ISO-A2.jdwg",Templates.class.getResourceAsStream("ISO-A2.jdwg"));
    	installTemplate("ISO-A1.jdwg",Templates.class.getResourceAsStream("ISO-A1.jdwg"));
    	installTemplate("ISO-A0.jdwg",Templates.class.getResourceAsStream("ISO-A0.jdwg"));
    	installTemplate(".performancetest.jdwg",Templates.class.getResourceAsStream("performancetest.jdwg"));
    }

    /**
     * On Windows, all arguments after -open are rejoined with single spaces. If that path exists,
     * args becomes just {"-open", path}, so {"-open","C:\My","Drawing.jdwg"} becomes
     * {"-open","C:\My Drawing.jdwg"}. Other platforms, fewer than three arguments, a first
     * argument other than -open, or a joined path that does not exist leave args unchanged.
     */
    public static String[] winFix(String args[]) {
		if(!Application.inWindows()) {
			return args;
		}
		if(args.length >= 3 && args[0].equals("-open")) {
			String filename = args[1];
			
			for(int i=2;i<args.length;i++) {
				filename = filename+" "+args[i];
			}

			java.io.File f = new java.io.File(filename);
			if(f.exists()) {
				args = new String[2];
				args[0] = "-open";
				args[1] = filename;
			}
		} 

		return args;
    }

	@Override
	protected void openDocuments() {	
		boolean TESTING = false;
		
		super.openDocuments();
	}
    private static void createConsole() {
    	// JavaConsole stores the current streams before they are replaced and reports its own
    	// document errors to the old error stream. Running this before anything else prints lets
    	// early output reach the console window.
    	System.setOut(JavaConsole.createOutStream(System.out));
    	System.setErr(JavaConsole.createErrStream(System.err));
    }

	/**
	 * Flags are scanned before the console and the application exist because both depend on them.
	 * Any Throwable from startup or run is printed rather than rethrown, so with the console
	 * active it appears in the console window.
	 */
	public static void main(String args[]) throws Exception {
	    try {
	    	for(String arg:args) {
	    		if("-noconsole".equals(arg)) {
	    			noconsole = true;
	    		}
	    		if("-developmode".equals(arg)) {
	    			developmode = true;
	    		}
	    	}	    		
		    
	    	if(!noconsole) {
	    		createConsole();
	    	}
	    	
			GlobalEventHook.init();
			GlobalEventHook.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent ke) {
					// Key code 123 is KeyEvent.VK_F12. It toggles the console window and forces it
					// to the front, and a minimised console is made visible rather than hidden.
					if(ke.getKeyCode() == 123) { // F12
						JavaConsole.openConsole(false,true,true);
					}
				}
			});
			
	    	// Rejoining the path happens before construction so the framework receives the whole
	    	// file name as one argument.
	    	args = winFix(args);
			TallaVanApplication app = new TallaVanApplication(args);
		
		    app.run();
			GlobalEventHook.init();
	    } catch(Throwable e) {
	    	e.printStackTrace();
	    }
	}

}

/*
 * Reads plugins.xml from a plugins directory under the application directory, creating that
 * directory if needed, and turns its elements into toolbar buttons that hold rule sets. The
 * constructor starts the parse. Each start tag goes to one load method, and those methods pass
 * state to each other through fields, so the file must give toolbar before tab, tab before
 * rulebutton, rulebutton before ruleset, and ruleset before rule. An exception ends the parse and
 * is printed, and what was built up to that point stays in place.
 */
package tallaVan.plugins;

import jApp.PopupButton;

import tallaVan.DraftDocument;
import tallaVan.DraftRule;
import tallaVan.DraftWindow;
import tallaVan.PagedToolBar;
import tallaVan.RuleSet;
import tallaVan.ToolBarTab;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticListener;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class Plugins
{
	private Object lastPage;
	private DraftDocument document;
	private DraftWindow window;
	private PagedToolBar toolbar;
	private ToolBarTab tab;
	/**
	 * Set by tryLoadPlugins. loadRuleSet resolves icon names against it, so icon="a.png" means
	 * a.png inside this directory.
	 */
	private File pluginHome;
	/**
	 * Rule set opened by the latest ruleset element. loadRule adds to it, so each rule element
	 * needs a ruleset before it.
	 */
	private RuleSet ruleSet;
	private PopupButton ruleSetButton;
	
	/**
	 * Parses the plugin file right away, so d must already supply its application and toolbars.
	 */
	public Plugins(DraftDocument d,DraftWindow w)
	{ document = d;
		window = w;
		tryLoadPlugins();
	}

	public Object compile(String classname)
	{
		return null;
	}

	public void loadPlugins2()
	{
		// Only prints the names of the entries in the plugin directory. The local variable leaves
		// the pluginHome field unchanged.
		File pluginHome = new File(document.getApplication().getApplicationDirName()+"/plugins");
		pluginHome.mkdirs();
		File []files = pluginHome.listFiles();
		if(files!=null)
		{
			for(int i=0;i<files.length;i++)
			{System.out.println(files[i].getName());
			}			
		}
	}

	public void loadPlugins(Attributes atts)
	{ System.out.println("plugins");
		
	}

	public void loadToolbar(Attributes atts)
	{ String name = atts.getValue("name");
		System.out.println("  toolbar name=\""+name+"\"");		
		// A missing name and a name with no matching toolbar both fall back to Draw.
		if(name==null) name="Draw";
		toolbar = document.getToolBar(name);
		if(toolbar==null)
		{System.out.println("no tool bar with name '"+name+"', defaulting to 'Draw'");
			toolbar = document.getToolBar("Draw");		
		}	
	}

	public void loadTab(Attributes atts)
	{ String name = atts.getValue("name");
		if(name==null) name="Std";
		System.out.println("   tab name=\""+name+"\"");		
		// Needs toolbar from an earlier toolbar element. The tab becomes the place where later
		// rulebutton elements add their buttons.
		tab = toolbar.getTab(name);		
	}

	public void loadRuleButton(Attributes atts)
	{ System.out.println("    rulebutton");
		String name = atts.getValue("name");		
		if(name==null) name="Plugin";
		ruleSetButton = window.newRuleSetButton(tab, null, 2);		
	}

	public void loadRuleSet(Attributes atts)
	{ java.lang.String iconName = atts.getValue("icon");
		if(iconName!=null) 
		{iconName = new File(pluginHome,iconName).getAbsolutePath();
		}		
		String tooltip = atts.getValue("tooltip");
		if(tooltip==null) tooltip="<no tooltip specified>";		
		System.out.println("     ruleset icon=\""+iconName+"\" tooltip=\""+tooltip+"\"");
		ruleSet = new RuleSet(document,"null",true);		
		if(tooltip!=null) 
		{ ruleSet.setToolTip(tooltip);				
		}
		Icon icon = (iconName!=null)?(new ImageIcon(iconName)):null;			
		// ImageIcon reports a size of -1 when the image cannot be loaded, so only a usable icon is
		// set.
		if(icon!=null && icon.getIconWidth()>0 && icon.getIconHeight()>0) 
		{ ruleSet.putValue("SmallIcon", icon);  			
		}		
		// Needs ruleSetButton from an earlier rulebutton element.
		ruleSetButton.add(ruleSet,ruleSet.getToolTipText());		
	}

	public void loadRule(Attributes atts)
	{ String classname= atts.getValue("class");
		System.out.println("      rule class=\""+classname+"\"");
		if(classname!=null)
		{ DraftRule r = (DraftRule)compile(classname);
			ruleSet.addRulex(r);				
		}		
	}	

	private void tryLoadPlugins()
	{ try
		{ pluginHome = new File(document.getApplication().getApplicationDirName()+"/plugins");
			pluginHome.mkdirs();
			System.out.println("Trying to load plugins from '"+pluginHome+"'...");
			final String filename = pluginHome+"/plugins.xml";
			File pif = new File(filename);
			if(pif.exists()) 
			{ SAXParserFactory f = SAXParserFactory.newInstance();
				// do not resolve external entities or DTDs
				f.setFeature("http://xml.org/sax/features/external-general-entities", false);
				f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// A factory that does not recognise this feature throws, and the catch below then
				// skips the whole plugin file.
				f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				SAXParser p = f.newSAXParser();
				XMLReader r = p.getXMLReader();				
				// Only start tags are handled, matched by qualified name, so nesting is not
				// checked. Each element works on whatever toolbar, tab, button and rule set the
				// earlier elements left.
				r.setContentHandler(new DefaultHandler()
				{ public void startElement(java.lang.String ns,java.lang.String ln,java.lang.String qn,org.xml.sax.Attributes atts)
					{ 	if(qn.equals("plugins"))
						{ loadPlugins(atts);						
						}
						else if(qn.equals("toolbar"))
						{ loadToolbar(atts);
						}
						else if(qn.equals("tab"))
						{ loadTab(atts);						
						}
						else if(qn.equals("rulebutton"))
						{ loadRuleButton(atts);						
						}
						else if(qn.equals("ruleset"))
						{ loadRuleSet(atts);						
						}
						else if(qn.equals("rule"))
						{ loadRule(atts);						
						}
						else
						{ System.out.println("Unrecognized tag '"+qn+"' in '"+filename+"'.");
						}	 					
					}				
				});
				// Given a character stream, the parser ignores the file's encoding declaration and
				// reads with the platform default charset.
				InputSource in = new InputSource(new BufferedReader(new java.io.InputStreamReader(new java.io.FileInputStream(pif))));
				r.parse(in);						
			}	
		}
		catch(Exception e)
		{ System.out.println(e); e.printStackTrace();
		}
	}

	/**
	 * Runs the whole parse again, so each rulebutton element asks the window for another button.
	 */
	public void loadPlugins()
	{ tryLoadPlugins();
	}

	public static void main(String[] args)
	{ System.out.println("Testing Java 6 compiler API");
		try
		{ 
			// getSystemJavaCompiler gives null on a runtime without a compiler, and the next call
			// then throws into the catch.
			JavaCompiler jc = ToolProvider.getSystemJavaCompiler();
			DiagnosticListener dl = new DiagnosticListener()
			{
				public void report(Diagnostic diagnostic)
				{
					System.out.println("huuhaa 2 "+diagnostic);
				}
			};
					
			StandardJavaFileManager sjfm = jc.getStandardFileManager(dl,Locale.ENGLISH,Charset.defaultCharset());
			File koefile = new File("./src/tallaVan/plugins/Koe.java");
			LinkedList<File> files = new LinkedList<File>();
			files.add(koefile);
			Iterable<? extends JavaFileObject> fileObjects = sjfm.getJavaFileObjectsFromFiles(files);
			// Compiles the one fixed file, relative to the working directory, with default
			// options. Each diagnostic is printed by dl.
			jc.getTask(null,sjfm,dl,null,null,fileObjects).call();
			sjfm.close();
		}
		catch(Exception e)
		{ e.printStackTrace();
		}
	}				
}

/*
 * Manages the application-wide list of fill patterns and keeps it in a file. The list model is
 * static: readPatterns creates and fills it, the dialog's list shows it, and the add, edit, move
 * and remove buttons change it directly. showDialog decides afterwards whether those changes
 * persist. On OK it writes the model back to the file. Otherwise it rereads the file, discarding
 * the session's changes. Editing goes through one FillEditor created with the dialog. readPatterns
 * must have run before the constructor, since it creates the model the list is built on.
 */
package tallaVan.dialogs;

import jApp.Application;
import jApp.Document;
import jApp.ModalDialog;
import jApp.PartFactory;

import tallaVan.DraftDocument;
import tallaVan.e2.FillPattern;
import tallaVan.e2.HatchPattern;
import tallaVan.e2.LineStyle;
import tallaVan.e2.PatternFill;
import tallaVan.e2.SolidFill;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FillPatternsDialog extends ModalDialog {
	private JButton            addSolidButton;
	private JButton            addHatchButton;
	private JButton            addPatternButton;
	private JButton            editPtterButton;
	private JButton            moveUpButton;
	private JButton            moveDownButton;
	private JButton            removePatternButton;
	private JList              listComponent;
	/**
	 * Shared by every instance and by getFillPatterns; null until readPatterns first runs.
	 */
	private static DefaultListModel             listModel;
	private FillPatternPreviewPanel   previewPanel;
	private FillEditor  patternEditor;
	
	@SuppressWarnings("unchecked")
	public static DefaultListModel getFillPatterns() {
		return listModel;
	}
	
	/**
	 * The document argument is not used; this simply opens the dialog.
	 */
	public void showDialog(DraftDocument document) {
		showDialog();
	}

	
	/**
	 * Only the maximum width is raised, so in the vertical box each button stretches to the
	 * column's width while keeping its height.
	 */
	private static JButton addjust(JButton button) {
		Dimension s = new Dimension(button.getMaximumSize());
		s.width = Short.MAX_VALUE;
		button.setMaximumSize(s);
		return button;
	}
	
	/**
	 * i is the selected index, -1 when nothing is selected. With three entries, i = 0 disables
	 * only Up, and i = 2 disables only Down. Edit stays enabled, because showEditDialog itself
	 * ignores an empty selection.
	 */
	private void updateButtons(int i) {
		addSolidButton.setEnabled(true); 
		addHatchButton.setEnabled(true);
		addPatternButton.setEnabled(true);
		editPtterButton.setEnabled(true);
		moveUpButton.setEnabled(i>0);
		moveDownButton.setEnabled(i>=0 && i<listComponent.getModel().getSize()-1);
		removePatternButton.setEnabled(i>=0);
	}
	
	@SuppressWarnings("unchecked")
	public void showEditDialog() {
		int i = listComponent.getSelectedIndex();
		// nothing selected, nothing to edit
		if ( i < 0 ) return;
	    // The list entry and preview are replaced only when the editor returns a pattern, that is,
	    // on OK.
	    FillPattern edited = patternEditor.edit((FillPattern)listModel.get(i));
	    if ( edited != null ) {
	    	listModel.set(i, edited);
	    	previewPanel.setPattern(edited);
	    }
	}
	
	@SuppressWarnings("unchecked")
	public FillPatternsDialog(Document document) {
		super(document,"Fill Patterns...");
		
		PartFactory.Alligner aligner = new PartFactory.Alligner();
		
		JPanel box = PartFactory.createHorizontalBox();
		
		previewPanel = new FillPatternPreviewPanel();
					
		Border titleBorder  = BorderFactory.createTitledBorder("Preview");
		Border   bevelBorder = BorderFactory.createLoweredBevelBorder();
		previewPanel.setBorder(BorderFactory.createCompoundBorder(titleBorder,bevelBorder));
			
		listComponent = new JList(getListModel());
		listComponent.putClientProperty("Quaqua.List.style","striped");
		JScrollPane listPanel = new JScrollPane(listComponent);
		listPanel.setBorder(BorderFactory.createLoweredBevelBorder());
				
		JPanel buttonsPanel = PartFactory.createVerticalBox();
		buttonsPanel.add(addSolidButton      = addjust(new JButton("Add Solid")));
		buttonsPanel.add(addHatchButton      = addjust(new JButton("Add Hatch")));
		buttonsPanel.add(addPatternButton    = addjust(new JButton("Add Pattern")));
		buttonsPanel.add(Box.createVerticalStrut(8));
		buttonsPanel.add(editPtterButton     = addjust(new JButton("Edit")));
		buttonsPanel.add(Box.createVerticalStrut(8));
		buttonsPanel.add(moveUpButton        = addjust(new JButton(PartFactory.loadIcon(Application.class,"moveuparrow.gif"))));
		buttonsPanel.add(moveDownButton      = addjust(new JButton(PartFactory.loadIcon(Application.class,"movedownarrow.gif"))));
		buttonsPanel.add(Box.createVerticalStrut(8));
		buttonsPanel.add(removePatternButton      = addjust(new JButton("Remove")));
				
		// Wraps the title-and-bevel border set above in an 8-pixel margin; the list panel gets the
		// same treatment.
		previewPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(8,8,8,8),previewPanel.getBorder()));
		listPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(8,8,8,8),listPanel.getBorder()));
		buttonsPanel.setBorder(BorderFactory.createEmptyBorder(8,8,8,8));
		 
		box.add(previewPanel);
		box.add(listPanel);
		box.add(buttonsPanel);
		
		JPanel topbox = PartFactory.createVerticalBox();
		
		// The preview and the list are both made square, with a side equal to the button column's
		// preferred height.
		Dimension dim = buttonsPanel.getPreferredSize();
		previewPanel.setPreferredSize(new Dimension(dim.height,dim.height));	
		listPanel.setPreferredSize(new Dimension(dim.height,dim.height));	
		
		topbox.add(box);
		
		topbox.add(ModalDialog.createOkCancelPanel(this));
		
		
		aligner.allign();
		
		setContent(topbox);

		// Every selection change, including those made by the add and move buttons, refreshes both
		// the button states and the preview.
		listComponent.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
            	int i  = listComponent.getSelectedIndex();
    			updateButtons(i);
            	previewPanel.setPattern((FillPattern)(i<0?null:listModel.get(i)));
            }
        });
				
		// Selecting here, after the listener is installed, shows the first pattern at once. The
		// explicit updateButtons call still sets the buttons when the list is empty and no event
		// fires.
		if ( listComponent.getModel().getSize() > 0 ) listComponent.setSelectedIndex(0);
		updateButtons(listComponent.getSelectedIndex());

		
		addSolidButton.addActionListener(new ActionListener() {
			@SuppressWarnings("unchecked")
            @Override
            public void actionPerformed(ActionEvent e) {
    			// New entries get default values and are selected at once, so they can be edited
    			// straight away.
    			listModel.addElement(new SolidFill("Green",Color.GREEN));
    			listComponent.setSelectedIndex(listModel.getSize()-1);
            }
    	});	 
		
		addHatchButton.addActionListener(new ActionListener() {
			@SuppressWarnings("unchecked")
            @Override
            public void actionPerformed(ActionEvent e) {
    			listModel.addElement(new HatchPattern());
    			listComponent.setSelectedIndex(listModel.getSize()-1);
            }
    	});	 
		
		addPatternButton.addActionListener(new ActionListener() {
			@SuppressWarnings("unchecked")
            @Override
            public void actionPerformed(ActionEvent e) {
    			listModel.addElement(new PatternFill());
    			listComponent.setSelectedIndex(listModel.getSize()-1);
            }
    	});	 

		listComponent.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click opens the editor for the selected entry.
                if (e.getClickCount()>1) showEditDialog();
             }
    	});	
		
		editPtterButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showEditDialog();
            }
    	});	 
		
		moveUpButton.addActionListener(new ActionListener() {
            @SuppressWarnings({ "unchecked", "rawtypes" })
            @Override
            public void actionPerformed(ActionEvent e) {
            	// Swaps the entry with the one above and keeps it selected. The bounds are kept
            	// only by updateButtons disabling this button at index 0 or with no selection.
            	int i = listComponent.getSelectedIndex();
            	int j = i - 1;
            	Object temp = listModel.get(i);
            	listModel.set(i,listModel.get(j));
            	listModel.set(j, temp);
            	listComponent.setSelectedIndex(j);
            }
    	});	 

		moveDownButton.addActionListener(new ActionListener() {
            @SuppressWarnings({ "unchecked", "rawtypes" })
            @Override
            public void actionPerformed(ActionEvent e) {
            	// Swaps the entry with the one below. It relies on the button being disabled when
            	// the last entry, or nothing, is selected.
            	int i = listComponent.getSelectedIndex();
            	int j = i + 1;
            	Object temp = listModel.get(i);
            	listModel.set(i,listModel.get(j));
            	listModel.set(j, temp);
            	listComponent.setSelectedIndex(j);
            }
    	});

		removePatternButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	// Removes the selected entry; the button is disabled when nothing is selected.
            	listModel.remove(listComponent.getSelectedIndex());
            }
    	});


		// The cast requires that the document passed in is a DraftDocument.
		patternEditor = new FillEditor((DraftDocument)document);

				
	 }

	/**
	 * The base name with the .patterns suffix is the legacy file; readPatterns and writePatterns
	 * append 2 for the current format.
	 */
	private static String getPatternFileName(Application app) {
        return app.getApplicationFileNameBase()+".patterns"; 
    }

    @SuppressWarnings("unchecked")
	public static void readPatterns(Application app) {
    	// The model is created once and then only cleared and refilled, so a list built on it
    	// keeps seeing later reloads.
    	if ( listModel == null ) listModel = new DefaultListModel();
    	
    	listModel.clear();
    	
    	// The newer file is preferred. If it exists, the legacy file is never consulted.
    	String filename = getPatternFileName(app)+"2";	
    	try {
    		if ( new File(filename).exists() ) {
    		  FileInputStream infs = new FileInputStream(filename);
   	          DraftDocumentReader reader = new DraftDocumentReader(null,infs);
   	          // Expected layout is an object with a linestyles array followed by a fillstyles
   	          // array. A missing key or wrong punctuation raises an exception, which the catch
   	          // below turns into a printed message.
   	          reader.expect('{');
   	          if (!"linestyles".equals(reader.parseString()) ) throw new IOException("Expected 'linestyles'");
   	          reader.expect(':');
   	          reader.expect('[');
   	          LineStyle lineStyle;
   	          // Each line style is handed to the reader through put before any fill style is
   	          // parsed. A loop ends at the closing bracket or at a null element.
   	          while ( reader.curChar() != ']' && (lineStyle=(LineStyle)reader.parseElement(LineStyle.class)) != null ) {
   	        	  reader.put(lineStyle);
   	        	  reader.expectCommaOr(']');
   	          }
   	          reader.expect(']');
   	          reader.expect(',');
   	          if (!"fillstyles".equals(reader.parseString()) ) throw new IOException("Expected 'fillstyles'");
	          reader.expect(':');
	          reader.expect('[');
	          FillPattern pattern;
	          while ( reader.curChar() != ']' && (pattern=(FillPattern)reader.parseElement(FillPattern.class)) != null ) {
	        	  reader.put(pattern);
	        	  listModel.addElement(pattern);
	        	  reader.expectCommaOr(']');
	          }
	          reader.expect(']');
	          reader.expect('}');
   	          }
    		else {
    			filename = getPatternFileName(app); 
    		    // If neither file exists, this open throws. The message is printed, and the list
    		    // stays empty.
    		    FileInputStream peek = new FileInputStream(new File(filename));
    		    int firstByte = peek.read();
    		    peek.close();
    		    // legacy files are Java-serialized object streams (0xAC is the stream magic's first byte)
    		    if ( firstByte == 0xAC ) {
    		       ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(filename)));
    		       @SuppressWarnings({ "rawtypes" })
                LinkedList<tallaVan.elements.FillPattern> lst = (LinkedList)in.readObject();
    		       listModel.clear();
    		       // Legacy patterns are converted one by one into current pattern objects in the
    		       // stored order.
    		       for ( tallaVan.elements.FillPattern pattern : lst ) listModel.addElement(pattern.convertToNewElements());
    		       in.close();
    		       return;
    		    }
    		}
		} catch (Exception e) {
			System.out.println("Failed to read in patterns from file: "+filename);
			System.out.println("...Exception "+e.getMessage());
		}
    }
    
    
    private static void writePatterns(Application app) {
    	
    	// Always writes the newer format, so the next readPatterns reads this file and not the
    	// legacy one.
    	String filename = getPatternFileName(app)+"2"; 
    	try {
	       FileOutputStream outfs = new FileOutputStream(filename);
	       DraftDocumentWriter writer = new DraftDocumentWriter(outfs);
	       LinkedList<FillPattern> list = new LinkedList<FillPattern>();
		   for ( int i=0; i < listModel.getSize(); i++ ) list.add((FillPattern)listModel.getElementAt(i));
	       // Every pattern goes to the writer through updateLUTs before anything is written.
	       // writeLineStyles and writeFillStyles take no list, so what they emit comes from the
	       // writer's own state.
	       for ( FillPattern pat : list ) pat.updateLUTs(writer);
	       writer.object();          
	       writer.writeLineStyles();

	       writer.writeFillStyles();
	       
	       writer.endObject();
	       writer.close();
		} catch (Exception e) {
			System.out.println("Failed to write in patterns into file: "+filename);
			System.out.println("...Exception "+e.getMessage());
		}
    }
    
	/**
	 * The buttons edit the shared model directly. On OK those changes are saved; on any other
	 * close, rereading the file restores the last saved list.
	 */
	public int showDialog() {
		super.showDialog();
		if ( getReturnValue() == JOptionPane.OK_OPTION ) 
			 writePatterns(getDocument().getApplication());
		else readPatterns(getDocument().getApplication());
		return getReturnValue();
	}

	@SuppressWarnings("unchecked")
	public DefaultListModel getListModel() {
		return listModel;
	}
	   
}

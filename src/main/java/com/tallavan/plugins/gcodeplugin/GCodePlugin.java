/*
 * Adds a plugins-menu entry that opens a dialog for writing G-code for 2D cutting. On the first
 * onAct call, the dialog is built from keyed settings obtained with getVariable and a default, and
 * each field, combo box and check box is bound to one of those Variable objects. The Generate
 * button reads every setting back and passes them, with the current document, to
 * GCodePlugin2.generateGCodes. An observer on the unit size keeps the unit labels beside the
 * fields in step with the chosen unit.
 */
package com.tallavan.plugins.gcodeplugin;

import com.tallavan.plugin.Plugin;
import com.tallavan.plugin.proxies.DocumentProxy;
import com.tallavan.uikit.ActionListener;
import com.tallavan.uikit.Button;
import com.tallavan.uikit.Dialog;
import com.tallavan.uikit.SimpleVariable;
import com.tallavan.uikit.UIKitInstance;
import com.tallavan.uikit.Variable;
import com.tallavan.uikit.VariableObserver;

import tallaVan.GCodePlugin2;

public class GCodePlugin extends Plugin {
	@Override
	public void onCreateWindow() {
		// Only registers the menu entry; the dialog itself is built lazily in onAct.
		addMenuAction(Plugin.MenuGroup.PLUGINS, "Generate G-Code for 2D Cutting...");
	}

	/**
	 * Built on the first onAct call and reused afterward, so the widgets and their bindings are
	 * created once per plugin instance.
	 */
	private Dialog m_Dlog;

	@Override
	public void onAct() {
		// Only the first call builds the dialog; later calls go straight to showDialog with the
		// same Variables and widgets.
		if (m_Dlog == null) {
			// Each getVariable call takes a key and a default value; the boxed type of each
			// default is what the casts in the Generate handler below assume.
			final Variable outputFileName = getVariable("GCODE_OUTPUT_FILE_NAME", "gcode.txt");
			getVariable("GCODE_TOOL_DIAMETER", 1.5);
			final Variable toolNo = getVariable("GCODE_TOOL_NUMBER", 1);
			final Variable feedRate = getVariable("GCODE_TOOL_FEED_RATE", 4800.0);
			final Variable minCircleDiameter = getVariable("GCODE_MIN_CIRLCE_DIAMETER", 3.0);
			final Variable insertPause = getVariable("GCODE_INSERT_PAUSE_CODE", true);
			final Variable origin = getVariable("GCODE_ORIGIN", "coordinate_system");
			final Variable outputSpindleControl = getVariable("GCODE_OUTPUT_SPINDLE_CONTROL", true);
			final Variable outputComments = getVariable("GCODE_OUTPUT_COMMENTS", true);
			final Variable unitSize = getVariable("GCODE_OUTPUT_UNIT_SIZE", 1.0);
			final Variable outputToolCompensation = getVariable("GCODE_OUTPUT_TOOL_COMPENSATION", true);
			final Variable spindleUp = getVariable("GCODE_OUTPUT_SPINDLE_UP", 3.0);
			final Variable spindleDown = getVariable("GCODE_OUTPUT_SPINDLE_DOWN", 1.5);
			// Display-only variables that are not stored under a key: unitName and unitsPerMin
			// only feed labels, and the unitSize observer sets them.
			final Variable unitName = new SimpleVariable("?");
			final Variable torchOnDelay = getVariable("GCODE_OUTPUT_TORCH_ON_DELAY", 1.25);

			final Variable torchUpVelo = getVariable("GCODE_OUTPUT_TORCH_UP_VELO", 100.0);
			final Variable torchDownVelo = getVariable("GCODE_OUTPUT_TORCH_DOWN_VELO", 100.0);
			final Variable lineEndTolerance = getVariable("GCODE_LINE_END_TOLERANCE", 0.01);
			final Variable coordinateFormat = getVariable("GCODE_OUTPUT_COORDINATE_FORMAT", "%1.3f");
			final Variable prologue = getVariable("GCODE_OUTPUT_PROLOGUE", "");
			final Variable pathTolerance = getVariable("GCODE_PATH_TOLERANCE", 1.0);

			final Variable unitsPerMin = new SimpleVariable("");

			unitSize.addObserver(new VariableObserver() {
				public void valueChanged(Variable e) {
					// Exactly 1.0 means millimetres and any other size is reported as inches, so
					// the combo's 25.4 gives "inch" and "inch/min".
					String name = ((Double) unitSize.getValue()) == 1.0 ? "mm" : "inch";
					unitName.setValue(name);
					unitsPerMin.setValue(name + "/min");
				}
			});
			m_Dlog = UIKitInstance.newDialog("G-Code Generation");

			Button browseButton = UIKitInstance.newButton("Browse");
			browseButton.addActionListener(new ActionListener() {
				public void onAction() {
					// The current file name seeds the chooser; a null result leaves the stored
					// name unchanged.
					String newFileName = UIKitInstance.getFileForWriting(outputFileName.getValue().toString());

					if (newFileName != null)
						outputFileName.setValue(newFileName);
				}
			});
			Button generateButton = UIKitInstance.newButton("Generate");
			generateButton.addActionListener(new ActionListener() {
				public void onAction() {
					String filename = outputFileName.getValue().toString();
					String userHomeDir = System.getProperty("user.home");
					// Only a leading tilde is expanded, e.g. "~/cut.txt" becomes the user.home
					// value followed by "/cut.txt"; any other name passes through unchanged.
					if (filename.startsWith("~")) {
						filename = userHomeDir + filename.substring(1);
					}
					// The minimum circle diameter is halved into a radius, e.g. 3.0 becomes 1.5.
					// toolNo and feedRate are read through Number, so any numeric type works,
					// while the other numeric settings are cast straight to Double and must hold
					// Double values at this point. The success message appears only when
					// generateGCodes returns true.
					if (new GCodePlugin2().generateGCodes((String) origin.getValue(),
							((Number) minCircleDiameter.getValue()).doubleValue() / 2.0,
							(Boolean) insertPause.getValue(), ((Number) feedRate.getValue()).doubleValue(),
							((Number) toolNo.getValue()).intValue(), filename, ((DocumentProxy) getDocument()).getDocument(),
							(Boolean) outputSpindleControl.getValue(), (Boolean) outputComments.getValue(),
							(Double) unitSize.getValue(), (Boolean) outputToolCompensation.getValue(),
							(Double) spindleUp.getValue(), (Double) spindleDown.getValue(),
							(Double) torchOnDelay.getValue(), (Double) torchUpVelo.getValue(), (Double) torchDownVelo
									.getValue(), (Double) lineEndTolerance.getValue(), (String) coordinateFormat.getValue(),
							(String) prologue.getValue(), (Double) pathTolerance.getValue()))
						UIKitInstance.showInfoMessage("GCode Plugin", "G-Code Generated Succesfully");
				}
			});

			// Hints are MigLayout constraints, since DialogImpl lays out with MigLayout: wrap ends
			// a row, span n joins n cells and skip leaves a cell empty.
			m_Dlog.add(UIKitInstance.newLabel("2D G-Code Generator -- version 1.0"), "skip 1,span 6,wrap");
			m_Dlog.add(UIKitInstance.newLabel("Output File:"), "align right");
			m_Dlog.add(UIKitInstance.newTextField(outputFileName, 12f, 40), "span 7");
			m_Dlog.add(browseButton, "wrap");

			m_Dlog.add(UIKitInstance.newLabel("Origin:"), "align right");
			String[] names = new String[] { "Coordinate System Origin", "Left Bottom", "Left Top", "Right Bottom", "Right Top" };
			String[] values = new String[] { "coordinate_system", "left_bottom", "left_top", "right_bottom", "right_top" };
			// Names and values are parallel arrays, so the entry at index i of names stores the
			// string at index i of values, which reaches generateGCodes as the origin.
			m_Dlog.add(UIKitInstance.newComboBox(origin, names, values), "span 6,wrap");

			m_Dlog.add(UIKitInstance.newLabel("Output units:"), "align right");
			// The unit is stored as a Double factor, 1.0 for mm and 25.4 for inch, which both the
			// observer above and the divide bindings read.
			m_Dlog.add(UIKitInstance.newComboBox(unitSize, new String[] { "mm", "inch" }, new Double[] {
					Double.valueOf(1.0), Double.valueOf(25.4) }), "span 6,wrap");

			m_Dlog.add(UIKitInstance.newLabel("Line End Tolerance:"), "align right");

			// Length and velocity fields are bound through UIKitInstance.divide with unitSize
			// instead of to the setting itself, and each is followed by a unit label; torchOnDelay
			// and toolNo, which are not lengths, are bound directly.
			m_Dlog.add(UIKitInstance.newTextField(UIKitInstance.divide(lineEndTolerance, unitSize), 12f, 6, "0.00"));
			m_Dlog.add(UIKitInstance.newLabel(unitName), "align left, wrap");

			m_Dlog.add(UIKitInstance.newLabel("Prologue:"), "align right");
			m_Dlog.add(UIKitInstance.newTextField(prologue, 12f, 16), "span 2");
			m_Dlog.add(UIKitInstance.newLabel("(G-codes to insert after built-in prologue)"), "align left,span, wrap");

			m_Dlog.add(UIKitInstance.newLabel("Path Tolerance (G64 P):"), "align right");

			m_Dlog.add(UIKitInstance.newTextField(UIKitInstance.divide(pathTolerance, unitSize), 12f, 6, "0.00"));
			m_Dlog.add(UIKitInstance.newLabel(unitName), "align left, wrap");

			m_Dlog.add(UIKitInstance.newLabel("Coordinate output format:"), "align right");
			m_Dlog.add(UIKitInstance.newTextField(coordinateFormat, 12f, 8), "wrap, span 2");

			m_Dlog.add(UIKitInstance.newLabel("Tool No:"), "align right");
			m_Dlog.add(UIKitInstance.newTextField(toolNo, 12f, 6, "0"), "wrap");

			m_Dlog.add(UIKitInstance.newLabel("Spindle/Torch Up:"), "align right");

			m_Dlog.add(UIKitInstance.newTextField(UIKitInstance.divide(spindleUp, unitSize), 12f, 6, "0.00"));
			m_Dlog.add(UIKitInstance.newLabel(unitName), "align left");

			m_Dlog.add(UIKitInstance.newLabel("Velocity:"), "align right");
			m_Dlog.add(UIKitInstance.newTextField(UIKitInstance.divide(torchUpVelo, unitSize), 12f, 6, "0"));
			m_Dlog.add(UIKitInstance.newLabel(unitsPerMin), "align left,wrap");

			m_Dlog.add(UIKitInstance.newLabel("Spindle/Torch Down:"), "align right");

			m_Dlog.add(UIKitInstance.newTextField(UIKitInstance.divide(spindleDown, unitSize), 12f, 6, "0.00"));
			m_Dlog.add(UIKitInstance.newLabel(unitName), "align left");

			m_Dlog.add(UIKitInstance.newLabel("Velocity:"), "align right");
			m_Dlog.add(UIKitInstance.newTextField(UIKitInstance.divide(torchDownVelo, unitSize), 12f, 6, "0"));
			m_Dlog.add(UIKitInstance.newLabel(unitsPerMin), "align left,wrap");

			m_Dlog.add(UIKitInstance.newLabel("Feed Rate:"), "align right");

			m_Dlog.add(UIKitInstance.newTextField(UIKitInstance.divide(feedRate, unitSize), 12f, 6, "0"));
			m_Dlog.add(UIKitInstance.newLabel(unitsPerMin), "align left,wrap");

			m_Dlog.add(UIKitInstance.newLabel("Min Circle Diameter:"), "align right");

			m_Dlog.add(UIKitInstance.newTextField(UIKitInstance.divide(minCircleDiameter, unitSize), 12f, 6, "0.00"));
			m_Dlog.add(UIKitInstance.newLabel(unitName), "wrap");

			m_Dlog.add(UIKitInstance.newLabel("Torch on delay:"), "align right");
			m_Dlog.add(UIKitInstance.newTextField(torchOnDelay, 12f, 6, "0.00"));
			m_Dlog.add(UIKitInstance.newLabel("sec"), "wrap");

			m_Dlog.add(UIKitInstance.newCheckBox(insertPause, "Output pause after each part (M0)"), "skip,span 5");
			m_Dlog.add(UIKitInstance.newCheckBox(outputSpindleControl, "Output spindle/torch control (M2,M4)"),
					"skip,wrap,span 6");
			m_Dlog.add(UIKitInstance.newCheckBox(outputToolCompensation, "Output Cutter Compensation (M40,M41,M42)"),
					"skip,span 5");
			m_Dlog.add(UIKitInstance.newCheckBox(outputComments, "Output comments"), "skip,wrap,span 6");

			m_Dlog.add(generateButton, "skip,wrap,span 2");
		}
		m_Dlog.showDialog();
	}
}

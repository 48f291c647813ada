package tallaVan.dialogs;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Lets a file chooser show the image files (the formats ImageIcon reads).
 */
public class ImageFilter extends FileFilter
{
	private static final String[] EXTENSIONS = { ".gif", ".jpg", ".jpeg", ".png" };

	public boolean accept(File f)
	{
		if (f.isDirectory())
			return true;
		String name = f.getName().toLowerCase();
		for (String ext : EXTENSIONS)
			if (name.endsWith(ext))
				return true;
		return false;
	}

	// also the file pattern of the native file dialog (TallaVanApplication.getFileChooser)
	public String getDescription()
	{
		return "*.gif;*.jpg;*.jpeg;*.png";
	}
}

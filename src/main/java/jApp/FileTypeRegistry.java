package jApp;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.function.Consumer;

import javax.swing.filechooser.FileFilter;

/**
 * Class to hold registration data for instances of FileType.
 * 
 * <p>Each FileType can be traced back to the Document class
 * that handles files of the prescribed type.</p> 
 */


public class FileTypeRegistry  implements Iterable<FileType> 
{	public static final int	READ = 1 ;
	public static final int WRITE = 2 ;
	public static final int NATIVE = 4 ;

	/**
	 * Static, so every registry instance shares one list of types.
	 */
	private static LinkedList<FileType> m_FileTypes = new LinkedList<FileType>() ;
	
	public FileType registerFileType(
		Class handler, String extension, String mimeType, String perceivedName)	// registration for read, write and native access
	{	
		// The flags are distinct bits, so the sum equals their bitwise OR, which is 7.
		return registerFileType(handler, extension, mimeType, perceivedName, READ + WRITE + NATIVE) ;
		}
		
	public FileType registerFileType(
		Class handler, String extension, String mimeType, String perceivedName, int flags)	// full registration, must provide r/w flags
	{	FileType type = new FileType(extension, handler, flags, perceivedName, mimeType) ;
		m_FileTypes.add(type) ; 
		return type ;
		}
		
	/**
	 * Return the file extension of the first native type, useful for naming document of undefined filetype.
	 * 
	 @return the defaultType
	 */

	String getDefaultType()
	{	for (FileType filetype : m_FileTypes)
		{	if (filetype.isNative())
				return filetype.getExtension() ;
			}
		// An empty string is returned when no native type is registered.
		return "" ;
		}

	Document createDocument(Application app, String type) 					// given filename, return matching empty doc
		throws ClassNotFoundException, InstantiationException, IllegalAccessException 
	{
	// The first registered type whose extension ends the name decides the handler. The document is
	// then initialised with that handler's first native type, so a non-native match still opens as
	// native. Returns null when nothing matches or instantiation fails.
	for (FileType ft1 : m_FileTypes)
		{if (type.endsWith(ft1.getExtension()))								// extension matches type
			{type = "" ;

		for (FileType ft2 : m_FileTypes)
			{if (ft2.getHandler() == ft1.getHandler() && ft2.isNative())	// first native type of the same handler
				{try
					{Document document = (Document) (ft2.getHandler()).newInstance() ;
					document.initDocument(app, ft2) ;
					return document ;
			 		} 
				catch(Exception e)
					{e.printStackTrace() ;
					return null ;
					}
		 		}
		 	}
		 }
	 }
	return null ;
	}	

// file filter accepting directories and files of one FileType
	
	abstract static class FileTypeFileFilter extends FileFilter
	{	private FileType m_FileType ;
	
		public FileTypeFileFilter(FileType ft) { m_FileType = ft ; }
		
		public String getDescription() 
			{return new StringBuilder("*").append(m_FileType.getExtension()).toString(); }
		public FileType getFileType() { return m_FileType ; }
		}
	
	public FileTypeFileFilter getFilterFor(final FileType ft, final int flag)
		{return new FileTypeFileFilter(ft) 
			{public boolean accept(File file) 
				{if (file.isDirectory()) return true ;							// accept directories
				String name = file.getName();
				// A file matches only if its extension matches and the type has the requested flag
				// bit, for example READ.
				if (name.endsWith(ft.getExtension()) && (ft.getFlags() & flag) != 0)
					return true ;
				return false ;
				}
			}	;
		}
		
//			get an Iterable of FileTypes for the class of this document
	
	public static Iterable<FileType> getFileTypes(Document document)
	{
		LinkedList<FileType> lst = new LinkedList<FileType>() ;
		Class clss = document.getClass() ;
		for (FileType fileType : m_FileTypes)
		{
			// Uses exact class equality, so types registered for a superclass are not included.
			if (fileType.getHandler().equals(clss))
				lst.add(fileType) ;
			}
		return lst ;
		}	
		
	@Override
	public Iterator<FileType> iterator()							// iterate over all FileTypes
	{
		return m_FileTypes.iterator() ;
		}
	
	@Override
	public void forEach(Consumer<? super FileType> action)		// performs no action
	{
		}

}

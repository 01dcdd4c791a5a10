package bralaRio.sources;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * This class describes directories 
 * that contain C++ source files.
 */
public class SourceDirDescriptor
{
	/**
	 * Directory path. 
	 */
	private File m_path;
	
	/**
	 * A "reverse" policy. @see ReversePolicy class.
	 */
	private int m_reversePolicy;
	
	/**
	 * Parent directory.
	 */
	private SourceDirDescriptor m_parentDir;
	
	/**
	 * Nested directories.
	 */
	private LinkedHashMap<File, SourceDirDescriptor> m_nestedDirs;
	
	/**
	 * Files contained in the directory.
	 */
	private LinkedHashMap<File, SourceFileDescriptor> m_files;
	
	/**
	 * Constructor.
	 * 
	 * @param path
	 * @param reversePolicy
	 */
	public SourceDirDescriptor(File path, int reversePolicy)
	{
		m_path = path;
		m_reversePolicy = reversePolicy;
		m_parentDir = null;
		// Insertion-ordered maps make iteration follow the order of addition, which fixes which
		// nested match searchDir finds first.
		m_nestedDirs = new LinkedHashMap<File, SourceDirDescriptor>();
		m_files = new LinkedHashMap<File, SourceFileDescriptor>();
	}	
	
	/**
	 * Returns the directory path.
	 * 
	 * @return File
	 */
	public File getPath()
	{
		return m_path;
	}
	
	/**
	 * Returns reverse policy.
	 * 
	 * @return
	 */
	public int getReversePolicy()
	{
		return m_reversePolicy;
	}

	/**
	 * Sets parent directory.
	 * 
	 * @param pd
	 */
	public void setParent(SourceDirDescriptor pd)
	{
		m_parentDir = pd;
	}
	
	/**
	 * Retrieves parent directory.
	 * 
	 * @return SourceDirDescriptor
	 */
	public SourceDirDescriptor getParent()
	{
		return m_parentDir;
	}
	
	/**
	 * Adds a new nested dir.
	 * 
	 * @param d
	 */
	public void addNestedDir(SourceDirDescriptor d)
	{
		// A second directory with an equal path replaces the first in the map.
		m_nestedDirs.put(d.getPath(),d);
		d.setParent(this);
	}
	
	/**
	 * Returns the collection of nested
	 * directory descriptors.
	 * 
	 * @return Collection<SourceDirDescriptor>
	 */
	public Collection<SourceDirDescriptor> getNestedDirs()
	{
		return m_nestedDirs.values();
	}
	
	/**
	 * Searches for a particular directory
	 * beginning from the top-most directory.
	 * It looks for a name equal to the path
	 * (algorithm is only case-sensitive yet). 
	 * If it is found, it returns a result holding its
	 * SourceDirDescriptor; otherwise, it returns an empty result. 
	 * 
	 * @param dirPath
	 * @return DirSearchResult
	 */
	public DirSearchResult searchDir(File dirPath)
	{
		// A name by name prefix test on absolute paths decides whether dirPath lies under this
		// directory.
		if (dirPath.getAbsoluteFile().toPath().startsWith(m_path.getAbsolutePath()))
		{
			if (m_path.equals(dirPath))
				return new DirSearchResult(this,DirSearchResult.EXACT);
			
			// Depth-first search; the first non-empty nested result wins.
			Iterator<SourceDirDescriptor> ndit = m_nestedDirs.values().iterator();
			while (ndit.hasNext())
			{
				DirSearchResult nd = ndit.next().searchDir(dirPath);
				if (!nd.isEmpty())
					return nd;
			}
			
			// doesn't mean that the path is invalid. If the path is correct,
			// but parent is lower in hierarchy, then we just return the ancestor. 
			if (m_path.equals(dirPath.getParentFile()))
				return new DirSearchResult(this,DirSearchResult.PARENT);
			else				
				return new DirSearchResult(this,DirSearchResult.ANCESTOR);				
		}		
		
		// Type 0 goes with a null descriptor to mean "not under this directory".
		return new DirSearchResult(null, 0);
	}
	
	/**
	 * Adds a new file descriptor to the directory.
	 * 
	 * @param f
	 */
	public void addFile(SourceFileDescriptor f)
	{
		// A duplicate path keeps the first descriptor, but its reverse policy is still applied
		// below.
		if (!m_files.containsKey(f.getPath()))
			m_files.put(f.getPath(), f);
		
		// a directory that contains a reversible file
		// becomes reversible as well
		if (f.getReversePolicy() == ReversePolicy.REVERSE)
			m_reversePolicy = ReversePolicy.REVERSE;
	}
	
	/**
	 * Returns all file descriptors.
	 * 
	 * @return Collection<SourceFileDescriptor>
	 */
	public Collection<SourceFileDescriptor> getFiles()
	{
		return m_files.values();
	}
}

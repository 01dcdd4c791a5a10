package bralaRio.context;

import bralaRio.sources.DirSearchResult;
import bralaRio.sources.SourceDirDescriptor;
import bralaRio.sources.SourceFileDescriptor;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class FileTable 
{
	private boolean m_trackDirs;
	
	/**
	 * Keyed by file path, so a file is recorded only once and later calls for the same path are
	 * ignored.
	 */
	private LinkedHashMap<File, SourceFileDescriptor> m_processedFiles = new LinkedHashMap<File, SourceFileDescriptor>();
	
	/**
	 * Holds only root directories. A nested directory is stored under its closest tracked
	 * ancestor, not here.
	 */
	private LinkedHashMap<File, SourceDirDescriptor> m_sourceDirs = new LinkedHashMap<File, SourceDirDescriptor>();
	
	
	public FileTable(boolean trackDirs)
	{
		m_trackDirs = trackDirs;
	}
	
	public Collection<SourceDirDescriptor> getSourceDirs()
	{
		return m_sourceDirs.values();
	}
	
	public Collection<SourceFileDescriptor> getProcessedFiles()
	{
		return m_processedFiles.values();
	}
	
	
	// trying to search directory among tree of source dirs
	// in case of success - the directory is added as the leaf node of the tree
	
	private SourceDirDescriptor searchAddDir(File dir, int reverse)
	{
		Iterator<SourceDirDescriptor> sdit = m_sourceDirs.values().iterator();
		
		DirSearchResult res = null;
		
		while (sdit.hasNext())
		{
			SourceDirDescriptor sd = sdit.next();
			res = sd.searchDir(dir);
			
			// An exact match reuses the existing node instead of creating a second one for the
			// same directory.
			if (res.getType() == DirSearchResult.EXACT)
			{
				//TODO maybe throw exception?
				return res.toSourceDirDescriptor();
			}
			
			// The first root that contains the directory ends the search, and res then names the
			// parent to attach to.
			if (!res.isEmpty())
			{
				break;
			}
		}
		
		// trying to find already existing nodes, which are children of the added node
		// if found - they should be moved to the newly created node
		
		SourceDirDescriptor newDir = new SourceDirDescriptor(dir, reverse);
		
		// in case if we found the closest parent -- add nested dir to the parent
		
		if (res != null && !res.isEmpty())
		{
			res.toSourceDirDescriptor().addNestedDir(newDir);
			return newDir;
		}
		
		// it seems that there was no success seaching for a dir
		// and moving all children to newly added dir
		
		for (sdit = m_sourceDirs.values().iterator(); sdit.hasNext(); )
		{
			SourceDirDescriptor sd = sdit.next();
			
			// Roots lying under the new directory move beneath it, so this map keeps holding only
			// roots.
			if (sd.getPath().getAbsoluteFile().toPath().startsWith(dir.getAbsolutePath()))
			{
				// Removing through the iterator avoids a ConcurrentModificationException while the
				// map is being scanned.
				sdit.remove();
				newDir.addNestedDir(sd);
				
			}
		}
		
		m_sourceDirs.put(dir, newDir);
		
		return newDir;
	}
	

	public void addProcessedFile(SourceFileDescriptor processedFile)
	{
		if (m_processedFiles.containsKey(processedFile.getPath()))
		{
			return;
		}
		
		if (m_trackDirs)
		{
			// Directory tracking happens only when enabled. The file is attached to the node for
			// its parent directory.
			searchAddDir(processedFile.getPath().getParentFile(), processedFile.getReversePolicy()).addFile(processedFile);
		}
		
		m_processedFiles.put(processedFile.getPath(), processedFile);
	}
	
}

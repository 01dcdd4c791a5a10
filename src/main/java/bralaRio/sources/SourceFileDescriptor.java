package bralaRio.sources;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

/**
 * An object that describes a particular
 * C++ source file. 
 */
public class SourceFileDescriptor
{
	/**
	 * Reverse policy. 
	 */
	private int m_reversePolicy;
	
	/**
	 * Kind.
	 */
	private int m_kind;
	
	/**
	 * Current line.
	 */
	private long m_currLine;
	
	/**
	 * Source file kinds.
	 */
	public final static int skTRANSUNIT = 1;
	public final static int skINCLUDE = 2;

	/**
	 * File path.
	 */
	private File m_path;
	
	/**
	 * Source code elements stack. Used for storing
	 * semantics information for the current file.
	 */
	private LinkedList<SourceCodeElement> m_nestedElementStack;
	
	/**
	 * Topmost code elements. These can be of various
	 * kinds, and can be nested to the corresponding 
	 * levels.
	 */
	private LinkedList<SourceCodeElement> m_topmostElements;
	
	/**
	 * Constructor.
	 */
	public SourceFileDescriptor( File path, int kind, int reversePolicy)
	{
		// Canonical paths let different spellings of one file compare equal; on IOException the
		// path is kept as given.
		try
		{
			m_path = path.getCanonicalFile();
		}
		catch (IOException e)
		{
			m_path = path;
		}
		m_kind = kind;
		m_reversePolicy = reversePolicy;
		m_nestedElementStack = new LinkedList<SourceCodeElement>();
		m_topmostElements = new LinkedList<SourceCodeElement>();
		// Lines count from 1; rewind restores this start value.
		m_currLine = 1;
	}
	
	/**
	 * Rewinds current line to 1.
	 */
	public void rewind()
	{
		m_currLine = 1;
	}
	
	/**
	 * Next line handler. 
	 */
	public void nextLine()
	{
		m_currLine++;
	}
	
	/**
	 * Returns current line. 
	 * 
	 * @return long
	 */
	public long getCurrLine()
	{
		return m_currLine;
	}
	
	/**
	 * Returns file path.
	 * 
	 * @return File
	 */
	public File getPath()
	{
		return m_path;
	}

	/**
	 * Returns kind of the file.
	 * 
	 * @return int
	 */
	public int getKind()
	{
		return m_kind;
	}
	
	/**
	 * Yields reverse policy for the file.
	 * 
	 * @return int
	 */
	public int getReversePolicy()
	{
		return m_reversePolicy;
	}
	
	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{	
		// The hash depends only on the canonical path.
		return m_path.hashCode();
	}
	
	/**
	 * Inserts a piece of code element 
	 * correctly into current hierarchy.
	 * 1) If the code element is a corresponding
	 * code element directly, it is added to the 
	 * collection flow. 2) If the code element 
	 * belongs to the current structure of code
	 * elements, then it is added to that element.
	 *  
	 * @param sce
	 */
	public void addCodeElement(SourceCodeElement sce)
	{
		// The element is stamped with the line the file is currently on, so nextLine calls must
		// come before it is added.
		sce.setFileInfo(this, m_currLine);
		
		if (m_nestedElementStack.isEmpty())
			m_topmostElements.add(sce);
		else
		{
			// The head of the stack is the innermost entered element.
			m_nestedElementStack.getFirst().addNestedElement(sce);
		}
	}
	
	/**
	 * Enters a new code element structure. 
	 * 
	 * @param sce
	 */
	public void enterCodeElement(SourceCodeElement sce)
	{
		// Pushing makes sce the parent of later adds but does not put sce itself into the tree;
		// that takes a separate addCodeElement.
		m_nestedElementStack.addFirst( sce );
	}
	
	/**
	 * Leaves the current code element structure.
	 */
	public void leaveCurrentCodeElement()
	{
		// Throws NoSuchElementException if no element is entered, so calls must pair with
		// enterCodeElement.
		m_nestedElementStack.removeFirst();
	}
	
	/**
	 * Returns the current code element.
	 * 
	 * @return SourceCodeElement
	 */
	public SourceCodeElement getCurrentCodeElement()
	{
		// Null means new elements go to the top-level list.
		SourceCodeElement occ = null;
		if ( !m_nestedElementStack.isEmpty() )
			occ = m_nestedElementStack.getFirst();
		return occ;
	}
	
	/**
	 * Returns collection of code elements.
	 * 
	 * @return Collection<SourceCodeElement>
	 */
	public Collection<SourceCodeElement> getCodeElements() 
	{ 
		return m_topmostElements;
	}
}

/*
 * Holds the shared state of one parse: a stack of entered source files, a stack of scopes rooted
 * at the global namespace, a macro table, a file-stream provider and the exclusion options. Files
 * are pushed by enterFile and popped by leaveCurrentFile, which records each left file in the file
 * table and points user.dir back at the enclosing file's directory. Scopes use the same
 * newest-first order through enterScope and leaveCurrentScope.
 */
package bralaRio.context;

import bralaRio.context.macro.MacroTable;
import bralaRio.entities.Scope;
import bralaRio.sources.SourceFileDescriptor;
import bralaRio.util.FileStreamProvider;

import java.util.LinkedList;
import java.util.TreeSet;

import tracer.Tracer;

public class ParsingContext implements FileManager, ScopeManager
{
	private String m_originalWorkDir;
	
	// prepeared options classes and namespaces
	
	private TreeSet<String> m_excludedClasses = null;
	private TreeSet<String> m_excludedNamespaces = null;
	
	private int m_useClientKinds = 0;

	
	// file-based variables
	
	
	private FileTable m_fileTable;
	
	// the stack of processed files
	// the content system is some kind of a "virtual file system" because it is possible to process files
	// while working directory is switched to the freshly entered file
	
	private LinkedList<SourceFileDescriptor> m_fileStack;
	
	
	private MacroTable m_macroTable;
	
	private FileStreamProvider m_fileProvider = null;
	
	
	// name-based variables
	
	private NameTable m_nameTable;
	private LinkedList<Scope> m_scopeStack;
	


	// directory tracking section
	
	public void setFileTable(FileTable ft)
	{
		m_fileTable = ft;
	}
	
	public FileTable getFileTable()
	{
		return m_fileTable;
	}
	
	
	@Override
	public void enterFile(SourceFileDescriptor f)
	{
		// A file of any other kind is still pushed.
		if (f.getKind() == SourceFileDescriptor.skTRANSUNIT)
		{
			// entering file at the top of content system state stack
			
			Tracer.trace("info.enterTranslationUnit", 
					f.getPath().toString());
		}
		else
		if (f.getKind() == SourceFileDescriptor.skINCLUDE)
		{
			Tracer.trace("Entering include file: " + f.getPath().toString());
		}
		
		m_fileStack.addFirst(f);
		
		// Sets user.dir to the entered file's directory; leaveCurrentFile moves it back.
		System.setProperty("user.dir", f.getPath().getParent());
	}
	
	@Override
	public void leaveCurrentFile()
	{
		// removeFirst throws NoSuchElementException on an empty stack, so each call must follow a
		// matching enterFile.
		SourceFileDescriptor f = m_fileStack.removeFirst();
		
		Tracer.trace("Leaving " + f.getPath().toString());
		// The file table ignores a path it already holds, so a header left twice is recorded once.
		m_fileTable.addProcessedFile(f);
		
		// Entering a.cpp in /src and then /inc/b.h sets user.dir to /inc; leaving b.h restores
		// /src, and leaving a.cpp restores the directory saved by the constructor.
		if (!m_fileStack.isEmpty())
		{
			System.setProperty("user.dir", m_fileStack.getFirst().getPath().getParent()); 
		}
		else
		{
			System.setProperty("user.dir", m_originalWorkDir);
		}
	}
	
	@Override
	public SourceFileDescriptor getCurrentFile()
	{
		// Gives null before any file is entered instead of throwing.
		return m_fileStack.isEmpty() ?
				null :
				m_fileStack.getFirst();
	}
	
	
	/**
	 * Nesting depth: 0 before the first file, 1 inside the translation unit, 2 inside one include.
	 */
	public int getFileStackSize()
	{
		return m_fileStack.size();
	}
	
	
	// name tracking section
	
	
	
	public void setNameTable(NameTable nt)
	{
		m_nameTable = nt;
	}
	
	public NameTable getNameTable()
	{
		return m_nameTable;
	}
	
	
	
	@Override
	public Scope getCurrentScope()
	{
		// The constructor pushes the global scope, so this has a value unless more scopes were
		// left than entered.
		return m_scopeStack.getFirst();
	}
	
	@Override
	public void leaveCurrentScope()
	{
		m_scopeStack.removeFirst();
	}
	
	
	@Override
	public void enterScope(Scope s)
	{
		m_scopeStack.addFirst(s);
	}
	
	@Override
	public int getCurrentScopeLevel()
	{
		// Counts the global scope, so the top level reports 1.
		return m_scopeStack.size();
	}
	
	
	public FileStreamProvider getFileProvider()
	{
		return m_fileProvider;
	}
	
	
	
	public MacroTable getMacroTable()
	{
		return m_macroTable;
	}
	

	
	public ParsingContext(FileStreamProvider fsp)
	{
		// Directory tracking is on, so each left file is also placed into the source-directory
		// tree.
		m_fileTable = new FileTable(true);
		m_fileStack = new LinkedList<SourceFileDescriptor>();
		
		
		// Saved before any file is entered, so leaving the outermost file can restore it.
		m_originalWorkDir = System.getProperty("user.dir");
		
		
		m_nameTable = new NameTable();
		m_scopeStack = new LinkedList<Scope>();
		
		m_scopeStack.addFirst(m_nameTable.getGlobalScope());
		
		m_fileProvider = fsp;
		
		
		m_macroTable = new MacroTable();
	}
	
	
	/**
	 * Leaves the stacks, tables and provider null; only the option fields start with their
	 * defaults.
	 */
	public ParsingContext()
	{
	}

	// these methods can be called only before parsing begins!
	
	public void setExcludedClasses(TreeSet<String> exClasses)
	{
		m_excludedClasses = exClasses;
	}
	
	public void setExcludedNamespaces(TreeSet<String> exNamespaces)
	{
		m_excludedNamespaces = exNamespaces;
	}
	
	
	public boolean someClassesExcluded()
	{
		// Null and an empty set both mean nothing is excluded.
		return m_excludedClasses != null && !m_excludedClasses.isEmpty();
	}
	
	
	public boolean someNamespacesExcluded()
	{
		return m_excludedNamespaces != null && !m_excludedNamespaces.isEmpty();
	}
	
	
	public TreeSet<String> getExcludedClasses()
	{
		return m_excludedClasses;
	}
	
	public TreeSet<String> getExcludedNamespaces()
	{
		return m_excludedNamespaces;
	}
	
	
	public void setUseClientKinds(int kinds)
	{
		m_useClientKinds = kinds;
	}
	
	
	public int getUseClientKinds()
	{
		return m_useClientKinds;
	}
	
}

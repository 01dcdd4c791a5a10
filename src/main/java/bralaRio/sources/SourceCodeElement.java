package bralaRio.sources;

import bralaRio.util.EntityBase;

import java.util.Collection;
import java.util.LinkedList;

/**
 * This class represents an object that 
 * designates some section in the C++ source
 * code. Such an object can be, for instance, 
 * an instance of an entity occurence (describes 
 * a particular use of the entity, entity declaration
 * or definition etc.), or an object of linkage specification 
 * block or a directive of some sort (e.g., preprocessor
 * or pragma). A source code element can contain
 * many nested objects like itself. 
 */
public abstract class SourceCodeElement extends EntityBase
{
	/**
	 * Kinds of source code elements.
	 */
	public final static int ENTITY_OCCURENCE = 1;
	public final static int LINKAGE_BLOCK = 2;
	public final static int ASM_BLOCK = 3;
	public final static int COMMENT = 4;	
	public final static int PREPROCESSOR_DIRECTIVE = 5;
	
	/**
	 * Line number this element starts at.
	 */
	private long m_lineNo;
	
	/**
	 * Nested source code elements.
	 */
	private LinkedList<SourceCodeElement> m_nestedElements;
	
	/**
	 * Parent source code element. This is null 
	 * for the top-most source code elements, and 
	 * non-null for the nested elements. If the 
	 * parent source code element is not null, then
	 * the current object also belongs to the
	 * nested source code elements of the parent. 
	 */
	private SourceCodeElement m_parentElement;
	
	/**
	 * A containing source file descriptor.	
	 */
	private SourceFileDescriptor m_file;
	
	/**
	 * A collection of comments applied
	 * to this instance. For instance, if this 
	 * is an entity occurence object, then there can be
	 * comments that apply to the instance, and take
	 * presendence over the default comments for the 
	 * entity by virtue of being applied to a particular 
	 * entity occurence.
	 */
	private LinkedList<CommentDescriptor> m_comments;	
	
	/**
	 * Constructor.
	 */
	public SourceCodeElement()
	{
		// Only the nested list is created up front; comments stay null until the first one is
		// added.
		m_nestedElements = new LinkedList<SourceCodeElement>();
		m_parentElement = null;
		m_file = null;
		// -1 marks an element whose file and line have not been set yet.
		m_lineNo =  -1;
		m_comments = null;
	}
	
	/**
	 * Returns kind of the source code element.
	 * 
	 * @return int
	 */
	public abstract int getKind();
	
	/**
	 * Sets parent source code element.
	 * 
	 * @param pce
	 */
	public void setParent( SourceCodeElement pce )
	{
		// Sets only the back link; the parent's nested list changes only through addNestedElement.
		m_parentElement = pce;
	}
	
	/**
	 * Returns parent code element.
	 * 
	 * @return SourceCodeElement
	 */
	public SourceCodeElement getParent()
	{
		return m_parentElement;
	}
	
	/**
	 * Returns nested code elements.
	 * 
	 * @return Collection<SourceCodeElement>
	 */
	public Collection<SourceCodeElement> getNestedElements()
	{	
		return m_nestedElements;
	}
	
	/**
	 * Adds a new nested element.
	 * 
	 * @param ce
	 */
	public void addNestedElement( SourceCodeElement ce )
	{
		// Adding to the list and setting the parent together keep both directions of the tree in
		// step.
		m_nestedElements.add(ce);
		ce.setParent(this);
	}
	
	/**
	 * Returns file descriptor.
	 * 
	 * @return SourceFileDescriptor
	 */
	public SourceFileDescriptor getFile()
	{
		return m_file;
	}
	
	/**
	 * Gets line where the element starts.
	 * 
	 * @return long
	 */
	public long getLine()
	{
		return m_lineNo;
	}
	
	/**
	 * Sets new source code element info.
	 * 
	 * @param f
	 * @param lineNo
	 */
	public void setFileInfo(SourceFileDescriptor f, long lineNo)
	{
		m_file = f;
		m_lineNo = lineNo;
	}	
	
	/**
	 * Add a comment descriptor to the 
	 * corresponding collection.
	 * 
	 * @param cd
	 */
	public void addComment(CommentDescriptor cd)
	{
		// The list is created lazily, so getComments returns null until a comment has been added.
		if (m_comments == null)
			m_comments = new LinkedList<CommentDescriptor>();
		m_comments.addLast(cd);
	}
	
	/**
	 * Adds a collection of comment descriptors
	 * to the collection of comment descriptors.
	 * 
	 * @param comments
	 */
	public void addComments(Collection<CommentDescriptor> comments)
	{
		// A null collection is ignored and leaves m_comments as it was.
		if (comments != null)
		{
			if (m_comments == null)
				m_comments = new LinkedList<CommentDescriptor>();
			m_comments.addAll(comments);			
		}
	}
	
	/**
	 * Returns comment descriptors.
	 * 
	 * @return
	 */
	public Collection<CommentDescriptor> getComments()
	{
		// Returns null when no comment was ever added, otherwise the live internal list.
		return m_comments;
	}
}

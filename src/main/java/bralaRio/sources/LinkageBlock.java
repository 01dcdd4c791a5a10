/*
 * Records a linkage specification block as a source code element: a linkage type string given at
 * construction, a body string, and the LINKAGE_BLOCK kind.
 */
package bralaRio.sources;

public class LinkageBlock extends SourceCodeElement
{
	private String m_linkageType;
	
	/**
	 * Stays null until setBody is called, since the constructor sets only the type.
	 */
	private String m_body;
	
	public LinkageBlock( String type )
	{
		m_linkageType = type;
	}
	
	public void setLinkageType( String type )
	{
		m_linkageType = type;
	}
	
	public String getLinkageType()
	{
		return m_linkageType;
	}
	
	public void setBody( String body )
	{
		m_body = body;
	}
	
	public String getBody()
	{
		return m_body;
	}
	
	/**
	 * @see bralaRio.sources.SourceCodeElement#getKind()
	 */
	public int getKind()
	{
		return SourceCodeElement.LINKAGE_BLOCK;
	}
}

package bralaRio.lookup;

import bralaRio.entities.EntityDescriptor;
import bralaRio.entities.Scope;

import java.util.ArrayList;
import java.util.Collection;

/**
 * As searching in the program's scopes 
 * can result in several entities with the same
 * name, the corresponding method
 * returns an object of the LookupResult class, which
 * is essentially a collection of the entity descriptors
 * found satisfying the search criteria.
 * Client code is responsible for choosing a correct
 * entity descriptor.
 */
public class LookupResult 
{
	/**
	 * Found entity	descriptors.
	 */
	private ArrayList<EntityDescriptor> m_foundEntities;
	
	/**
	 * Preferred during lookup scope.
	 */
	private Scope m_preferredScope;
	
	/**
	 * Constructor.
	 */
	public LookupResult()
	{
		// Starts empty, so a search with no match returns an empty result rather than null.
		m_foundEntities = new ArrayList<EntityDescriptor>();
	}
	
	/**
	 * Counting.
	 * 
	 * @return
	 */
	public long size()
	{
		// The int list size is widened to long.
		return m_foundEntities.size();
	}
	
	/**
	 * Are there any results.
	 * 
	 * @return boolean
	 */
	public boolean isEmpty()
	{
		return m_foundEntities.isEmpty();
	}

	/**
	 * Returns preferred scope.
	 * 
	 * @return
	 */
	public Scope getPreferredScope()
	{
		return m_preferredScope;
	}

	/**
	 * Sets the specified preffered scope.
	 * 
	 * @param s
	 */
	public void setPreferredScope(Scope s)
	{
		m_preferredScope = s;
	}
	
	/**
	 * Returns an entity descriptor
	 * with index i.
	 * 
	 * @param i
	 * @return
	 */
	public EntityDescriptor getEntity(int i)
	{
		// Throws IndexOutOfBoundsException unless 0 <= i < size().
		return m_foundEntities.get(i);
	}

	/**
	 * Return the full list of the found
	 * result items.
	 * 
	 * @return
	 */
	public Collection<EntityDescriptor> getEntities()
	{
		// Returns the live internal list, so changes made through it show in this result.
		return m_foundEntities;
	}

	/**
	 * Adds an entity to the collection
	 * of search results.
	 * 
	 * @param e
	 */
	public void addEntity(EntityDescriptor e)
	{
		// Order of addition is kept, and duplicates are not filtered out.
		m_foundEntities.add(e);
	}
}

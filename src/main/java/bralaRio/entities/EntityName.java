/*
 * Names an entity either by a plain identifier or, for a conversion function, by its target type,
 * optionally followed by template arguments. getId builds the bare name, toString appends the
 * argument list, and hashCode and the operator and destructor tests are all derived from those
 * strings.
 */
package bralaRio.entities;

import bralaRio.types.TypeExpression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class EntityName {

	private String m_id = null;
	/**
	 * Null means not a template; an empty list still counts as one, so toString then gives e.g.
	 * f<>.
	 */
	private ArrayList<TemplateArgument> m_tplArgList = null;
	private TypeExpression m_cnvType = null;
	
	public EntityName(String id) {
		m_id = id;
		m_tplArgList = null;
		m_cnvType = null;
	}

	public EntityName(TypeExpression typeId) {
		m_id = null;
		m_tplArgList = null;
		m_cnvType = typeId;
	}
	
	public EntityName(String id, Collection<TemplateArgument> tplArgList) {
		m_id = id;
		if (tplArgList != null) 
			m_tplArgList = new ArrayList<TemplateArgument>(tplArgList);
		else
			m_tplArgList = null;
	}
	
	public EntityName(TypeExpression typeId, Collection<TemplateArgument> tplArgList) {
		m_id = null;
		m_cnvType = typeId;
		if (tplArgList != null) 
			m_tplArgList = new ArrayList<TemplateArgument>(tplArgList);
		else
			m_tplArgList = null;
	}
	
    /**
     * Hashes the printed form, so template arguments take part: f and f<A> hash differently.
     */
    public int hashCode() {
        return toString().hashCode();
    }

    public boolean isConversionFunction() {
		return m_cnvType != null;
	}
	
	public boolean isTemplate() {
		return m_tplArgList != null;
	}
	
	public boolean isOperator() {
		return getId().startsWith("operator");
	}

	public boolean isDestructor() {
		return getId().startsWith("~") | getId().startsWith("!");
	}

	public String toString() {
		return isTemplate() ? getId() + "<" + makeTplArgs() + ">" : getId();
	}
	
	public String getId() {
		// A conversion name has no stored id; it is rebuilt from the type on each call, and
		// because it starts with "operator", isOperator is true for it.
		return isConversionFunction() ? "operator " + m_cnvType.toString(null) : m_id;
	}
	
	/**
	 * Joins arguments with commas and no spaces, e.g. A and B give A,B; the list must be non-null,
	 * so call this only when isTemplate() holds.
	 */
	public String makeTplArgs() {
		StringBuilder sb = new StringBuilder();
		for (Iterator<TemplateArgument> ait = m_tplArgList.iterator(); ait.hasNext();) {
			sb.append(ait.next().toString());
			if (ait.hasNext())
				sb.append(",");
		}
		return sb.toString();
	}

	public Collection<TemplateArgument> getTplArgs() {
		return m_tplArgList;
	}
	
	public TemplateArgument getTplArg(int index) {
		try {
			return m_tplArgList.get(index);
		}
		catch (IndexOutOfBoundsException e) {
			return null;
		}
	}
}

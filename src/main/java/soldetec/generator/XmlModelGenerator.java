package soldetec.generator;

import bralaRio.context.ParsingContext;
import bralaRio.entities.AccessRule;
import bralaRio.entities.ClassDescriptor;
import bralaRio.entities.ClassTemplate;
import bralaRio.entities.EntityDescriptor;
import bralaRio.entities.EntityKind;
import bralaRio.entities.EntityState;
import bralaRio.entities.EnumDescriptor;
import bralaRio.entities.EnumeratorDescriptor;
import bralaRio.entities.EventDescriptor;
import bralaRio.entities.FunctionDescriptor;
import bralaRio.entities.FunctionTemplate;
import bralaRio.entities.ParentLink;
import bralaRio.entities.Scope;
import bralaRio.entities.TemplateArgument;
import bralaRio.entities.TemplateParameterScope;
import bralaRio.entities.TypeParameterDescriptor;
import bralaRio.entities.UseClientScope;
import bralaRio.entities.VariableDescriptor;
import bralaRio.entities.declaration.DeclarationSpecifiers;
import bralaRio.sources.CommentDescriptor;
import bralaRio.sources.EntityOccurence;
import bralaRio.sources.LinkageBlock;
import bralaRio.sources.ReversePolicy;
import bralaRio.sources.SourceCodeElement;
import bralaRio.sources.SourceDirDescriptor;
import bralaRio.sources.SourceFileDescriptor;
import bralaRio.types.TypeExpression;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import tracer.Tracer;

/**
 * Writes the model of a ParsingContext as XML, by directory and processed source file. An entity
 * element carries the entity id the first time the entity is written, together with the facts of
 * its descriptor, and a refid with only its name every later time; Driver.postProcess merges the
 * refid elements into the id element. A link to another entity is a destination element.
 *
 * <pre>
 * &lt;model&gt;
 *  &lt;directory path="/src" policy="reverse"&gt;
 *   &lt;file path="/src/a.h" policy="reverse"&gt;
 *    &lt;namespace id="3" name="N"&gt;
 *     &lt;class id="5" name="C" key="class"&gt;
 *      &lt;comment type="cpp"&gt;&lt;![CDATA[// a class]]&gt;&lt;/comment&gt;
 *      &lt;base access="public" virtual="false"&gt;&lt;destination refid="4" name="N::B"/&gt;&lt;/base&gt;
 *      &lt;operation id="7" name="f" access="public" const="false" virtual="false" pure="false" static="false"&gt;
 *       &lt;return type="int"/&gt;
 *       &lt;parameter id="8" name="x" type="N::B *"&gt;&lt;destination refid="4" name="N::B"/&gt;&lt;/parameter&gt;
 *      &lt;/operation&gt;
 *      &lt;attribute id="9" name="v" access="private" type="N::B" static="false" multiplicity="*"&gt;...&lt;/attribute&gt;
 *     &lt;/class&gt;
 *    &lt;/namespace&gt;
 *   &lt;/file&gt;
 *   &lt;file path="/src/a.cpp" policy="reverse"&gt;
 *    &lt;namespace refid="3" name="N"&gt;&lt;class refid="5" name="C"&gt;
 *     &lt;operation refid="7" name="f"&gt;&lt;body&gt;&lt;![CDATA[{ return 0; }]]&gt;&lt;/body&gt;&lt;/operation&gt;
 *    &lt;/class&gt;&lt;/namespace&gt;
 *   &lt;/file&gt;
 *  &lt;/directory&gt;
 * &lt;/model&gt;
 * </pre>
 *
 * Entities of files of reverse policy USE carry used="true".
 */
public class XmlModelGenerator
{
	// kinds written as one element per occurrence; scopes hold the elements of their members
	private static final int SCOPES = EntityKind.NAMESPACE | EntityKind.CLASS | EntityKind.CLASS_TEMPLATE;
	private static final int WRITTEN = SCOPES | EntityKind.FUNCTION | EntityKind.FUNCTION_TEMPLATE | EntityKind.VARIABLE
			| EntityKind.EVENT | EntityKind.ENUM | EntityKind.TYPEDEF;
	// owners whose members are written with the owner and not by occurrence: parameters, enumerators
	private static final int OWN_WRITERS = EntityKind.FUNCTION | EntityKind.FUNCTION_TEMPLATE
			| EntityKind.TEMPLATE_PARAM_SCOPE | EntityKind.ENUM;
	// storage-class, function and property specifiers that TypeExpression.toString puts before a type
	private static final String SPECIFIER_PREFIX = "^((static|extern|mutable|register|auto|event|property|inline|virtual|explicit) )+";
	private static final String[] COMMENT_TYPES = { null, "c", "cpp", "doxygen", "attribute" };

	private ParsingContext m_context;
	private HashMap<String, KnownTypeDescriptor> m_attrTypes;
	private HashMap<String, KnownTypeDescriptor> m_containerTypes;

	private Writer m_out;
	private int m_depth = 0;
	// true while the entities of a file of reverse policy USE are written
	private boolean m_used = false;
	// the entities written as an element of their own, or as the owner of one
	private HashSet<EntityDescriptor> m_elements = new HashSet<EntityDescriptor>();

	public XmlModelGenerator(ParsingContext context, HashMap<String, KnownTypeDescriptor> attrTypes,
			HashMap<String, KnownTypeDescriptor> containerTypes)
	{
		m_context = context;
		m_attrTypes = attrTypes;
		m_containerTypes = containerTypes;
	}

	/**
	 * Writes the whole model once. The stream is flushed and left open for the caller.
	 */
	public void writeOutput(OutputStream outStream) throws IOException
	{
		m_out = new BufferedWriter(new OutputStreamWriter(outStream, StandardCharsets.UTF_8));
		for (SourceFileDescriptor f : m_context.getFileTable().getProcessedFiles())
		{
			prepare(f.getCodeElements());
		}

		m_out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + Util.endl);
		open("model", "");
		for (SourceDirDescriptor d : m_context.getFileTable().getSourceDirs())
		{
			writeDirectory(d);
		}
		// the global namespace has no element: its uses stand in the model
		writeUses((UseClientScope) m_context.getNameTable().getGlobalScope());
		close("model");
		m_out.flush();
	}

	/**
	 * An excluded occurrence excludes its entity, so no other occurrence or link writes it. A
	 * function is visited once per defining occurrence, which is where its body is written. An
	 * entity named only by references, such as a guessed class or a template instance, gets no
	 * element.
	 */
	private void prepare(Collection<SourceCodeElement> elements)
	{
		for (SourceCodeElement sce : elements)
		{
			if (sce.isOfKind(SourceCodeElement.ENTITY_OCCURENCE) && ((EntityOccurence) sce).getEntity() != null)
			{
				EntityOccurence eo = (EntityOccurence) sce;
				if (eo.isExcluded())
				{
					eo.getEntity().setExcluded();
				}
				if (eo.getOccurenceKind() == EntityOccurence.DEFINITION
						&& eo.getEntity().isOneOf(EntityKind.FUNCTION | EntityKind.FUNCTION_TEMPLATE))
				{
					eo.getEntity().visit();
				}
				if (eo.getOccurenceKind() != EntityOccurence.REFERENCE && eo.getOccurenceKind() != EntityOccurence.FRIEND_DECLARATION)
				{
					for (EntityDescriptor o = eo.getEntity(); o != null; o = o.getOwnerScope())
					{
						m_elements.add(o);
					}
				}
			}
			prepare(sce.getNestedElements());
		}
	}

	/**
	 * Nested directories go first, because the headers they hold are processed before the units
	 * that include them.
	 */
	private void writeDirectory(SourceDirDescriptor dir) throws IOException
	{
		open("directory", attr("path", dir.getPath().toString()) + attr("policy", policy(dir.getReversePolicy())));
		for (SourceDirDescriptor nd : dir.getNestedDirs())
		{
			writeDirectory(nd);
		}
		for (SourceFileDescriptor f : dir.getFiles())
		{
			m_used = f.getReversePolicy() == ReversePolicy.USE;
			open("file", attr("path", f.getPath().toString()) + attr("policy", policy(f.getReversePolicy())));
			writeElements(f.getCodeElements(), null);
			close("file");
		}
		m_used = false;
		close("directory");
	}

	/**
	 * scope is the entity of the enclosing element, null at file level. Each element is written at
	 * most once.
	 */
	private void writeElements(Collection<SourceCodeElement> elements, Scope scope) throws IOException
	{
		for (SourceCodeElement sce : elements)
		{
			if (sce.wasHere())
			{
				continue;
			}
			sce.visit();
			switch (sce.getKind())
			{
				case SourceCodeElement.ENTITY_OCCURENCE:
					writeOccurence((EntityOccurence) sce, scope);
					break;
				case SourceCodeElement.LINKAGE_BLOCK:
					LinkageBlock lb = (LinkageBlock) sce;
					open("linkage", attr("type", lb.getLinkageType()));
					writeComments(lb);
					writeElements(lb.getNestedElements(), scope);
					writeText("body", lb.getBody());
					close("linkage");
					break;
				case SourceCodeElement.COMMENT:
					writeComment((CommentDescriptor) sce);
					break;
				default:
					Tracer.trace("XmlModelGenerator: no output for source code element of kind " + sce.getKind());
					break;
			}
		}
	}

	private void writeOccurence(EntityOccurence eo, Scope scope) throws IOException
	{
		EntityDescriptor e = eo.getEntity();
		int ok = eo.getOccurenceKind();
		// references and friend declarations only name an entity written where it is declared
		if (e == null || ok == EntityOccurence.REFERENCE || ok == EntityOccurence.FRIEND_DECLARATION || isExcluded(e))
		{
			return;
		}
		if (e.isOfKind(EntityKind.TEMPLATE_PARAM_SCOPE))
		{
			// the parameters are written with their template; what is nested stays in this scope
			writeElements(eo.getNestedElements(), scope);
			return;
		}
		Scope owner = e.getOwnerScope();
		if (!e.isOneOf(WRITTEN) || (owner != null && owner.isOneOf(OWN_WRITERS)))
		{
			return;
		}

		// An occurrence outside the element of its owner, as C::f defined in a .cpp, is wrapped in
		// elements of its owners up to the global scope.
		LinkedList<Scope> owners = new LinkedList<Scope>();
		for (Scope o = owner; o != null && o != scope && o.getOwnerScope() != null; o = o.getOwnerScope())
		{
			if (o.isOneOf(SCOPES))
			{
				owners.addFirst(o);
			}
		}
		for (Scope o : owners)
		{
			openScope(o, null);
		}

		if (e.isOneOf(SCOPES))
		{
			openScope((Scope) e, eo);
			writeElements(eo.getNestedElements(), (Scope) e);
			close(scopeTag(e));
		}
		else if (e.isOneOf(EntityKind.FUNCTION | EntityKind.FUNCTION_TEMPLATE))
		{
			writeOperation((FunctionDescriptor) e, eo);
		}
		else if (e.isOfKind(EntityKind.ENUM))
		{
			writeEnum((EnumDescriptor) e, eo);
		}
		else if (e.isOfKind(EntityKind.TYPEDEF))
		{
			boolean first = !e.isIdAttributeGenerated();
			open("typedef", identity(e) + line(eo) + (first ? access(e) + attr("type", typeString(e.getType())) : ""));
			writeComments(eo);
			if (first)
			{
				writeTypeLink(e.getType());
			}
			close("typedef");
		}
		else
		{
			writeVariable((VariableDescriptor) e, eo);
		}

		for (Iterator<Scope> oit = owners.descendingIterator(); oit.hasNext();)
		{
			close(scopeTag(oit.next()));
		}
	}

	/**
	 * Opens a namespace or class element; eo is null for the element that only wraps a member.
	 */
	private void openScope(Scope s, EntityOccurence eo) throws IOException
	{
		boolean first = !s.isIdAttributeGenerated();
		ClassDescriptor cls = s.isOfKind(EntityKind.NAMESPACE) ? null : (ClassDescriptor) s;
		String a = identity(s) + line(eo);
		if (first && cls != null)
		{
			a += attr("key", cls.getKeyStr()) + access(cls) + (cls instanceof ClassTemplate ? attr("template", "true") : "");
		}
		open(scopeTag(s), a);
		writeComments(eo);
		if (!first)
		{
			return;
		}

		if (cls != null)
		{
			for (ParentLink pl : cls.getBaseClasses())
			{
				writeLink("base", access(pl.getAccessRule()) + attr("virtual", pl.isVirtual()), pl.getEntity());
			}
			if (cls instanceof ClassTemplate)
			{
				writeTemplateParameters(((ClassTemplate) cls).getParamScope());
			}
			writeLink("instantiates", "", cls.getInstantiatedTemplate());
			writeLink("specializes", "", cls.getSpecializedTemplate());
		}
		writeUses((UseClientScope) s);
	}

	/**
	 * The uses found in function bodies: classes (any state but IMPLICIT), then template instances (IMPLICIT).
	 */
	private void writeUses(UseClientScope s) throws IOException
	{
		for (int state : new int[] { 0, EntityState.IMPLICIT })
		{
			Collection<EntityDescriptor> used = s.getUsedEntities(EntityKind.CLASS, state);
			if (used != null)
			{
				for (EntityDescriptor u : used)
				{
					writeLink("use", "", u);
				}
			}
		}
	}

	private void writeOperation(FunctionDescriptor fd, EntityOccurence eo) throws IOException
	{
		boolean first = !fd.isIdAttributeGenerated();
		String a = identity(fd) + line(eo);
		if (first)
		{
			DeclarationSpecifiers ds = specifiers(fd.getType());
			a += access(fd) + attr("const", fd.isConst()) + attr("virtual", fd.isVirtual()) + attr("pure", fd.isPureVirtual())
					+ attr("static", ds != null && ds.isStatic());
		}
		open("operation", a);
		writeComments(eo);
		if (first)
		{
			if (fd instanceof FunctionTemplate)
			{
				writeTemplateParameters(((FunctionTemplate) fd).getParamScope());
			}
			String rt = typeString(fd.getType());
			if (rt != null)
			{
				writeTyped("return", attr("type", rt), fd.getType());
			}
			for (EntityDescriptor p : fd.getParameters())
			{
				TypeExpression pt = p.isOfKind(EntityKind.FUNCTION) ? new TypeExpression((FunctionDescriptor) p) : p.getType();
				String def = (p instanceof VariableDescriptor) ? ((VariableDescriptor) p).getInitExpr() : null;
				writeTyped("parameter", identity(p) + attr("type", typeString(pt)) + attr("default", def), pt);
			}
		}
		// the body goes with a defining occurrence, or with the first element if none defines it
		if (eo != null && (eo.getOccurenceKind() == EntityOccurence.DEFINITION || (first && !fd.wasHere())))
		{
			writeText("body", fd.getBody());
		}
		close("operation");
	}

	/**
	 * Data members, variables, properties and events. A type matching a container-type option is
	 * written as its contained type; one matching an attribute-type option gets no link.
	 */
	private void writeVariable(VariableDescriptor vd, EntityOccurence eo) throws IOException
	{
		boolean first = !vd.isIdAttributeGenerated();
		boolean property = vd.getGetter() != null || vd.getSetter() != null
				|| (specifiers(vd.getType()) != null && specifiers(vd.getType()).isProperty());
		String tag = vd.isOfKind(EntityKind.EVENT) ? "event" : (property ? "property" : "attribute");
		TypeExpression type = vd.getType();
		TypeExpression linkType = type;
		String typeStr = typeString(type);
		String mult = vd.isArray() ? String.join(",", vd.getDimensions()) : null;
		String taggedValue = null;

		EntityDescriptor t = userType(type);
		KnownTypeDescriptor kd = (first && t != null) ? knownType(t) : null;
		if (kd != null)
		{
			boolean container = m_containerTypes.containsValue(kd);
			KnownTypeInstance kti = new KnownTypeInstance(container, type, t, kd);
			TypeExpression ct = kti.getContainedType();
			// template arguments read from the source may be text only
			TemplateArgument arg = (ct == null) ? t.getNameObj().getTplArg(kd.getTypeIndex()) : null;
			typeStr = (ct != null) ? typeString(ct) : arg.toString().trim();
			mult = kti.getMultiplicity() == null ? null : kti.getMultiplicity().trim();
			taggedValue = kti.getTaggedValue();
			// a type named by the options is a new descriptor, not one of the model
			linkType = (container && kd.getBaseType() == null) ? ct : null;
		}
		else if (type != null && type.getKind() == TypeExpression.ARRAY)
		{
			typeStr = typeString(type.getNestedExpr());
		}

		String a = identity(vd) + line(eo);
		if (first)
		{
			DeclarationSpecifiers ds = specifiers(type);
			a += access(vd) + attr("type", typeStr) + attr("static", ds != null && ds.isStatic()) + attr("multiplicity", mult)
					+ attr("init", vd.getInitExpr()) + attr("bits", vd.getBitLength());
		}
		open(tag, a);
		writeComments(eo);
		if (first)
		{
			writeTypeLink(linkType);
			if (taggedValue != null && !taggedValue.isEmpty())
			{
				line(taggedValue);
			}
			if (vd instanceof EventDescriptor)
			{
				writeText("code", ((EventDescriptor) vd).getCode());
			}
		}
		for (EntityOccurence acc : new EntityOccurence[] { vd.getGetter(), vd.getSetter() })
		{
			if (acc != null && !acc.wasHere() && acc.getEntity() instanceof FunctionDescriptor)
			{
				acc.visit();
				writeOperation((FunctionDescriptor) acc.getEntity(), acc);
			}
		}
		close(tag);
	}

	private void writeEnum(EnumDescriptor en, EntityOccurence eo) throws IOException
	{
		boolean first = !en.isIdAttributeGenerated();
		open("enum", identity(en) + line(eo) + (first ? access(en) : ""));
		writeComments(eo);
		if (first)
		{
			for (EntityDescriptor er : en.getMembers())
			{
				leaf("enumerator", identity(er) + attr("value", ((EnumeratorDescriptor) er).getValue()));
			}
		}
		close("enum");
	}

	private void writeTemplateParameters(TemplateParameterScope ps) throws IOException
	{
		if (ps == null)
		{
			return;
		}
		for (EntityDescriptor p : ps.getMembers())
		{
			String a = identity(p);
			if (p.isOfKind(EntityKind.TYPE_PARAMETER))
			{
				TypeParameterDescriptor tp = (TypeParameterDescriptor) p;
				a += attr("kind", tp.isTemplate() ? "template" : "type") + attr("default", tp.getDefaultValue())
						+ attr("constraints", tp.getConstraints());
			}
			else
			{
				a += attr("kind", "value") + attr("type", typeString(p.getType()))
						+ attr("default", ((VariableDescriptor) p).getInitExpr());
			}
			leaf("template-parameter", a);
		}
	}

	/**
	 * The configured known type whose match string names t: qualified or not, with or without
	 * template arguments. Container types win over attribute types.
	 */
	private KnownTypeDescriptor knownType(EntityDescriptor t)
	{
		String qn = t.getQualifiedName(null);
		String qid = qn.substring(0, qn.length() - t.getNameStr().length()) + t.getNameObj().getId();
		for (String key : new String[] { qn, qid, t.getNameStr(), t.getNameObj().getId() })
		{
			boolean container = m_containerTypes.containsKey(key);
			KnownTypeDescriptor kd = container ? m_containerTypes.get(key) : m_attrTypes.get(key);
			// KnownTypeInstance reads template arguments wherever the options give no value
			if (kd != null && (t.getNameObj().isTemplate()
					|| ((kd.getBaseType() != null || !container) && (kd.getMultiplicity() != null || kd.getMultIndex() < 0))))
			{
				return kd;
			}
		}
		return null;
	}

	private void writeComments(SourceCodeElement eo) throws IOException
	{
		if (eo != null && eo.getComments() != null)
		{
			for (CommentDescriptor cd : eo.getComments())
			{
				writeComment(cd);
			}
		}
	}

	private void writeComment(CommentDescriptor cd) throws IOException
	{
		line("<comment" + attr("type", COMMENT_TYPES[cd.getType()]) + ">" + Util.getCDATA(cd.getCommentToken().getText())
				+ "</comment>");
	}

	/**
	 * A link element holding the destination; none for a missing or excluded entity.
	 */
	private void writeLink(String tag, String attrs, EntityDescriptor e) throws IOException
	{
		if (e != null && !isExcluded(e))
		{
			open(tag, attrs);
			writeDestination(e);
			close(tag);
		}
	}

	/**
	 * An element holding the link to the class its type names, or an empty one.
	 */
	private void writeTyped(String tag, String attrs, TypeExpression te) throws IOException
	{
		EntityDescriptor t = userType(te);
		if (t != null && t.isOneOf(EntityKind.CLASS | EntityKind.CLASS_TEMPLATE) && !isExcluded(t))
		{
			open(tag, attrs);
			writeTypeLink(te);
			close(tag);
		}
		else
		{
			leaf(tag, attrs);
		}
	}

	/**
	 * Links the class a type names, through pointers, references and arrays.
	 */
	private void writeTypeLink(TypeExpression te) throws IOException
	{
		EntityDescriptor t = userType(te);
		if (t != null && t.isOneOf(EntityKind.CLASS | EntityKind.CLASS_TEMPLATE))
		{
			writeDestination(t);
		}
	}

	private void writeDestination(EntityDescriptor e) throws IOException
	{
		if (!isExcluded(e))
		{
			leaf("destination", attr("refid", m_elements.contains(e) ? String.valueOf(e.getId()) : null) + attr("name", e.getQualifiedName(null)));
		}
	}

	private void writeText(String tag, String text) throws IOException
	{
		if (text != null)
		{
			line("<" + tag + ">" + Util.getCDATA(text) + "</" + tag + ">");
		}
	}

	/**
	 * id the first time e is written and refid after, then the name and the used mark.
	 */
	private String identity(EntityDescriptor e)
	{
		String a = attr(e.isIdAttributeGenerated() ? "refid" : "id", String.valueOf(e.getId()));
		e.setIdAttributeGenerated();
		return a + (e.isAnonymous() ? "" : attr("name", e.getNameStr())) + (m_used ? attr("used", "true") : "");
	}

	/**
	 * The line of the occurrence an element stands for; none for an element that only wraps one.
	 */
	private static String line(EntityOccurence eo)
	{
		return eo == null ? "" : attr("line", String.valueOf(eo.getLine()));
	}

	private static boolean isExcluded(EntityDescriptor e)
	{
		for (EntityDescriptor o = e; o != null; o = o.getOwnerScope())
		{
			if (o.isExcluded())
			{
				return true;
			}
		}
		return false;
	}

	private static String scopeTag(EntityDescriptor s)
	{
		return s.isOfKind(EntityKind.NAMESPACE) ? "namespace" : "class";
	}

	private static String policy(int reversePolicy)
	{
		return reversePolicy == ReversePolicy.USE ? "use" : "reverse";
	}

	private static String access(EntityDescriptor e)
	{
		return access(e.getAccessRule());
	}

	private static String access(int accessRule)
	{
		return (accessRule >= AccessRule.PRIVATE && accessRule <= AccessRule.PUBLIC) ? attr("access", AccessRule.getString(accessRule)) : "";
	}

	private static DeclarationSpecifiers specifiers(TypeExpression te)
	{
		return te == null ? null : te.getInnermostExpr().getDeclSpecifiers();
	}

	private static EntityDescriptor userType(TypeExpression te)
	{
		DeclarationSpecifiers ds = specifiers(te);
		return (ds == null || ds.getTypeSpecifier() == null) ? null : ds.getTypeSpecifier().getUserTypeDescriptor();
	}

	/**
	 * The C++ text of a type without the storage-class and function specifiers; null if empty.
	 */
	private static String typeString(TypeExpression te)
	{
		if (te == null || (te.getKind() == TypeExpression.SPECIFIERS && te.getDeclSpecifiers() == null))
		{
			return null;
		}
		String s = te.toString(null).replaceFirst(SPECIFIER_PREFIX, "").trim();
		return s.isEmpty() ? null : s;
	}

	private static String attr(String name, String value)
	{
		return value == null ? "" : " " + name + "=\"" + Util.escape(value) + "\"";
	}

	private static String attr(String name, boolean value)
	{
		return attr(name, String.valueOf(value));
	}

	private void open(String tag, String attrs) throws IOException
	{
		line("<" + tag + attrs + ">");
		m_depth++;
	}

	private void close(String tag) throws IOException
	{
		m_depth--;
		line("</" + tag + ">");
	}

	private void leaf(String tag, String attrs) throws IOException
	{
		line("<" + tag + attrs + "/>");
	}

	private void line(String text) throws IOException
	{
		for (int i = 0; i < m_depth; i++)
		{
			m_out.write('\t');
		}
		m_out.write(text);
		m_out.write(Util.endl);
	}
}

/*
 * Fills a ReverseConfigModel while a SAX parser walks the options XML, one startElement call per
 * element. The element's qualified name picks a single branch that appends to one of the model's
 * lists, sets or maps, or sets one of its flags. Path elements are canonicalized first and kept as
 * given when that fails. Repeated elements add entries in document order, while on/off options
 * keep only the last value seen.
 */
package soldetec;

import soldetec.generator.KnownTypeDescriptor;

import bralaRio.entities.EntityKind;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import tracer.Tracer;

class ReverseConfigLoader extends DefaultHandler
{
  private ReverseConfigModel dataModel;

  public ReverseConfigLoader(ReverseConfigModel dataModel)
  {
    this.dataModel = dataModel;
  }

  /**
   * sName and namespaceURI are not read; matching uses qName only, so an element with a namespace
   * prefix matches none of the branches.
   */
  public void startElement(String namespaceURI, String sName, //simple name
                           String qName, //qualified name
                           Attributes attrs)
  {
    if (qName.equals("source-extension"))
    {
      String ext = attrs.getValue("value");
      // a value written as "cpp" is stored as ".cpp", so the endsWith test in the model matches
      // "a.cpp" but not a file named "acpp".
      if (!ext.startsWith("."))
      {
        ext = "." + ext;
      }

      dataModel.m_sourceExtensions.add(ext);

      return;
    }

    if (qName.equals("reverse-source"))
    {
      File path = new File(attrs.getValue("path"));

      // canonical form resolves "." and ".." so later prefix tests against canonical source paths
      // line up; on IOException the uncanonicalized File is stored instead.
      try
      {
        path = path.getCanonicalFile();
      }
      catch (IOException e)
      {
        Tracer.trace("could not canonify path: " + attrs.getValue("path"));
      }

      dataModel.m_sourcePaths.add(path);

      return;
    }

    if (qName.equals("reverse-include"))
    {
      File path = new File(attrs.getValue("path"));

      try
      {
        path = path.getCanonicalFile();
      }
      catch (IOException e)
      {
        Tracer.trace("could not canonify path: " + attrs.getValue("path"));
      }

      dataModel.m_includeReversePaths.add(path);

      return;
    }

    if (qName.equals("use-include"))
    {
      File path = new File(attrs.getValue("path"));

      try
      {
        path = path.getCanonicalFile();
      }
      catch (IOException e)
      {
        Tracer.trace("could not canonify path: " + attrs.getValue("path"));
      }

      dataModel.m_includeUsePaths.add(path);

      return;
    }

    if (qName.equals("use-source"))
    {
      File path = new File(attrs.getValue("path"));

      try
      {
        path = path.getCanonicalFile();
      }
      catch (IOException e)
      {
        Tracer.trace("could not canonify path: " + attrs.getValue("path"));
      }

      dataModel.m_includeUsePaths.add(path);

      return;
    }

    if (qName.equals("exclude-sources"))
    {
      File path = new File(attrs.getValue("path"));

      try
      {
        path = path.getCanonicalFile();
      }
      catch (IOException e)
      {
        Tracer.trace("could not canonify path: " + attrs.getValue("path"));
      }

      dataModel.m_excludePaths.add(path);

      return;
    }

    // a missing name or value attribute is stored as null in the definition.
    if (qName.equals("define"))
    {
      String macroName = attrs.getValue("name");

      String macroDef = attrs.getValue("value");

      XmlOptionMacroDefinition md =
        new XmlOptionMacroDefinition(macroName, macroDef);

      dataModel.m_macroDefinitions.add(md);

      return;
    }

    // names go into a TreeSet, so a repeated exclude-class is kept once.
    if (qName.equals("exclude-class"))
    {
      String exClassName = attrs.getValue("name");

      dataModel.m_excludedClasses.add(exClassName);

      Tracer.trace("excluded class: " + exClassName);

      return;
    }

    if (qName.equals("exclude-namespace"))
    {
      String exNamespaceName = attrs.getValue("name");

      dataModel.m_excludedNamespaces.add(exNamespaceName);

      Tracer.trace("excluded namespace: " + exNamespaceName);

      return;
    }

    if (qName.equals("attribute-type"))
    {
      addKnownType(dataModel.m_attrTypes, attrs);

      return;
    }

    if (qName.equals("container-type"))
    {
      addKnownType(dataModel.m_containerTypes, attrs);

      return;
    }

    if (qName.equals("debug"))
    {
      String level = attrs.getValue("level");

      // the level must be a decimal integer; new Integer throws NumberFormatException otherwise,
      // and an absent level leaves the trace level unchanged.
      if (level != null) Tracer.setTraceLevel(new Integer(level).intValue());

      return;
    }

    if (qName.equals("extract-inner-uses"))
    {
      String clientKind = attrs.getValue("client-kind");

      String state = attrs.getValue("value");

      // each branch ORs one EntityKind bit into the mask, so bits from several elements
      // accumulate; "off" or an unknown kind clears nothing.
      if (clientKind != null && clientKind.equals("class") && state != null &&
        state.equals("on"))
      {
        dataModel.m_optUseClientKinds |= EntityKind.CLASS;
      }

      if (clientKind != null && clientKind.equals("template") && state != null &&
        state.equals("on"))
      {
        dataModel.m_optUseClientKinds |= EntityKind.CLASS_TEMPLATE;
      }

      if (clientKind != null && clientKind.equals("namespace") && state != null &&
        state.equals("on"))
      {
        dataModel.m_optUseClientKinds |= EntityKind.NAMESPACE;
      }
    }

    if (qName.equals("option"))
    {
      String optionName = attrs.getValue("name");

      String optionState = attrs.getValue("value");

      // values other than "on" or "off" leave the flag at its current value, and unknown option
      // names are ignored.
      if (optionName.equals("ms-extensions"))
      {
        if (optionState.equals("on")) dataModel.m_optMSExtensionsEnabled = true;

        if (optionState.equals("off")) dataModel.m_optMSExtensionsEnabled = false;
      }

      if (optionName.equals("extract-comments"))
      {
        if (optionState.equals("on")) dataModel.m_optExtractComments = true;

        if (optionState.equals("off")) dataModel.m_optExtractComments = false;
      }

      if (optionName.equals("show-progress"))
      {
        if (optionState.equals("on")) dataModel.m_optShowProgress = true;

        if (optionState.equals("off")) dataModel.m_optShowProgress = false;
      }
    }
  }

  /**
   *  Adds a know type descriptor of the specified type to the specified HashMap
   */
  private void addKnownType(HashMap<String, KnownTypeDescriptor> ktypes, Attributes attrs)
  {
    // the descriptor is keyed by match, so a later element with the same match replaces the
    // earlier one in the map.
    String match = attrs.getValue("match");

    String type = attrs.getValue("type-name");

    String mult = attrs.getValue("multiplicity");

    //containers have no type-arg-index in match name
    String s = attrs.getValue("type-arg-index");

    // for example, type-arg-index="1" gives 1, and an absent attribute gives -1.
    int typeIdx = (s == null) ? -1 : Integer.valueOf(s).intValue();

    //containers have no mult-arg-index in match name
    s = attrs.getValue("multiplicity-arg-index");

    int multIdx = (s == null) ? -1 : Integer.valueOf(s).intValue();

    ktypes.put(match,
      new KnownTypeDescriptor(match, type, typeIdx, mult, multIdx));
  }
}

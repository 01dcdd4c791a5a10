package soldetec;

import soldetec.generator.KnownTypeDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TreeSet;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import tracer.Tracer;

/**
 * Options read from the XML file, plus the translation units derived from them. The public fields
 * are filled in by ReverseConfigLoader.
 */
public class ReverseConfigModel
{

  //extensions of the source files to process
  public ArrayList<String> m_sourceExtensions;

  public TreeSet<String> m_excludedNamespaces = new TreeSet<String>();

  public TreeSet<String> m_excludedClasses = new TreeSet<String>();

  /**
   * EntityKind bits set by extract-inner-uses elements: NAMESPACE, CLASS, CLASS_TEMPLATE.
   */
  public int m_optUseClientKinds = 0;

  public boolean m_optMSExtensionsEnabled = false;

  public boolean m_optExtractComments = true;

  public boolean m_optShowProgress = true;

  //source paths
  public ArrayList<File> m_sourcePaths;

  //paths for include directories; by-products are used during generation only;
  //header files from these path will not be processed even if they are required by a given translation unit
  public ArrayList<File> m_includeReversePaths;

  //paths for include directories; all header files from these path will be processed even if they are not required by a given translation unit
  public ArrayList<File> m_includeUsePaths;

  //paths to be excluded
  public ArrayList<File> m_excludePaths;

  //macro definitions specified by user
  public ArrayList<XmlOptionMacroDefinition> m_macroDefinitions;

  //names of the container types identified by the user
  public HashMap<String, KnownTypeDescriptor> m_containerTypes = new HashMap<String, KnownTypeDescriptor>();

  //names of the attribut types identified by the user
  public HashMap<String, KnownTypeDescriptor> m_attrTypes = new HashMap<String, KnownTypeDescriptor>();

  //Translation units (.cpp files)
  public ArrayList<File> m_transUnits;

  public ReverseConfigModel()
  {
    m_sourceExtensions = new ArrayList<String>();

    m_sourcePaths = new ArrayList<File>();

    m_includeReversePaths = new ArrayList<File>();

    m_includeUsePaths = new ArrayList<File>();

    m_excludePaths = new ArrayList<File>();

    m_macroDefinitions = new ArrayList<XmlOptionMacroDefinition>();

    m_transUnits = new ArrayList<File>();

    // If Tracer setup fails, the failure is only reported on stderr, so the model is still
    // constructed.
    try
    {
      Tracer.setMessageBundles(ResourceBundle.getBundle("MessageTitles",
          Locale.getDefault()),
        ResourceBundle.getBundle("MessageBodies", Locale.getDefault()));

      Tracer.setTraceLevel(Tracer.Level.INFO);

      Tracer.trace("Tracer subsystem initialized");
    }
    catch (Exception e)
    {
      System.err.println("Error initializing Tracer subsystem: " +
        e.toString());
    }

  }

  /**
   * Call once per model. The lists are appended to and never cleared, so a second call would
   * duplicate entries.
   */
  public void readOptions(InputStream optStream) throws Exception
  {
    // Elapsed time is reported in seconds; for example, 1500 ms gives 1.5.
    double optionsReadTimeStart = System.currentTimeMillis();

    parseXmlOptions(optStream);

    //apply default settings for the case if empty
    if (m_sourceExtensions.isEmpty())
    {
      Tracer.warning("warning.options.defaultSrcExtensions");

      m_sourceExtensions.add(".cpp");
      m_sourceExtensions.add(".cxx");
      m_sourceExtensions.add(".c++");
      m_sourceExtensions.add(".c");
    }

    if (m_sourcePaths.isEmpty())
    {
      Tracer.warning("warning.options.defaultSrcPath");

      m_sourcePaths.add(new File("."));
    }

    // Needs the final extensions and exclude paths, so it must run after parsing and defaults.
    buildTranslationFileList();

    double optionsReadTime =
      (System.currentTimeMillis() - optionsReadTimeStart) / 1000.0;

    Tracer.trace("Options processing time: " + optionsReadTime);

  }

  /**
   *  Parses XML options file using SAX framework
   */
  private void parseXmlOptions(InputStream optStream) throws Exception
  {
    try
    {
      SAXParserFactory factory = SAXParserFactory.newInstance();

      SAXParser saxParser = factory.newSAXParser();

      saxParser.parse(optStream, new ReverseConfigLoader(this));
    }
    catch (Exception e)
    {
      Tracer.error("error.parseOptionFile", e.toString());
      // The error is traced and then rethrown, so callers still get the original exception.
      throw e;
    }
  }

  /**
   *  Fills translation file list with individual translation unit names based on
   *  path settings defined in parsed option file
   */
  private void buildTranslationFileList()
  {
    for (Iterator<File> pit = m_sourcePaths.iterator(); pit.hasNext();)
    {
      //create single list of translation units using path info from the option file
      processSourcePath(pit.next(), true);
    }

  }

  /**
   *  This method processes source files. In DFS manner.
   */
  private void processSourcePath(File aSourcePath, boolean asSpecified)
  {
    File path = aSourcePath;

    if (!path.exists())
    {
      Tracer.error("error.sourcePathNotFound", path.toString());

      return;
    }

    try
    {
      path = path.getCanonicalFile();
    }
    catch (IOException e)
    {
      Tracer.trace("Could not canonify path: " + path.toString());
    }

    if (path.isDirectory())
    {
      if (!pathExcluded(path))
      {
        File[] siblingList = path.listFiles();

        // a directory that cannot be read lists nothing
        for (int i = 0; siblingList != null && i < siblingList.length; ++i)
        {
          //go one level down
          processSourcePath(siblingList[i].getAbsoluteFile(), false);
        }
      }
      else
        Tracer.trace("Excluding directory " + path.toString() +
          " because it matches exclude directive");
    }
    else if (path.isFile() && (checkSourceExtension(path) || asSpecified))
    {
      //do not apply excludes for models specified explicitly
      if (asSpecified || !pathExcluded(path))
      {
        m_transUnits.add(path);
      }
      else
        Tracer.trace("Excluding file " + path.toString() +
          " because it matches exclude directive");
    }
  }

  private boolean pathExcluded(File path)
  {
    return testPathMembership(path, m_excludePaths);
  }

  private boolean checkSourceExtension(File path)
  {
    String pathstr = path.toString();

    for (int i = 0; i < m_sourceExtensions.size(); ++i)
    {
      // The test is a case-sensitive check on the end of the full path string, so ".cpp" does not
      // match "a.CPP".
      if (pathstr.endsWith(m_sourceExtensions.get(i)))
        return true;
    }

    return false;
  }

  /**
   *  Checks if "path" matches to any of the paths listed in a given collection of paths
   */
  boolean testPathMembership(File path, Collection<File> pathCollection)
  {
    Iterator<File> pit = pathCollection.iterator();

    while (pit.hasNext()) //composite is not needed
    {
      File currPath = pit.next();

      // The path is compared name by name, so an exclude of /src/a does not match /src/ab.
      if (path.getAbsoluteFile().toPath().startsWith(currPath.getAbsolutePath()))
        return true;
    }

    return false;
  }

  /**
   * Number of translation units found; only meaningful after readOptions.
   */
  public int getFileNumber()
  {
    return m_transUnits.size();
  }

}

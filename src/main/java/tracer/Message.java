/*
 * Record of one stored log message: the source file it refers to, its title and text, and its
 * trace level, built by Tracer and read through getters only.
 */
package tracer;

import java.io.File;

public class Message
{
	private String m_title;
	private String m_text;
	private Tracer.Level m_traceLevel;
	private File m_file;

	public Message(File file, String title, String text, Tracer.Level traceLevel)
	{
		m_file = file;
		m_title = title;
		m_text = text;
		m_traceLevel = traceLevel;

	}

	public String getTitle()
	{
		return m_title;
	}

	public String getText()
	{
		return m_text;
	}

	public Tracer.Level getTraceLevel()
	{
		return m_traceLevel;
	}

	public File getFile()
	{
		return m_file;
	}

}

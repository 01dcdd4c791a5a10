/*
 * Static logger shared by the whole process: error, warning and info look up an id in the title
 * and message bundles and format the arguments, then _log filters by the threshold level and
 * prints to standard error. Errors and warnings get the current file's path and line prefixed when
 * a parsing context is set, and stored messages are read back through getMessages.
 */
package tracer;

import bralaRio.context.ParsingContext;
import bralaRio.sources.ReversePolicy;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class Tracer
{
	/**
	 * Ordered from most to least severe; filtering compares ordinals, so reordering changes which
	 * messages pass.
	 */
	public enum Level
	{
		ERROR, WARNING, INFO, TRACE, DEBUG
	};

	private static Level m_traceLevel = Level.TRACE;
	private static boolean m_collectMessages = true;

	private static String trace_title = "trace";
	private static String debug_title = "debug";

	private static LinkedList< Message > m_vMessages = new LinkedList< Message >();

	private static ResourceBundle m_msgBundle = null;
	private static ResourceBundle m_titleBundle = null;
	
	private static ParsingContext m_context;

	public static void setContext( ParsingContext ctx )
	{
		m_context = ctx;
	}

	/**
	 * Maps a 1-based number to a level, e.g. 1 gives ERROR and 5 gives DEBUG; out-of-range values
	 * such as 0 or 6 fall back to TRACE.
	 */
	public static void setTraceLevel( int traceLevel )
	{
		Level[] l = Level.values();

		if ( (( traceLevel - 1 ) >= 0) && (traceLevel - 1 < l.length) )
		{
			m_traceLevel = l[ traceLevel - 1 ];
		}
		else
		{
			m_traceLevel = Level.TRACE;
		}
	}

	public static void setTraceLevel( Level traceLevel )
	{
		m_traceLevel = traceLevel;
	}

	public static Level getTraceLevel()
	{
		return m_traceLevel;
	}

	public static void setMessageBundles( ResourceBundle titleBundle, ResourceBundle msgBundle )
	{
		m_msgBundle = msgBundle;
		m_titleBundle = titleBundle;
	}

	private static void _log( String title, String text, Level traceLevel )
	{
		// Drops messages less severe than the threshold; e.g. with threshold INFO (ordinal 2),
		// TRACE (ordinal 3) is dropped.
		if ( traceLevel.ordinal() > m_traceLevel.ordinal() )
		{
			return;
		}

		if ( traceLevel.ordinal() <= Level.WARNING.ordinal() )
		{
			if ( m_context != null && m_context.getCurrentFile() != null )
			{
				text = m_context.getCurrentFile().getPath().toString() + "(" + m_context.getCurrentFile().getCurrLine() + "): "
						+ text;
			}
		}
		System.err.println( text );

		// Only ERROR, WARNING and INFO are stored, and only while a current file is known.
		if ( m_collectMessages == true && traceLevel.ordinal() < Level.TRACE.ordinal()
				&& m_context != null && m_context.getCurrentFile() != null )
		{
			if( m_context.getCurrentFile().getReversePolicy() != ReversePolicy.USE )
				m_vMessages.add( new Message( m_context.getCurrentFile().getPath(), title, text, traceLevel ) );
		}

	}

	/**
	 * Returns the live list rather than a copy, so callers see later additions.
	 */
	public static Collection< Message > getMessages()
	{
		return m_vMessages;
	}

	private static String localize( String id, ResourceBundle bundle )
	{
		try
		{
			return bundle.getString( id );
		}
		catch ( Exception ex )
		{
		}
		// A missing key or a null bundle yields the id with a marker instead of throwing.
		return id + " (no i18n found!)";
	}

	private static String localize( String id, ResourceBundle bundle, Object... objects )
	{
		return MessageFormat.format( localize( id, bundle ), objects );
	}

	public static void error( String id, Object... objects )
	{
		_log( localize( id, m_titleBundle, objects ), localize( id, m_msgBundle, objects ), Level.ERROR );
	}

	public static void warning( String id, Object... objects )
	{
		_log( localize( id, m_titleBundle, objects ), localize( id, m_msgBundle, objects ), Level.WARNING );
	}

	public static void info( String id, Object... objects )
	{
		_log( localize( id, m_titleBundle, objects ), localize( id, m_msgBundle, objects ), Level.INFO );
	}

	public static void trace( String text, Object... args )
	{
		// Without arguments the text is logged verbatim, so MessageFormat quoting rules don't
		// apply to it.
		if ( args != null && args.length != 0 )
		{
			_log( trace_title, MessageFormat.format( text, args ), Level.TRACE );
		}
		else
		{
			_log( trace_title, text, Level.TRACE );
		}
	}

	public static void debug( String text, Object... args )
	{
		_log( debug_title, MessageFormat.format( text, args ), Level.DEBUG );
	}

}

/*
 * Serves the tests' include files from one directory: each requested name is resolved against it
 * and opened, paired with a descriptor that marks it as an include file to be reversed.
 */
package bralaRio;

import bralaRio.sources.ReversePolicy;
import bralaRio.sources.SourceFileDescriptor;
import bralaRio.util.FileStreamProvider;
import bralaRio.util.OpenIncludeFileResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Opens the included files of the tests from one directory, as reversed headers.
 */
class IncludeDirectory implements FileStreamProvider
{
	private final File m_dir;

	IncludeDirectory(File dir)
	{
		m_dir = dir;
	}

	@Override
	public OpenIncludeFileResult openIncludeFile(String name)
	{
		File f = new File(m_dir, name);
		try
		{
			return new OpenIncludeFileResult(new FileInputStream(f), new SourceFileDescriptor(f, SourceFileDescriptor.skINCLUDE, ReversePolicy.REVERSE));
		}
		catch (IOException e)
		{
			// A name that cannot be opened yields a result whose stream and descriptor are both
			// null, instead of an exception.
			return new OpenIncludeFileResult(null, null);
		}
	}

	@Override
	public void dispose()
	{
	}
}

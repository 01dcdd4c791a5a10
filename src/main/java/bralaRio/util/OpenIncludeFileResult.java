/*
 * Pairs an include file's opened input stream with its source descriptor, as returned by
 * FileStreamProvider.openIncludeFile; both public fields default to null.
 */
package bralaRio.util;

import bralaRio.sources.SourceFileDescriptor;

import java.io.FileInputStream;

public class OpenIncludeFileResult
{
	public FileInputStream inputFileStream = null;
	public SourceFileDescriptor inputFileDescriptor = null;

	public OpenIncludeFileResult( FileInputStream inputStream, SourceFileDescriptor descriptor )
	{
		inputFileStream = inputStream;
		inputFileDescriptor = descriptor;
	}

}

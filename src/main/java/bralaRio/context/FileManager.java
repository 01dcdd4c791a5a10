/*
 * Declares entering, leaving and querying the source file currently being processed.
 */
package bralaRio.context;

import bralaRio.sources.SourceFileDescriptor;

public interface FileManager 
{
	public void enterFile(SourceFileDescriptor inputFile);
	public void leaveCurrentFile();
	public SourceFileDescriptor getCurrentFile();
}

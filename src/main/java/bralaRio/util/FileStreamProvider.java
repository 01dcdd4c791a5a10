/*
 * Opens include files by name and disposes of the provider's resources.
 */
package bralaRio.util;

public interface FileStreamProvider
{
	public OpenIncludeFileResult openIncludeFile( String includeFileName );
	
	public void dispose();
	
}

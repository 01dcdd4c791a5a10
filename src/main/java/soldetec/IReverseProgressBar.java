package soldetec;

/**
 * Receives progress during translation. Driver calls dispose once, after all units are parsed.
 */
public interface IReverseProgressBar
{
	/**
	 * Set text of the currently processed include file
	 */
	public void setIncludeText( String string );

    /**
     * Set text of main processed file
     */
    public void setMainText( String string );

    /**
     * Set the number of files already processed
     */
    public void setValue( int unitsProcessed );
    
    public void dispose();
}

/*
 * Declares entering, leaving and querying the current scope and its nesting level.
 */
package bralaRio.context;

import bralaRio.entities.Scope;

public interface ScopeManager 
{
	public Scope getCurrentScope();
	public void leaveCurrentScope();
	public void enterScope(Scope scope);
	public int getCurrentScopeLevel();
}

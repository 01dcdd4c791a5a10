package bralaRio.entities;

//! known states of an entity
public class EntityState {
	/**
	 * Plain int codes passed as the state argument of entity constructors.
	 */
	public static final int GUESSED = 1;
	public static final int DECLARED = 2;
	public static final int DEFINED = 3;
	public static final int IMPLICIT = 4; // compiler-generated
}

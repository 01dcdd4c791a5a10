package bralaRio.entities;

// interface for entities that wish to introduce the possibility to create templated type expressions

public interface Template {
	/**
	 * Scope that holds the template parameters of this entity.
	 */
	abstract public void setParamScope(TemplateParameterScope paramScope);
	abstract public TemplateParameterScope getParamScope();
}

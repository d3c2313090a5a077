package reflection

/**
 * An element that may carry annotations: the root of the reflective callables.
 */
public interface Annotated

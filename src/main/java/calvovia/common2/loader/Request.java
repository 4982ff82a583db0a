/*
 * Empty generic interface that declares no methods, only a type parameter.
 */
package calvovia.common2.loader;

public interface Request<T> {
}

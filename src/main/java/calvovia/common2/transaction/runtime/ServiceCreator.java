package calvovia.common2.transaction.runtime;

/**
 * An interface to create a service
 *
 */
public interface ServiceCreator<T> {
    /**
     * Builds the service instance of type T.
     */
    T create();
}

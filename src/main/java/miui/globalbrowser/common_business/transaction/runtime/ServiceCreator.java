/*
 * Factory callback that builds a service instance on demand.
 */
package miui.globalbrowser.common_business.transaction.runtime;

public interface ServiceCreator<T> {
    T create();
}

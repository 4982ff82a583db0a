package calvovia.permission;

/**
 * Defines the interface that any component that depends on android permission can use
 * to retrieve the permission delegate.
 */

public interface PermissionDelegate {
    /**
     * @return The permission delegate instance for this component.
     */
    AndroidPermissionDelegate getPermissionDelegate();
}

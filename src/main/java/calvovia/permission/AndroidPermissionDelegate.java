package calvovia.permission;

/**
 * Allow other modules to define how do handle native android permission request.
 */

public interface AndroidPermissionDelegate {
    /**
     * Returns true if having the permission.
     */
    boolean hasPermission( String permission);

    /**
     * Returns true if a permission can be requested by api or through a dialog,
     * otherwise it needs to be jumped to settings manually.
     */
    boolean canRequestPermission( String permission);

    /**
     * Returns true if permission is denied due to enterprise policy otherwise false.
     */
    boolean isPermissionRevokedByPolicy( String permission);

    /**
     * Requests android permissions.
     */
    void requestPermissions( final String[] permissions,  final PermissionCallback callback);

    /**
     * Handles the onRequestPermissionsResult callback.
     */
    boolean handlePermissionResult(int requestCode,  String[] permissions,
                                          int[] grantResults);
}

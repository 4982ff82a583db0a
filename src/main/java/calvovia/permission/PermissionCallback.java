package calvovia.permission;

/**
 * The callback when RequestPermissions
 */

public interface PermissionCallback {
    void onRequestPermissionsResult(String[] permissions, int[] grantResults);
}

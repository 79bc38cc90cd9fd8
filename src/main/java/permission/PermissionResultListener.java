package permission;

/**
 * A screen that asked for a permission: told whether every permission of the request was granted.
 */
public interface PermissionResultListener {
    /**
     * requestCode is the one the screen passed when it asked.
     */
    void onPermissionResult(boolean granted, int requestCode);
}

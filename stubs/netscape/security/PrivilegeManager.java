// Stand-in for the old Netscape browser's privilege API: outside a browser nothing needs granting, so it does nothing.
package netscape.security;

public final class PrivilegeManager {
    public static void enablePrivilege(String target) {
    }
}

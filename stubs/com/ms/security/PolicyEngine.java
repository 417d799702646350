// Stand-in for the old Microsoft VM's policy API: outside a browser nothing needs granting, so it does nothing.
package com.ms.security;

public final class PolicyEngine {
    public static void assertPermission(PermissionID id) {
    }
}

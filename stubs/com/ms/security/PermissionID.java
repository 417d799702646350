// Stand-in for the old Microsoft VM's permission names, used with PolicyEngine.
package com.ms.security;

public final class PermissionID {
    public static final PermissionID SYSTEM = new PermissionID();
}

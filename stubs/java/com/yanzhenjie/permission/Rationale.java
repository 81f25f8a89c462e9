/** Stand-in for the (not served in this form) AndPermission 1.x Rationale: after the explanation, go on with the request or drop it. */
package com.yanzhenjie.permission;

public interface Rationale {
    void cancel();

    void resume();
}

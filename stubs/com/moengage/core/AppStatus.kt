// Stand-in for the analytics SDK's AppStatus, which can't be had.
package com.moengage.core

enum class AppStatus {
    INSTALL,
    UPDATE
}

// Stand-in for the analytics SDK's MoEUtils, which can't be had.
package com.moengage.core

object MoEUtils {

    fun isEmptyString(string: String?): Boolean = string.isNullOrBlank()
}

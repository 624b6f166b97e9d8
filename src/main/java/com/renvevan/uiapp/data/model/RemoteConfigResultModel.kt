/*
 * Holds one integer mode value, 0 by default, set after construction.
 */
package com.renvevan.uiapp.data.model

class RemoteConfigResultModel {
    var indexMode: Int = 0
}

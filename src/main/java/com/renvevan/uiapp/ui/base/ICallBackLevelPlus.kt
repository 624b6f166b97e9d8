/*
 * Callback that receives the new level number after a level-up.
 */
package com.renvevan.uiapp.ui.base

interface ICallBackLevelPlus {
    fun onLevelUp(level: Int)
}

/*
 * Holds one progress row's label text and its answer state code.
 */
package com.renvevan.uiapp.custom.progressbar_answer

data class DataProgressbar(
    var name: String,
    var answerCode: Int,
)

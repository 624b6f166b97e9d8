/*
 * Pairs a data file's name with its integer version.
 */
package com.renvevan.uiapp.data.model

data class DataFile(

    var name_file: String,
    var version: Int

)

package com.quamerel.fei.common.data.store

import android.content.Context
import androidx.core.content.ContextCompat
import com.quamerel.fei.R

/**
 * The colours pages paint their own views with, taken from the app's colour resources.
 */
class ColorTheme(
    val componentBackground: Int,
    val insightComponent: Int,
    val primaryText: Int,
    val secondaryText: Int,
)

private var colorTheme: ColorTheme? = null

fun initColorTheme(context: Context) {
    colorTheme = ColorTheme(
        ContextCompat.getColor(context, R.color.component_background),
        ContextCompat.getColor(context, R.color.insight_component),
        ContextCompat.getColor(context, R.color.primary_text),
        ContextCompat.getColor(context, R.color.secondary_text),
    )
}

/**
 * Throws if read before initColorTheme has run.
 */
fun getColorTheme(): ColorTheme = colorTheme!!

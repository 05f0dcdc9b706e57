/*
 * Pairs each style with a size and two font resources, and picks between the fonts by the widget's
 * language code.
 */
package app.widget

import com.obmelix.academic.R

/**
 * Text styles of the widget bitmaps: a size in sp and a font, Arabic text getting its own font.
 */
enum class TextSize(private val sp: Float, private val font: Int, private val arabicFont: Int) {
    Medium(16f, R.font.poppins_medium, R.font.dejavu_sans_bold),
    Regular(14f, R.font.poppins_regular, R.font.dejavu_sans);

    fun size(): Float = sp

    /**
     * Only the exact code "ar" selects the Arabic font; "AR" or "ar-SA" get the Latin one.
     */
    fun fontFor(lang: String): Int = if (lang == "ar") arabicFont else font
}

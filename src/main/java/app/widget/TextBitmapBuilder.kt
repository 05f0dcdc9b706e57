package app.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.obmelix.academic.R
import androidx.core.content.res.ResourcesCompat

class TextBitmapBuilder(private val context: Context,
                        text: String,
                        private val lang: String) {

    companion object {
        /**
         * Shared by all builders. toInt keeps the ARGB bit pattern, giving a negative Int for an
         * opaque color.
         */
        var defaultTextColor: Int = 0xFF0F172A.toInt()
    }

    private var textColor: Int? = null

    private var lineSpacing: Float? = null

    private var textSize: Float? = null

    private var textStyle: TextSize? = null

    private var maxLines: Int? = 1

    private val textView: TextView = TextView(context).apply {
        isDrawingCacheEnabled = true
        setText(text)
        // For default typeFace, for when textStyle == null
        typeface = ResourcesCompat.getFont(context, R.font.poppins_regular)
    }

    /**
     * Takes a Long so ARGB literals with a high alpha byte fit; toInt keeps the low 32 bits.
     */
    fun setTextColor(color: Long) = apply { textColor = color.toInt() }

    fun setLineSpacing(spacing: Float) = apply { lineSpacing = spacing }

    fun setTextSize(size: Float) = apply { textSize = size }

    fun setTextStyle(textStyle: TextSize) = apply { this.textStyle = textStyle }

    // builds the bitmap with Text Size
    fun build(): Bitmap {

        textView.setTextColor(textColor ?: defaultTextColor) // set default text color

        // check if the text style is set
        textStyle?.let {
            textView.typeface = ResourcesCompat.getFont(context, it.fontFor(lang))
            // An explicit textSize wins over the style's size, whatever order the setters were
            // called in.
            if(textSize == null) textView.textSize = it.size()
            textView.includeFontPadding = false

        }

        // Set text size
        // if textStyle is not null or textSize it will reset the textStyle and set the new Font size as TextSize.**
        textSize?.let {
            textView.textSize = it
        }

        // Set line spacing
        lineSpacing?.let {
            textView.setLineSpacing(it, 0f)
            textView.setPadding(0, 0, 0, 0)
        }

        // Only when no size was given at all, and only on API 26+, does the text auto-size from 13
        // to 16 sp.
        if (textStyle == null && textSize == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            textView.setAutoSizeTextTypeUniformWithConfiguration(
                13,
                16,
                1,
                TypedValue.COMPLEX_UNIT_SP
            )
        }

        // Measure the view to get the exact dimensions
        textView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(maxLines ?: 1, View.MeasureSpec.UNSPECIFIED)

        // Both specs are UNSPECIFIED, so the view takes the natural size of its text.
        textView.measure(widthSpec, heightSpec)
        // Width and height stay 0 until layout runs, and createBitmap throws if either is 0.
        textView.layout(0, 0, textView.measuredWidth, textView.measuredHeight)

        // create bitmap from textView
        val bitmap = Bitmap.createBitmap(textView.width, textView.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // draw bitmap
        textView.draw(canvas)

        // return bitmap
        return bitmap
    }
}

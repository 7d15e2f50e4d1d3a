/*
 * Sets an image view's height so that a picture of given proportions fills the screen width less
 * 32dp. The default proportions are a 960 by 400 banner.
 */
package net.lanranor.util

import android.content.Context
import android.graphics.Point
import android.util.TypedValue
import android.view.WindowManager
import android.widget.ImageView

object ImageViewUtils {
    // Default banner image proportions
    private const val BANNER_IMAGE_SIZE_WIDTH = 960.0f
    private const val BANNER_IMAGE_SIZE_HEIGHT = 400.0f

    /**
     * Height comes before width in the parameters.
     */
    @JvmOverloads
    fun applyProportion(imageView: ImageView, context: Context, imageHeight: Float = BANNER_IMAGE_SIZE_HEIGHT, imageWidth: Float = BANNER_IMAGE_SIZE_WIDTH) {
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f, context.resources.displayMetrics)

        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        val width = size.x

        // Example: a 1080px screen at density 3 gives 96px of padding, so the height is (1080 −
        // 96) × 400/960 = 410px.
        val height = (width - padding) * (imageHeight/imageWidth)
        imageView.layoutParams.height=height.toInt()
        imageView.requestLayout()
    }
}

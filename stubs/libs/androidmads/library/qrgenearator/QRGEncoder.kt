// Stand-in for androidmads QRGenerator's QRGEncoder (not served by any registry): encodes the text as
// a QR code with zxing core (served) into a dimension x dimension bitmap in colorBlack/colorWhite.
package androidmads.library.qrgenearator

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter

class QRGEncoder(
    private val data: String,
    private val bundle: Bundle?,
    private val type: String,
    private val dimension: Int
) {
    var colorBlack = Color.BLACK
    var colorWhite = Color.WHITE

    /** The QR code of the text; zxing's WriterException when it cannot be encoded. */
    val bitmap: Bitmap
        @Throws(WriterException::class)
        get() {
            val matrix = QRCodeWriter().encode(
                data, BarcodeFormat.QR_CODE, dimension, dimension,
                mapOf(EncodeHintType.CHARACTER_SET to "UTF-8")
            )
            val pixels = IntArray(matrix.width * matrix.height) { i ->
                if (matrix.get(i % matrix.width, i / matrix.width)) colorBlack else colorWhite
            }
            return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
        }
}

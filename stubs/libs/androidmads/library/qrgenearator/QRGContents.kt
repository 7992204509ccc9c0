// Stand-in for androidmads QRGenerator's QRGContents (not served by any registry): the kinds of
// content QRGEncoder encodes.
package androidmads.library.qrgenearator

object QRGContents {
    object Type {
        const val TEXT = "TEXT_TYPE"
    }
}

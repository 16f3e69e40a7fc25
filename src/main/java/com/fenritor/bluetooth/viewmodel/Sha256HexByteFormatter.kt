/*
 * Formats one byte as two lowercase hex digits; byte -1 gives ff.
 */
package com.fenritor.bluetooth.viewmodel

private object Sha256HexByteFormatter : (Byte) -> CharSequence {
    override fun invoke(byte: Byte): CharSequence = "%02x".format(byte)
}

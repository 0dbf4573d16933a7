/*
 * AES encryption in CBC mode with PKCS5 padding, using a fixed key and IV, plus hex, Base64 and
 * digest helpers. The cipher is created once in init and re-initialised on every encrypt or
 * decrypt call. If creating it fails, cipher stays null and both calls throw at the !! check.
 * Ciphertext travels as Base64, and the hex helpers convert between byte arrays and hexadecimal
 * strings.
 */
package com.sa.apps.silk.crypt

import android.util.Base64
import java.io.UnsupportedEncodingException
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/*
 * Use for data encryption
 * */
class Mcrypt {

    /**
     * 16 bytes, matching the AES block size that CBC requires for the IV.
     */
    private var ivspec: IvParameterSpec = IvParameterSpec("IV_PLACEHOLDER16".toByteArray())
    /**
     * 64 hex digits decode to 32 bytes, so SecretKeySpec receives a 256-bit AES key.
     */
    private var keyspec = hexStringToByteArray("0000000000000000000000000000000000000000000000000000000000000000")
    private var cipher: Cipher? = null

    /**
     * Returns the 32-byte SHA-256 of the UTF-8 bytes. Checked exceptions are rethrown unchecked.
     */
    fun getDigest(checkSumInput: String): ByteArray {
        try {
            val digest = MessageDigest.getInstance("SHA-256")
            digest.update(checkSumInput.toByteArray(charset("UTF-8")))
            return digest.digest()
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: UnsupportedEncodingException) {
            throw RuntimeException(e)
        }

    }

    /**
     * Reads two characters per byte with no validation. An odd final character is ignored, and
     * non-hex text throws NumberFormatException. Example: "0aff" becomes [10, -1].
     */
    fun hexStringToByteArray(s: String): ByteArray {
        val len = s.length / 2
        val data = ByteArray(len)
        for (i in 0 until len) {
            data[i] = s.substring(i * 2, i * 2 + 2).toInt(16).toByte()
        }

        return data
    }

    /**
     * Maps 0–9 to '0'–'9' (48 is '0') and 10–15 to 'A'–'F' (10 + 55 = 65 = 'A').
     */
    fun forDigit(digit: Int): Char {
        var digit = digit
        if (digit < 10) {
            digit += 48
        } else {
            digit += 55
        }
        return digit.toChar()
    }

    /**
     * Rejects odd lengths, then walks from the end, two digits per byte. Example: "1F" gives low
     * nibble 15, then high nibble 1 shl 4 = 16, so r[0] = 31.
     */
    @Throws(NumberFormatException::class)
    fun hex2bin(hex: String): ByteArray {

        if (hex.length % 2 > 0) {
            throw NumberFormatException("Hexadecimal input string must have an even length.")
        }
        val r = ByteArray(hex.length / 2)
        var i = hex.length
        while (i > 0) {
            // Each --i steps back one character; after the second step, i is the even index of the
            // high digit, so i / 2 is the byte position.
            var `val` = digit(hex[--i])
            `val` = `val` or (digit(hex[--i]) shl 4)
            r[i / 2] = `val`.toByte()
        }
        return r
    }

    /**
     * Sign-extended negative bytes need trimming. Example: -128 becomes "ffffff80", which is cut
     * to "80", while 5 becomes "5", which is padded to "05".
     */
    fun bin2hex(arr: ByteArray): String {
        val buf = StringBuffer()
        for (b in arr) {
            var str = Integer.toHexString(b.toInt())
            if (str.length == 2)
                buf.append(str)
            if (str.length < 2) {
                buf.append("0")
                buf.append(str)
            }
            if (str.length > 2) {
                str = str.substring(str.length - 2)
                buf.append(str)
            }
        }
        return buf.toString()
    }

    /**
     * Character.digit returns -1 for non-hex characters, which becomes a NumberFormatException.
     */
    private fun digit(ch: Char): Int {
        val r = Character.digit(ch, 16)
        if (r < 0) {
            throw NumberFormatException("Invalid hexadecimal string: $ch")
        }
        return r
    }

    private fun padString(source: String): String {
        val paddingChar = 0.toChar()
        val size = 16
        val x = source.length % size
        var padLength = size - x

        var sourceVal = source
        for (i in 0 until padLength) {
            sourceVal += paddingChar
        }

        return sourceVal
    }

    /**
     * Returns the MD5 of plain as lowercase hex.
     */
    fun md5(plain: String): String {
        var hashword = ""
        try {
            val md5 = MessageDigest.getInstance("MD5")
            md5.update(plain.toByteArray())
            val digest = md5.digest()
            val bigInt = BigInteger(1, digest)
            hashword = bigInt.toString(16)
            // BigInteger drops leading zero nibbles, so zeros are prefixed until the hash has the
            // full 32 hex digits.
            while (hashword.length < 32) {
                hashword = "0$hashword"
            }
        } catch (nsae: Exception) {
            // an unavailable digest yields an empty hash
            hashword = ""
        }

        return hashword
    }

    /**
     * Encrypts the UTF-8 bytes and returns Base64 with flags 0 (DEFAULT).
     */
    @Throws(Exception::class)
    fun encrypt(data: String): String {
        val skeySpec = SecretKeySpec(keyspec, "AES")
        cipher!!.init(Cipher.ENCRYPT_MODE, skeySpec, ivspec)
        val encrypted = cipher!!.doFinal(data.toByteArray(charset("UTF-8")))
        return Base64.encodeToString(encrypted, 0)
    }

    /**
     * Inverse of encrypt. Wrong input or a padding mismatch throws from doFinal or Base64.decode.
     */
    @Throws(Exception::class)
    fun decrypt(data: String): String {
        val crypted = Base64.decode(data, 0)
        val skeySpec = SecretKeySpec(keyspec, "AES")
        cipher!!.init(Cipher.DECRYPT_MODE, skeySpec, ivspec)
        val clearText = cipher!!.doFinal(crypted)
        return String(clearText)
    }

    /**
     * Runs after the property initialisers, so the key and IV are already set when the cipher is
     * created.
     */
    init {
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: NoSuchPaddingException) {
            e.printStackTrace()
        }

    }

}

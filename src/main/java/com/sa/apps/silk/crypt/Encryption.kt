/*
 * Reversible string encryption using DES through the JCE. The key is built from a fixed string,
 * and the ciphertext is carried as Base64 text. encrypt and decrypt use the same key, charset,
 * algorithm and Base64 mode, so they are inverses of each other. Both return null for null input
 * and for any exception during processing.
 */
package com.sa.apps.silk.crypt

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

/**
 * Data Encryption class
 */
class Encryption {

    /**
     * DESKeySpec reads only the first 8 bytes of this string's UTF-8 encoding and throws if there
     * are fewer than 8.
     */
    private val key = "ENCRYPTION_KEY"
    private val charsetName = "UTF8"
    private val algorithm = "DES"
    /**
     * Must match between encrypt and decrypt; DEFAULT output contains line breaks, which decode
     * accepts.
     */
    private var base64Mode = Base64.DEFAULT


    /**
     * Builds a DES key, encrypts the UTF-8 bytes of data and Base64-encodes the result. A failure
     * prints the stack trace and yields null.
     */
    fun encrypt(data: String?): String? {
        return data?.let {
            return@let try {
                val keyToSpec = DESKeySpec(
                    key.toByteArray(charset(charsetName))
                )
                val secretKeyFactory = SecretKeyFactory.getInstance(algorithm)
                val secretKey = secretKeyFactory.generateSecret(keyToSpec)
                val clearText = data.toByteArray(charset(charsetName))
                val cipher = Cipher.getInstance(algorithm)
                cipher.init(Cipher.ENCRYPT_MODE, secretKey)
                Base64.encodeToString(cipher.doFinal(clearText), base64Mode)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    /**
     * Reverses encrypt: Base64-decodes, decrypts with the same key and decodes the bytes as UTF-8.
     * Malformed Base64, the wrong key or bad padding yield null without logging.
     */
    fun decrypt(data: String?): String? {
        return data?.let {
            return@let try {
                val encryptedPwdBytes = Base64.decode(data, base64Mode)
                val keySpec = DESKeySpec(
                    key.toByteArray(charset(charsetName))
                )
                val keyFactory = SecretKeyFactory.getInstance(algorithm)
                val secretKey = keyFactory.generateSecret(keySpec)
                val cipher = Cipher.getInstance(algorithm)
                cipher.init(Cipher.DECRYPT_MODE, secretKey)
                val decryptedPwdBytes = cipher.doFinal(encryptedPwdBytes)
                String(decryptedPwdBytes)
            } catch (e: Exception) {
                null
            }
        }
    }
}

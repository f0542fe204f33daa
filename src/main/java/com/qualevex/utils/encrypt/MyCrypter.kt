package com.qualevex.utils.encrypt

import android.content.Context
import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts the QR payload ("userID:epochSeconds") so that only the app reads it back. AES-GCM
 * with a random 12-byte IV; the text is Base64 of IV + ciphertext. The key comes from the app's
 * package name, so every install of the app shares it. decrypt throws on anything this did not
 * make (a foreign or altered code).
 */
object MyCrypter {
    private const val TRANSFORMATION = "AES/GCM/NoPadding"
    private const val IV_SIZE = 12
    private const val TAG_BITS = 128

    fun encrypt(context: Context, plainText: String): String {
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key(context), GCMParameterSpec(TAG_BITS, iv))
        return Base64.encodeToString(iv + cipher.doFinal(plainText.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    fun decrypt(context: Context?, cipherText: String): String {
        val bytes = Base64.decode(cipherText, Base64.NO_WRAP)
        require(bytes.size > IV_SIZE) { "not a QualeVex code" }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key(context ?: throw IllegalStateException("no context")),
            GCMParameterSpec(TAG_BITS, bytes, 0, IV_SIZE))
        return String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE), Charsets.UTF_8)
    }

    private fun key(context: Context) = SecretKeySpec(
        MessageDigest.getInstance("SHA-256").digest(context.packageName.toByteArray(Charsets.UTF_8)).copyOf(16), "AES")
}

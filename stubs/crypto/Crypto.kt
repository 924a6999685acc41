// Stand-in for a crypto library's engine factory and wrapper over the JCA.
package crypto

import java.security.NoSuchAlgorithmException
import java.security.Provider
import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException

interface EngineFactory {
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    fun getInstance(algorithm: String): Any?
}

class EngineWrapper {
    /** A Cipher from the JCA, from [provider] when one is given. */
    fun getInstance(algorithm: String, provider: Provider?): Cipher =
        if (provider == null) Cipher.getInstance(algorithm) else Cipher.getInstance(algorithm, provider)
}

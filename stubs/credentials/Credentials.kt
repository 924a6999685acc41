// Stand-in for the credential manager's callback and response.
package credentials

interface CredentialCallback {
    fun onResult(response: Any?)

    fun onError(e: Any?)
}

class CredentialResponse

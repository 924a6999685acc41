// Stand-in for the credential manager's exception.
package credentialerrors

class CredentialException(message: String?) : Exception(message)

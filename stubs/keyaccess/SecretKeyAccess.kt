// Stand-in for a crypto library's token that grants access to secret key bytes.
package keyaccess

class SecretKeyAccess

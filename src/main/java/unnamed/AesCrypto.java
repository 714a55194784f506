package unnamed;

import java.io.InputStream;

/**
 * Opens the data of protected installations, which is AES-encrypted. This copy of the program holds
 * no key material, so protected data cannot be opened: every attempt fails with a {@link CryptoException}.
 */
final class AesCrypto {

    private AesCrypto() {
    }

    /**
     * The decrypted stream of a protected installation.
     *
     * @param prefix names the installation (region and profile) the data was protected for
     * @throws CryptoException always here: no key for the installation is available
     */
    static InputStream decryptStream(String prefix, InputStream in) throws CryptoException {
        // The prefix goes into the message to name the installation; the input stream is neither
        // read nor closed.
        throw new CryptoException("No key is available to open the protected installation " + prefix);
    }
}

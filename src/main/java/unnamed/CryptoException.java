package unnamed;

public class CryptoException {
}

package unnamed;

/**
 * The owner that dispatched events ({@link DispatchEvent#getSource()}) and file filters are made
 * for; listeners tell owners apart by identity.
 */
public interface Counter3 {
}

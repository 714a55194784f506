/*
 * Unchecked exception with no message or cause, so only its type carries meaning.
 */
package unnamed;

@SuppressWarnings("serial")
public class ValidationException extends RuntimeException{}

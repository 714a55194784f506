/*
 * Unchecked UnsupportedOperationException subtype, with or without a detail message.
 */
package unnamed;

@SuppressWarnings("serial")
public class UnsupportedFeatureException extends UnsupportedOperationException
{
    public UnsupportedFeatureException(){super();}
    public UnsupportedFeatureException(final String string){super(string);}
}

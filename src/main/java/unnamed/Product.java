package unnamed;

import java.util.Date;
import java.util.Locale;

/**
 * The products a licence can be issued for.
 * <p>
 * Each product carries the parameters the licence validator checks a licence against (key, product id, name,
 * version, release date ...). They are not part of this copy of the sources, so they stay unset: no licence
 * validates against an unset parameter.
 */
public enum Product {
    MYSURVEYAPPLICATION,
    MYSURVEYPROJECT,
    MYSURVEYADMIN;

    /** Validation parameters of the product, in the order the validator takes them. */
    public final String productA;
    public final String productB;
    public final String productC;
    public final String productD;
    public final String productE;
    public final Date productF;
    public final String productG;
    public final String productH;

    /**
     * The constructor takes no arguments, so every constant gets the same null parameters.
     */
    Product() {
        this.productA = null;
        this.productB = null;
        this.productC = null;
        this.productD = null;
        this.productE = null;
        this.productF = null;
        this.productG = null;
        this.productH = null;
    }

    /**
     * @return base name of the licence files of this product
     */
    public String getBaseName() {
        return name().toLowerCase(Locale.ROOT);
    }
}

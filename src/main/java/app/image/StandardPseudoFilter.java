/*
 * Acceptor passing STANDARD, FOREIGN and PSEUDO qualities, one more than the standard-or-foreign
 * check; null fails.
 */
package app.image;

import unnamed.Acceptor;

class StandardPseudoFilter implements Acceptor {
    @Override
    public boolean accepts(final PointQuality mode) {
        return mode == PointQuality.STANDARD
                || mode == PointQuality.FOREIGN
                || mode == PointQuality.PSEUDO;
    }

}

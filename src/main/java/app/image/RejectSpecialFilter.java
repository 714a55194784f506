/*
 * Acceptor that passes every quality except the five listed here; STANDARD and even a null mode
 * pass.
 */
package app.image;

import unnamed.Acceptor;

class RejectSpecialFilter implements Acceptor {
    @Override
    public boolean accepts(final PointQuality mode) {
        return mode != PointQuality.FOREIGN
                && mode != PointQuality.PSEUDO
                && mode != PointQuality.NOPOINT
                && mode != PointQuality.SKIM
                && mode != PointQuality.CLEANED;
    }
}

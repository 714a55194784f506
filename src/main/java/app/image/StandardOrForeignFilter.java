/*
 * Acceptor passing only STANDARD and FOREIGN qualities; null and all other modes are rejected.
 */
package app.image;

import unnamed.Acceptor;

class StandardOrForeignFilter implements Acceptor {
    @Override
    public boolean accepts(final PointQuality mode) {
        return mode == PointQuality.STANDARD || mode == PointQuality.FOREIGN;
    }

}

/*
 * Acceptor that passes any point quality and rejects only a null mode.
 */
package app.image;

import unnamed.Acceptor;

class NonNullFilter implements Acceptor {
    @Override
    public boolean accepts(final PointQuality mode) {
        return null != mode;
    }
}

package app.image;

import unnamed.Acceptor;

class NonNullFilter implements Acceptor {
    @Override
    public boolean accepts(final Appearance2 mode) {
        return null != mode;
    }
}

package app.image;

import unnamed.Acceptor;

class StandardOrForeignFilter implements Acceptor {
    @Override
    public boolean accepts(final Appearance2 mode) {
        return mode == Appearance2.STANDARD || mode == Appearance2.FOREIGN;
    }

}

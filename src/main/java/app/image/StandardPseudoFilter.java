package app.image;

import unnamed.Acceptor;

class StandardPseudoFilter implements Acceptor {
    @Override
    public boolean accepts(final Appearance2 mode) {
        return mode == Appearance2.STANDARD
                || mode == Appearance2.FOREIGN
                || mode == Appearance2.PSEUDO;
    }

}

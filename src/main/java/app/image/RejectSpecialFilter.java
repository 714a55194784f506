package app.image;

import unnamed.Acceptor;

class RejectSpecialFilter implements Acceptor {
    @Override
    public boolean accepts(final Appearance2 mode) {
        return mode != Appearance2.FOREIGN
                && mode != Appearance2.PSEUDO
                && mode != Appearance2.NOPOINT
                && mode != Appearance2.SKIM
                && mode != Appearance2.CLEANED;
    }
}

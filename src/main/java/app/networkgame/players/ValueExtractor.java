package app.networkgame.players;

import d.a.t.e_2;

import i.a.a.v.a_2;

/**
 * Function that casts its argument and returns that object's b field; a wrong argument type throws
 * ClassCastException.
 */
public final class ValueExtractor implements e_2 {
    public static final ValueExtractor INSTANCE = new ValueExtractor();
    private ValueExtractor() {}

    @Override
    public final Object a(Object first) {
        return ((a_2)first).b;
    }
}

package b.c.a;

import b.c.a.n.l_2;

import java.util.Set;

public abstract class a extends b.c.a.o.a {
    /**
     * Returns null by default; subclasses override it to supply a value.
     */
    public l_2.b_2 e() {
        return null;
    }
    public abstract Set<Class<?>> d();
}

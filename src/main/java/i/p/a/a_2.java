package i.p.a;

import c.a.c.t;

import g.b0;
import g.d0;

import i.e_2;
import i.m;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * The first method pairs the type's adapter with c_2, the second with b_2. Both share the single
 * instance `a`, and a null gson is rejected.
 */
public final class a_2 extends e_2.a_2 {
    private final c.a.c.e_2 a;

    private a_2(c.a.c.e_2 gson) {
        this.a = gson;
    }

    /**
     * Creates an instance backed by a new default {@link c.a.c.e_2}.
     */
    public static a_2 a() {
        return a(new c.a.c.e_2());
    }

    /**
     * Creates an instance backed by {@code gson}.
     */
    public static a_2 a(c.a.c.e_2 gson) {
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        return new a_2(gson);
    }

    @Override
    public e_2<d0, ?> a(Type type, Annotation[] annotations, m retrofit) {
        t<?> adapter = a.a(c.a.c.x.a_2.a(type));
        return new c_2<>(a, adapter);
    }

    @Override
    public e_2<?, b0> a(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, m retrofit) {
        t<?> adapter = a.a(c.a.c.x.a_2.a(type));
        return new b_2<>(a, adapter);
    }
}

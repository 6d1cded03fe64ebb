package i.p.a;

import c.a.c.t;

import g.d0;

import i.e_2;

import java.io.IOException;

final class c_2<T> implements e_2<d0, T> {
    private final c.a.c.e_2 a;
    private final t<T> b;

    c_2(c.a.c.e_2 gson, t<T> adapter) {
        this.a = gson;
        this.b = adapter;
    }

    @Override
    public T a(d0 value) throws IOException {
        c.a.c.y.a_2 jsonReader = a.a(value.a());
        // The value is closed in finally, even when reading throws.
        try {
            return b.a(jsonReader);
        } finally {
            value.close();
        }
    }
}

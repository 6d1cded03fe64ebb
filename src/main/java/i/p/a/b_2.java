package i.p.a;

import c.a.c.t;

import g.b0;
import g.v;

import i.e_2;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

final class b_2<T> implements e_2<T, b0> {
    private static final v c = v.a("application/json; charset=UTF-8");
    private static final Charset d = Charset.forName("UTF-8");
    private final c.a.c.e_2 a;
    private final t<T> b;

    b_2(c.a.c.e_2 gson, t<T> adapter) {
        this.a = gson;
        this.b = adapter;
    }

    @Override
    public b0 a(T value) throws IOException {
        h.c_2 buffer = new h.c_2();
        // The writer holds encoded bytes until it is flushed or closed, so the close below must
        // come before the buffer is read.
        OutputStreamWriter writer = new OutputStreamWriter(buffer.p(), d);
        c.a.c.y.c_2 jsonWriter = a.a(writer);
        b.a(jsonWriter, value);
        jsonWriter.close();
        // Pairs the written UTF-8 bytes with the JSON type string in `c`.
        return b0.a(c, buffer.r());
    }
}

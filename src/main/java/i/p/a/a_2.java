package i.p.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * The first method pairs the type's adapter with c_2, the second with b_2. Both share the single
 * instance `a`, and a null gson is rejected.
 */
public final class a_2 extends Converter.Factory {
    private final Gson a;

    private a_2(Gson gson) {
        this.a = gson;
    }

    /**
     * Creates an instance backed by a new default {@link Gson}.
     */
    public static a_2 a() {
        return a(new Gson());
    }

    /**
     * Creates an instance backed by {@code gson}.
     */
    public static a_2 a(Gson gson) {
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        return new a_2(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = a.getAdapter(TypeToken.get(type));
        return new c_2<>(a, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = a.getAdapter(TypeToken.get(type));
        return new b_2<>(a, adapter);
    }
}

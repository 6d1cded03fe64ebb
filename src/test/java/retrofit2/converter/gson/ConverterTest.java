/*
 * Drives Gson's Retrofit converters through a Retrofit instance that only has this converter
 * factory; no request is sent, and the base URL just satisfies the builder. The tests check a JSON
 * round trip that keeps multi-byte UTF-8 text byte for byte, that the factory refuses a null Gson,
 * and that a response body is closed when its JSON cannot be parsed.
 */
package retrofit2.converter.gson;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import java.lang.annotation.Annotation;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import org.junit.Test;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class ConverterTest {

    /**
     * Gson fills these package-private fields by reflection, so their names must match the JSON
     * keys title and plays.
     */
    static class Song {
        String title;
        int plays;
    }

    private final Annotation[] none = {};
    private final Retrofit retrofit = new Retrofit.Builder().baseUrl("http://127.0.0.1/")
            .addConverterFactory(GsonConverterFactory.create()).build();
    private final Converter<ResponseBody, Song> reader =
            retrofit.responseBodyConverter(Song.class, none);

    @Test
    public void jsonRoundTripsAsUtf8() throws Exception {
        // é and ☕ take two and three bytes in UTF-8, so comparing the written bytes with this
        // array also checks the charset, not only the text.
        byte[] json = "{\"title\":\"Café ☕\",\"plays\":3}".getBytes(UTF_8);
        Song song = reader.convert(ResponseBody.create(MediaType.parse("application/json"), json));
        assertEquals("Café ☕", song.title);
        assertEquals(3, song.plays);

        Converter<Song, RequestBody> writer = retrofit.requestBodyConverter(Song.class, none, none);
        RequestBody body = writer.convert(song);
        assertEquals("application/json; charset=UTF-8", body.contentType().toString());
        Buffer out = new Buffer();
        body.writeTo(out);
        assertArrayEquals(json, out.readByteArray());
    }

    @Test
    public void nullGsonIsRejected() {
        assertThrows(NullPointerException.class, () -> GsonConverterFactory.create(null));
    }

    @Test
    public void responseIsClosedWhenReadingFails() {
        boolean[] closed = {false};
        ResponseBody body = new ResponseBody() {
            @Override public MediaType contentType() { return null; }
            @Override public long contentLength() { return -1; }
            // An unterminated object makes Gson fail mid-read, so the converter has to close the
            // body on the error path.
            @Override public BufferedSource source() { return new Buffer().writeUtf8("{"); }
            @Override public void close() { closed[0] = true; }
        };
        assertThrows(Exception.class, () -> reader.convert(body));
        assertTrue(closed[0]);
    }
}

/*
 * Converts queue entries to and from JSON bytes with a shared ObjectMapper, so the file queue can
 * hold tasks of any registered subclass.
 */
package com.fennonor.reddit.tasks;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.tape.FileObjectQueue;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class JacksonTaskConverter<T> implements FileObjectQueue.Converter<T> {

    private final ObjectMapper objectMapper;
    private final Class<T> type;

    public JacksonTaskConverter(ObjectMapper objectMapper, Class<T> type) {
        this.objectMapper = objectMapper;
        this.type = type;
    }

    @Override
    public T from(byte[] bytes) {
        // A parse failure is printed and becomes a null entry instead of an exception.
        T object = null;
        try {
            object = objectMapper.readValue(bytes, 0, bytes.length, type);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public void toStream(T object, OutputStream bytes) throws IOException {
        Writer writer = new OutputStreamWriter(bytes);
        // The JSON goes straight to the stream; closing the wrapping writer afterwards closes that
        // stream as well.
        objectMapper.writeValue(bytes, object);
        writer.close();
    }
}

/*
 * Builds the Gson instance used for protocol messages: fields marked with Exclude are dropped both
 * when writing and when parsing, and RequestMessage and ResponseMessage get their own adapters.
 */
package app.attend.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import com.google.gson.FieldAttributes;
import com.google.gson.ExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import kr.ac.welvonix.attend.protocol.RequestMessage;
import kr.ac.welvonix.attend.protocol.ResponseMessage;

public abstract class MessageParserFactory {


    public static Gson createMessageParser() {
        // registerTypeAdapter needs each object to be a Gson serializer, deserializer, instance
        // creator or TypeAdapter, so these message classes must implement one of those.
        Gson parser = new GsonBuilder().setExclusionStrategies(new AnnotatedFieldSkipStrategy())
                .registerTypeAdapter(ResponseMessage.class, new ResponseMessage())
                .registerTypeAdapter(RequestMessage.class, new RequestMessage())
                .create();
        return parser;
    }

    public static class AnnotatedFieldSkipStrategy implements ExclusionStrategy {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(Exclude.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class clazz) {
            return false;
        }
    }

    /**
     * Runtime retention is required because the strategy reads the annotation by reflection.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public static @interface Exclude {
    }
}

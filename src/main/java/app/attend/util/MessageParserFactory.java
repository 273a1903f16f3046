package app.attend.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import json.FieldInfo;
import json.FieldSkipPolicy;
import json.JsonCodec;
import json.JsonCodecBuilder;
import kr.ac.welvonix.attend.protocol.RequestMessage;
import kr.ac.welvonix.attend.protocol.ResponseMessage;

public abstract class MessageParserFactory {


    public static JsonCodec createMessageParser() {
        JsonCodec parser = new JsonCodecBuilder().setSkipPolicy(new AnnotatedFieldSkipStrategy())
                .registerAdapter(ResponseMessage.class, new ResponseMessage())
                .registerAdapter(RequestMessage.class, new RequestMessage())
                .applyDefaults().applyFormatting().build();
        return parser;
    }

    public static class AnnotatedFieldSkipStrategy implements FieldSkipPolicy {
        @Override
        public boolean shouldSkipField(FieldInfo f) {
            return f.getAnnotation(Exclude.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class clazz) {
            return false;
        }
    }

    @Retention(RetentionPolicy.RUNTIME)
    public static @interface Exclude {
    }
}

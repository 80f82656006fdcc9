// Stand-in for the helper library's type token: new JsonType<Foo>() {} makes new Foo instances.
package com.nirvana.tools.jsoner;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class JsonType<T> {

    /**
     * A new instance of the type argument through its no-argument constructor; throws when the
     * class has none.
     */
    @SuppressWarnings("unchecked")
    public T newInstance() {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (type instanceof ParameterizedType) {
            type = ((ParameterizedType) type).getRawType();
        }
        try {
            return ((Class<T>) type).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + type, e);
        }
    }
}

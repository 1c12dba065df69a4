/*
 * Runtime-kept marker with no elements, which getMock finds by reflection.
 */
package il.co.taldatro.infrastructure.network;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value = RetentionPolicy.RUNTIME)
public @interface RequestMock {
    // Empty
}

/*
 * Runtime-kept annotation that gives a request's URL, HTTP method (default GET), background flag
 * (default false) and response class.
 */
package il.co.taldatro.infrastructure.network;

import com.android.volley.Request;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value = RetentionPolicy.RUNTIME)
public @interface RequestMap {
    String url();

    int method() default Request.Method.GET;

    boolean inBackground() default false;

    Class clazz();
}

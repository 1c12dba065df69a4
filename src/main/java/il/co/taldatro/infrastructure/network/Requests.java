/*
 * Empty type; getRequestMap and getMock scan its subclasses' public fields.
 */
package il.co.taldatro.infrastructure.network;

public class Requests {
}

/*
 * Declares an empty class that has no fields or methods.
 */
package il.co.taldatro.infrastructure.managers;

public class StateManager {
}

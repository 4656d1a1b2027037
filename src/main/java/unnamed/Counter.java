/*
 * Holds one global, mutable int shared by every class that reads or writes Counter.value.
 */
package unnamed;

public class Counter {
    public static int value;
}

/*
 * Declares an empty public class with no fields or methods.
 */
package ir.norlavia;

public class DataBindingTriggerClass {
}

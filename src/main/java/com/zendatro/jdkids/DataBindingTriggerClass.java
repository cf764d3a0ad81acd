/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.zendatro.jdkids;

public class DataBindingTriggerClass {
}

/*
 * Empty model class with no fields or behavior of its own.
 */
package dalmevel.lenddo.com.verifimelib.sdk.models;

public class ApplicationDefinition {
}

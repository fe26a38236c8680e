/*
 * Empty class with no members; it contributes only its type.
 */
package com.renbevia;

public class DataBindingInfo {
}

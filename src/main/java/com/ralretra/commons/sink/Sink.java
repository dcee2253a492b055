/*
 * Marker interface with no methods; AndroidLogger holds one instance.
 */
package com.ralretra.commons.sink;

public interface Sink {
}

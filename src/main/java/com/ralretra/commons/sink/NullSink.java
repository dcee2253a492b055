/*
 * Sink with no members; AndroidLogger starts with one as its sink.
 */
package com.ralretra.commons.sink;

public final class NullSink implements Sink {
}

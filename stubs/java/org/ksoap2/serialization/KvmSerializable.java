// Stand-in for ksoap2-android's KvmSerializable: an object read as numbered properties.
package org.ksoap2.serialization;

public interface KvmSerializable {

    Object getProperty(int index);

    int getPropertyCount();
}

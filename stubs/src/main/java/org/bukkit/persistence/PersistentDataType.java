// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package org.bukkit.persistence;

/**
 * Unlike Bukkit's interface, this stub has no getComplexType method and defines only the STRING
 * and BOOLEAN constants.
 */
public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>(String.class);
    PersistentDataType<Byte, Boolean> BOOLEAN = new BooleanPersistentDataType();

    Class<P> getPrimitiveType();
    P toPrimitive(C complex);
    C fromPrimitive(P primitive);

    class PrimitivePersistentDataType<P> implements PersistentDataType<P, P> {
        private final Class<P> primitiveType;

        PrimitivePersistentDataType(Class<P> primitiveType) { this.primitiveType = primitiveType; }

        @Override public Class<P> getPrimitiveType() { return primitiveType; }
        @Override public P toPrimitive(P complex) { return complex; }
        @Override public P fromPrimitive(P primitive) { return primitive; }
    }

    class BooleanPersistentDataType implements PersistentDataType<Byte, Boolean> {
        @Override public Class<Byte> getPrimitiveType() { return Byte.class; }
        @Override public Byte toPrimitive(Boolean complex) { return (byte) (complex ? 1 : 0); }
        @Override public Boolean fromPrimitive(Byte primitive) { return primitive != 0; }
    }
}

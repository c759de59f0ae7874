package com.ixvirex.sdk.core;

/**
 * One query condition: a field key (a dotted path for nested fields), a comparison type and a value.
 * The query helper classes written by the annotation processor create these through cond().
 */
public class DroiCondition {
    public enum Type {
        EQ, NEQ, CONTAINS, NOTCONTAINS, STARTSWITH, NOTSTARTSWITH, ENDSWITH, NOTENDSWITH,
        LT, LT_OR_EQ, GT_OR_EQ, GT, IN, NOTIN
    }

    private final String key;
    private final Type type;
    private final Object value;

    /**
     * Private so that instances are made only through cond(). All fields are final, so a condition
     * never changes.
     */
    private DroiCondition(String key, Type type, Object value) {
        this.key = key;
        this.type = type;
        this.value = value;
    }

    /**
     * No checks are made: key, type and value are stored as given, null included.
     */
    public static DroiCondition cond(String key, Type type, Object value) {
        return new DroiCondition(key, type, value);
    }

    public String getKey() {
        return key;
    }

    public Type getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }
}

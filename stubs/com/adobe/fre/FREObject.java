// Stand-in for the Adobe AIR runtime's FREObject, which is not served by any registry.
// It holds the value the host gives it; each getter fails on a value of another type.
package com.adobe.fre;

public class FREObject {

    private final Object value;

    public FREObject(Object value) {
        this.value = value;
    }

    public String getAsString() {
        return (String) value;
    }

    public int getAsInt() {
        return (Integer) value;
    }

    public boolean getAsBool() {
        return (Boolean) value;
    }
}

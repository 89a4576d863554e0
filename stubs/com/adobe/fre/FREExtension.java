// Stand-in for the Adobe AIR runtime's FREExtension, which is not served by any registry.
package com.adobe.fre;

public interface FREExtension {

    FREContext createContext(String contextType);

    void initialize();

    void dispose();
}

// Stand-in for the Adobe AIR runtime's FREFunction, which is not served by any registry.
package com.adobe.fre;

public interface FREFunction {

    FREObject call(FREContext context, FREObject[] args);
}

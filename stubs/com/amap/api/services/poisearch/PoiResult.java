// Stand-in for the AMap SDK's PoiResult (com.amap.api.services.poisearch). The app only names the
// type in an empty PoiSearch callback, so it carries nothing.
package com.amap.api.services.poisearch;

public class PoiResult {
}

// Stand-in for the AMap SDK's PoiItem (com.amap.api.services.core). The app only names the type
// in an empty PoiSearch callback, so it carries nothing.
package com.amap.api.services.core;

public class PoiItem {
}

// Stand-in for the Baidu map SDK's MapPoi (a tapped point of interest; the app only takes it as a parameter).
package com.baidu.mapapi.map;

public final class MapPoi {
}

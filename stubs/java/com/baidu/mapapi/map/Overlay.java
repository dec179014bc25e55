// Stand-in for a Baidu map overlay.
package com.baidu.mapapi.map;

public abstract class Overlay {
}

// Stand-in for the Baidu map SDK's BitmapDescriptor: keeps the resource id or view it was made from.
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptor {
    private final int resourceId;
    private final View view;

    BitmapDescriptor(int resourceId, View view) {
        this.resourceId = resourceId;
        this.view = view;
    }

    /** Test accessor: the resource id given to fromResource, 0 otherwise. */
    public int getResourceId() { return resourceId; }

    /** Test accessor: the view given to fromView, null otherwise. */
    public View getView() { return view; }
}

// Stand-in for the Baidu location listener: told each location result.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}

// Stand-in for the radio framework's Chromecast on-demand listener (a device: plain stand-in).
package com.thisisaim.framework.chromecast;

import com.thisisaim.framework.player.OnDemandServiceListener;

public interface ChromecastOnDemandListener extends OnDemandServiceListener {
}

// Stand-in for Facebook Audience Network's Ad: the type of the ad passed to listeners.
package com.facebook.ads;

public interface Ad {
}

// Stand-in for the ad SDK (com.facebook.ads): an ad load error. The stand-in never fails a load.
package com.facebook.ads;

public class AdError {
}

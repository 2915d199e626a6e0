/*
 * Stands in for the ad SDK's list of ad networks (the ad SDK is not rebuilt here): the networks
 * the plug-in maps its codes to.
 */
package com.taltator.addapptr;

public enum AdNetwork {
    ADMOB, RTB2, AMAZONHB, APPLOVIN, APPNEXUS, DFP, DFPDIRECT, EMPTY, FACEBOOK, FEEDAD, GRAVITERTB,
    HUAWEI, INMOBI, IRONSOURCENEW, KIDOZ, MINTEGRAL, OGURY, PUBNATIVE, SMARTAD, SMARTADSERVERDIRECT,
    TAPPX, TEADS, UNITY, YOC, VUNGLE2, SUPERAWESOME, DISPLAYIO, ADMOBBIDDING, METABIDDING
}

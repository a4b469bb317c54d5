package com.bravaro.onevpnfresh.GerneralClasses;

/**
 * Shared holder that Global creates once; no member of it is used.
 */
public class GetterSetter {
}

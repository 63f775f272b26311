// Stand-in for the GDT ad network SDK's landing-page browser choice.
package com.qq.e.ads.cfg;

public enum BrowserType {
    Default, Inner, Sys
}

/*
 * Stand-in for the Baidu mobile statistics SDK's com.baidu.mobstat.SendStrategyEnum (that SDK is
 * not served on Maven Central): when StatService would send its logs.
 */
package com.baidu.mobstat;

public enum SendStrategyEnum {
    APP_START
}

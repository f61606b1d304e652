// Stand-in for an HMS reward; the project only hands it on.
package com.huawei.hms.ads.reward;

public class Reward {
}
